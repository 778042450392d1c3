/*
 * Holds the calculator's display line, an EditText built only through the constructor that layout
 * inflation calls with its attributes.
 */
package app.galronia.acecalculator.cal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The calculator's display line. It is editable so a hardware keyboard can type into it; the
 * controller sets its text for every key of the pads.
 */
public class CalculatorDisplay extends EditText {
    public CalculatorDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
