/*
 * Builds a body mass index screen and computes the index from height and weight fields whose units
 * the user picks in two spinners. The inflated view is created once and reused on later
 * onCreateView calls, and the saved unit choices are reapplied each time. The spinner listeners
 * set heightUnit and weightUnit, choose which edit fields are visible and store the chosen
 * position in default shared preferences; restoreUnits reads those positions back. calculateBmi
 * reads heightUnit and weightUnit to convert the inputs to centimetres and kilograms, shows the
 * rounded result and a category text, and returns the value that the two click handlers pass to
 * BmiSuggestActivity.
 */
package app.galronia.acecalculator.bmi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.cal.CalculatorController;
import app.galronia.acecalculator.cal.view.CalculatorViewPager;

/**
 * A Fragment that calculates the body mass index.
 *
 */
public class BmiFragment extends Fragment implements CalculatorController.Listener {
    /**
     * Gets all seven input fields in onCreateView and is set as the key listener of the pager
     * adapter, but only when the panel switch view exists.
     */
    public BmiInputListener inputWatcher = new BmiInputListener();
    private EditText weightKgInput,heightCmInput;
    private ViewGroup calView;
    private CalculatorViewPager panelSwitch;
    private View historyIcon;
    private View rootView;
    private ImageView clearIcon;
    private View topLayout;
    /**
     * Each constant's order defaults to 0 until setOrder is called; onCreateView uses BASIC's
     * order as the default pager page.
     */
    public enum Panel {
        GRAPH, FUNCTION, BASIC, ADVANCED, MATRIX;
        int order;
        public void setOrder(int order) { this.order = order; }
        public int getOrder() { return order; }
    }

    private View calViewHolder;
    private TextView bmiResult;
    private TextView healthyText;
    private ImageView bmiIcon;
    private ImageView bmiIcon02;
    private ImageView homeBeautyRed;
    /**
     * Loaded from the "bmi_red_point" preference, so the red dot is shown at most once across app
     * launches.
     */
    private boolean redPointShown = false;
    private boolean animationStarted = false;
    private EditText weightStInput,heightFtInput;
    private EditText weightLbInput,heightInInput;
    private Spinner heightSpinner;
    private Spinner weightSpinner;
    /**
     * Internal unit codes read by calculateBmi: 1 for kg, 2 for lb only, 3 for st plus lb. Height
     * uses 1 for cm and 2 for ft plus in. These differ from the 0-based spinner positions that are
     * saved.
     */
    private int weightUnit;
    private int heightUnit;
    private TextView heightUnitText;
    private TextView weightUnitText;
    private EditText weightOnlyLbInput;
    private TextView heightIndicator;
    private TextView weightIndicator;
    private TextView heightIndicatorSec;
    private TextView weightIndicatorSec;
    /**
     * Spinner positions read from preferences; when a key is absent, 1 is used for both.
     */
    private int savedWeightUnit = 1;
    private int savedHeightUnit = 1;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Views and listeners are built only on the first call, and later calls return the cached
        // view. Unit restoration below still runs on every call.
        if (rootView == null)
        {
            rootView = inflater.inflate(
                    R.layout.bmi, container, false);
            panelSwitch = rootView.findViewById(R.id.panelswitch);
            historyIcon = rootView.findViewById(R.id.history_icon);
            clearIcon = rootView.findViewById(R.id.clear_icon);
            topLayout = rootView.findViewById(R.id.topLayout);
            calViewHolder = rootView.findViewById(R.id.mCalView);
            calViewHolder.setBackgroundColor(Color.parseColor("#0010B286"));
            calView = rootView.findViewById(R.id.calView);
            heightCmInput = rootView.findViewById(R.id.bmi_height_edittext);
            weightKgInput = rootView.findViewById(R.id.bmi_weight_edittext);
            heightFtInput = rootView.findViewById(R.id.bmi_height_ft_edittext);
            weightStInput = rootView.findViewById(R.id.bmi_weight_st_edittext);
            weightOnlyLbInput = rootView.findViewById(R.id.bmi_weight_only_lb_edittext);
            weightLbInput = rootView.findViewById(R.id.bmi_weight_lb_edittext);
            heightInInput = rootView.findViewById(R.id.bmi_height_lb_edittext);
            bmiResult = rootView.findViewById(R.id.bmi_result);
            healthyText = rootView.findViewById(R.id.text_healthy);
            bmiIcon = rootView.findViewById(R.id.bmi_icon);
            homeBeautyRed = rootView.findViewById(R.id.home_beauty_red);
            // Both this handler and the one on the category text compute the current BMI and pass
            // it to BmiSuggestActivity, hiding the red dot first if it has been shown.
            bmiIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redPointShown)
                    {
                        homeBeautyRed.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent(getActivity(), BmiSuggestActivity.class);
                    intent.putExtra(BmiSuggestActivity.EXTRA_BMI, calculateBmi());
                    startActivity(intent);
                }
            });
            healthyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redPointShown)
                    {
                        homeBeautyRed.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent(getActivity(), BmiSuggestActivity.class);
                    intent.putExtra(BmiSuggestActivity.EXTRA_BMI, calculateBmi());
                    startActivity(intent);
                }
            });
            if (panelSwitch != null) {
                BmiPageAdapter padAdapter = new BmiPageAdapter(panelSwitch);
                panelSwitch.setAdapter(padAdapter);
                // With no saved state, the pager starts on BASIC's order. Otherwise it uses the
                // page stored under "state-current-view", falling back to the same default.
                panelSwitch.setCurrentItem(savedState == null ?
                        Panel.BASIC.getOrder() : savedState.getInt("state-current-view", Panel.BASIC.getOrder()));
                inputWatcher.bindFields(getActivity(), heightCmInput, weightKgInput, heightFtInput, weightStInput, heightInInput, weightLbInput, weightOnlyLbInput);
                padAdapter.setKeyListener(inputWatcher);
            }
            heightSpinner = rootView.findViewById(R.id.spinner_height);
            weightSpinner = rootView.findViewById(R.id.spinner_weight);
            heightUnitText = rootView.findViewById(R.id.bmi_height_unit);
            weightUnitText = rootView.findViewById(R.id.bmi_weight_unit);
            heightIndicator = rootView.findViewById(R.id.bmi_height_indicator);
            weightIndicator = rootView.findViewById(R.id.bmi_weight_indicator);
            heightIndicatorSec = rootView.findViewById(R.id.bmi_height_indicator_sec);
            weightIndicatorSec = rootView.findViewById(R.id.bmi_weight_indicator_sec);
            ArrayAdapter<CharSequence> heightAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.sping_height,R.layout.bmi_spinner_item);
            heightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            heightSpinner.setAdapter(heightAdapter);
            // The listener fires for the spinner's initial selection as well, so the unit fields
            // are set before any calculation.
            heightSpinner.setOnItemSelectedListener(new HeightUnitListener());
            ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.sping_weight,R.layout.bmi_spinner_item);
            weightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            weightSpinner.setAdapter(weightAdapter);
            weightSpinner.setOnItemSelectedListener(new WeightUnitListener());
            bmiIcon02 = rootView.findViewById(R.id.bmi_icon02);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.getApplication());
            redPointShown = sp.getBoolean("bmi_red_point", false);
        }
        // Runs even when the view is reused, so units changed elsewhere are reapplied whenever the
        // view is requested again.
        restoreUnits();
        return rootView;
    }

    /**
     * The stored numbers go straight to setSelection as spinner positions. A changed selection
     * reaches the unit listeners, which then update the unit codes and field visibility.
     */
    private void restoreUnits() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.getApplication());
            savedHeightUnit = sp.getInt("save_height_unit", 1);
            savedWeightUnit = sp.getInt("save_weight_unit", 1);
        } catch (Exception e) {
        }
        // Both blocks swallow any exception, so a failed read keeps the previous positions and a
        // failed selection leaves the spinners as they are.
        try {
            heightSpinner.setSelection(savedHeightUnit);
            weightSpinner.setSelection(savedWeightUnit);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the application context rather than the host activity, even before the fragment is
     * attached.
     */
    @Override
    public Context getContext() {
        return AppApplication.getAppContext();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public  void refreshScanVisibility()
    {
        SharedPreferences setting = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
        boolean userScan = setting.getBoolean("user_scan", false);
        if (userScan) {
            historyIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's layout space, so the surrounding views do not shift when
            // scanning is off.
            historyIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called after the settings change: shows or hides the pad, restores the saved units and
     * recalculates the result.
     */
    public void refreshBmi() {
        // Uses getAdapter without a null check, which relies on the adapter set in onCreateView
        // whenever the panel switch exists.
        if (panelSwitch != null) {
            panelSwitch.getAdapter().notifyDataSetChanged();
        }
        restoreUnits();
        calculateBmi();
    }

    /**
     * Calculate BMI and show suggestions.
     */
    public double calculateBmi() {
        // Every field is read regardless of unit, and an empty or unparsable field counts as 0.
        // The unit codes then pick which values to use.
        double weightKg = readNumber(weightKgInput);
        double heightCm = readNumber(heightCmInput);
        double weightLb = readNumber(weightLbInput);
        double heightIn = readNumber(heightInInput);
        double weightSt = readNumber(weightStInput);
        double heightFt = readNumber(heightFtInput);
        double onlyWeightLb = readNumber(weightOnlyLbInput);
        // Feet and inches are converted to centimetres; for example, 5 ft 7 in gives 152.4 + 17.78
        // = 170.18 cm.
        if (heightUnit == 2)
        {
            heightCm = heightFt * 30.48 + heightIn * 2.54;
        }
        // For unit 1 the kilogram field is used as is. For example, 150 lb gives about 68.04 kg,
        // and 10 st 4 lb gives 63.5 + 1.81 = 65.31 kg.
        if (weightUnit == 2)
        {
            weightKg = onlyWeightLb * 0.4535924;
        }
        else if (weightUnit == 3)
        {
            weightKg = weightSt * 6.35 + weightLb * 0.4535924;
        }
        double bmi = 0;
        // A zero height leaves the BMI at 0 and avoids dividing by zero. For example, 65 kg at 170
        // cm gives 65 / 170 / 170 × 10000 ≈ 22.49.
        if (heightCm != 0) {
            bmi = weightKg / heightCm / heightCm * 10000;
        }
        if (bmi != 0) {
            bmiResult.setVisibility(View.VISIBLE);
            healthyText.setVisibility(View.VISIBLE);
            // The icons start hidden, so this block runs only for the first nonzero result of the
            // view's lifetime and starts the animation once.
            if (bmiIcon.getVisibility() == View.GONE) {
                bmiIcon.setVisibility(View.VISIBLE);
                bmiIcon02.setVisibility(View.VISIBLE);
                // The flag is written to preferences at once, so later launches never show the dot
                // again.
                if (!redPointShown)
                {
                    homeBeautyRed.setVisibility(View.VISIBLE);
                    PreferenceManager.getDefaultSharedPreferences(AppApplication.getApplication()).
                            edit().putBoolean("bmi_red_point", true).commit();
                    redPointShown = true;
                }
                // Swings the second icon between -45° and 45° about its centre, two seconds each
                // way, reversing and repeating with no end.
                RotateAnimation animation = new RotateAnimation(-45f, 45f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(2000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setStartOffset(10);
                animation.setRepeatMode(Animation.REVERSE);
                bmiIcon02.startAnimation(animation);
                animationStarted = true;
            }
        }

        // Rounds to two decimals, for example 22.4913 × 100 = 2249.13, which rounds to 2249 and
        // gives 22.49. The category checks below use this rounded value.
        double roundNum = Math.round(bmi * 100) / 100.0;

        bmiResult.setText(String.valueOf(roundNum));
        // A BMI of exactly 18.5, and the 0.0 shown when height is empty, both fall in the first
        // band. Values of 25 and 30 fall in the higher band.
        if (roundNum <= 18.5) {
            healthyText.setText(R.string.bmi_healthy_underweight_title);
        } else if (roundNum > 18.5 && roundNum < 25) {
            healthyText.setText(R.string.bmi_healthy);
        } else if (roundNum >= 25 && roundNum < 30) {
            healthyText.setText(R.string.bmi_healthy_overweight_title);
        } else if (roundNum >= 30) {
            healthyText.setText(R.string.bmi_healthy_obesity_title);
        }
        // Appended after setText so the link text follows whichever category was chosen.
        healthyText.append(" " + healthyText.getResources().getString(R.string.bmi_details_link));

        return roundNum;
    }

    /**
     * Blank or whitespace-only text becomes "0". Text that Double.parseDouble rejects, such as
     * "1.7.2", also returns 0.0.
     */
    private double readNumber(EditText field) {
        String textInput = field.getText().toString();
        if (TextUtils.isEmpty(textInput) || textInput.trim().length() == 0) {
            textInput = "0";
        }
        double num = 0.0;
        try {
            num = Double.parseDouble(textInput);
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * Branches on the selected label text. A label other than "kg", "lb" or "st+lb" only updates
     * the unit text and leaves the unit code and fields unchanged.
     */
    class WeightUnitListener implements AdapterView.OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String weightSelect = parent.getItemAtPosition(position).toString();
            weightUnitText.setText(weightSelect);
            if (weightSelect.equals("kg"))
            {
                weightUnit = 1;
                weightKgInput.setVisibility(View.VISIBLE);
                weightStInput.setVisibility(View.GONE);
                weightLbInput.setVisibility(View.GONE);
                weightOnlyLbInput.setVisibility(View.GONE);
                // The hidden fields are emptied, so switching back to their unit starts from
                // blank. Focus moves to the visible field.
                weightStInput.setText("");
                weightLbInput.setText("");
                weightOnlyLbInput.setText("");
                weightIndicator.setVisibility(View.GONE);
                weightIndicatorSec.setVisibility(View.GONE);
                weightKgInput.requestFocus();
                // Saves position 0, which restoreUnits passes back to setSelection.
                // savedWeightUnit mirrors the stored value.
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.getApplication());
                    savedWeightUnit = 0;
                    sp.edit().putInt("save_weight_unit", 0).apply();
                    sp.edit().putInt("save_weight_unit", 0).commit();
                } catch (Exception e) {
                }
            }
            else if (weightSelect.equals("lb"))
            {
                weightUnit = 2;
                weightOnlyLbInput.setVisibility(View.VISIBLE);
                weightKgInput.setVisibility(View.GONE);
                weightStInput.setVisibility(View.GONE);
                weightStInput.setText("");
                weightKgInput.setText("");
                weightLbInput.setText("");
                weightLbInput.setVisibility(View.GONE);
                weightIndicator.setVisibility(View.GONE);
                weightIndicatorSec.setVisibility(View.GONE);
                weightOnlyLbInput.requestFocus();
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.getApplication());
                    savedWeightUnit = 1;
                    sp.edit().putInt("save_weight_unit", 1).apply();
                    sp.edit().putInt("save_weight_unit", 1).commit();
                } catch (Exception e) {
                }
            }
            else if (weightSelect.equals("st+lb"))
            {
                weightUnit = 3;
                weightKgInput.setVisibility(View.GONE);
                weightKgInput.setText("");
                weightOnlyLbInput.setText("");
                weightOnlyLbInput.setVisibility(View.GONE);
                weightStInput.setVisibility(View.VISIBLE);
                weightLbInput.setVisibility(View.VISIBLE);
                weightIndicator.setVisibility(View.VISIBLE);
                weightIndicatorSec.setVisibility(View.VISIBLE);
                weightStInput.requestFocus();
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.getApplication());
                    savedWeightUnit = 2;
                    sp.edit().putInt("save_weight_unit", 2).apply();
                    sp.edit().putInt("save_weight_unit", 2).commit();
                } catch (Exception e) {
                }
            }

        }

        /**
         * Leaves weightUnit and the field visibility as they were.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            System.out.println("nothingSelect");
        }
    }

    /**
     * Same pattern as the weight listener, for "cm" and "ft+in". The saved positions are 0 and 1,
     * while the unit codes are 1 and 2.
     */
    class HeightUnitListener implements AdapterView.OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String heightSelect = parent.getItemAtPosition(position).toString();
            heightUnitText.setText(heightSelect);
            if (heightSelect.equals("cm"))
            {
                heightUnit = 1;
                heightCmInput.setVisibility(View.VISIBLE);
                heightFtInput.setVisibility(View.GONE);
                heightInInput.setVisibility(View.GONE);
                heightFtInput.setText("");
                heightInInput.setText("");
                heightIndicator.setVisibility(View.GONE);
                heightIndicatorSec.setVisibility(View.GONE);
                heightCmInput.requestFocus();
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.getApplication());
                    savedHeightUnit = 0;
                    sp.edit().putInt("save_height_unit", 0).apply();
                    sp.edit().putInt("save_height_unit", 0).commit();
                } catch (Exception e) {
                }
            }
            else if (heightSelect.equals("ft+in"))
            {
                heightUnit = 2;
                heightCmInput.setVisibility(View.GONE);
                heightFtInput.setVisibility(View.VISIBLE);
                heightInInput.setVisibility(View.VISIBLE);
                // Only the centimetre field is cleared here; calculateBmi ignores its value while
                // the unit code is 2.
                heightCmInput.setText("");
                heightIndicator.setVisibility(View.VISIBLE);
                heightIndicatorSec.setVisibility(View.VISIBLE);
                heightFtInput.requestFocus();
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.getApplication());
                    savedHeightUnit = 1;
                    sp.edit().putInt("save_height_unit", 1).apply();
                    sp.edit().putInt("save_height_unit", 1).commit();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Leaves heightUnit and the visible height fields unchanged.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
