/*
 * The constructor sets stroke and text sizes in dp through the display density. onSizeChanged fits
 * a square arc box to the view and builds the rotated sweep gradient. onDraw paints the grey
 * track, then the coloured part in proportion to currentValues over maxValues, then the value.
 * Each setter calls invalidate, so the next frame redraws with the new value.
 */
package app.galronia.acecalculator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc gauge: a 270° arc opening at the bottom, filled from the left in proportion to the current
 * value over the maximum, with the value written in the middle.
 */
public class ColorArcProgressBar extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock: 135° is lower left, and a 270° sweep ends at
     * 45°, lower right, leaving a 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    // Blue, green, orange, red along the arc, back to blue in the gap so the start cap stays blue.
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFFE53935, 0xFF1E88E5};

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float maxValues = 100;
    private float currentValues = 0;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStrokeWidth(12 * density);
        bgPaint.setColor(Color.LTGRAY);
        // Copies the track's stroke style, round cap and width; the shader set in onSizeChanged
        // gives this paint its colour.
        arcPaint.set(bgPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    /**
     * Values beyond the maximum fill the whole arc; the text shows the value itself.
     */
    public void setCurrentValues(float currentValues) {
        this.currentValues = currentValues;
        invalidate();
    }

    public float getCurrentValues() {
        return currentValues;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets by the full stroke width so the half of the stroke outside the arc's path stays
        // in view: at density 1, a 200×300 view gets size 176 and the box (12, 62, 188, 238).
        float inset = bgPaint.getStrokeWidth();
        float size = Math.min(w, h) - 2 * inset;
        arcRect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        // The gradient starts where the arc starts and reaches red at its end (270° = 0.75 turn).
        SweepGradient gradient = new SweepGradient(w / 2f, h / 2f, COLORS,
                new float[]{0, 0.25f, 0.5f, 0.75f, 1});
        Matrix matrix = new Matrix();
        matrix.setRotate(START_ANGLE, w / 2f, h / 2f);
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, bgPaint);
        // For example, 50 of 200 gives 0.25, a 67.5° fill; 250 of 200 is capped at 1, the full
        // arc.
        float fraction = Math.min(currentValues / maxValues, 1);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * fraction, false, arcPaint);
        // ascent is negative, so this baseline puts the middle of the glyph box on the arc's
        // centre.
        float textY = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(currentValues), arcRect.centerX(), textY, textPaint);
    }
}
