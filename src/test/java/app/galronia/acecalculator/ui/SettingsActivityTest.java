package app.galronia.acecalculator.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import app.galronia.acecalculator.FreshApp;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int bmiPadCount() {
        app.getSharedPreferences("profile_setting", 0).edit().putBoolean("calculator_guide_tag", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getMainFragment().selectPage(3);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewPager) main.getMainFragment().getBmiFragment().getView().findViewById(R.id.panelswitch)).getAdapter().getCount();
    }

    private static boolean on(SettingsActivity settings, int id) {
        return ((Checkable) settings.findViewById(id)).isChecked();
    }

    @Test
    public void switchesAreStoredSentAndKeptAfterRestart() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_vibration).performClick();
        settings.findViewById(R.id.switch_key_sound).performClick();
        settings.findViewById(R.id.switch_basic_pad).performClick();
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream().filter(sent -> "UpdateUI".equals(sent.getAction())).count());
        settings.findViewById(R.id.back_layout).performClick();
        assertTrue(settings.isFinishing());

        FreshApp.restart(); // a restart reads them back from the stored preferences
        assertFalse(AppSettings.getInstance().isVibrationEnabled());
        assertFalse(AppSettings.getInstance().isKeySoundEnabled());
        assertEquals(0, bmiPadCount());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(on(settings, R.id.switch_vibration) || on(settings, R.id.switch_key_sound) || on(settings, R.id.switch_basic_pad));
        settings.findViewById(R.id.switch_basic_pad).performClick();
        assertEquals(1, bmiPadCount());

        // Notification tools: the access guide until access is on, then the list.
        settings.findViewById(R.id.settings_notification).performClick();
        assertEquals(".ui.NotificationSettingsActivity", shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/app.galronia.acecalculator.services.NotificationService");
        settings.findViewById(R.id.settings_notification).performClick();
        assertEquals(".ui.NotificationListActivity", shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void padSwitchTakesEffectOnTheOpenTabsAtOnce() {
        app.getSharedPreferences("profile_setting", 0).edit().putBoolean("calculator_guide_tag", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getMainFragment().selectPage(3);
        View bmi = main.getMainFragment().getBmiFragment().getView();
        ViewPager bmiPad = bmi.findViewById(R.id.panelswitch);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_basic_pad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bmiPad.getChildCount());
        ViewPager calcPads = main.getMainFragment().getCalculatorFragment().getView().findViewById(R.id.calc_pads);
        assertEquals(2, calcPads.getAdapter().getCount()); // the calculator keeps both its pads

        settings.findViewById(R.id.switch_basic_pad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        bmi.findViewById(R.id.bmi_height_ft_edittext).requestFocus();
        ((ViewGroup) ((ViewGroup) bmiPad.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick(); // "7"
        assertEquals("7", ((TextView) bmi.findViewById(R.id.bmi_height_ft_edittext)).getText().toString());
        bmiPad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // throws on a stale count
    }

    private static boolean ticked(ListView list, int position) {
        return ((Checkable) list.getAdapter().getView(position, null, list).findViewById(R.id.white_list_item_delete)).isChecked();
    }

    @Test
    public void languageChosenRestartsTheAppInIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_language).performClick();
        LangListActivity langs = Robolectric.buildActivity(LangListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = langs.findViewById(R.id.white_list_id);
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle(); // the list loads on a thread
        }
        assertTrue(ticked(list, 0)); // "System default"
        list.performItemClick(null, 2, 2); // Deutsch, then "later"
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_btn_cancel).performClick();
        assertEquals("default", AppSettings.getInstance().getLanguage());
        assertTrue(ticked(list, 0));

        list.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_btn_ok).performClick();
        assertEquals("de", AppSettings.getInstance().getLanguage());
        Intent restart = shadowOf(langs).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
    }
}
