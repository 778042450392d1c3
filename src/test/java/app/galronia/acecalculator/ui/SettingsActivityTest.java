package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;

import app.galronia.acecalculator.AppStatics;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.cal.BasicPadSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void freshSettings() throws Exception {
        AppStatics.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int bmiPadCount() {
        app.getSharedPreferences("profile_setting", 0).edit().putBoolean("calculator_guide_tag", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.getMainFragment().selectPage(3);
        idle();
        ViewPager pad = main.getMainFragment().getBmiFragment().getView().findViewById(R.id.panelswitch);
        return pad.getAdapter().getCount();
    }

    @Test
    public void switchesAreStoredSentAndKeptAfterRestart() {
        assertEquals(1, bmiPadCount());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_vibration).performClick();
        settings.findViewById(R.id.switch_key_sound).performClick();
        settings.findViewById(R.id.switch_basic_pad).performClick();
        assertFalse(AppSettings.getInstance().isVibrationEnabled());
        assertFalse(AppSettings.getInstance().isKeySoundEnabled());
        assertFalse(BasicPadSettings.isBasicPadEnabled(app));
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> "UpdateUI".equals(sent.getAction())).count());
        settings.findViewById(R.id.back_layout).performClick();
        assertTrue(settings.isFinishing());

        // A new start reads the stored values: no pad on the BMI tab, switches off.
        assertEquals(0, bmiPadCount());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((android.widget.Switch) settings.findViewById(R.id.switch_vibration)).isChecked());
        settings.findViewById(R.id.switch_basic_pad).performClick();
        assertEquals(1, bmiPadCount());
    }

    @Test
    public void notificationRowOpensTheGuideUntilAccessIsOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_notification).performClick();
        assertEquals(".ui.NotificationSettingsActivity", shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/app.galronia.acecalculator.services.NotificationService");
        settings.findViewById(R.id.settings_notification).performClick();
        assertEquals(".ui.NotificationListActivity", shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName());
    }

    private LangListActivity openLanguages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_language).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        LangListActivity langs = Robolectric.buildActivity(LangListActivity.class, intent).setup().get();
        ListView list = langs.findViewById(R.id.white_list_id);
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            idle();
        }
        return langs;
    }

    private static boolean ticked(ListView list, int position) {
        return ((RadioButton) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.white_list_item_delete)).isChecked();
    }

    @Test
    public void languageChosenRestartsTheAppInIt() {
        LangListActivity langs = openLanguages();
        ListView list = langs.findViewById(R.id.white_list_id);
        assertTrue(ticked(list, 0)); // "System default"
        // Later: nothing changes.
        list.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_btn_cancel).performClick();
        assertEquals("default", AppSettings.getInstance().getLanguage());
        assertTrue(ticked(list, 0));
        assertFalse(langs.isFinishing());

        list.performItemClick(null, 2, 2); // Deutsch
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_btn_ok).performClick();
        assertTrue(langs.isFinishing());
        assertEquals("de", AppSettings.getInstance().getLanguage());
        Intent restart = shadowOf(langs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        Activity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        assertTrue(ticked((ListView) openLanguages().findViewById(R.id.white_list_id), 2));
    }
}
