/*
 * Resets process-wide static state before the real application starts, so a Robolectric test that
 * names this class as its application sees the singletons built from nothing. onCreate calls
 * restart first and then the inherited startup. waitFor is a polling helper for work that answers
 * on the main looper.
 */
package app.galronia.acecalculator;

import app.galronia.acecalculator.ads.AppSettings;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a new process starts it: Robolectric keeps static fields between the tests of one
 * JVM, so the singletons a restart would drop are cleared before onCreate, and ButterKnife's
 * click debounce, which an earlier test may have left off, is on again.
 */
public class FreshApp extends AppApplication {
    @Override
    public void onCreate() {
        // Must run before super.onCreate, or the inherited startup would reuse singletons left by
        // an earlier test in the same JVM.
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
                    "app.galronia.acecalculator.ads.PreferenceStore.instances",
                    "butterknife.internal.DebouncingOnClickListener.enabled"}) {
                // Each entry is a fully qualified field, and the last dot splits class from field.
                // For example, "...ads.AppSettings.instance" gives class AppSettings and field
                // instance.
                int dot = name.lastIndexOf('.');
                Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                f.setAccessible(true);
                // A boolean becomes true only when its name ends in "enabled", so the "started"
                // flag turns false and the debounce flag turns true. Map fields get a new empty
                // HashMap, and every other field becomes null.
                f.set(null, f.getType() == boolean.class ? name.endsWith("enabled") : f.getType() == java.util.Map.class ? new HashMap() : null);
            }
            // getFields returns only public fields, so only the public static String settings are
            // overwritten.
            for (Field f : AppSettings.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                    f.set(null, "");
                }
            }
        } catch (Exception e) {
            // A missing class or field, or a refused write, fails the test during application
            // startup.
            throw new RuntimeException(e);
        }
    }

    /**
     * Idles the main looper (where Volley answers arrive) until done, for at most 15 s.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is checked before each idle, so a condition that never holds fails with
        // "timed out" after about 15000 ms. The 20 ms sleep gives threads off the main looper time
        // to post their answers.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
