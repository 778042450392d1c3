/*
 * Keeps the single application instance set in onCreate and hands it out as a Context through
 * three equivalent getters. Every UI post goes through one Handler bound to the main looper, and
 * background work goes to DeviceUtils. Startup initializes the statistics library with a debug
 * flag and registers its network-change receiver. onCreate must run before any getter or
 * updateIfDue is used, because they all read the static instance. updateIfDue chooses between
 * refreshing the remote config and loading the cached copy, based on FileCache.
 */
package app.galronia.acecalculator;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import app.galronia.acecalculator.ads.FileCache;
import app.galronia.acecalculator.config.AdIpConfigManager;
import app.galronia.acecalculator.config.ConfigManager;

import com.talrabex.StatConfig;
import com.talrabex.StatNetworkChangeReceiver;
import com.talrabex.device.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The manifest's Application: holds the app context, the one main-thread Handler behind every
 * post, and starts the statistics library.
 */
public class AppApplication extends Application {
    /**
     * The product id the statistics library reports with every record.
     */
    private static final int STAT_PRODUCT_ID = 1;

    private static AppApplication instance;
    /**
     * Built once at class load on the main looper, so a task posted from any thread runs on the UI
     * thread. Every postToUi variant funnels into this Handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True while one of the app's screens is in front; written by the screens only.
     */
    public static boolean isFront = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before StatConfig.init and the receiver registration, so anything they trigger can
        // already read getAppContext.
        instance = this;
        // The debug flag comes from the manifest's debuggable bit: a debuggable build passes true
        // and a release build passes false.
        StatConfig.init(this, STAT_PRODUCT_ID, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Registered at runtime for CONNECTIVITY_ACTION and never unregistered, so it lives as
        // long as the process.
        registerReceiver(new StatNetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return instance;
    }

    public static Context getApplication() {
        return instance;
    }

    public static Context getInstance() {
        return instance;
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public static void postToUi(Runnable runnable) {
        // Returns at once; the task runs later on the main thread, even when the caller is already
        // on it.
        mainHandler.post(runnable);
    }

    public static void postToUi(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void postToUiDelayed(Runnable runnable, long delayMillis) {
        // Same as postToUi with a delay, as are postToMainDelayed and runDelayed.
        postToUi(runnable, delayMillis);
    }

    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        postToUi(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postToUi(runnable, delayMillis);
    }

    /**
     * Runs the task on the project's worker pool, off the main thread.
     */
    public static void postToWorker(Runnable runnable) {
        DeviceUtils.execute(runnable);
    }

    /**
     * Refreshes the remote config when the cached copy is not from today; ConfigManager also skips
     * a fetch made less than a day ago. When not due, the cached config is applied.
     */
    public static void updateIfDue() {
        // Reads the static instance, so it works only after onCreate.
        if (FileCache.needsRefresh(instance)) {
            ConfigManager.getInstance(instance).refresh();
            AdIpConfigManager.getInstance().refresh();
        } else {
            ConfigManager.getInstance(instance).loadCachedConfig();
        }
    }
}
