package app.galronia.acecalculator.cal;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button find(View view, String label) {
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

    @Test
    public void evaluatesWithPrecedence() {
        tap("2", "+", "3", "×", "4", "=");
        assertEquals("14", display());
    }

    @Test
    public void sinFollowsTheAngleKey() {
        tap("sin", "3", "0", "( )", "=");
        assertEquals("0.5", display());
        tap("CLR", "DEG", "sin", "3", "0", "( )", "=");
        assertTrue(display(), display().startsWith("−0.988"));
        assertTrue(find(root, "RAD") != null);
    }

    @Test
    public void errors() {
        tap("×", "=");
        assertEquals("Error", display());
        tap("CLR", "( )", "2", "=");
        assertEquals("Error", display());
    }

    @Test
    public void historyAfterRestart() {
        tap("7", "−", "9", "=");
        assertEquals("−2", display());
        activity.finish();
        start();
        activity.findViewById(R.id.calc_history).performClick();
        ListView list = (ListView) root.findViewById(R.id.history_list);
        System.out.println("ITEM " + list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("7−9", display());
    }

    @Test
    public void editingKeys() {
        tap("( )", "2", "+", "3", "( )");
        assertEquals("(2+3)", display());
        tap("×", "4", "+/-");
        assertEquals("(2+3)×−4", display());
        tap("C");
        assertEquals("(2+3)×−", display());
        root.findViewById(R.id.del).performLongClick();
        idle();
        assertEquals("", display());
        tap("5", "CLR");
        assertEquals("", display());
    }

    @Test
    public void hardwareKeys() {
        tap("6", "÷", "4");
        View d = root.findViewById(R.id.display);
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_EQUALS));
        assertEquals("1.5", display());
    }
}
