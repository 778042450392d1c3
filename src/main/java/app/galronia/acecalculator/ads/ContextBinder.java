/*
 * Keeps the Android Context given to its constructor in a private field.
 */
package app.galronia.acecalculator.ads;

import android.content.Context;

public class ContextBinder {

    private Context context;

    public ContextBinder(Context context) {
        this.context = context;
    }
}
