/*
 * Plays a multi-stage loading animation on a canvas: a filled icon pulses, sits on a morphing wave
 * that flattens into a track, jumps to the track's left end, then slides along a bent line while a
 * percentage label follows the value passed to setProgress. startAnimations builds the opening
 * AnimatorSet. Each animator's start listener writes the shared stage field and its update
 * listener writes one float, and onDraw switches on stage to call the matching draw method with
 * those floats. When the opening set ends, animateProgress re-schedules itself until the target
 * reaches 100 and then runs the finish sequence, or runs the closing sequence when finishRequested
 * is set. Geometry comes from onSizeChanged, and paths, measures and the matrix are created lazily
 * and kept in fields across frames.
 */
package app.galronia.acecalculator.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import app.galronia.acecalculator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 开场加载动画
 */
public class StartloadingView extends View {

    // 填充色
    private int fillColor = 0xffffffff;

    // 轨道底色
    private int trackColor = 0xff491c14;

    // 高亮色
    private int highlightColor = 0x80ffffff;

    // 线色
    private int lineColor = 0xffffffff;

    // 文字色（翻转前半段）
    private int activeColor = 0xffffffff;
    // 文字色（翻转后半段）
    private int inactiveColor = 0xffffffff;


    // 时间比例点
    private static final float[] stepTimes = {0, 0.4f, 0.8f, 1f};
    // 宽度比例点
    private static final float[] widthScales = {1f, 1.2f, 2.4f, 3.45f};
    // 高度比例点
    private static final float[] heightScales = {1f, 0.73f, 0.36f, 0f};
    // 控制点1坐标比例
    private static final float[] ctrlXScales = {-0.65f, 0.18f, 0.72f, 1.04f};
    /**
     * These ratio arrays hold one value per time point in stepTimes and are multiplied by radius
     * in buildWavePath. The last width, 3.45, is the same factor onSizeChanged uses for waveSize,
     * and the last height is 0, so the wave ends as a flat line about as wide as the progress
     * track.
     */
    private static final float[] ctrlYScales = {0.0f, 0.036f, 0.0f, 0.0f};
    // 控制点2坐标比例
    private static final float[] ctrl2XScales = {-0.65f, 0.06f, 0.72f, 1.04f};
    /**
     * The second control point's Y ratios equal heightScales at every time point, so it always
     * sits level with the dip's lowest point. Its X ratios differ from the first point's only at
     * the 0.4 time point (0.06 against 0.18).
     */
    private static final float[] ctrl2YScales = {1.0f, 0.73f, 0.36f, 0.0f};


    // 画笔（填充类）
    private Paint fillPaint;
    // 混合模式（擦除类）
    private Xfermode clearMode;

    // 画笔（描边类）
    private Paint strokePaint;

    // 完整路径
    private Path gaugePath;
    // 路径边界
    private RectF pathBounds;

    // 图标路径
    private Path iconPath;
    // 图标边界
    private RectF bounds;
    /**
     * Used by every draw method to place the icon. onSizeChanged sets it from bounds, and
     * updateIconPath later replaces it with the computed bounds of iconPath.
     */
    private RectF iconBounds;

    // 当前动画阶段
    private int stage;

    // 属性动画
    private ValueAnimator pulseAnimator;
    private ValueAnimator waveAnimator;
    private ValueAnimator loadAnimator;
    private ValueAnimator expandAnimator;
    private ValueAnimator springAnimator;

    private ValueAnimator progressAnimator;

    private ValueAnimator flipAnimator;
    private ValueAnimator turnAnimator;
    private ValueAnimator tiltAnimator;
    private ValueAnimator scaleAnimator;
    private ValueAnimator hopAnimator;
    private ValueAnimator jitterAnimator;

    /**
     * mainAnimatorSet runs the opening, stageAnimatorSet runs the finish after progress reaches
     * 100, and fillAnimatorSet runs the closing that animateProgress starts when finishRequested
     * is set.
     */
    private AnimatorSet mainAnimatorSet;
    private AnimatorSet stageAnimatorSet;
    private AnimatorSet fillAnimatorSet;

    private ValueAnimator shakeAnimator;

    private ValueAnimator bounceAnimator;
    private ValueAnimator trembleAnimator;
    private ValueAnimator stepAnimator;

    private ValueAnimator fadeAnimator;

    private ValueAnimator elasticAnimator;
    private ValueAnimator settleAnimator;
    // 动画列表
    private List<Animator> animators;

    // 脉动参数
    private float pulseValue;

    // 加载进度参数
    private float loadProgress;

    // 波动参数
    private float waveValue;

    // 展开参数
    private float expandProgress;
    /**
     * Overshoots between -0.5 and 1 while expandProgress runs, and is passed to buildCurvePath so
     * the track arcs above and then below the baseline as it settles.
     */
    private float springValue;

    // 进度参数
    private int maxProgress;
    /**
     * Holds the value the last progress animation was started toward; animateProgress copies
     * maxProgress into it before animating, so the next run starts from here.
     */
    private int currentProgress;
    /**
     * Animated percentage from 0 to 100; stages 5, 10 and 11–13 read it to place the bend point
     * and the icon.
     */
    private float fillProgress;

    // 是否开始结束动画
    private boolean finishRequested;

    // 翻转参数
    private float flipProgress;

    // 转场参数
    private float turnProgress;

    // 倾斜参数
    private float tiltValue;

    // 上跳参数
    private float bounceValue;
    /**
     * hopValue and jitterValue both feed drawBouncingRing: hop undoes the shape morph and lifts
     * the icon, and jitter adds its vertical bobs.
     */
    private float hopValue;
    private float jitterValue;

    /**
     * shakeOffset sets the extra bend depth in stage 10, trembleValue its rotation and stepValue
     * the dashed-track fade.
     */
    private float shakeOffset;
    private float trembleValue;
    private float stepValue;

    private float shakeValue;

    private float fadeValue;

    private float elasticValue;

    /**
     * Progress along the return arc for stages 11 to 13; settleAnimator drives it across all three
     * stages.
     */
    private float bounceScale;

    // 画布尺寸参数
    private int defaultWidth;
    private int defaultHeight;
    private int cornerRadius;
    private int viewCenterX;
    private int centerY;
    private int radius;
    private int unitSize;
    private int startX;
    private int baseY;
    private int strokeWidth;
    /**
     * Always set to the same value as viewCenterX; the shrinking line and the tilt stage measure
     * from it.
     */
    private int centerX;
    private int waveSize;
    private int labelTextSize;
    private int labelAreaHeight;
    private int halfRingSize;
    private int shiftOffset;
    private int ringOffset;

    // 绘制位置
    private int drawX;
    /**
     * Kept between frames: drawSpinningGauge does not compute them and reuses the position written
     * by whichever stage drew last.
     */
    private int drawY;

    // 图标尺寸参数
    private int arcPadding;
    private int arcInset;
    private int ringWidth;
    private int arcHeight;

    // 标签文字
    private String labelText;
    /**
     * Starts at -1, which no whole percentage from 0 to 100 equals.
     */
    private int lastLabelValue;
    private Rect labelBounds;
    private Paint labelPaint;

    // 路径变换工具
    private float[] positionTan;
    private Camera camera;
    private Matrix matrix;

    // 图标运动轨迹
    private Path topArcPath;
    /**
     * Arc and tail paths with their PathMeasure objects, rebuilt only when the box passed to
     * updateArcPosition changes.
     */
    private float arcLength;
    private PathMeasure topMeasure;
    private Path tailPath;
    private float bottomArcLength;
    private PathMeasure bottomMeasure;
    private Rect arcBounds;

    // 虚线轨道
    private Path dashPath;
    private Paint dashPaint;
    /**
     * The mirrored dash path and paint are created together with the first set and reused on every
     * later frame.
     */
    private Path mirrorDashPath;
    private Paint mirrorDashPaint;

    // 弧线路径
    private Path waveArcPath;
    // 图标尺寸缓存
    private int lastLeft, lastTop, lastRight, lastBottom;

    // 比例参数数组
    private float[] keyframeValues = new float[5];

    /**
     * All three constructors chain into the three-argument one, so the attributes are read and the
     * paints built whatever the entry point.
     */
    public StartloadingView(Context context) {
        this(context, null);
    }

    public StartloadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs may be null when created from code; obtainStyledAttributes then returns the defaults
     * below, which match the field initializers.
     */
    public StartloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getColor reads by index, so indices 0 to 5 follow the attribute order declared in
        // R.styleable.StartloadingView.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StartloadingView, defStyleAttr, 0);
        fillColor = array.getColor(0, 0xffffffff);
        trackColor = array.getColor(1, 0xff491c14);
        highlightColor = array.getColor(2, 0x80ffffff);
        lineColor = array.getColor(3, 0xffffffff);
        activeColor = array.getColor(4, 0xffffffff);
        inactiveColor = array.getColor(5, 0xffffffff);
        array.recycle();

        // Called after the colors are read because labelPaint takes activeColor at creation.
        initPaints();
    }

    /**
     * 初始化画笔和状态
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // 擦除混合模式
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds corners of stroked paths with a 10 px radius; the wave and arc paths drawn with
        // this paint get softened joints.
        strokePaint.setPathEffect(new CornerPathEffect(10));

        gaugePath = new Path();
        pathBounds = new RectF();

        iconPath = new Path();
        bounds = new RectF();
        iconBounds = new RectF();

        finishRequested = false;
        maxProgress = 0;

        labelText = "";
        // The -1 start makes the first comparison in drawPercentLabel see a change.
        lastLabelValue = -1;
        labelPaint = new Paint();
        labelPaint.setColor(activeColor);
        labelPaint.setAntiAlias(true);
        labelBounds = new Rect();

        // dpToPx rounds half up: at density 2.0 the defaults become 600 by 282 px, at 2.625 they
        // become 788 by 370 px.
        defaultWidth = dpToPx(getContext(), 300);
        defaultHeight = dpToPx(getContext(), 141);

        animators = new ArrayList<>();

    }

    /**
     * 按尺寸参数更新图标路径
     */
    private void updateIconPath(int insetX, int insetY, int innerWidth, int innerHeight) {
        // The path is reset only when one of the four arguments differs from the values cached in
        // lastLeft to lastBottom. Identical arguments return early, which leaves iconPath and
        // iconBounds untouched. Because the fields start at 0, the first call with non-zero sizes
        // always goes through.
        if (iconPath == null) {
            iconPath = new Path();
        } else {
            // 参数未变时跳过重建
            if (lastLeft != insetX || lastTop != insetY ||
                    lastRight != innerWidth || lastBottom != innerHeight) {
                iconPath.reset();
            } else {
                return;
            }
        }

        // 更新缓存尺寸
        lastLeft = insetX;
        lastTop = insetY;
        lastRight = innerWidth;
        lastBottom = innerHeight;

        // 计算路径空间
        int maxWidth = Math.max(insetX, innerWidth);
        int arcRadius = maxWidth / 2;
        int arcVertical = insetY + innerHeight;

        // 计算控制点
        int ctrlX = (maxWidth - insetX) / 2;
        int ctrlY = (maxWidth - innerWidth) / 2;


        // 缓存边界复用
        if (iconBounds == null) {
            iconBounds = new RectF();
        }
        // Recomputes iconBounds from the path itself, replacing the rectangle set in
        // onSizeChanged, so every later placement that divides iconBounds.width() or height()
        // follows the path's own extent.
        iconPath.computeBounds(iconBounds, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        // Only an EXACTLY spec keeps the parent's size; AT_MOST and UNSPECIFIED both become the
        // 300 by 141 dp default.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = defaultWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            height = defaultHeight;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 布局居中计算
        viewCenterX = (int) (w / 2f);
        centerY = (int) (h / 2f);

        // Radius is limited by whichever side is tighter. For 600 by 282 px: min(142.86, 142.78)
        // gives 142. Both divisors keep the widest drawing, 3.45 radii, and the arc box, 1.975
        // radii, inside the view.
        radius = (int) Math.min(w / 4.2f, h / 1.975f);

        // tempSize approximates the full track width and scales the stroke and label sizes below.
        // With radius 142 it is (int)(489.9 + 0.75) = 490.
        int tempSize = (int) (radius * widthScales[3] + 0.75f);

        unitSize = radius / 2;

        // bounds is a radius-sized square centered in the view. For 600 by 282 with radius 142 it
        // spans x 229 to 371 and y 70 to 212.
        bounds.set(0, 0, radius, radius);
        bounds.offsetTo((w - bounds.width()) / 2f, (h - bounds.height()) / 2f);

        arcInset = (int) (unitSize * 0.5f);
        arcPadding = (int) (unitSize * 0.5f);
        ringWidth = (int) (unitSize * 1.0f);
        arcHeight = (int) (unitSize * 0.5f);
        cornerRadius = (int) (unitSize * 0.05f);
        labelAreaHeight = (int) (unitSize * 0.5f);

        iconBounds.set(bounds);
        // Shrinks the square to the icon's start size. With unitSize 71: horizontal inset (142 -
        // 71) / 2 = 35.5 and vertical inset (142 - 35 - 35) / 2 = 36, leaving a 71 by 70 box.
        iconBounds.inset(
                (bounds.width() - Math.max(arcInset, ringWidth)) / 2f,
                (bounds.height() - arcPadding - arcHeight) / 2f);

        // Converted to dp and back so the stroke scales with track width. With tempSize 490 at
        // density 2: 0.01 × 490 / 2 = 2.45, cast to 2 dp, then 4 px. The minimum is 1 dp.
        strokeWidth = dpToPx(getContext(),
                (int) Math.max(1, 0.01f * tempSize / getDensity(getContext())));
        strokePaint.setStrokeWidth(strokeWidth);

        // waveSize is the track length; halfRingSize is its half, used as the bend's horizontal
        // span and as the quadratic control offset.
        waveSize = (int) (radius * 3.45f);

        halfRingSize = waveSize / 2;

        // Track starts halfRingSize left of center. For 600 px width and waveSize 489: 300 - 244 =
        // 56.
        startX = viewCenterX - halfRingSize;
        // Raises the baseline by half a stroke so the track's stroke is centered on the view's
        // vertical middle.
        baseY = centerY - strokeWidth / 2;

        centerX = viewCenterX;

        // shiftOffset (10 % of the track) is the bend depth at 50 % progress; ringOffset (15 %) is
        // the peak height of the springing arc.
        shiftOffset = (int) (waveSize * 0.1f);
        ringOffset = (int) (waveSize * 0.15f);

        // Same scaling as the stroke with a 12 dp floor: 0.04 × 490 / 2 = 9.8 dp rises to 12 dp,
        // or 24 px at density 2.
        labelTextSize = dpToPx(getContext(),
                (int) Math.max(12, 0.04f * tempSize / getDensity(getContext())));
        labelPaint.setTextSize(labelTextSize);

        // Corner radius is 5 % of unitSize, so 3 px when unitSize is 71.
        fillPaint.setPathEffect(new CornerPathEffect(cornerRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // stage 0 before the first animator starts, or any unknown value, draws nothing. Stages 11
        // to 13 draw the icon on top of the track element.
        switch (stage) {
            case 1:
                drawScaledIcon(canvas, pulseValue);
                break;
            case 2:
                drawMaskedRing(canvas, pulseValue, loadProgress);
                break;
            case 3:
                drawGaugePath(canvas, waveValue);
                break;
            case 4:
                drawExpandingIcon(canvas, expandProgress, springValue);
                break;
            case 5:
                drawPercentLabel(canvas, fillProgress);
                break;
            case 6:
                drawFlip(canvas, flipProgress);
                break;
            case 7:
                drawShrinkingLine(canvas, turnProgress);
                break;
            case 8:
                drawLineSlide(canvas, tiltValue);
                break;
            case 9:
                drawBouncingRing(canvas, bounceValue, hopValue, jitterValue);
                break;
            case 10:
                drawSpinningGauge(canvas, shakeOffset, trembleValue, 15);
                break;
            case 11:
                drawSpringWave(canvas, shakeValue);
                drawRotatingIcon(canvas, bounceScale);
                break;
            case 12:
                drawCenterLine(canvas, fadeValue);
                drawRotatingIcon(canvas, bounceScale);
                break;
            case 13:
                drawDot(canvas, elasticValue);
                drawRotatingIcon(canvas, bounceScale);
                break;
            default:
                break;
        }

    }

    /**
     * 绘制虚线轨道
     */
    private void drawDashedTrack(Canvas canvas, float alpha, int percentage, int amplitude) {
        // Built once on the first call and reused; the stamp uses the strokeWidth of that moment.
        if (dashPaint == null || mirrorDashPaint == null) {
            Path dash = new Path();
            // The stamp is four circles spaced one strokeWidth apart with radii strokeWidth/2, /3,
            // /4 and /5 in integer division, so with strokeWidth 4 the radii are 2, 1, 1 and 0.
            dash.addCircle(0, 0, strokeWidth / 2, Path.Direction.CCW);
            dash.addCircle(strokeWidth, 0, strokeWidth / 3, Path.Direction.CCW);
            dash.addCircle(strokeWidth * 2, 0, strokeWidth / 4, Path.Direction.CCW);
            dash.addCircle(strokeWidth * 3, 0, strokeWidth / 5, Path.Direction.CCW);

            dashPaint = new Paint();
            dashPaint.setStrokeWidth(strokeWidth);
            dashPaint.setAntiAlias(true);
            dashPaint.setColor(lineColor);
            dashPaint.setStyle(Paint.Style.STROKE);
            // TRANSLATE stamps the circles without rotating them to the path direction, repeating
            // every three stroke widths.
            PathEffect effect1 = new PathDashPathEffect(dash, strokeWidth * 3, 0, PathDashPathEffect.Style.TRANSLATE);
            dashPaint.setPathEffect(effect1);

            mirrorDashPaint = new Paint(dashPaint);
            // The mirror paint copies dashPaint's settings and swaps only the path effect, using
            // phase 180.
            PathEffect effect2 = new PathDashPathEffect(dash, strokeWidth * 3, 180, PathDashPathEffect.Style.TRANSLATE);
            mirrorDashPaint.setPathEffect(effect2);
        }

        // Paths are also built only once, so the percentage and amplitude of the first call fix
        // the line for the rest of the stage.
        if (dashPath == null || mirrorDashPath == null) {
            dashPath = new Path();
            float ratio = percentage / 100f;

            int x = (int) (startX + ratio * waveSize); // 终点坐标
            float amplitudeScale = (float) amplitude / halfRingSize;
            // Mirrors drawFillBar's bend: with percentage 25 and amplitude 48, x = 56 + 0.25 × 489
            // = 178 and the end y is baseY + 0.25 × 48 / 0.5 = baseY + 24, landing on the bar's
            // bend point.
            int ctrlY = ratio < 0.5f ? (int) (ratio * (amplitudeScale * halfRingSize) / 0.5f) + baseY
                    : (int) ((1 - ratio) * (amplitudeScale * halfRingSize) / 0.5f) + baseY;

            dashPath.moveTo(startX, baseY - strokeWidth / 2); // 起点
            dashPath.lineTo(x, ctrlY); // 终点

            mirrorDashPath = new Path(dashPath);
            mirrorDashPath.offset(0, strokeWidth / 2);
        }

        // alpha runs 0 to 1 as a fade-out; 0.5 gives paint alpha 127.
        dashPaint.setAlpha((int) ((1f - alpha) * 255));
        mirrorDashPaint.setAlpha((int) ((1f - alpha) * 255));

        canvas.save();
        // The second translate adds to the first, so the main path ends strokeWidth × alpha above
        // its rest position and the mirror strokeWidth × alpha below, spreading the pair apart as
        // they fade.
        canvas.translate(0, -strokeWidth * alpha);
        canvas.drawPath(dashPath, dashPaint);
        canvas.translate(0, strokeWidth * 2 * alpha);
        canvas.drawPath(mirrorDashPath, mirrorDashPaint);
        canvas.restore();
    }

    /**
     * 展开阶段
     */
    private void drawExpandingIcon(Canvas canvas, float progress, float spring) {
        // Fills scale factors and a rotation for this progress; at 0 they reproduce the stage 1
        // icon sizes.
        fillFirstKeyframes(keyframeValues, progress);

        // The arc box is 1.975 radii tall and its bottom edge is centerY; with radius 142 it is
        // 280 px tall.
        int arcBoxHeight = (int) (radius * 1.975f);

        // The box spans startX to the view center. Since reversed is false the x coordinates are
        // mirrored, so the icon starts at the center and arcs to the track's left end. The 0.625
        // split matches the point where fillFirstKeyframes stops changing the shape, so the icon
        // lands fully formed and then bobs.
        updateArcPosition(progress, 0.625f, halfRingSize, arcBoxHeight, viewCenterX - halfRingSize, centerY - arcBoxHeight, false);

        // Anchors the icon's bottom-center on the point taken from the arc.
        drawX = (int) (positionTan[0] - iconBounds.width() / 2);
        drawY = (int) (positionTan[1] - iconBounds.height());

        drawKeyframedIcon(canvas, drawX, drawY, keyframeValues);

        // Rebuilds the track as a quadratic arc whose height follows springValue, then strokes it
        // with the paint color left by the previous stage.
        buildCurvePath(spring, waveSize, startX, baseY, ringOffset, halfRingSize);

        canvas.drawPath(waveArcPath, strokePaint);
    }

    private void drawGaugePath(Canvas canvas, float progress) {
        // Stage 3 strokes the wave in the translucent highlight color.
        strokePaint.setColor(highlightColor);

        buildWavePath(gaugePath, radius, progress);
        // buildWavePath lays the wave out in a radius-sized square at the origin; this moves it
        // into the centered bounds square.
        gaugePath.offset(bounds.left, bounds.top);
        canvas.drawPath(gaugePath, strokePaint);

        // 追踪“顶点”
        gaugePath.computeBounds(pathBounds, false);

        drawX = (int) (bounds.centerX() - iconBounds.centerX());
        drawY = (int) (bounds.centerY() - iconBounds.centerY());

        // trackY is where the icon's bottom would be if centered. When the wave's lowest point is
        // at or above that, the icon is raised so its bottom sits on the wave: wave bottom 150 and
        // trackY 176 move drawY up by 26.
        int trackY = (int) (drawY + iconBounds.height());
        if (pathBounds.bottom <= trackY) {
            drawY += (int) (pathBounds.bottom - trackY);
        }

        drawRotatedIcon(canvas, drawX, drawY, 0);
    }

    /**
     * 进度阶段
     */
    private void drawPercentLabel(Canvas canvas, float value) {
        float percent = value / 100f;

        // The left part of the bar is drawn in lineColor up to the bend, and the rest in
        // highlightColor.
        drawFillBar(canvas, percent, waveSize, startX, baseY, shiftOffset, lineColor);

        // Puts the icon's bottom-center on the bend point: barBounds.bottom is the bend's y, and
        // left + percent × waveSize its x.
        drawX = (int) (barBounds.left - iconBounds.width() / 2 + percent * waveSize);
        drawY = (int) (barBounds.bottom - iconBounds.height());

        drawRotatedIcon(canvas, drawX, drawY, 0);

        // Rebuilds the label and its pixel bounds when the whole-number value differs from
        // lastLabelValue.
        if (lastLabelValue != (int) value) {
            labelText = String.valueOf((int) value) + "%";
            labelPaint.getTextBounds(labelText, 0, labelText.length(), labelBounds);
        }

        // Centers the text vertically in a labelAreaHeight band at the icon's top. labelBounds.top
        // is negative (above the baseline), so subtracting it moves the baseline down to where the
        // text's top lands paddingTop below drawY.
        int paddingTop = (labelAreaHeight - labelBounds.height()) / 2;
        int textX = (int) (drawX + (iconBounds.width() - labelBounds.width()) / 2f);
        int textY = paddingTop + drawY - labelBounds.top;

        labelPaint.setColor(0xffffffff);
        canvas.drawText(labelText, textX, textY, labelPaint);
    }

    /**
     * 翻转阶段
     */
    private void drawFlip(Canvas canvas, float progress) {
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }

        matrix.reset();
        String prev = labelText;
        float rotateY = 0;

        // In the first half the icon turns from 0 to 90 degrees showing "100%"; in the second the
        // angle runs 270 to 360 with no label, so the flipped side turns from edge-on back to
        // flat. At progress 0.75 the angle is 315.
        if (progress <= 0.5f) {
            labelText = "100%";
            rotateY = 180 * progress;
            labelPaint.setColor(activeColor);
        } else {
            labelText = "";
            // 180 × progress + 180 starts at 270 just past the midpoint, skipping the 90 to 270
            // range where the back of the shape would face the camera.
            rotateY = 180 * progress + 180;
            labelPaint.setColor(inactiveColor);
        }

        if (camera == null) {
            camera = new Camera();
        }

        // save and restore around the rotation keep the Camera's state from piling up across
        // frames.
        camera.save();
        camera.rotateY(rotateY);
        camera.getMatrix(matrix);
        camera.restore();

        // Pre and post translation move the Camera's rotation axis from the origin to the icon's
        // center.
        matrix.preTranslate(-iconBounds.centerX(), -iconBounds.centerY());
        matrix.postTranslate(iconBounds.centerX(), iconBounds.centerY());

        // The flip happens at the track's right end, where the stage 5 icon ended at 100 %.
        drawX = (int) (startX + waveSize - iconBounds.width() / 2);
        drawY = (int) (baseY - iconBounds.height());

        canvas.save();
        canvas.translate(drawX, drawY);
        canvas.concat(matrix);

        fillPaint.setColor(fillColor);
        canvas.drawPath(iconPath, fillPaint);

        // Text bounds are measured again only when the label string changed this frame.
        if (!prev.equals(labelText)) {
            labelPaint.getTextBounds(labelText, 0, labelText.length(), labelBounds);
        }

        // Placed inside the rotated canvas, so the label turns with the icon.
        int textX = (int) (iconBounds.left + (iconBounds.width() - labelBounds.width()) / 2f);
        int textY = (int) (iconBounds.bottom - iconBounds.height() / 2f);

        labelPaint.setColor(0xffffffff);
        canvas.drawText(labelText, textX, textY, labelPaint);

        canvas.restore();

        // Ratio 1 makes the bend depth zero, so the bar is a flat line in lineColor.
        drawFillBar(canvas, 1f, waveSize, startX, baseY, shiftOffset, lineColor);
    }

    /**
     * 转场阶段
     */
    private void drawShrinkingLine(Canvas canvas, float value) {
        // Line length shrinks linearly with value; at 0.5 with waveSize 489 it is 244 px.
        int lineLength = (int) (waveSize * (1f - value));
        // The 2 px floor equals the length drawn by drawLineSlide, so the next stage starts from
        // the same stub.
        lineLength = lineLength >= 2 ? lineLength : 2;

        int lineStartX = centerX - lineLength / 2;
        int endX = lineStartX + lineLength;

        // The icon rides the shrinking line's right end.
        drawX = (int) (endX - iconBounds.width() / 2);
        drawY = (int) (baseY - iconBounds.height());

        strokePaint.setColor(lineColor);
        canvas.drawLine(lineStartX, baseY, endX, baseY, strokePaint);

        // Fixed 10 degree tilt around the icon's bottom-center while the line shrinks.
        drawRotatedIcon(canvas, drawX, drawY, 10);
    }

    /**
     * 倾斜阶段
     */
    private void drawLineSlide(Canvas canvas, float value) {
        strokePaint.setColor(lineColor);
        // A 2 px stub at centerX under the icon.
        canvas.drawLine(centerX, baseY, centerX + 2, baseY, strokePaint);

        // tiltValue goes 0, -20, 20, -10, 10 degrees, rocking the icon around its bottom-center
        // pivot.
        drawRotatedIcon(canvas, (int) (centerX - iconBounds.width() / 2),
                (int) (baseY - iconBounds.height()), value);
    }

    /**
     * 弹跳阶段
     */
    private void drawBouncingRing(Canvas canvas, float bounce, float hop, float jitter) {
        float cornerValue = unitSize * bounce;
        fillPaint.setColor(trackColor);

        float shapeProgress = 1f - hop;

        // hopValue runs 0..1, so the shape goes from the squashed end state back to the start
        // state.
        fillFirstKeyframes(keyframeValues, shapeProgress);

        // The four keyframe values are multiplied by unitSize; at hop 1 they are 0.5, 0.5, 1 and
        // 0.5, the stage 1 sizes.
        updateIconPath(
                (int) (unitSize * keyframeValues[0]),
                (int) (unitSize * keyframeValues[1]),
                (int) (unitSize * keyframeValues[2]),
                (int) (unitSize * keyframeValues[3]));

        // Centers the icon horizontally in bounds by its current path width.
        int translateX = (int) (bounds.centerX() - iconBounds.width() / 2);
        // The icon moves up by half its height as hop reaches 1, and jitter adds small
        // bobs.
        int translateY = (int) (bounds.centerY() - iconBounds.height() * (1 - 0.5 * hop + jitter));

        canvas.save();
        canvas.translate(translateX, translateY);

        fillPaint.setColor(fillColor);
        canvas.drawPath(iconPath, fillPaint);

        canvas.restore();
    }

    /**
     * 沿弧线移动图标
     */
    private void drawRotatingIcon(Canvas canvas, float value) {

        int halfSize = (int) (bounds.width() / 2);

        // The track length measured from a half of bounds: with bounds 142 wide, 3.45 × 71 gives
        // 244.
        int fillWidth = (int) (3.45f * halfSize); // 将半个初始正方形长度缩放
        // Maps fillProgress to the icon's x on the track: 100 gives 300 + 244 = 544, 30 gives 300
        // - 97.6, cast to 202.
        int curveEndX = (int) (viewCenterX + fillWidth * ((fillProgress - 50) / 50)); // 曲线终点
        int startDeviation = Math.abs(curveEndX - viewCenterX); // 确定曲线长度

        int ellipseArcLength = (int) (halfSize * 1.975f);
        // With fillProgress 30 the box spans 202 to 300 and is walked as built, left to right.
        // With 100 it spans 300 to 544 and is mirrored. Either way the icon arcs from its track
        // position back to the center.
        boolean reversed = fillProgress < 50;
        int arcX = reversed ? Math.min(curveEndX, viewCenterX) : Math.min(curveEndX, viewCenterX);
        int arcY = centerY - ellipseArcLength;
        // segmentRatio 1 puts the whole progress on the top arc, so the tail bob is never reached
        // here.
        updateArcPosition(value, 1f, startDeviation, ellipseArcLength, arcX, arcY, reversed);

        // Unlike the other stages the icon is centered on the arc point, not anchored by its
        // bottom.
        int iconX = (int) (positionTan[0] - iconBounds.width() / 2);
        int iconY = (int) (positionTan[1] - iconBounds.height() / 2);

        // Morphs the shape from the flattened end state back to the stage 1 sizes as bounceScale
        // goes to 1.
        fillSecondKeyframes(keyframeValues, value);

        updateIconPath(
                (int) (unitSize * keyframeValues[0]),
                (int) (unitSize * keyframeValues[1]),
                (int) (unitSize * keyframeValues[2]),
                (int) (unitSize * keyframeValues[3]));

        fillPaint.setColor(fillColor);

        canvas.save();
        canvas.translate(iconX, iconY);

        canvas.concat(matrix);

        canvas.drawPath(iconPath, fillPaint);
        canvas.restore();
    }

    /**
     * 中线收缩
     */
    private void drawCenterLine(Canvas canvas, float value) {
        strokePaint.setColor(highlightColor);

        // fadeValue runs 1 to 0, so the line shrinks symmetrically from halfRingSize on each side
        // of center to nothing.
        int halfSize = (int) (halfRingSize * value);
        int lineStartX = viewCenterX - halfSize;
        int lineEndX = viewCenterX + halfSize;

        // 绘制中线
        canvas.drawLine(lineStartX, centerY, lineEndX, centerY, strokePaint);
    }

    /**
     * 圆点放大
     */
    private void drawDot(Canvas canvas, float value) {
        fillPaint.setColor(trackColor);

        // elasticValue overshoots to 1.1, so with unitSize 71 the dot grows to radius 78 before
        // settling at 71.
        int radius = (int) (value * unitSize);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, fillPaint);
    }

    /**
     * 绘制弹性弧线
     */
    private void drawSpringWave(Canvas canvas, float value) {
        // shakeValue swings between 0.2 and -0.2, so the arc bends above and below the baseline
        // with a peak up to 20 % of ringOffset.
        buildCurvePath(value, waveSize, startX, baseY, ringOffset, halfRingSize);

        strokePaint.setColor(highlightColor);
        canvas.drawPath(waveArcPath, strokePaint);
    }

    /**
     * 绘制初始图标
     *
     * @param canvas 画布
     */
    private void drawRotatedIcon(Canvas canvas, int x, int y, float rotate) {
        // Lazy setup for the case where iconPath or iconBounds is still null; updateIconPath
        // creates the path and its bounds.
        if (iconPath == null) {
            iconPath = new Path();
            updateIconPath(arcInset, arcPadding, ringWidth, lastRight);
        }

        if (iconBounds == null) {
            iconBounds = new RectF();
            iconPath.computeBounds(iconBounds, true);
        }

        // The matrix is reset on every call, so a rotation never carries over from an earlier
        // frame.
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }

        fillPaint.setColor(fillColor);

        canvas.save();

        canvas.translate(x, y);

        // The pivot is the icon's bottom-center, so rotation rocks the icon on the point where it
        // touches the line.
        if (rotate != 0) {
            float pivotX = iconBounds.centerX();
            float pivotY = iconBounds.bottom;
            matrix.postRotate(rotate, pivotX, pivotY);
            canvas.concat(matrix);
        }

        canvas.drawPath(iconPath, fillPaint);

        canvas.restore();
    }

    /**
     * 按关键帧参数绘制图标
     */
    private void drawKeyframedIcon(Canvas canvas, int x, int y, float[] keyframes) {
        // Keyframes 0 to 3 are scaled by unitSize into path sizes; keyframe 4 is the rotation in
        // degrees.
        updateIconPath(
                (int) (unitSize * keyframes[0]),
                (int) (unitSize * keyframes[1]),
                (int) (unitSize * keyframes[2]),
                (int) (unitSize * keyframes[3]));

        drawRotatedIcon(canvas, x, y, keyframes[4]);
    }

    /**
     * Computes a point along a jump path inside the box left, top, width and height: a cubic arc
     * from bottom-left over the top to bottom-right, then a short vertical bob at the right end.
     * progress up to segmentRatio covers the arc and the rest covers the bob; the result is
     * written to positionTan.
     */
    private void updateArcPosition(float progress, float segmentRatio, int width, int height, int left, int top, boolean reversed) {
        if (topArcPath == null) {
            topArcPath = new Path();
        }

        if (topMeasure == null) {
            topMeasure = new PathMeasure();
        }

        if (tailPath == null) {
            tailPath = new Path();
        }

        if (bottomMeasure == null) {
            bottomMeasure = new PathMeasure();
        }

        if (arcBounds == null) {
            arcBounds = new Rect();
        }

        // --- 路径关键参数 ---
        boolean boundsChanged = arcBounds.width() != width || arcBounds.height() != height ||
                arcBounds.left != left || arcBounds.top != top;

        if (boundsChanged) {
            arcBounds.set(left, top, left + width, top + height);
            topArcPath.reset();
            tailPath.reset();
        }

        // --- 路径处理 ---
        // 顶部曲线路径
        boolean topPathEmpty = topArcPath.isEmpty();

        if (topPathEmpty) {
            // The first control point sits a quarter of the way across and the second above the
            // right edge, so the apex leans to the right of center.
            topArcPath.moveTo(arcBounds.left, arcBounds.bottom);
            topArcPath.cubicTo(
                    arcBounds.left + arcBounds.width() / 4,
                    arcBounds.top,
                    arcBounds.right,
                    arcBounds.top,
                    arcBounds.right,
                    arcBounds.bottom);

            topMeasure.setPath(topArcPath, false);
            arcLength = topMeasure.getLength();
        }

        // === 底部线段路径 ===
        boolean tailPathEmpty = tailPath.isEmpty();

        if (tailPathEmpty) {
            // The tail goes up 20 % of the icon height, back down, up 10 %, and down again, ending
            // where it started.
            tailPath.moveTo(arcBounds.right, arcBounds.bottom);
            tailPath.lineTo(arcBounds.right, arcBounds.bottom - iconBounds.height() * 0.2f);
            tailPath.lineTo(arcBounds.right, arcBounds.bottom);
            tailPath.lineTo(arcBounds.right, arcBounds.bottom - iconBounds.height() * 0.1f);
            tailPath.lineTo(arcBounds.right, arcBounds.bottom);

            bottomMeasure.setPath(tailPath, false);
            bottomArcLength = bottomMeasure.getLength();
        }

        // --- 提取位置 ---
        if (positionTan == null) {
            positionTan = new float[2];
        }

        // With segmentRatio 0.625 and progress 0.8, factor is 0.175 / 0.375 = 0.467 of the tail.
        // For icon height 70 the tail is 42 px long, so the point lies 19.6 px along: 5.6 px into
        // the first descent, 8.4 px above the bottom.
        if (progress <= segmentRatio) {
            // 顶部曲线
            float factor = progress / segmentRatio;
            topMeasure.getPosTan(arcLength * factor, positionTan, null);
        } else {
            // 尾部线段
            float factor = (progress - segmentRatio) / (1 - segmentRatio);
            bottomMeasure.getPosTan(bottomArcLength * factor, positionTan, null);
        }

        // Unless reversed, x is reflected about the box's center, so the icon travels right to
        // left and the bob lands at the left edge.
        if (!reversed) {
            positionTan[0] = arcBounds.centerX() - (positionTan[0] - arcBounds.centerX());
        }

    }

    /**
     * Keyframes 0 to 3 move from 0.5, 0.5, 1, 0.5 to 1, 0.5, 0.34, 0.17 by progress 0.625, and
     * keyframe 1 peaks at 0.7 near 0.563. Keyframe 4 rotates through 0, -30, 20, -10, 0 degrees.
     * At progress 0.3125: 0.75, about 0.611, 0.67, 0.335, and about -29.95.
     */
    private void fillFirstKeyframes(float[] keyframes, float progress) {
        if (keyframes == null || keyframes.length != 5) return;

        // Each factor is a linear ramp between breakpoints; after 0.625 the shape holds still
        // while the rotation keeps easing out.
        if (progress <= 0.625f) {
            keyframes[0] = progress / 0.625f * 0.5f + 0.5f;
        } else {
            keyframes[0] = 1f;
        }

        if (progress <= 0.563f) {
            keyframes[1] = progress / 0.563f * 0.2f + 0.5f;
        } else if (progress <= 0.625f) {
            keyframes[1] = -(progress - 0.563f) / (0.625f - 0.563f) * 0.2f + 0.7f;
        } else {
            keyframes[1] = 0.5f;
        }

        if (progress < 0.625f) {
            keyframes[2] = 1f - progress / 0.625f * 0.66f;
            keyframes[3] = 0.5f - progress / 0.625f * 0.33f;
        } else {
            keyframes[2] = 0.34f;
            keyframes[3] = 0.17f;
        }

        // 旋转角度
        if (progress <= 0.313f) {
            float ratio = progress / 0.313f;
            keyframes[4] = 0f * (1 - ratio) + -30f * ratio;
        } else if (progress <= 0.626f) {
            float ratio = (progress - 0.313f) / 0.313f;
            keyframes[4] = -30f * (1 - ratio) + 20f * ratio;
        } else if (progress <= 0.813f) {
            float ratio = (progress - 0.626f) / (0.813f - 0.626f);
            keyframes[4] = 20f * (1 - ratio) + -10f * ratio;
        } else {
            float ratio = (progress - 0.813f) / (1f - 0.813f);
            keyframes[4] = -10f * (1 - ratio) + 0f * ratio;
        }
    }

    /**
     * Blends linearly from the end state of fillFirstKeyframes (1, 0.5, 0.34, 0.17) to its start
     * state (0.5, 0.5, 1, 0.5); keyframe 4 is left as it was.
     */
    private void fillSecondKeyframes(float[] keyframes, float progress) {
        if (keyframes == null || keyframes.length != 5) return;

        // keyframes[1] blends 0.5 into 0.5, so it stays 0.5 for any progress.
        keyframes[0] = 1.0f * (1 - progress) + 0.5f * progress;
        keyframes[1] = 0.5f * (1 - progress) + 0.5f * progress;
        keyframes[2] = 0.34f * (1 - progress) + 1.0f * progress;
        keyframes[3] = 0.17f * (1 - progress) + 0.5f * progress;
    }

    /**
     * 波动路径
     */
    private void buildWavePath(Path path, int lineScale, float value) {
        // Builds a symmetric dip made of two cubics joined at the lowest point, sized by linear
        // interpolation between the ratio arrays and centered in a lineScale square.
        if (path == null) return;

        // 阶段划分
        int segIndex;
        float localProgress;

        // Picks the segment and the fraction inside it: value 0.6 gives segment 1 with local
        // progress (0.6 - 0.4) / 0.4 = 0.5.
        if (value <= stepTimes[1]) {
            segIndex = 0;
            localProgress = value / stepTimes[1];
        } else if (value < stepTimes[2]) {
            segIndex = 1;
            localProgress = (value - stepTimes[1]) / (stepTimes[2] - stepTimes[1]);
        } else {
            segIndex = 2;
            localProgress = (value - stepTimes[2]) / (stepTimes[3] - stepTimes[2]);
        }

        // 属性值插值
        int width = (int) (((widthScales[segIndex + 1] - widthScales[segIndex]) * localProgress + widthScales[segIndex]) * lineScale);
        // In the first segment the width is also multiplied by local progress, so the wave grows
        // out of a point instead of starting at full radius.
        int resolvedWidth = (value <= stepTimes[1]) ? (int) (width * localProgress) : width;

        // Same example: (0.36 - 0.73) × 0.5 + 0.73 = 0.545, so depth 77.
        int height = (int) (((heightScales[segIndex + 1] - heightScales[segIndex]) * localProgress + heightScales[segIndex]) * lineScale);
        int resolvedHeight = height;

        float ctrl1X = ((ctrlXScales[segIndex + 1] - ctrlXScales[segIndex]) * localProgress + ctrlXScales[segIndex]);
        float ctrl1Y = ((ctrlYScales[segIndex + 1] - ctrlYScales[segIndex]) * localProgress + ctrlYScales[segIndex]);
        float ctrl2X = ((ctrl2XScales[segIndex + 1] - ctrl2XScales[segIndex]) * localProgress + ctrl2XScales[segIndex]);
        float ctrl2Y = ((ctrl2YScales[segIndex + 1] - ctrl2YScales[segIndex]) * localProgress + ctrl2YScales[segIndex]);

        // 绘制路径
        int scaledCtrl1X = (int) (lineScale * ctrl1X);
        int scaledCtrl1Y = (int) (lineScale * ctrl1Y);
        int scaledCtrl2X = (int) (lineScale * ctrl2X);
        int scaledCtrl2Y = (int) (lineScale * ctrl2Y);

        // After reset the path starts at the origin, so the first cubic runs from (0, 0) to the
        // bottom point (width/2, height).
        path.reset();
        // The second cubic mirrors the first's control points about width/2, ending at (width, 0),
        // which makes the dip symmetric.
        path.cubicTo(scaledCtrl1X, scaledCtrl1Y, scaledCtrl2X, scaledCtrl2Y, resolvedWidth / 2, resolvedHeight);
        path.cubicTo(resolvedWidth - scaledCtrl2X, scaledCtrl2Y, resolvedWidth - scaledCtrl1X, scaledCtrl1Y, resolvedWidth, 0);
        // Centers the dip in the lineScale square: width 255 and depth 77 in 142 shift by (142 -
        // 255) / 2 = -56 and (142 - 77) / 2 = 32.
        path.offset((lineScale - resolvedWidth) / 2, (lineScale - resolvedHeight) / 2);
    }

    private void drawScaledIcon(Canvas canvas, float scale) {
        canvas.save();

        // Uses the stage 1 sizes; after the first frame the cache makes this a no-op.
        updateIconPath(arcInset, arcPadding, ringWidth, arcHeight);

        // 将画布移动到起始位置
        canvas.translate(
                bounds.centerX() - iconBounds.width() / 2f * scale,
                bounds.centerY() - iconBounds.height() / 2f * scale);
        // pulseValue goes 1, 0.91, 1, so the icon dips to 91 % size and back.
        canvas.scale(scale, scale);

        // 绘制图形
        fillPaint.setColor(fillColor);
        canvas.drawPath(iconPath, fillPaint);

        canvas.restore();
    }

    private void drawMaskedRing(Canvas canvas, float scale, float progress) {
        canvas.save();

        int layer = canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);

        // 设置画笔为 DST_OUT 混合模式
        fillPaint.setXfermode(clearMode);

        int radius = (int) (unitSize * progress);

        fillPaint.setXfermode(null);
        canvas.restoreToCount(layer);

        // The arguments match drawScaledIcon's, so the cached path is reused when stage 2 follows
        // stage 1.
        updateIconPath(arcInset, arcPadding, ringWidth, arcHeight);

        // 计算图形居中偏移量
        canvas.translate(
                bounds.centerX() - iconBounds.width() / 2f * scale,
                bounds.centerY() - iconBounds.height() / 2f * scale);

        fillPaint.setColor(fillColor);
        canvas.drawPath(iconPath, fillPaint);

        canvas.restore();
    }

    /**
     * 填充动画
     */
    private void drawSpinningGauge(Canvas canvas, float value, float tremble, float rotation) {
        // The bend stays at the percentage reached by the progress loop.
        float curveRatio = fillProgress / 100f;

        // shakeOffset adds up to a further fraction of shiftOffset to the bend depth and ends at
        // -1, which cancels it. With shiftOffset 48: value 0.25 adds 12 for depth 60, and -1
        // leaves depth 0, a flat line.
        int curveHeight = (int) (shiftOffset * value);
        // Matches the bend's extra drop at this ratio, using drawFillBar's ratio / 0.5 rule, so
        // the icon moves with the bend: curveHeight 12 at ratio 0.25 gives 6.
        int adjustHeight = curveRatio < 0.5f ?
                (int) (curveHeight * curveRatio / 0.5f) : (int) (curveHeight * (1 - curveRatio) / 0.5f);

        // 曲线轨道
        drawFillBar(canvas, curveRatio, waveSize, startX, baseY, shiftOffset + curveHeight, highlightColor);

        // 虚线轨道
        drawDashedTrack(canvas, stepValue, (int) fillProgress, shiftOffset);

        // Clears the label once and measures the empty string, so the flipped icon carries no
        // text.
        if (!labelText.equals("")) {
            labelText = "";
            labelPaint.getTextBounds(labelText, 0, labelText.length(), labelBounds);
        }

        canvas.save();

        // 应用整体位置变换
        canvas.translate(drawX, drawY + adjustHeight);

        // 应用整体旋转
        canvas.rotate(rotation * tremble, iconBounds.centerX(), iconBounds.bottom);

        // 应用原始翻转变换
        canvas.save();
        // A 180 degree turn around the bottom-center hangs the icon upside down below its rest
        // line.
        canvas.rotate(180, iconBounds.centerX(), iconBounds.bottom);
        canvas.drawPath(iconPath, fillPaint);
        canvas.restore();

        // 绘制文本（确保在正确的坐标系中）
        int textX = (int) (iconBounds.left + (iconBounds.width() - labelBounds.width()) / 2f);
        // The empty-text baseline is placed below the flipped icon, one icon height under its
        // bottom edge and adjusted by the label band padding.
        int textY = (int) (iconBounds.bottom + iconBounds.height() + -(labelAreaHeight - labelBounds.height()) / 2 - labelBounds.bottom);

        labelPaint.setColor(0xffffffff);
        canvas.drawText(labelText, textX, textY, labelPaint);

        canvas.restore();
    }

    /**
     * 构建从 (x, y) 到 (x + width, y) 的二次贝塞尔弧线，控制点高度由目标高度换算
     */
    private void buildCurvePath(float progress, int width, int x, int y, int height, int ctrlX) {
        if (waveArcPath == null) {
            waveArcPath = new Path();
        } else {
            waveArcPath.reset();
        }

        // For a quadratic the curve midpoint is halfway between the chord and the control point.
        // With width 489, ctrlX 244 and height 73 at progress 1, ctrlHeight is about 146, so the
        // arc peaks about 73 px above y. Negative progress bends it downward.
        int ctrlHeight = (int) ((int) (height * progress) * width * width / (2f * ctrlX * (width - ctrlX)));
        waveArcPath.moveTo(x, y);
        // The control point sits ctrlX to the right of x; the callers pass halfRingSize, close to
        // the middle of the span.
        waveArcPath.quadTo(x + ctrlX, y - ctrlHeight, x + width, y);
    }

    // 进度线边界
    private RectF barBounds;

    /**
     * 绘制按比例下压的进度线
     *
     * @param ratio 比例
     */
    private void drawFillBar(Canvas canvas, float ratio, int rectWidth, int rectX, int rectY, int rectHeight, int rectColor) {
        // Draws the track as two straight segments meeting at a bend at ratio across the width,
        // pushed down by at most rectHeight at ratio 0.5. barBounds keeps the bend so the caller
        // can stand the icon on it.
        int midWidth = rectWidth / 2;
        int midX = (int) (rectX + rectWidth * ratio);
        // midWidth × heightRatio equals rectHeight, so the depth is rectHeight × ratio / 0.5 below
        // the middle and mirrored above it.
        float heightRatio = (float) rectHeight / midWidth;

        int midY;
        // Example: rectX 56, width 489, rectY 139, rectHeight 48, ratio 0.25 gives bend x 178 and
        // bend y 139 + 24 = 163. Ratio 0 or 1 gives depth 0.
        if (ratio < 0.5f) {
            midY = (int) (midWidth * heightRatio * ratio / 0.5f) + rectY;
        } else {
            midY = (int) (midWidth * heightRatio * (1 - ratio) / 0.5f) + rectY;
        }

        // 右侧线
        strokePaint.setColor(highlightColor);
        // The right segment is drawn first, so the left one, in rectColor, is drawn over it where
        // they meet.
        canvas.drawLine(midX, midY, rectX + rectWidth, rectY, strokePaint);
        // 左侧线
        strokePaint.setColor(rectColor);
        canvas.drawLine(rectX, rectY, midX, midY, strokePaint);

        if (barBounds == null) {
            barBounds = new RectF();
        }
        // bottom stores the bend's y, not the lowest point of the bar.
        barBounds.set(rectX, rectY, rectX + rectWidth, midY);
    }

    /**
     * 启动加载动画
     */
    public void startAnimations() {
        // Resets the progress fields so a restart begins from 0.
        finishRequested = false;

        currentProgress = 0;
        maxProgress = 0;

        // Stops and detaches anything from a previous run before new animators are added to the
        // list.
        cancelAnimations();

        // Stage 1, 112 ms: the icon pulses from full size to 91 % and back.
        pulseAnimator = ValueAnimator.ofFloat(1f, 0.91f, 1f);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Each start listener switches stage, so the draw method changes when each
                // animator actually begins.
                stage = 1;
            }
        });

        pulseAnimator.setDuration(112);
        animators.add(pulseAnimator);

        loadAnimator = ValueAnimator.ofFloat(0, 0.9f);
        loadAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadProgress = (float) animation.getAnimatedValue();
            }
        });

        loadAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 2;
            }
        });

        loadAnimator.setDuration(56);
        // Starts 56 ms into the opening, halfway through the pulse, and sets stage 2 while
        // pulseValue is still changing; the pulse's listener keeps invalidating, so drawMaskedRing
        // runs with the live pulse.
        loadAnimator.setStartDelay(56);
        animators.add(loadAnimator);

        waveAnimator = ValueAnimator.ofFloat(0, 1);
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        waveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 3;
            }
        });

        // Stage 3, 37 ms: the wave morphs into the flat track.
        waveAnimator.setDuration(37);
        animators.add(waveAnimator);

        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                expandProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 4;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end of the expand step hands control to the progress loop; cancelAnimations
                // removes this listener first so a cancel does not start the loop.
                animateProgress();
            }
        });

        expandAnimator.setDuration(200);
        animators.add(expandAnimator);

        // A damped spring: 1, -0.5, 0.25, -0.125, 0 over 200 ms, running alongside expandAnimator.
        springAnimator = ValueAnimator.ofFloat(0, 1, -0.5f, 0.25f, -0.125f, 0);
        springAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                springValue = (float) animation.getAnimatedValue();
            }
        });

        springAnimator.setDuration(200);

        AnimatorSet expandSet = new AnimatorSet();
        expandSet.playTogether(expandAnimator, springAnimator);

        animators.add(expandSet);

        mainAnimatorSet = new AnimatorSet();
        // Pulse, then wave, then the expand pair, one after another: 112 + 37 + 200 = 349 ms.
        mainAnimatorSet.playSequentially(pulseAnimator, waveAnimator, expandSet);
        // loadAnimator has no ordering link to the others, so it starts when the set starts and
        // waits its own 56 ms delay.
        mainAnimatorSet.playTogether(loadAnimator);
        // An AnimatorSet interpolator is applied to every child, so all opening steps run at
        // constant speed.
        mainAnimatorSet.setInterpolator(new LinearInterpolator());
        animators.add(mainAnimatorSet);

        mainAnimatorSet.start();
    }

    private void animateProgress() {
        // Animates from the last target to the current maxProgress; setProgress may have raised
        // maxProgress since then.
        int oldPercent = currentProgress;
        int newPercent = maxProgress;

        // Recording the target before the animation starts lets the end listener judge completion
        // and lets the next run start from it.
        currentProgress = maxProgress;

        // When finishRequested is already set, the closing sequence starts at once instead of
        // another progress step.
        if (finishRequested) {
            startFillAnimations();
        } else {
            progressAnimator = ValueAnimator.ofFloat(oldPercent, newPercent);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fillProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    stage = 5;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (finishRequested) {
                        startFillAnimations();
                    } else {
                        // currentProgress holds the target of the run that just ended, so 100
                        // means the bar reached the end and the finish sequence follows. Otherwise
                        // the loop runs again.
                        if (currentProgress != 100) {
                            animateProgress();
                        } else {
                            startFinishAnimations();
                        }
                    }
                }
            });

            progressAnimator.setInterpolator(new LinearInterpolator());
            // 15 ms per percent with a 100 ms minimum: 0 to 40 takes 600 ms. When no new progress
            // has arrived the step takes 100 ms, so the loop checks maxProgress again about every
            // 100 ms.
            progressAnimator.setDuration(Math.max((newPercent - oldPercent) * 1500 / 100, 100));
            // Each loop step adds a new animator to the list that cancelAnimations walks.
            animators.add(progressAnimator);
            progressAnimator.start();
        }
    }

    /**
     * 启动结束加载动画
     */
    private void startFinishAnimations() {
        // Stage 6, 125 ms: the icon flips at the track's right end.
        flipAnimator = ValueAnimator.ofFloat(0f, 1f);
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flipProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 6;
            }
        });

        // Flip, turn and tilt each last 125 ms and run one after another.
        flipAnimator.setDuration(125);
        animators.add(flipAnimator);

        turnAnimator = ValueAnimator.ofFloat(0, 1f);
        turnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                turnProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        turnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 7;
            }
        });

        turnAnimator.setDuration(125);
        animators.add(turnAnimator);

        // Degrees passed to drawRotatedIcon as the rocking angle in stage 8.
        tiltAnimator = ValueAnimator.ofFloat(0, -20, 20, -10, 10);
        tiltAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                StartloadingView.this.tiltValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        tiltAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 8;
            }
        });

        tiltAnimator.setDuration(125);
        animators.add(tiltAnimator);

        scaleAnimator = ValueAnimator.ofFloat(0, 1.1f, 0.9f, 1f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bounceValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 9;
            }
        });

        scaleAnimator.setDuration(250);
        animators.add(scaleAnimator);

        // 62 ms, then jitterAnimator follows for 188 ms, so together they last the same 250 ms as
        // scaleAnimator.
        hopAnimator = ValueAnimator.ofFloat(0, 1);
        hopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                hopValue = (float) animation.getAnimatedValue();
            }
        });

        hopAnimator.setDuration(62);
        animators.add(hopAnimator);

        // The jitter dips the icon and overshoots with halving amplitude, ending at rest.
        jitterAnimator = ValueAnimator.ofFloat(0, -0.2f, 0.1f, -0.05f, 0);
        jitterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                jitterValue = (float) animation.getAnimatedValue();
            }
        });

        jitterAnimator.setDuration(188);
        animators.add(jitterAnimator);

        AnimatorSet jitterSet = new AnimatorSet();
        jitterSet.playSequentially(hopAnimator, jitterAnimator);
        animators.add(jitterSet);

        AnimatorSet scaleSet = new AnimatorSet();
        // Stage 9 lasts 250 ms while the hop and jitter run inside it.
        scaleSet.playTogether(scaleAnimator, jitterSet);
        animators.add(scaleSet);

        stageAnimatorSet = new AnimatorSet();
        stageAnimatorSet.setInterpolator(new LinearInterpolator());
        // Flip, turn, tilt and the scale group run in order, 625 ms in all. No later stage is set,
        // so the last stage 9 frame is the final picture.
        stageAnimatorSet.playSequentially(flipAnimator, turnAnimator, tiltAnimator, scaleSet);
        animators.add(stageAnimatorSet);

        stageAnimatorSet.start();
    }

    /**
     * 请求结束时的收尾动画
     */
    private void startFillAnimations() {
        // Stage 10, 500 ms: the bend depth wobbles and the final -1 removes the extra depth and
        // the base bend together, leaving a flat track.
        bounceAnimator = ValueAnimator.ofFloat(0, 0.05f, -0.05f, 0.1f, -0.15f, 0.25f, -1f);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shakeOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 10;
            }
        });

        bounceAnimator.setDuration(500);
        animators.add(bounceAnimator);

        // Multiplied by 15 degrees in drawSpinningGauge, so the icon tilts at most 7.5 degrees
        // either way.
        trembleAnimator = ValueAnimator.ofFloat(0, 0.5f, -0.5f, 0.25f, 0.25f, 0);
        trembleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                trembleValue = (float) animation.getAnimatedValue();
            }
        });

        trembleAnimator.setDuration(500);
        animators.add(trembleAnimator);

        // Fades and spreads the dashed track during the first 166 ms of stage 10.
        stepAnimator = ValueAnimator.ofFloat(0, 1);
        stepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                stepValue = (float) animation.getAnimatedValue();
            }
        });

        stepAnimator.setDuration(166);
        animators.add(stepAnimator);

        AnimatorSet fillSet = new AnimatorSet();
        // The three run together, so stage 10 lasts as long as its longest child, 500 ms.
        fillSet.playTogether(bounceAnimator, trembleAnimator, stepAnimator);
        animators.add(fillSet);

        // Stage 11, 125 ms: the track arc bounces; shakeValue has no update listener that
        // invalidates, so redraws come from settleAnimator.
        shakeAnimator = ValueAnimator.ofFloat(0, 0.2f, -0.2f, 0.1f, -0.1f, 0);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                StartloadingView.this.shakeValue = (float) animation.getAnimatedValue();
            }
        });

        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 11;
            }
        });

        shakeAnimator.setDuration(125);
        animators.add(shakeAnimator);

        // Stage 12, 337 ms: the center line shrinks from full track width to nothing.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeValue = (float) animation.getAnimatedValue();
            }
        });

        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 12;
            }
        });

        fadeAnimator.setDuration(337);
        animators.add(fadeAnimator);

        // Stage 13, 337 ms: the dot grows past its final size to 110 % and settles at 100 %.
        elasticAnimator = ValueAnimator.ofFloat(0, 1.1f, 0.9f, 1f);
        elasticAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                elasticValue = (float) animation.getAnimatedValue();

            }
        });

        elasticAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stage = 13;
            }
        });

        // The same linear interpolator is set again by fillAnimatorSet, so this line changes
        // nothing in that set.
        elasticAnimator.setInterpolator(new LinearInterpolator());
        elasticAnimator.setDuration(337);
        animators.add(elasticAnimator);

        AnimatorSet shakeSet = new AnimatorSet();
        // 125 + 337 + 337 = 799 ms, running next to the 800 ms settleAnimator, so the icon's
        // return arc spans stages 11 to 13.
        shakeSet.playSequentially(shakeAnimator, fadeAnimator, elasticAnimator);
        animators.add(shakeSet);

        // Moves the icon along the return arc in steady steps, slips back to 0.95 and lands at 1.
        settleAnimator = ValueAnimator.ofFloat(0, 0.2f, 0.4f, 0.6f, 0.8f, 1f, 0.95f, 1f);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bounceScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        settleAnimator.setDuration(800);
        animators.add(settleAnimator);

        AnimatorSet settleSet = new AnimatorSet();
        // Drives stages 11 to 13 and the returning icon at the same time.
        settleSet.playTogether(shakeSet, settleAnimator);
        animators.add(settleSet);

        fillAnimatorSet = new AnimatorSet();
        fillAnimatorSet.setInterpolator(new LinearInterpolator());
        // Stage 10 first, then stages 11 to 13: about 1.3 s in all.
        fillAnimatorSet.playSequentially(fillSet, settleSet);
        animators.add(fillAnimatorSet);

        fillAnimatorSet.start();
    }

    // 取消并清空所有动画
    public void cancelAnimations() {
        // Nothing to do when no run was started or after a previous cancel.
        if (animators == null || animators.size() == 0) {
            return;
        }

        for (Animator animator : animators) {
            if (animator != null) {
                if (animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).removeAllUpdateListeners();
                }
                // Listeners are removed before cancel because cancel also delivers onAnimationEnd,
                // which would otherwise start the next step of the chain.
                animator.removeAllListeners();
                animator.cancel();
            }
        }
        // Emptying the list lets a new run start with a fresh set of animators.
        animators.clear();
    }

    public void setProgress(int percent) {
        // Values are clamped to 0..100 and maxProgress only grows: 120 becomes 100, and 30 after
        // 50 leaves 50.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }

        maxProgress = Math.max(percent, maxProgress);
    }

    private int dpToPx(Context context, int dp) {
        float scale = getDensity(context);
        // Rounds half up: 141 dp at density 2.625 is 370.125 + 0.5, cast to 370.
        return (int) (dp * scale + 0.5f);
    }

    private float getDensity(Context context) {
        float density;

        // Any exception while reading the display metrics, such as a context without a window
        // service, falls back to density 1.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        } catch (Exception e) {
            density = 1f; // 160 dpi
        }

        return density;
    }
}
