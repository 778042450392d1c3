/*
 * Drives MainActivity through Robolectric. It checks that the activity opens on the calculator
 * page, that each tab header selects its page, and that the first-run guide can still be finished
 * after its page's view is destroyed and recreated. Each test builds its own activity and idles
 * the main looper after every action, so posted fragment work has run before the assertions.
 */
package app.galronia.acecalculator;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.galronia.acecalculator.ui.GuideFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheCalculatorTab() {
        // Confirms the run uses the app's own application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getMainFragment());
        assertEquals(0, activity.getMainFragment().getCurrentPage());
        assertTrue(activity.getMainFragment().getCalculatorFragment().isAdded());
        SmartTabLayout tabs = activity.findViewById(R.id.tabs);
        String[] words = {"Calculator", "Solver", "Scan", "BMI"};
        // Walking from the last tab to the first makes every click a real page change, because the
        // pager already sits on page 0. Tab 0 is clicked last and brings it back.
        for (int i = words.length - 1; i >= 0; i--) {
            assertEquals(words[i], ((TextView) tabs.getTabAt(i)).getText().toString());
            tabs.getTabAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, activity.getMainFragment().getCurrentPage());
        }
    }

    @Test
    public void theGuideEndsWithItsCardEvenAfterItsPageIsRebuilt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time let delayed posts run before the fragments are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Fragment guide = null;
        // Keeps the last GuideFragment found among the activity's fragments. If none is present,
        // the detach below gets a null fragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            guide = f instanceof GuideFragment ? f : guide;
        }
        // The pager drops and rebuilds the page's view, as when it is paged away and back.
        activity.getSupportFragmentManager().beginTransaction().detach(guide).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(guide).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The finish card must be visible on the recreated view, not only on the first one.
        View card = guide.getView().findViewById(R.id.page_finish);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finishing the guide hides it and stores calculator_guide_tag as true in profile_setting.
        assertEquals(View.GONE, activity.findViewById(R.id.guide_view).getVisibility());
        assertTrue(activity.getSharedPreferences("profile_setting", 0).getBoolean("calculator_guide_tag", false));
    }
}
