/*
 * Checks the BMI page by pressing its own keypad. Each field is focused, keys are found by their
 * label and clicked, and the result, status text and visibilities are read back after the main
 * looper has run. Units come from two spinners, with index 0 being centimetres and kilograms; with
 * no choice made, the page opens in feet, inches and pounds. A unit choice is kept for a new
 * activity and reloaded on an "UpdateUI" broadcast. Tapping the status passes the BMI to
 * BmiSuggestActivity, whose status text follows fixed bounds.
 */
package app.galronia.acecalculator.bmi;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BmiFragmentTest {
    private MainActivity activity;
    private View root;

    private void openBmiTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 3 is the BMI tab. Idling lets the pager attach the fragment before its view is
        // read.
        activity.getMainFragment().selectPage(3);
        idle();
        root = activity.getMainFragment().getBmiFragment().getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first from group for the first Button whose text equals label, and returns
     * null when none matches. type reports a null with the label as the assertion message.
     */
    private Button key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(label))
                return (Button) child;
            if (child instanceof ViewGroup && key((ViewGroup) child, label) != null)
                return key((ViewGroup) child, label);
        }
        return null;
    }

    /** Focuses the field as a tap would, then taps the keys. */
    private void type(int fieldId, String... labels) {
        root.findViewById(fieldId).requestFocus();
        for (String label : labels) {
            Button button = key((ViewGroup) root.findViewById(R.id.panelswitch), label);
            assertNotNull(label, button);
            button.performClick();
            // Idling after each key lets the recalculation run before the next key, so every
            // intermediate result is computed.
            idle();
        }
    }

    /**
     * Both arguments are spinner positions: 0, 0 gives centimetres and kilograms, and weight 2
     * gives stones and pounds.
     */
    private void selectUnits(int height, int weight) {
        ((Spinner) root.findViewById(R.id.spinner_height)).setSelection(height);
        ((Spinner) root.findViewById(R.id.spinner_weight)).setSelection(weight);
        idle();
    }

    private String result() {
        return ((TextView) root.findViewById(R.id.bmi_result)).getText().toString();
    }

    private String status() {
        return ((TextView) root.findViewById(R.id.text_healthy)).getText().toString();
    }

    @Test
    public void metricKeypadShowsBmi() {
        openBmiTab();
        selectUnits(0, 0);
        type(R.id.bmi_height_edittext, "1", "7", "5");
        type(R.id.bmi_weight_edittext, "7", "0");
        // 70 kg at 175 cm: 70 ÷ 1.75² = 70 ÷ 3.0625 = 22.857, shown to two decimals.
        assertEquals("22.86", result());
        assertEquals(View.VISIBLE, root.findViewById(R.id.bmi_result).getVisibility());
        assertEquals("Healthy Details >>", status());
        // Between the ranges' bounds.
        type(R.id.bmi_weight_edittext, "DEL", "DEL", "7", "6", ".", "4");
        assertEquals("24.95", result());
        assertEquals("Healthy Details >>", status());
        // Four DELs clear the four characters of "76.4". Then 91.7 ÷ 3.0625 = 29.942 gives 29.94,
        // which is Overweight.
        type(R.id.bmi_weight_edittext, "DEL", "DEL", "DEL", "DEL", "9", "1", ".", "7");
        assertEquals("29.94", result());
        assertEquals("Overweight Details >>", status());
    }

    @Test
    public void imperialKeypadShowsBmi() {
        openBmiTab();
        // With no spinner change the page starts in feet and pounds, and bmi_height_lb_edittext
        // takes the 10. 5 ft 10 in is 70 in, and 703 × 154 ÷ 70² = 22.09, shown as 22.1.
        type(R.id.bmi_height_ft_edittext, "5");
        type(R.id.bmi_height_lb_edittext, "1", "0");
        type(R.id.bmi_weight_only_lb_edittext, "1", "5", "4");
        assertEquals("22.1", result());
    }

    @Test
    public void stoneAndPoundsShowBmi() {
        openBmiTab();
        selectUnits(0, 2);
        type(R.id.bmi_height_edittext, "1", "7", "5");
        // 11 st 2 lb is 156 lb, about 70.76 kg, and 70.76 ÷ 3.0625 = 23.1.
        type(R.id.bmi_weight_st_edittext, "1", "1");
        type(R.id.bmi_weight_lb_edittext, "2");
        assertEquals("23.1", result());
    }

    @Test
    public void delRemovesOneDigitAndRecalculates() {
        openBmiTab();
        selectUnits(0, 0);
        type(R.id.bmi_height_edittext, "1", "7", "5");
        type(R.id.bmi_weight_edittext, "7", "0", ".", "5", "DEL");
        // DEL removes only the "5", leaving a trailing point that still reads as 70, so the BMI
        // stays 22.86.
        assertEquals("70.", ((EditText) root.findViewById(R.id.bmi_weight_edittext)).getText().toString());
        assertEquals("22.86", result());
    }

    @Test
    public void emptyFieldShowsNoResult() {
        openBmiTab();
        selectUnits(0, 0);
        // DEL on an empty field changes nothing. With height never typed, weight alone gives no
        // result, so the number is hidden but keeps its space while the icon is removed.
        type(R.id.bmi_weight_edittext, "DEL", "7", "0");
        assertEquals(View.INVISIBLE, root.findViewById(R.id.bmi_result).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bmi_icon).getVisibility());
    }

    @Test
    public void switchedUnitsShowTheirFieldsAndSurviveRestart() {
        openBmiTab();
        // A new activity starts with feet for height.
        assertEquals(View.VISIBLE, root.findViewById(R.id.bmi_height_ft_edittext).getVisibility());
        selectUnits(0, 2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.bmi_height_edittext).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bmi_height_ft_edittext).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.bmi_weight_st_edittext).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bmi_weight_edittext).getVisibility());
        // A second activity starts with the unit choices saved by the first, so it restores
        // centimetres and stones.
        openBmiTab();
        assertEquals(View.VISIBLE, root.findViewById(R.id.bmi_height_edittext).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.bmi_weight_st_edittext).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bmi_weight_only_lb_edittext).getVisibility());
    }

    @Test
    public void settingsChangeRestoresSavedUnits() {
        openBmiTab();
        // Storing index 0 for both units and sending "UpdateUI" makes the page reload its units,
        // switching from the imperial default to the centimetre and kilogram fields.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("save_height_unit", 0).putInt("save_weight_unit", 0).commit();
        activity.sendBroadcast(new Intent("UpdateUI"));
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.bmi_height_edittext).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.bmi_weight_edittext).getVisibility());
    }

    @Test
    public void tappingResultOpensDetailsAtThatBmi() {
        openBmiTab();
        selectUnits(0, 0);
        type(R.id.bmi_height_edittext, "1", "7", "5");
        type(R.id.bmi_weight_edittext, "7", "0");
        // Tapping the status text only asks for the details screen. The intent is taken from the
        // shadow and launched by hand.
        root.findViewById(R.id.text_healthy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BmiSuggestActivity.class.getName(), intent.getComponent().getClassName());
        BmiSuggestActivity details = Robolectric.buildActivity(BmiSuggestActivity.class, intent).setup().get();
        // The BMI travels in the intent, so the health bar shows the same 22.86.
        assertEquals(22.86f, details.mHealthBar.getCurrentValues(), 0.001f);
        assertEquals(details.getString(R.string.bmi_healthy), details.healthyStatus.getText().toString());
    }

    @Test
    public void detailsStatusFitsBmi() {
        // The values sit on both sides of each bound: 18.5 is still underweight and 18.6 healthy,
        // 24.95 healthy and 25 overweight, 29.95 overweight and 30 obese.
        double[] bmis = {18, 18.5, 18.6, 24.95, 25, 27, 29.95, 30, 32};
        int[] statuses = {R.string.bmi_healthy_underweight_title, R.string.bmi_healthy_underweight_title,
                R.string.bmi_healthy, R.string.bmi_healthy, R.string.bmi_healthy_overweight_title,
                R.string.bmi_healthy_overweight_title, R.string.bmi_healthy_overweight_title,
                R.string.bmi_healthy_obesity_title, R.string.bmi_healthy_obesity_title};
        for (int i = 0; i < bmis.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BmiSuggestActivity.class)
                    .putExtra(BmiSuggestActivity.EXTRA_BMI, bmis[i]);
            BmiSuggestActivity details = Robolectric.buildActivity(BmiSuggestActivity.class, intent).setup().get();
            // Using the BMI as the message names the failing case. Each details screen must also
            // have an image and its loading view removed.
            assertEquals(String.valueOf(bmis[i]), details.getString(statuses[i]), details.healthyStatus.getText().toString());
            assertNotNull(details.bmiSuggestImage.getDrawable());
            assertEquals(View.GONE, details.mLoadindView.getVisibility());
        }
    }
}
