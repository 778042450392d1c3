/*
 * Answers two questions about the app, using the application context from AppApplication: is it an
 * enabled notification listener, and can a store app show its listing? openStore builds the same
 * market intent that isRateAvailable checks. It launches that intent only when the check passes,
 * so a device without a store does nothing.
 */
package app.galronia.acecalculator.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;

import app.galronia.acecalculator.AppApplication;

/**
 * What the app asks about itself: notification access and its page in the app store.
 */
public class AppInfo {

    /**
     * True when this app is an enabled notification listener.
     */
    public static boolean isNotiEnabled() {
        Context context = AppApplication.getAppContext();
        // Looks up the packages that hold notification-listener access on every call; nothing is
        // cached.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * True when an installed store app can open this app's store page.
     */
    public static boolean isRateAvailable(Context context) {
        return storeIntent(context).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens this app's store page; does nothing where no store app takes the link.
     */
    public static void openStore() {
        Context context = AppApplication.getAppContext();
        if (isRateAvailable(context)) {
            // The NEW_TASK flag from storeIntent is what lets an activity start from the
            // application context.
            context.startActivity(storeIntent(context));
        }
    }

    private static Intent storeIntent(Context context) {
        // resolveActivity finds a handler only when some installed app claims this market link for
        // the package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
