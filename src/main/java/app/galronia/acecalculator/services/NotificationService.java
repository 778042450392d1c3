/*
 * Collects notifications from the system into the static notificationList and keeps the static
 * learning flag for other screens to read. onNotificationPosted and onNotificationRemoved both
 * hand their work to AppApplication.postToUi. There, without builds a fresh list from the current
 * one, and the result is assigned back. learnReceiver is registered in onCreate and unregistered
 * in onDestroy, so it listens only while the service exists.
 */
package app.galronia.acecalculator.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.galronia.acecalculator.AppApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notifications other apps post, newest first, for NotificationListActivity, and follows
 * MainActivity's "LearnSlient" / "LearnSlientEnd" broadcasts in learning. It posts no NotiEvent on
 * connecting: NotificationSettingsActivity's poll sees the grant and brings the screen back, and
 * that screen's NotiEvent handler would stop the poll.
 */
public class NotificationService extends NotificationListenerService {
    /**
     * Set only by learnReceiver: true after a "LearnSlient" broadcast, false after
     * "LearnSlientEnd", and false until the first one arrives.
     */
    public static boolean learning = false;
    /**
     * Replaced by a changed copy on the main thread, never changed in place: a list screen keeps
     * the list it was opened with, so its rows and tap positions stay the same entries.
     */
    public static List<StatusBarNotification> notificationList = new ArrayList<StatusBarNotification>();

    private final BroadcastReceiver learnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter lets in only the two actions, so any action other than "LearnSlient" here
            // is "LearnSlientEnd", and it clears the flag.
            learning = "LearnSlient".equals(intent.getAction());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("LearnSlient");
        filter.addAction("LearnSlientEnd");
        // The sender sets our package; this receiver takes nothing from other apps either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(learnReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(learnReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(learnReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        AppApplication.postToUi(new Runnable() {
            @Override
            public void run() {
                // A repost under the same key is an update: it replaces the old entry.
                List<StatusBarNotification> list = without(sbn.getKey());
                // Index 0 keeps the newest first: with keys [b, c], posting a gives [a, b, c], and
                // reposting c then gives [c, a, b].
                list.add(0, sbn);
                notificationList = list;
            }
        });
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        AppApplication.postToUi(new Runnable() {
            @Override
            public void run() {
                notificationList = without(sbn.getKey());
            }
        });
    }

    /**
     * Copies notificationList in order, dropping every entry whose key equals key, and leaves the
     * old list untouched; an empty list gives an empty copy.
     */
    private static List<StatusBarNotification> without(String key) {
        List<StatusBarNotification> list = new ArrayList<StatusBarNotification>();
        for (StatusBarNotification item : notificationList) {
            if (!item.getKey().equals(key)) {
                list.add(item);
            }
        }
        return list;
    }
}
