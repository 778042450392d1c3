/*
 * Feeds expressions straight into CalculatorController, with no screen, and reads back the text it
 * leaves after evaluating. A second test checks that history can be browsed and carries over into
 * new controllers built on the same application.
 */
package app.galronia.acecalculator.cal;

import app.galronia.acecalculator.cal.view.CalculatorDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalculatorControllerTest {
    private final CalculatorController controller = new CalculatorController(RuntimeEnvironment.getApplication(),
            new CalculatorDisplay(RuntimeEnvironment.getApplication(), null));

    /**
     * The result replaces the input in the controller's text, so each call starts only from the
     * expression given.
     */
    private String evaluate(String expression) {
        controller.setText(expression);
        controller.evaluate();
        return controller.getText();
    }

    @Test
    public void scientificGlyphsReachTheEngine() {
        // Degrees convert the whole bracketed argument, inner brackets included.
        assertEquals("0.5", evaluate("sin(2×(10+5))"));
        assertEquals("0.5", evaluate("cos(60)+sin(0)"));
        assertEquals("1", evaluate("7mod(3)"));
        // √9 + ∛8 = 3 + 2.
        assertEquals("5", evaluate("√9+∛8"));
        assertEquals("2", evaluate("log(100)"));
        // The natural log is shown to eleven decimals.
        assertEquals("4.60517018599", evaluate("ln(100)"));
        // 2^−1 is 0.5 before ÷2 applies, so the power binds tighter than division and the result
        // is 0.25.
        assertEquals("0.25", evaluate("2^-1÷2"));
        assertEquals("−6", evaluate("2×−3"));
        assertEquals("120", evaluate("5!"));
        // In radians, sin(π) shows a plain 0 with no leftover rounding digits.
        controller.radianMode = true;
        assertEquals("0", evaluate("sin(π)"));
        // Division by zero replaces the text with Error.
        assertEquals("Error", evaluate("1÷0"));
    }

    @Test
    public void historyIsBrowsedAndKept() {
        evaluate("1+1");
        evaluate("2+2");
        controller.moveUp();
        controller.moveUp();
        assertEquals("1+1", controller.getText());
        controller.moveDown();
        assertEquals("2+2", controller.getText());
        // Built with no display, it still loads the two entries stored earlier, so history is
        // persisted through the application.
        CalculatorController restarted = new CalculatorController(RuntimeEnvironment.getApplication(), null);
        assertEquals(2, restarted.getHistory().size());
        restarted.clearHistory();
        // clearHistory is persisted as well, so yet another controller starts empty.
        assertEquals(0, new CalculatorController(RuntimeEnvironment.getApplication(), null).getHistory().size());
    }
}
