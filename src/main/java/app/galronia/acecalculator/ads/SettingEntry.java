/*
 * Holds a setting's key and enabled flag as public fields, plus a private Context from the
 * constructor.
 */
package app.galronia.acecalculator.ads;

import android.content.Context;

public class SettingEntry {
    private Context context;
    public String key;
    public boolean enabled;
    public SettingEntry(Context context, String key, boolean enabled) {
        this.context=context;
        this.key=key;
        this.enabled=enabled;
    }
}
