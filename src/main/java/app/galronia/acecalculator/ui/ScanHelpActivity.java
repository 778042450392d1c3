/*
 * Shows the activity_scan_help layout; its only logic is the back button's listener, which
 * finishes the activity and so returns to the screen that opened it.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.galronia.acecalculator.R;

/**
 * Tips for taking a picture that the scan tab can read. Its back button closes it.
 */
public class ScanHelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_help);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
