/*
 * Shows an about screen with the version label and rows that open the privacy page, the user-terms
 * page, an ad-choices page and the privacy settings screen. onCreate first applies the AppSettings
 * language to the resources, then initViews looks up the views and sends their clicks to this
 * activity's onClick, which matches the clicked view against the stored fields. onResume and
 * onPause set the shared AppApplication.isFront flag to true and false.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppSettings;

import java.util.Locale;

public class MenuAboutActivity extends Activity implements View.OnClickListener {

    private TextView versionText;

    private RelativeLayout privacyLayout;
    private RelativeLayout userLayout;
    private RelativeLayout privacySettingLayout;
    private RelativeLayout adChoiceLayout;
    private ImageView doneButton;

    private View aboutIcon;

    /**
     * Counts long presses on the about icon and is kept for the life of this activity instance;
     * nothing in this class resets it.
     */
    private int longPressCount;

    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The value "default" means the device locale; any other value is used as a language code.
        // Strings fetched after this update, such as the URLs in onClick, resolve against this
        // locale.
        if (AppSettings.getInstance().getLanguage().equals("default")){
            Locale locale = Locale.getDefault();
            Configuration config =getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }else {
            // A bare language code such as "fr" gives a locale with no country part.
            Locale locale = new Locale(AppSettings.getInstance().getLanguage());
            Configuration config =getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }
        // Must run after setContentView, because findViewById can only find views in the inflated
        // layout.
        initViews();

        try {
            Intent intent = new Intent(this, MenuAboutActivity.class);
            PackageManager packageManager = getPackageManager();
            packageManager.queryIntentActivities(intent, 0);
        } catch (NullPointerException e) {
        }
    }

    private void initViews() {
        versionText = findViewById(R.id.versionName_setting_about);
        // The label is the version name from DeviceUtils with a "V" in front of it.
        versionText.setText("V" + com.talrabex.device.DeviceUtils.getVersionName(getApplicationContext()));

        privacyLayout = findViewById(R.id.privacy_layout);
        userLayout = findViewById(R.id.user_layout);
        privacySettingLayout = findViewById(R.id.privacysetting_layout);
        adChoiceLayout = findViewById(R.id.adchoice_layout);
        doneButton = findViewById(R.id.toolbar_menu_done);
        aboutIcon = findViewById(R.id.icon_setting_about);

        // All five clickable views share this activity as their listener, and onClick tells them
        // apart by identity.
        privacySettingLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        adChoiceLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Each long press shows the app name as a toast, and returning true consumes the press so
        // no ordinary click follows it.
        aboutIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                longPressCount++;
                if (longPressCount >= 3) {

                }

                Toast.makeText(MenuAboutActivity.this, R.string.app_name, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {

        // View does not override equals, so each branch matches only the exact view stored in
        // initViews.
        if (view.equals(privacyLayout)) {
            openUrl(getResources().getString(R.string.privacy_url));
        } else if (view.equals(userLayout)) {
            openUrl(getResources().getString(R.string.user_url));
        } else if (view.equals(adChoiceLayout)) {
            // The ad-choices address is fixed in code rather than read from a string resource, so
            // it does not change with the locale.
            openUrl("https://m.facebook.com/ads/ad_choices");
        } else if (view.equals(privacySettingLayout)){
            try {
                Intent i = new Intent(this, PrivacyActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a PrivacyActivity already in the task and
                // removes the screens above it, instead of stacking a second copy; any failure to
                // start it is ignored.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            } catch (Exception e) {

            }
        }
        else if (view.equals(doneButton)) {
            finish();
        }
    }

    /**
     * If no installed app can handle the ACTION_VIEW intent, startActivity throws; the exception
     * is caught, so the tap does nothing.
     */
    private void openUrl(String url) {

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppApplication.isFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.isFront = true;
    }
}
