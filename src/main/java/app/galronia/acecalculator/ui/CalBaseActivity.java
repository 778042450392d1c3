/*
 * Provides one static helper that finishes any given activity and, when asked, plays the
 * left_in/right_out slide; the class adds nothing else to Activity.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;

import app.galronia.acecalculator.R;

/**
 * Base of the stand-alone check screens.
 */
public class CalBaseActivity extends Activity {
    /**
     * Closes the screen; with animate it slides out like the other screens.
     */
    public static void finishActivity(Activity activity, boolean animate) {
        activity.finish();
        if (animate) {
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
}
