/*
 * Robolectric tests that run MainActivity under FreshApp and check what the drawer items open,
 * when the rating dialog shows and what its stars do, how back leaves the app, and where refusing
 * permissions leads. start marks the first-run guide as seen and builds the activity. frames draws
 * the window while moving the looper clock, so animations run. tapItem and rateView reach drawer
 * items and RateDialog views. Each getNextStartedActivity call takes one recorded intent.
 */
package app.galronia.acecalculator;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.galronia.acecalculator.ads.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class AppCoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs the tasks due by then;
        // idleFor(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app as after the first-run guide. */
    private MainActivity start() {
        // commit writes at once, before the activity reads the flag during setup; mode 0 is
        // MODE_PRIVATE.
        app.getSharedPreferences("profile_setting", 0).edit().putBoolean("calculator_guide_tag", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(0);
        return main;
    }

    /** Screen frames: the drawer slides and RippleView runs its ripple in draw. */
    private static void frames(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // 25 draws 25 ms apart move the clock 625 ms, which gives the drawer's slide and the
        // ripples their time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 25; i++) {
            decor.draw(canvas);
            idleFor(25);
        }
    }

    /** Opens the drawer from its "Menu" button and taps an item with a finger. */
    private static String tapItem(MainActivity main, int id) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_pager).getParent()).getChildAt(0)).getChildAt(0).performClick();
        // The button's click starts the drawer's slide; frames lets it finish before the open
        // check.
        frames(main);
        assertTrue(main.drawerLayout.isDrawerOpen(main.findViewById(R.id.rl_menu)));
        View item = main.findViewById(id);
        // A DOWN at 0 ms and an UP at 50 ms at (5, 5) tap like a finger, through the item's own
        // touch handling rather than performClick.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        frames(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The short class name is relative to the package, e.g. ".ui.SettingsActivity"; null means
        // the tap started no activity.
        return started == null ? null : started.getComponent().getShortClassName();
    }

    private static View rateView(MainActivity main, int id) {
        idleFor(0);
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag("RateDialog")).getView().findViewById(id);
    }

    @Test
    public void drawerItemsDoTheirJobs() {
        MainActivity main = start();
        shadowOf(main).clearNextStartedActivities(); // the permission request
        assertEquals(".ui.SettingsActivity", tapItem(main, R.id.btn_settings));
        // News starts no activity but turns the main pager to page 3.
        assertNull(tapItem(main, R.id.btn_news));
        assertEquals(3, main.getMainFragment().getCurrentPage());
        assertEquals(".feedback.FeedBackActivity", tapItem(main, R.id.btn_feedback));
        assertEquals(".ui.MenuAboutActivity", tapItem(main, R.id.btn_about));
        // Rate opens the RateDialog fragment instead of an activity.
        assertNull(tapItem(main, R.id.btn_rate));
        rateView(main, R.id.ok).performClick(); // "Feedback"
        assertEquals(".feedback.FeedBackActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
    }

    private static int star(MainActivity main, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView shows, which tells a lit
        // star from an unlit one.
        return shadowOf(((ImageView) rateView(main, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rateDialogByItsRulesStarsAndStore() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // Registers an app for the market link so the rate button finds a store to open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        PreferenceStore prefs = PreferenceStore.getInstance("default_sharepreferences_file_name");
        // Days since the epoch are millis / 86,400,000, so the stored count belongs to today.
        prefs.putLong("CURRENT_DAY", System.currentTimeMillis() / (1000 * 3600 * 24));
        prefs.putInt("OPEN_APP_CNT_PER_DAY", 5); // this start is the sixth today

        MainActivity main = start();
        // With six starts today and no rating yet, back shows the rating dialog rather than the
        // exit toast.
        main.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        rateView(main, R.id.start_three).performClick();
        assertEquals(R.drawable.rate_star_on, star(main, R.id.start_three));
        assertEquals(R.drawable.rate_star_off, star(main, R.id.start_four));
        // Three stars light stars one to three only and keep the store button hidden.
        assertEquals(View.GONE, rateView(main, R.id.btn_rate).getVisibility());
        rateView(main, R.id.start_five).performClick();
        rateView(main, R.id.btn_rate).performClick();
        // Five stars show the button, which starts a market: link.
        assertEquals("market", shadowOf(app).getNextStartedActivity().getScheme());
        main.onBackPressed(); // rated, and shown today already
        assertEquals(main.getString(R.string.double_click_exit_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesOtherTabsThenToastsThenExits() {
        MainActivity main = start();
        main.getMainFragment().selectPage(1);
        // Back on another tab returns to tab 0 without the toast; the second back toasts, and only
        // a third finishes.
        main.onBackPressed();
        assertEquals(0, main.getMainFragment().getCurrentPage());
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals(main.getString(R.string.double_click_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionRefusalLeadsToAppSettings() {
        MainActivity main = start();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // Request code 1 with both results -1, PERMISSION_DENIED, refuses both permissions; idling
        // lets the PermissionDialog commit.
        main.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
        idleFor(0);
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("PermissionDialog")).getView().findViewById(R.id.cancel).performClick();
        // Cancel in PermissionDialog opens this package's application details settings.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
