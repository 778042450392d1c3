/*
 * Shows the privacy layout and routes both taps through one onClick: the back area finishes the
 * screen, and the link opens the URL from resources in any app that can view it. onResume and
 * onPause keep AppApplication.isFront in step with this screen being in front.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;

/**
 * The privacy statement, with a link to the full policy (R.string.privacy_url).
 */
public class PrivacyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.privacy_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_layout:
            finish();
            break;
        case R.id.privacy_link:
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_url)));
            // With no app to handle the link, startActivity throws and the tap does nothing.
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Android pauses the old screen before resuming the new one, so moving between two of the
        // app's screens ends with isFront true.
        AppApplication.isFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.isFront = true;
    }
}
