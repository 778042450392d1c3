/*
 * Guides the user to grant notification-listener access and reports whether it was granted.
 * Tapping the option row or the status image calls openNotificationSettings. It opens the system
 * listener settings, starts a SettingsHandler poll every 500 ms with an 80 s cutoff, schedules
 * GuideNotiActivity on newer versions, and registers a NotiEvent listener on the app event bus.
 * When access appears, the poll brings this screen back. In the next onResume, pendingCheck makes
 * the screen stop waiting, show a success or failure toast and finish. onDestroy clears the
 * handler queue and unregisters the listener.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppInfo;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.ads.BackgroundEventHandler;
import app.galronia.acecalculator.ads.NotiEvent;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NotificationSettingsActivity extends Activity implements View.OnClickListener {

    private RelativeLayout guideView;
    private ImageView statusImage;
    private ImageView closeButton;

    private GifImageView logoView;
    private GifDrawable logoDrawable;
    private TextView buttonText;
    private RelativeLayout optionLayout;
    private ImageView doneButton;
    /**
     * Set once the settings screen has been opened and cleared by the next onResume, so the result
     * check runs once per trip to settings.
     */
    private boolean pendingCheck = false;
    /**
     * True from opening settings until stopAwaiting runs, so the stop message is sent only once
     * per trip, even if both the event listener and onResume call stopAwaiting.
     */
    private boolean awaitingSettings;

    /**
     * SettingsHandler reaches back through this field to queue and remove its own messages.
     */
    public SettingsHandler handler;

    /**
     * Non-null only while the listener is registered with the event bus; every unregister also
     * sets it back to null.
     */
    private BackgroundEventHandler<NotiEvent> eventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationsettings);
        if (AppSettings.getInstance().getLanguage().equals("default")){
            Locale locale = Locale.getDefault();
            Configuration config =getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }else {
            Locale locale = new Locale(AppSettings.getInstance().getLanguage());
            Configuration config =getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }
        // Handler is created on the main thread with the no-argument constructor, so it uses that
        // thread's Looper and handleMessage runs on the UI thread.
        handler = new SettingsHandler(this);
        initViews();
    }

    private void initViews() {
        guideView = findViewById(R.id.guide_noti_view);
        statusImage = findViewById(R.id.notification_status);
        closeButton = findViewById(R.id.btn_notiguide_close);

        optionLayout = findViewById(R.id.noti_option);
        logoView = findViewById(R.id.noti_logo);
        // The cast assumes that noti_logo holds a GIF. The animation stays stopped here, runs from
        // onResume and is stopped again in onStop.
        logoDrawable = (GifDrawable) logoView.getDrawable();
        logoDrawable.setLoopCount(999);
        logoDrawable.stop();
        buttonText = findViewById(R.id.noti_btn_text);
        doneButton = findViewById(R.id.toolbar_menu_done);

        statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.setVisibility(View.GONE);
                openNotificationSettings();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.setVisibility(View.GONE);

                // The keys here live in the "profile_setting" preferences file, which
                // openNotificationSettings and the handler also write.
                SharedPreferences sharedPreferences = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
                // Dismissing the guide records the current time in milliseconds under "noti_time"
                // and sets "from_scan" to false.
                sharedPreferences.edit().putLong("noti_time", System.currentTimeMillis()).apply();
                sharedPreferences.edit().putLong("noti_time", System.currentTimeMillis()).commit();
                sharedPreferences.edit().putBoolean("from_scan", false).apply();
                sharedPreferences.edit().putBoolean("from_scan", false).commit();
                // "first_noti" reads as true when it is absent, so the first dismissal sets it to
                // false and later dismissals skip this step.
                if (sharedPreferences.getBoolean("first_noti", true)) {
                    sharedPreferences.edit().putBoolean("first_noti", false).apply();
                    sharedPreferences.edit().putBoolean("first_noti", false).commit();
                }

            }

            ;
        });

        optionLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No poll may relaunch this screen, and the bus may not keep it, once it is gone.
        handler.removeCallbacksAndMessages(null);
        if (eventListener != null) {
            AppApplication.getEventBus().unregister(eventListener);
            eventListener = null;
        }
    }

    @Override
    public void onClick(View view) {

        if (view.equals(optionLayout)) {
            // If access is already granted, the option row just records it in AppSettings and
            // closes the screen; otherwise it opens settings and records "from_scan" and the
            // current time.
            if (AppInfo.isNotiEnabled()) {
                AppSettings.getInstance().setNotiEnabled(true);
                finish();
            } else {
                openNotificationSettings();

                SharedPreferences sharedPreferences = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("from_scan", false).apply();
                sharedPreferences.edit().putBoolean("from_scan", false).commit();
                sharedPreferences.edit().putLong("noti_time", System.currentTimeMillis()).apply();
                sharedPreferences.edit().putLong("noti_time", System.currentTimeMillis()).commit();
            }
        } else if (view.equals(doneButton)) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            logoDrawable.setLoopCount(999);
            logoDrawable.stop();
        } catch (Exception e) {
        }
    }

    private void openNotificationSettings() {

        try {
            // This is the platform's notification-listener settings action. NEW_TASK with
            // CLEAR_TASK opens settings in a fresh task of its own, and NO_HISTORY keeps it off
            // the back stack once the user leaves it.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The first poll runs after 500 ms, and message 1 stops polling at 80 000 ms, so at
            // most about 160 checks run per trip.
            handler.sendEmptyMessageDelayed(0, 500);
            awaitingSettings = true;
            handler.sendEmptyMessageDelayed(1, 80 * 1000);

            // Starts on API 24 and above, because M is API 23. The guide is launched from the
            // application context, which is not an Activity, so NEW_TASK is required; it is
            // scheduled 1000 ms later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AppApplication.getAppContext(), GuideNotiActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppApplication.getAppContext().startActivity(intent);
                    }
                };
                AppApplication.postToUiDelayed(runnable, 1000);
            }

            // On the first NotiEvent that reports access as enabled, the listener stops the wait
            // and unregisters itself; events that report it as disabled are ignored.
            eventListener = new BackgroundEventHandler<NotiEvent>() {
                @Subscribe
                @Override
                public void onEventBackgroundThread(NotiEvent event) {
                    if (event.isEnabled()) {
                        stopAwaiting();
                        if (eventListener != null) {
                            AppApplication.getEventBus().unregister(eventListener);
                            eventListener = null;
                        }
                    }
                }
            };
            AppApplication.getEventBus().register(eventListener);
            // Set only after startActivity succeeded, so returning from settings triggers the
            // result check in onResume.
            pendingCheck = true;

            SharedPreferences sharedPreferences = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("first_noti", true)) {
                sharedPreferences.edit().putBoolean("first_noti", false).apply();
                sharedPreferences.edit().putBoolean("first_noti", false).commit();

            }
        } catch (Exception e) {
            // If any step throws, for example when no activity handles the settings action, the
            // remaining steps in the try block are skipped, so there is no poll, no listener and
            // no pending check.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.isFront = true;

        // The button label is refreshed on every resume to match the current access state, because
        // the user may have changed it in settings.
        if (buttonText != null) {
            if (AppInfo.isNotiEnabled()) {
                buttonText.setText(R.string.noti_option_btn);
            } else {
                buttonText.setText(R.string.silde_settings);
            }
        }

        // The result depends on AppInfo.isNotiEnabled at the moment of return, not on whether the
        // poll saw the change, and both outcomes close the screen.
        if (pendingCheck) {
            pendingCheck = false;
            stopAwaiting();
            if (!AppInfo.isNotiEnabled()) {
                Toast.makeText(this, R.string.noti_fail, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                AppSettings.getInstance().setNotiEnabled(true);
                Toast.makeText(this, R.string.noti_ok, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        try {
            logoDrawable.start();
        } catch (Exception e) {
        }
    }

    // Message 0 polls until notification access is granted, message 1 stops polling
    private static class SettingsHandler extends Handler {
        /**
         * The handler holds a strong reference to the activity, and onDestroy clears the handler's
         * queued messages.
         */
        private NotificationSettingsActivity activity;

        public SettingsHandler(NotificationSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                if (msg.what == 0) {
                    // Any queued poll is removed before the next one is scheduled, so at most one
                    // poll message is waiting at a time.
                    activity.handler.removeMessages(0);
                    if (!AppInfo.isNotiEnabled()) {
                        activity.handler.sendEmptyMessageDelayed(0, 500);
                    } else {
                        // On success, the 80 s cutoff is cancelled, this screen is brought back in
                        // front of settings, and "noti_auto" is recorded as true.
                        activity.handler.removeMessages(1);
                        activity.relaunchSelf();
                        try {
                            SharedPreferences sharedPreferences = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean("noti_auto", true).apply();
                            sharedPreferences.edit().putBoolean("noti_auto", true).commit();
                        } catch (Exception e) {
                        }
                    }
                } else if (msg.what == 1) {
                    // Removes both kinds of message, which ends the poll, whether the cutoff fired
                    // or stopAwaiting asked for it.
                    activity.handler.removeMessages(0);
                    activity.handler.removeMessages(1);
                }
            }
        }
    }

    public void relaunchSelf() {
        Intent intent = new Intent(this, NotificationSettingsActivity.class);
        // REORDER_TO_FRONT brings the existing instance to the front instead of creating a new
        // one, so its onResume runs the pending result check.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("switch", 2);
        startActivity(intent);
    }

    private void stopAwaiting() {
        if (awaitingSettings) {
            // Posting message 1 with zero delay lets the handler clear both kinds of message in
            // queue order on its own thread.
            handler.sendEmptyMessageDelayed(1, 0);
            awaitingSettings = false;
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Set back to true in onResume, so the flag is false while this screen is paused.
        AppApplication.isFront = false;
    }
}
