/*
 * onCreate loads the three switches from stored settings, then attaches this class as their
 * listener, and wires the back, language and notification rows to onClick. onCheckedChanged writes
 * the new value through AppSettings or BasicPadSettings and broadcasts "UpdateUI" within the app's
 * package. onResume and onPause keep AppApplication.isFront true only while this screen is in
 * front.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppInfo;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.cal.BasicPadSettings;

/**
 * Settings screen: language, key vibration, key sound, the BMI basic pad and the notification
 * tools. Each switch is stored at once and "UpdateUI" tells the open screens to refresh.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch vibrationSwitch;
    private Switch keySoundSwitch;
    private Switch basicPadSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        vibrationSwitch = findViewById(R.id.switch_vibration);
        keySoundSwitch = findViewById(R.id.switch_key_sound);
        basicPadSwitch = findViewById(R.id.switch_basic_pad);

        // Each switch starts from its stored value; the basic pad setting is read with a Context,
        // the other two from the AppSettings singleton.
        vibrationSwitch.setChecked(AppSettings.getInstance().isVibrationEnabled());
        keySoundSwitch.setChecked(AppSettings.getInstance().isKeySoundEnabled());
        basicPadSwitch.setChecked(BasicPadSettings.isBasicPadEnabled(this));

        // Listeners come after setChecked: attached earlier, restoring the state would run
        // onCheckedChanged, store the same value again and send a needless "UpdateUI".
        vibrationSwitch.setOnCheckedChangeListener(this);
        keySoundSwitch.setOnCheckedChangeListener(this);
        basicPadSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.settings_language).setOnClickListener(this);
        findViewById(R.id.settings_notification).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_layout:
            finish();
            break;
        case R.id.settings_language:
            startActivity(new Intent(this, LangListActivity.class));
            break;
        case R.id.settings_notification:
            // The guide to grant notification access until it is on, then the collected list.
            if (AppInfo.isNotiEnabled()) {
                startActivity(new Intent(this, NotificationListActivity.class));
            } else {
                startActivity(new Intent(this, NotificationSettingsActivity.class));
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The switch id picks the setting; any other id stores nothing but still sends the
        // broadcast below.
        switch (button.getId()) {
        case R.id.switch_vibration:
            AppSettings.getInstance().setVibrationEnabled(checked);
            break;
        case R.id.switch_key_sound:
            AppSettings.getInstance().setKeySoundEnabled(checked);
            break;
        case R.id.switch_basic_pad:
            BasicPadSettings.setBasicPadEnabled(this, checked);
            break;
        default:
            break;
        }

        // MainActivity's ScreenReceiver refreshes the calculator, tools and BMI pages.
        Intent intent = new Intent("UpdateUI");
        // setPackage keeps the broadcast inside this app, so only its own receivers get it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause; the next screen's onResume sets it again if that screen belongs to the
        // app.
        AppApplication.isFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.isFront = true;
    }
}
