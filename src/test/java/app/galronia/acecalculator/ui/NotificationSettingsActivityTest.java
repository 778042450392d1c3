/*
 * Covers the notification-access flow of NotificationSettingsActivity. Its button opens the system
 * listener settings and, a second later, GuideNotiActivity as a hint on top. The test plays the
 * user's part by writing enabled_notification_listeners. On return the screen shows a toast for
 * granted or missing access and finishes, storing NOTI_ENABLED when access was granted. Each flow
 * test starts with openSettingsFromScreen, which clears access and leaves the screen stopped.
 */
package app.galronia.acecalculator.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.PreferenceStore;
import app.galronia.acecalculator.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Test
    public void accessGrantedInSettingsIsReportedAndRecorded() {
        ActivityController<NotificationSettingsActivity> screen = openSettingsFromScreen();
        // The host's part: the user turns our listener's switch on in the system settings.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(RuntimeEnvironment.getApplication(), NotificationService.class).flattenToString());
        // Within 600 ms of access turning on, the app itself starts NotificationSettingsActivity
        // again, without a back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), back.getComponent().getClassName());

        // Replays the user coming back to the stopped screen; the toast shows that access is
        // checked on this return.
        screen.restart().start().resume();
        assertEquals(screen.get().getString(R.string.noti_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        // Defaults to false so an absent key fails.
        assertTrue(PreferenceStore.getInstance("default_sharepreferences_file_name").getBoolean("NOTI_ENABLED", false));
    }

    @Test
    public void returningWithAccessStillOffSaysSo() {
        ActivityController<NotificationSettingsActivity> screen = openSettingsFromScreen();
        screen.restart().start().resume();
        // Access is still empty from openSettingsFromScreen, so the same return gives the failure
        // toast.
        assertEquals(screen.get().getString(R.string.noti_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aTapClosesTheHint() {
        GuideNotiActivity hint = Robolectric.buildActivity(GuideNotiActivity.class).setup().get();
        // The click goes to root_layout, the whole hint, not a button.
        hint.findViewById(R.id.root_layout).performClick();
        assertTrue(hint.isFinishing());
    }

    /** Taps the button with access off: the system settings open, then the hint over them. */
    private static ActivityController<NotificationSettingsActivity> openSettingsFromScreen() {
        // An empty list turns access off, so the click takes the settings path.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
        ActivityController<NotificationSettingsActivity> screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        screen.get().findViewById(R.id.noti_option).performClick();
        // Pausing and stopping stand for the screen being covered by the system settings.
        screen.pause().stop();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        // The hint only appears after a delay, so it is looked for after 1000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent hint = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideNotiActivity.class.getName(), hint.getComponent().getClassName());
        return screen;
    }
}
