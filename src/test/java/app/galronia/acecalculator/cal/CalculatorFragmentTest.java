/*
 * Exercises the calculator page as a user would. Buttons are found by label anywhere in the page's
 * view tree and clicked, hardware keys go to the display, and the display text is compared after
 * each step. setUp marks the first-run guide finished and builds MainActivity. start can be called
 * again to simulate a restart, replacing both activity and root. The static find and idle helpers
 * are shared with ToolFragmentTest.
 */
package app.galronia.acecalculator.cal;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() {
        // The first-run guide is done, so back reaches the calculator.
        RuntimeEnvironment.getApplication().getSharedPreferences("profile_setting", Context.MODE_PRIVATE)
                .edit().putBoolean("calculator_guide_tag", true).commit();
        start();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        root = activity.getMainFragment().getCalculatorFragment().getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first for the first Button whose text equals label, or returns null. tap
     * calls performClick on the result, so a missing label throws without naming it.
     */
    public static Button find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String... labels) {
        for (String label : labels) {
            find(root, label).performClick();
            idle();
        }
    }

    private String display() {
        return ((TextView) root.findViewById(R.id.display)).getText().toString();
    }

    /**
     * Sends a press and then a release to the display view, as a physical key would.
     */
    private void key(int keyCode) {
        View display = root.findViewById(R.id.display);
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void evaluatesWithPrecedenceAndShowsTheHistoryGuideOnce() {
        // PreferenceStore keeps its stores in a static map that can outlive a test.
        PreferenceStore.getInstance("default_sharepreferences_file_name").putBoolean("GUIDE_HISTORY", false);
        // Multiplication binds first: 3×4 = 12, plus 2 gives 14.
        tap("2", "+", "3", "×", "4", "=");
        assertEquals("14", display());
        // The history guide appears after a delay, so 400 ms of looper time pass before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, root.findViewById(R.id.history_guide).getVisibility());
    }

    @Test
    public void sinFollowsTheAngleKey() {
        // "( )" closes the open bracket, and in degrees sin(30) = 0.5.
        tap("sin", "3", "0", "( )", "=");
        assertEquals("0.5", display());
        // DEG switches to radians, where sin(30) ≈ −0.988, and the key then reads RAD.
        tap("CLR", "DEG", "sin", "3", "0", "( )", "=");
        assertTrue(display(), display().startsWith("−0.988"));
        assertNotNull(find(root, "RAD"));
    }

    @Test
    public void errorsShowTheErrorText() {
        // An operator with nothing before it evaluates to Error.
        tap("×", "=");
        assertEquals("Error", display());
        // An unclosed "(2" also ends in Error.
        tap("( )", "2", "=");
        assertEquals("Error", display());
    }

    @Test
    public void editingKeys() {
        tap("( )", "2", "+", "3", "( )");
        assertEquals("(2+3)", display());
        // +/- negates the number being typed, shown with the minus glyph.
        tap("×", "4", "+/-");
        assertEquals("(2+3)×−4", display());
        root.findViewById(R.id.del).performClick();
        assertEquals("(2+3)×−", display());
        // A long press on delete clears everything, and idle lets the posted clear run.
        root.findViewById(R.id.del).performLongClick();
        idle();
        assertEquals("", display());
        tap("5", "CLR");
        assertEquals("", display());
        // +/- on an already negative number removes the sign.
        tap("−", "5", "+/-");
        assertEquals("5", display());
        // Below API 21 the clear key has no reveal animation.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        tap("CLR");
        assertEquals("", display());
    }

    @Test
    public void historyIsKeptAcrossARestart() {
        tap("7", "−", "9", "=");
        assertEquals("−2", display());
        // Finishing and starting a new activity keeps only stored state, so the history entry must
        // come from storage.
        activity.finish();
        start();
        CalculatorFragment fragment = activity.getMainFragment().getCalculatorFragment();
        activity.findViewById(R.id.calc_history).performClick();
        assertTrue(fragment.hasOverlay());
        ListView list = (ListView) root.findViewById(R.id.history_list);
        // Each entry shows the expression, a line break, then "= " and the result.
        assertEquals("7−9\n= −2", list.getAdapter().getItem(0));
        // Choosing an entry puts its expression back on the display and closes the overlay.
        list.performItemClick(null, 0, 0);
        assertEquals("7−9", display());
        assertFalse(fragment.hasOverlay());

        activity.findViewById(R.id.calc_history).performClick();
        // Back closes an open history overlay.
        activity.onBackPressed();
        assertFalse(fragment.hasOverlay());
        find(root, "Clear").performClick();
        // Clear empties the stored history, and the list's adapter with it.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void hardwareKeys() {
        tap("6", "÷", "4");
        // EQUALS and ENTER both evaluate: 6÷4 = 1.5, then 1.5+1 = 2.5.
        key(KeyEvent.KEYCODE_EQUALS);
        assertEquals("1.5", display());
        tap("+", "1");
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals("2.5", display());
        // Up steps back through history, newest first: "1.5+1", then "6÷4".
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("6÷4", display());
    }
}
