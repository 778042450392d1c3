/*
 * Wraps SharedPreferences files opened from the application context, keeping one cached wrapper
 * per file name. Getters supply a fallback when the caller omits a default, and every write
 * commits synchronously.
 */
package app.galronia.acecalculator.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.galronia.acecalculator.AppApplication;

import java.util.HashMap;
import java.util.Map;

public class PreferenceStore {

    /**
     * Keyed by file name; getInstance is synchronized, so two threads asking for the same name get
     * the same object.
     */
    private static Map<String, PreferenceStore> instances = new HashMap<String, PreferenceStore>();
	private SharedPreferences preferences;
    
    public static synchronized PreferenceStore getInstance(String prefName) {
    	PreferenceStore instance = instances.get(prefName);
        if (instance == null) {
        	instance = new PreferenceStore(prefName);
            instances.put(prefName, instance);
        }
        return instance;
    }
    
    public PreferenceStore(String prefFileName) {
    	// Needs AppApplication.getAppContext() to be available before the first store is built;
    	// MODE_MULTI_PROCESS requests reloading when another process changes the file.
    	preferences = AppApplication.getAppContext().getSharedPreferences(
    			prefFileName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public SharedPreferences getPreferences() {
    	return preferences;
    }
    
    public String getString(String key, String... default_val) {
    	// Only the first extra argument is used; getString(key) alone falls back to an empty
    	// string.
    	if (default_val != null && default_val.length > 0) {
    		return preferences.getString(key, default_val[0]);
    	}
    	return preferences.getString(key, "");
    }

    public void putInt (String key, int value) {
        // commit writes to disk on the calling thread before returning.
        preferences.edit().putInt(key, value).commit();
    }

    public int getInt (String key, int defaultValue) {
        int value;
        if (preferences != null) {
            value = preferences.getInt(key, defaultValue);
        } else {
            value = defaultValue;
        }
        return value;
    }

    public synchronized void putBoolean(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public Boolean getBoolean(String key, Boolean... default_val) {
        if (default_val.length > 0) {
            return preferences.getBoolean(key, default_val[0]);
        } else {
            // With no default given, a missing key reads as false.
            return preferences.getBoolean(key, false);
        }
    }

    public void putLong(String key, long value) {
    	try {
            preferences.edit().putLong(key, value).commit();
    	} catch (Exception e) {
            // Any exception is logged rather than thrown, so the caller is not told the value may
            // be unsaved.
            Log.e("tell coder", e.getMessage());
        }
    }

    public long getLong(String key, Long... default_val) {
        if (default_val.length > 0) {
            return preferences.getLong(key, default_val[0]);
        } else {
            // With no default given, a missing key reads as -1.
            return preferences.getLong(key, -1);
        }
    }
}
