/*
 * Stores one boolean in the default shared preferences. A key that was never set reads as true, so
 * the basic pad stays on until something turns it off.
 */
package app.galronia.acecalculator.cal;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The basic pad is on unless the settings screen turns it off.
 */
public class BasicPadSettings {
    public static final String KEY = "basic_pad_enabled";

    public static boolean isBasicPadEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, true);
    }

    public static void setBasicPadEnabled(Context context, boolean enabled) {
        // commit is synchronous, so a read right after this returns sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, enabled).commit();
    }
}
