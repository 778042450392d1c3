/*
 * A lazily created singleton wraps one preference file through PreferenceStore. It keeps the user
 * settings (language, vibration, key sound, notification flag, country code) and the first-run and
 * last-fetch timestamps. The static string fields hold config values shared between ConfigManager
 * and AdConfigHelper. Those strings are not stored, so they start empty in every new process until
 * written again. The first construction ever records the first-run time.
 */
package app.galronia.acecalculator.ads;

import java.util.Calendar;
import java.util.Date;

/**
 * The app's own settings, kept in preferences through PreferenceStore, and the remote config
 * values that ConfigManager writes and AdConfigHelper reads.
 */
public class AppSettings {
    private static final String PREF_FILE = "default_sharepreferences_file_name";
    private static AppSettings instance;

    // Written by ConfigManager.parseConfig.
    public static String wxConfig = "";
    public static String dkConfig = "";
    public static String sdConfig = "";
    public static String qlConfig = "";
    public static String chConfig = "";
    public static String admobNative = "";
    public static String admobBannerNew = "";
    public static String admobFullNew = "";
    public static String adPosition5Config = "";

    // Read by AdConfigHelper.
    public static String adIdList = "";
    public static String firstAdUnit = "";
    public static String interstitialIdList = "";
    public static String rewardIdList = "";
    public static String scanCaptureConfig = "";
    public static String solveFailConfig = "";
    public static String notificationGotoSettingConfig = "";
    public static String notificationAuthConfig = "";
    public static String notificationShowPopupConfig = "";

    /**
     * A field initializer runs before the constructor body, so the store is ready when the
     * constructor reads FIRST_RUN_TIME.
     */
    private final PreferenceStore store = PreferenceStore.getInstance(PREF_FILE);

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private AppSettings() {
        // A key that was never written reads as -1, so only the first construction ever stores the
        // time; later runs keep the original value.
        if (store.getLong("FIRST_RUN_TIME") == -1) {
            store.putLong("FIRST_RUN_TIME", System.currentTimeMillis());
        }
    }

    /**
     * "default" means the device locale.
     */
    public String getLanguage() {
        return store.getString("LANGUAGE", "default");
    }

    public void setLanguage(String language) {
        // commit writes synchronously and returns once the value is stored, so the new language is
        // saved before the caller moves on.
        store.getPreferences().edit().putString("LANGUAGE", language).commit();
    }

    public void setNotiEnabled(boolean enabled) {
        store.putBoolean("NOTI_ENABLED", enabled);
    }

    /**
     * -1 only if read before the constructor wrote it, which getInstance rules out.
     */
    public long getFirstRunTime() {
        return store.getLong("FIRST_RUN_TIME");
    }

    public boolean isVibrationEnabled() {
        return store.getBoolean("VIBRATION_ENABLED", true);
    }

    public void setVibrationEnabled(boolean enabled) {
        store.putBoolean("VIBRATION_ENABLED", enabled);
    }

    public boolean isKeySoundEnabled() {
        return store.getBoolean("KEY_SOUND_ENABLED", true);
    }

    public void setKeySoundEnabled(boolean enabled) {
        store.putBoolean("KEY_SOUND_ENABLED", enabled);
    }

    /**
     * -1 until the first successful fetch.
     */
    public long getLastFetchTime() {
        return store.getLong("LAST_FETCH_TIME");
    }

    public void setLastFetchTime(long time) {
        store.putLong("LAST_FETCH_TIME", time);
    }

    public void setCountryCode(String countryCode) {
        store.getPreferences().edit().putString("COUNTRY_CODE", countryCode).commit();
    }

    /**
     * Compares calendar year and day of year in the default time zone. For example, 23:59 and
     * 00:01 the next morning are two minutes apart but different days. The same day of year in two
     * different years differs by YEAR.
     */
    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
