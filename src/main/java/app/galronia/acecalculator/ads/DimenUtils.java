/*
 * Converts density-independent pixels to pixels with the given context's display metrics; at
 * density 2.0, 8dp gives 16px.
 */
package app.galronia.acecalculator.ads;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtils {
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
