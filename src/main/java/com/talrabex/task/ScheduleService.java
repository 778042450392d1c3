/*
 * start runs the upload at once on the calling thread, then the same Runnable reposts itself to
 * the main looper every INTERVAL. The started flag is never reset, so later calls add no second
 * chain.
 */
package com.talrabex.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.StatTasks;

/**
 * Runs the periodic statistics upload now and every 8 hours on the main looper; only the first
 * start call schedules it.
 */
public class ScheduleService {
    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 ms.
     */
    private static final long INTERVAL = 8 * 60 * 60 * 1000L;
    private static boolean started = false;

    public static synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Runnable() {
            @Override
            public void run() {
                StatTasks.uploadEvery8Hours(appContext);
                handler.postDelayed(this, INTERVAL);
            }
        }.run();
    }
}
