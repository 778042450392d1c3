/*
 * Tests the equation page on tab 1, using CalculatorFragmentTest's helpers to tap labels. The
 * pseudo-label "next" switches between the two equation editors. Solve requests
 * SolveResultActivity, which solve starts by hand and polls until roots appear. Other tests cover
 * the toast for empty input and the history button's visibility on this tab.
 */
package app.galronia.acecalculator.cal;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.cameracal.SolveResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalculatorFragmentTest.idle();
        root = activity.getMainFragment().getToolFragment().getView();
    }

    private void tap(String... labels) {
        for (String label : labels) {
            // "next" is not a key label but the switch button, which moves typing to the other
            // editor.
            if (label.equals("next")) {
                root.findViewById(R.id.switchExpr).performClick();
            } else {
                CalculatorFragmentTest.find(root, label).performClick();
            }
            CalculatorFragmentTest.idle();
        }
    }

    /**
     * Starts the result screen as the Solve key asked for and waits for the roots.
     */
    private SolveResultActivity solve() throws InterruptedException {
        // Takes the intent that Solve requested. A null here would fail inside buildActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SolveResultActivity result = Robolectric.buildActivity(SolveResultActivity.class, intent).setup().get();
        TextView roots = (TextView) result.findViewById(R.id.scanner_slove);
        long deadline = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s, idling between naps so background solving can post back. At the
        // deadline it returns anyway, and the caller's assertion reports the empty text.
        while (roots.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            CalculatorFragmentTest.idle();
        }
        return result;
    }

    private static String roots(SolveResultActivity result) {
        return ((TextView) result.findViewById(R.id.scanner_slove)).getText().toString();
    }

    @Test
    public void solvesOneEquation() throws Exception {
        // 2X = 4 gives X = 2.
        tap("2", "X", "=", "4", "Solve");
        String text = roots(solve());
        assertTrue(text, text.contains("X=2"));
    }

    @Test
    public void solvesTwoEquations() throws Exception {
        // Adding the two equations gives 2X = 4, so X = 2 and Y = 1.
        tap("X", "+", "Y", "=", "3", "next", "X", "−", "Y", "=", "1", "Solve");
        String text = roots(solve());
        assertTrue(text, text.contains("X=2") && text.contains("Y=1"));
    }

    @Test
    public void emptyEditorsShowTheToast() {
        tap("Solve");
        // With both editors empty nothing is started, and only a toast is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please input a Equation.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolTabTurnsTheHistoryButtonOff() {
        View history = activity.findViewById(R.id.calc_history);
        activity.getMainFragment().selectPage(1);
        CalculatorFragmentTest.idle();
        // INVISIBLE hides the button on this tab while keeping its space.
        assertEquals(View.INVISIBLE, history.getVisibility());
        // The tool page has its own Calculator button, which returns to page 0.
        tap("Calculator");
        assertEquals(0, activity.getMainFragment().getCurrentPage());
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    // The equation is typed into the right editor only, with the left one left empty.
    @Test
    public void squareHasTwoRootsAndCopies() throws Exception {
        tap("next", "X", "^", "2", "=", "9", "Solve");
        SolveResultActivity result = solve();
        result.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Both roots of X² = 9 are copied, joined by a space and written with an ASCII minus.
        assertEquals("X=-3 X=3", clipboard.getText().toString());
    }

    @Test
    public void noSolution() throws Exception {
        tap("X", "=", "X", "+", "1", "Solve");
        // X = X + 1 has no solution, reported as HTML-coloured text.
        assertEquals("<font color='#ffffff'>Input error</font>", roots(solve()));
    }
}
