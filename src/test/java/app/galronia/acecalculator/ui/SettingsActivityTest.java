/*
 * Checks that SettingsActivity's switches take effect. Each switch is saved, sent as an UpdateUI
 * broadcast and read back after FreshApp.restart(). The basic pad switch hides or shows the BMI
 * page's number pad, while the calculator keeps its two pads. It also checks that the notification
 * entry routes by listener access, and that choosing a language in LangListActivity relaunches
 * MainActivity with a cleared task and every screen's text in that language.
 */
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
import app.galronia.acecalculator.cal.CalculatorFragmentTest;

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

    /**
     * commit, not apply, writes the value before MainActivity is built; returns the BMI pad
     * pager's page count on page 3, 0 with the basic pad off and 1 with it on.
     */
    private int bmiPadCount() {
        app.getSharedPreferences("profile_setting", 0).edit().putBoolean("calculator_guide_tag", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getMainFragment().selectPage(3);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewPager) main.getMainFragment().getBmiFragment().getView().findViewById(R.id.panelswitch)).getAdapter().getCount();
    }

    /**
     * Reads the state through Checkable, so any checkable switch view works.
     */
    private static boolean on(SettingsActivity settings, int id) {
        return ((Checkable) settings.findViewById(id)).isChecked();
    }

    @Test
    public void switchesAreStoredSentAndKeptAfterRestart() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // All three switches start on and each click turns one off, as the checks after the
        // restart show.
        settings.findViewById(R.id.switch_vibration).performClick();
        settings.findViewById(R.id.switch_key_sound).performClick();
        settings.findViewById(R.id.switch_basic_pad).performClick();
        // Exactly one UpdateUI broadcast per click, counted among everything the app has sent.
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream().filter(sent -> "UpdateUI".equals(sent.getAction())).count());
        settings.findViewById(R.id.back_layout).performClick();
        assertTrue(settings.isFinishing());

        FreshApp.restart(); // a restart reads them back from the stored preferences
        assertFalse(AppSettings.getInstance().isVibrationEnabled());
        assertFalse(AppSettings.getInstance().isKeySoundEnabled());
        // bmiPadCount builds a new MainActivity, so this 0 comes from the stored setting.
        assertEquals(0, bmiPadCount());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(on(settings, R.id.switch_vibration) || on(settings, R.id.switch_key_sound) || on(settings, R.id.switch_basic_pad));
        settings.findViewById(R.id.switch_basic_pad).performClick();
        assertEquals(1, bmiPadCount());

        // Notification tools: the access guide until access is on, then the list.
        settings.findViewById(R.id.settings_notification).performClick();
        assertEquals(".ui.NotificationSettingsActivity", shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName());
        // Written in package/class form, as ComponentName.flattenToString gives it, so
        // NotificationService counts as enabled.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/app.galronia.acecalculator.services.NotificationService");
        settings.findViewById(R.id.settings_notification).performClick();
        assertEquals(".ui.NotificationListActivity", shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void padSwitchTakesEffectOnTheOpenTabsAtOnce() {
        // Here MainActivity stays open while the switch flips, so the change must reach the live
        // tabs without a new start.
        app.getSharedPreferences("profile_setting", 0).edit().putBoolean("calculator_guide_tag", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getMainFragment().selectPage(3);
        View bmi = main.getMainFragment().getBmiFragment().getView();
        ViewPager bmiPad = bmi.findViewById(R.id.panelswitch);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_basic_pad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the pager's child views, not its adapter, so the open page must really have
        // dropped its pad.
        assertEquals(0, bmiPad.getChildCount());
        ViewPager calcPads = main.getMainFragment().getCalculatorFragment().getView().findViewById(R.id.calc_pads);
        assertEquals(2, calcPads.getAdapter().getCount()); // the calculator keeps both its pads

        settings.findViewById(R.id.switch_basic_pad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Focus goes to the height field first so the pad's key types into it.
        bmi.findViewById(R.id.bmi_height_ft_edittext).requestFocus();
        CalculatorFragmentTest.find(bmiPad, "7").performClick();
        assertEquals("7", ((TextView) bmi.findViewById(R.id.bmi_height_ft_edittext)).getText().toString());
        bmiPad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // throws on a stale count
    }

    /**
     * Builds a fresh row view and reads its white_list_item_delete check, which marks the current
     * language.
     */
    private static boolean ticked(ListView list, int position) {
        return ((Checkable) list.getAdapter().getView(position, null, list).findViewById(R.id.white_list_item_delete)).isChecked();
    }

    private LangListActivity openLanguages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_language).performClick();
        LangListActivity langs = Robolectric.buildActivity(LangListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = langs.findViewById(R.id.white_list_id);
        // Idles until the adapter appears, for at most 5 s of real time, so a slow load fails the
        // checks below instead of hanging.
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle(); // the list loads on a thread
        }
        return langs;
    }

    /** Chooses the language at the position, OK: the app restarts in it. */
    private static MainActivity choose(LangListActivity langs, int position) {
        ((ListView) langs.findViewById(R.id.white_list_id)).performItemClick(null, position, position);
        // The item click only opens a confirm dialog; OK applies the choice and starts the restart
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_btn_ok).performClick();
        Intent restart = shadowOf(langs).getNextStartedActivity();
        // With the task cleared, the relaunched MainActivity replaces every screen built in the
        // old language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The restart intent is built into a real MainActivity so its views are created under the
        // new locale.
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    /** The texts of every TextView under the view, each followed by "|". */
    private static String words(View view) {
        // A TextView gives its text; any other view gives its ViewGroup children's texts in order,
        // or nothing, so a layout holding TextViews A and B gives "A|B|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(words(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void languageChosenRestartsTheAppInIt() {
        LangListActivity langs = openLanguages();
        ListView list = langs.findViewById(R.id.white_list_id);
        // Position 0 is ticked before any choice, matching the stored language "default".
        assertTrue(ticked(list, 0)); // "System default"
        list.performItemClick(null, 2, 2); // Deutsch, then "later"
        // Cancel must leave both the stored language and the tick unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_btn_cancel).performClick();
        assertEquals("default", AppSettings.getInstance().getLanguage());
        assertTrue(ticked(list, 0));

        MainActivity main = choose(langs, 2);
        assertEquals("de", AppSettings.getInstance().getLanguage());
        // The new activity's own configuration must be German, not just the stored setting.
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        // The drawer, the tab strip, the calculator and BMI pages, then the settings screen.
        String screen = words(main.getWindow().getDecorView());
        // Each word is wrapped in "|" so it must be a whole TextView text, not part of a longer
        // one; the screen text is the failure message.
        assertTrue(screen, screen.contains("|Einstellungen|") && screen.contains("|Rechner|") && screen.contains("|Verlauf|") && screen.contains("|Größe|"));
        assertTrue(words(Robolectric.buildActivity(SettingsActivity.class).setup().get().getWindow().getDecorView()).contains("|Sprache|"));

        // Position 1 switches back, and the same four words must now read in English, so no German
        // text is left.
        screen = words(choose(openLanguages(), 1).getWindow().getDecorView()); // English
        assertTrue(screen, screen.contains("|Settings|") && screen.contains("|Calculator|") && screen.contains("|History|") && screen.contains("|Height|"));
    }
}
