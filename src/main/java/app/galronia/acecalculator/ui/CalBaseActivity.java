package app.galronia.acecalculator.ui;

import android.app.Activity;

public class CalBaseActivity extends Activity {
    public static void finishActivity(Activity activity, boolean animate) {
        activity.finish();
    }
}
