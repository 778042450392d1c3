package com.talrabex;

import android.content.Context;

import com.talrabex.task.ScheduleService;

public class StatConfig {
    private static volatile StatConfig instance;
    private static boolean debugMode = false;
    private static final Object lock = new Object();
    private static int productId;

    /**
     * Initializes the configuration once and starts the background scheduler.
     * @param ctx            Context
     * @param productId      Product id reported in every statistics record
     * @param debugEnabled   Enables debug logging
     * @return Singleton instance of StatConfig
     */
    public static StatConfig init(Context ctx, int productId, boolean debugEnabled) {
        // Double-checked init: only the first call stores the product id and debug flag. Later calls
        // keep the first values and ignore their arguments.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    StatConfig.productId = productId;
                    debugMode = debugEnabled;
                    instance = new StatConfig();
                }
            }
        }
        // Runs on every call, not only the first, so each init call starts the scheduler again.
        ScheduleService.start(ctx);
        return instance;
    }

    /**
     * Retrieves the current configuration instance.
     * @return StatConfig instance, or null before init
     */
    public static StatConfig getInstance() {
        // Null until init has run. Bean constructors and the debug check dereference it directly.
        return instance;
    }

    public int getProductId() {
        return productId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
