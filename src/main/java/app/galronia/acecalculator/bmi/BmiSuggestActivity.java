/*
 * Reads a BMI from the launching intent and sets an arc gauge on a 0 to 40 scale to that value. It
 * then picks one of four status, image and advice triples by threshold and applies them through
 * showStatus. ButterKnife.bind comes after setContentView, because it looks views up in the
 * inflated layout.
 */
package app.galronia.acecalculator.bmi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.view.ColorArcProgressBar;

import butterknife.ButterKnife;

/**
 * Shows the BMI passed in EXTRA_BMI on a gauge with its status and advice. The ad area
 * (ad_close_icon, loading_view) stays hidden: no ad is ever shown.
 */
public class BmiSuggestActivity extends android.support.v7.app.AppCompatActivity {
    RelativeLayout bmiSuggestLinear;
    LinearLayout bmiResultView;
    TextView healthyStatus;
    ImageView bmiSuggestImage;
    ImageView bmiSuggestIcon;
    TextView healthyContent;
    ImageView mAdCloseView;
    ColorArcProgressBar mHealthBar;
    View mLoadindView;

    public static final String EXTRA_BMI = "bmi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi_suggest);
        ButterKnife.bind(this);
        // A missing extra gives 0, which falls in the underweight branch and leaves the gauge at
        // its start.
        double bmi = getIntent().getDoubleExtra(EXTRA_BMI, 0);
        // A BMI above 40 still takes the obesity branch below, whatever the gauge draws.
        mHealthBar.setMaxValues(40);
        mHealthBar.setCurrentValues((float) bmi);
        // The bounds of BmiFragment.calculateBmi, without the gaps between its categories.
        if (bmi <= 18.5) {
            // Exactly 18.5 counts as underweight, 24.99 as healthy, 25 as overweight and 30 as
            // obese.
            showStatus(R.string.bmi_healthy_underweight_title, R.drawable.bmi_status_underweight, R.string.bmi_advice_underweight);
        } else if (bmi < 25) {
            showStatus(R.string.bmi_healthy, R.drawable.bmi_status_healthy, R.string.bmi_advice_healthy);
        } else if (bmi < 30) {
            showStatus(R.string.bmi_healthy_overweight_title, R.drawable.bmi_status_overweight, R.string.bmi_advice_overweight);
        } else {
            showStatus(R.string.bmi_healthy_obesity_title, R.drawable.bmi_status_obese, R.string.bmi_advice_obese);
        }
    }

    /**
     * Takes resource ids: a string for the status, a drawable for the image and a string for the
     * advice.
     */
    private void showStatus(int status, int image, int advice) {
        healthyStatus.setText(status);
        bmiSuggestImage.setImageResource(image);
        healthyContent.setText(advice);
    }
}
