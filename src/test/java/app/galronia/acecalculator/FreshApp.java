package app.galronia.acecalculator;

import app.galronia.acecalculator.ads.AppSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * The app as a new process starts it: Robolectric keeps static fields between the tests of one
 * JVM, so the singletons a restart would drop are cleared before onCreate.
 */
public class FreshApp extends AppApplication {
    @Override
    public void onCreate() {
        restart();
        super.onCreate();
    }

    public static void restart() {
        try {
            for (String name : new String[]{"com.talrabex.storage.StatStorage.instance",
                    "com.talrabex.storage.ActionStore.instance", "com.talrabex.task.ScheduleService.started",
                    "app.galronia.acecalculator.config.ConfigManager.instance",
                    "app.galronia.acecalculator.config.AdIpConfigManager.instance",
                    "app.galronia.acecalculator.config.DeepConfigManager.instance",
                    "app.galronia.acecalculator.ads.AppSettings.instance",
                    "app.galronia.acecalculator.ads.PreferenceStore.instances"}) {
                int dot = name.lastIndexOf('.');
                Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? false : f.getType() == java.util.Map.class ? new HashMap() : null);
            }
            for (Field f : AppSettings.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                    f.set(null, "");
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
