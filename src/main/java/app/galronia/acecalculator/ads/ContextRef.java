/*
 * Stores the Android Context passed to its constructor in a private field.
 */
package app.galronia.acecalculator.ads;

import android.content.Context;

public class ContextRef {
    private Context context;
    public ContextRef(Context context) {
        this.context = context;
    }
}
