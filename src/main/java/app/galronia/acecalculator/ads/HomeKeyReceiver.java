/*
 * Listens for the system broadcast sent when system dialogs close and turns its "reason" extra
 * into calls on a HomeKeyCallback, with home key, recent apps and lock each mapped to one method.
 * Registration happens in the constructor with the given Context, so each instance starts
 * receiving at once and must be paired with unregister on that same object.
 */
package app.galronia.acecalculator.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

//////////////////////////////////
// Detect home key actions /////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////

public class HomeKeyReceiver {
    private BroadcastReceiver receiver = null;
    private Context context = null;
    private HomeKeyCallback callback = null;

    public HomeKeyReceiver(Context context, HomeKeyCallback callback) {
        this.context = context;
        this.callback = callback;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                            String reason = intent.getStringExtra("reason");
                            // An absent or empty reason, or any value other than the three below,
                            // triggers no callback.
                            if (!TextUtils.isEmpty(reason)) {
                                if (reason.equals("homekey")) {
                                    // The callback may be null, in which case matching events are
                                    // dropped silently.
                                    if (HomeKeyReceiver.this.callback != null)
                                        HomeKeyReceiver.this.callback.onHomeKey();
                                } else if(reason.equals("recentapps")) {
                                    if (HomeKeyReceiver.this.callback != null)
                                        HomeKeyReceiver.this.callback.onRecentApps();
                                } else if(reason.equals("lock")) {
                                    if (HomeKeyReceiver.this.callback != null)
                                        HomeKeyReceiver.this.callback.onLock();
                                }
                            }
                        }
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registering here means broadcasts are delivered as soon as the object exists, before any
        // other method is called.
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a second unregister call do nothing instead of passing an
            // already removed receiver to unregisterReceiver, which throws.
            receiver = null;
        }
    }

    public interface HomeKeyCallback {
        void onRecentApps();
        void onHomeKey();
        void onLock();
    }
}
