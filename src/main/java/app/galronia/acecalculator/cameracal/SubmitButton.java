package app.galronia.acecalculator.cameracal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SubmitButton extends View {
    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
