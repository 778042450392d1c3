package com.talrabex.ad;

import android.content.Context;

import com.talrabex.StatTasks;

/**
 * Reports entrance ad show events through {@link StatTasks}.
 * It is implemented as a singleton; the Context is stored and used for sending events.
 */
public class EntranceAdStat {

    private static EntranceAdStat instance;
    private static final Object lock = new Object();
    private static Context appContext;
    private EntranceAdStat(Context ctx) {
        appContext = ctx;
    }

    /**
     * Only the first context is stored. Later calls return the same instance, whatever context
     * they pass.
     */
    public static EntranceAdStat getInstance(Context ctx) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new EntranceAdStat(ctx);
                }
            }
        }
        return instance;
    }

    public void reportAdShow(int adType, String eventName, String adId ) {
        // adType becomes the event id as a decimal string, e.g. 3 gives "3". adId fills the
        // category slot, and the action is fixed.
        StatTasks.sendEvent(appContext,""+adType, eventName,adId,"entrance_ad_show");
    }


}
