package app.galronia.acecalculator.bmi;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.galronia.acecalculator.view.ColorArcProgressBar;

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
}
