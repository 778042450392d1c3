package app.galronia.acecalculator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorArcProgressBar extends View {
    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
