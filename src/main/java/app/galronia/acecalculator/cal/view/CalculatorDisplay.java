package app.galronia.acecalculator.cal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CalculatorDisplay extends TextView {
    public CalculatorDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
