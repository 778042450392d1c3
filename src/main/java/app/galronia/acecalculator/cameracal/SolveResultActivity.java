package app.galronia.acecalculator.cameracal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import katex.hourglass.in.mathlib.MathView;

public class SolveResultActivity extends android.support.v7.app.AppCompatActivity {
    MathView expressionView;
    MathView sloveMath;
    ImageView btnCopy;
    ImageView btnBack;
    ImageView btnGuideClose;
    ImageView mBtnGuideNoti;
    ImageView mBtnGuideNotiClose;
    View mGuideScanView;
    View mBtnNoti;
    View mNotiCard;

    public static void start(Context context, String left, String right) {
        Intent intent = new Intent(context, SolveResultActivity.class);
        intent.putExtra("left", left);
        intent.putExtra("right", right);
        context.startActivity(intent);
    }
}
