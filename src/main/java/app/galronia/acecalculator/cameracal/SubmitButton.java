/*
 * Draws the scan tab's shutter: the background from the layout gives the round shape, and onDraw
 * adds the localized scan_shutter word centred over it.
 */
package app.galronia.acecalculator.cameracal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.galronia.acecalculator.R;

/**
 * The shutter of the scan tab: a round button (its background) with its word in the middle.
 */
public class SubmitButton extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 16 sp converted to pixels with scaledDensity, so the word follows the system font-size
        // setting.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline puts the text's middle at the view's middle: with height 100, ascent -30
        // and descent 8 it is (100 + 30 - 8) / 2 = 61.
        canvas.drawText(getResources().getString(R.string.scan_shutter), getWidth() / 2f,
                (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
