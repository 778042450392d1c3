package com.talrabex;

import android.content.Context;
import android.util.Log;

import com.talrabex.bean.TaskStatBean;
import com.talrabex.device.DeviceUtils;

/**
 * Every method wraps its work in a Runnable for DeviceUtils.execute. The arguments are final so
 * the Runnable can capture them.
 */
public class StatTasks {

    /**
     * Records a 45 entry with the given message.
     * @param ctx Android context.
     * @param msg Log message.
     */
    public static void sendLog(final Context ctx, final String msg) {
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                StatFailureHandler.record45Data(ctx, msg);
            }
        });
    }

    /**
     * Records a 102 event.
     * @param ctx       Android context.
     * @param eventId   Identifier of the event.
     * @param eventName Name of the event.
     * @param category  Category of the event.
     * @param action    Action performed.
     */
    public static void sendEvent(final Context ctx,
                                       final String eventId,
                                       final String eventName,
                                       final String category,
                                       final String action) {
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                StatFailureHandler.record102Data(ctx, eventId, eventName, category, action);
            }
        });
    }

    /**
     * Records a 41 entry with the given message.
     * @param ctx Android context.
     * @param msg Log message.
     */
    public static void sendTrack(final Context ctx, final String msg) {
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                StatFailureHandler.record41Data(ctx, msg);
            }
        });
    }

    /**
     * Uploads 41 statistics for the given tag.
     *
     * @param ctx  Android context.
     * @param tag  Event tag or label.
     * @param flag  Not used.
     */
    public static void sendFlagged(final Context ctx, final String tag, final boolean flag) {
        // The flag argument is not passed on; only the tag reaches upload41Stats.
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                StatFailureHandler.upload41Stats(ctx, tag);
            }
        });
    }



    /**
     * Uploads 101 statistics.
     */
    public static void sendStart(final Context ctx) {
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                StatFailureHandler.upload101Stats(ctx);
            }
        });
    }




    /**
     * Records the given 101 task data.
     *
     * @param ctx   Android context.
     * @param rec Task record to store.
     */
    public static void sendTaskRecord(final Context ctx, final TaskStatBean rec) {
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                StatFailureHandler.record101Data(ctx, rec);
            }
        });
    }

    /**
     * Periodic upload.
     * Collects 19 data, then uploads 19, 45 and 102 statistics and flushes pending actions.
     *
     * @param ctx Android context
     */
    public static void uploadEvery8Hours(final Context ctx) {
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                // getInstance() is null before StatConfig.init, so this task throws if it runs
                // before init.
                if(StatConfig.getInstance().isDebugMode()) {
                    Log.d("max","uploadData8Hours.....");
                }
                // Collection runs first in the same task, so data gathered now is in place before
                // the 19 upload.
                StatFailureHandler.collect19Data(ctx);
                StatFailureHandler.upload19Stats(ctx);
                StatFailureHandler.uploadPending45(ctx);
                StatFailureHandler.upload102Stats(ctx);
                StatFailureHandler.flushActions(ctx);
            }
        });
    }

    /**
     * Uploads 19 and 45 statistics, flushes pending actions and uploads 102 statistics.
     * Used when Wi-Fi is connected.
     *
     * @param ctx Android context
     */
    public static void uploadAll(final Context ctx) {
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the periodic upload, this collects nothing new and flushes pending
                // actions before the 102 upload rather than after it.
                StatFailureHandler.upload19Stats(ctx);
                StatFailureHandler.uploadPending45(ctx);
                StatFailureHandler.flushActions(ctx);
                StatFailureHandler.upload102Stats(ctx);
            }
        });
    }

    /**
     * Uploads 19, 45 and 102 statistics.
     * Used when a mobile connection is available.
     *
     * @param ctx Android context
     */
    public static void uploadOnConnect(final Context ctx) {
        DeviceUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Same uploads as uploadAll, but pending actions are not flushed on a mobile
                // connection.
                StatFailureHandler.upload19Stats(ctx);
                StatFailureHandler.uploadPending45(ctx);
                StatFailureHandler.upload102Stats(ctx);
            }
        });
    }
}
