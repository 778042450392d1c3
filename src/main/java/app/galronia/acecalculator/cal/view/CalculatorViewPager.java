/*
 * A ViewPager subclass that adds nothing beyond the inflation constructor.
 */
package app.galronia.acecalculator.cal.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CalculatorViewPager extends ViewPager {
    public CalculatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
