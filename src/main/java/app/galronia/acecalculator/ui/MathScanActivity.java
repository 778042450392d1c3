/*
 * Opens a screen with no layout that closes itself almost at once. onCreate posts finish() with a
 * delay argument of 5 and logs the start, and start() launches it from any context.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.galronia.acecalculator.AppApplication;

/**
 * 启动后很快自行关闭的页面
 *
 */
public class MathScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.postToUiDelayed(new Runnable() {
            @Override
            public void run() {
             MathScanActivity.this.finish();
            }
        }, 5);

        Log.d("calc","startScanMathActivity activity start......");

    }

    public static void start(Context context){
        Intent intent = new Intent(context, MathScanActivity.class);

        // NEW_TASK lets start() launch the screen from a context that is not an Activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
