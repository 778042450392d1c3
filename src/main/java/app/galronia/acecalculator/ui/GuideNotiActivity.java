/*
 * Shows the activity_guide_noti layout with its views bound by ButterKnife, and closes when
 * onConfirmClick runs, uncovering the screen beneath it.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.os.Bundle;

import app.galronia.acecalculator.R;

import butterknife.ButterKnife;

/**
 * The hint NotificationSettingsActivity shows over the system's notification-access settings:
 * which switch to turn on. A tap anywhere on it closes it.
 */
public class GuideNotiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_noti);
        ButterKnife.bind(this);
    }

    void onConfirmClick() {
        finish();
    }
}
