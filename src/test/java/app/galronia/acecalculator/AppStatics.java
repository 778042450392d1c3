package app.galronia.acecalculator;

import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.ads.PreferenceStore;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps the app's statics between tests run in one JVM, and with them the settings
 * singleton and the cached preference files of the test before: reset() drops them, so each
 * test starts with fresh settings and leaves none behind.
 */
public class AppStatics {
    public static void reset() throws Exception {
        Field field = AppSettings.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        field = PreferenceStore.class.getDeclaredField("instances");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }
}
