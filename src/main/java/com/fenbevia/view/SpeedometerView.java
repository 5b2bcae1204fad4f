package com.fenbevia.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenbevia.R;
import com.fenbevia.interfaces.SpeedListner;
import com.fenbevia.utill.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the speedometer view responsible for drawing the colored ranges,
 * the range labels and the needle with its value.
 */
public class SpeedometerView extends View {
    // constants

    private static final String TAG = SpeedometerView.class.getSimpleName();
    /**
     * Default value for the label text size.
     */
    public static final int DEFAULT_LABEL_TEXT_SIZE_DP = 12;
    /**
     * Default value for the maximum speed on the speedometer.
     */
    public static final double DEFAULT_MAX_SPEED = 100;
    /**
     * Default value for the major tick step (just a tick value or number text).
     */
    public static final double DEFAULT_MAJOR_TICK_STEP = 20;
    /**
     * Default value for the number of minor ticks between major ticks.
     */
    public static final int DEFAULT_MINOR_TICKS = 1;


    // tick properties
    private Paint ticksPaint, colorLinePaint, needlePaint;
    /**
     * Must stay above zero because drawNeedle and drawTicks divide by it; setMaxSpeed enforces
     * this.
     */
    private double maxSpeed = DEFAULT_MAX_SPEED;
    /**
     * Kept within 0..maxSpeed by setSpeed. Raising or lowering maxSpeed later does not re-clamp
     * it.
     */
    private double speed = 0;
    private int defaultColor;
    private double majorTickStep = DEFAULT_MAJOR_TICK_STEP;
    private int minorTicks = DEFAULT_MINOR_TICKS;
    private LabelConverter labelConverter;
    /**
     * Arcs are drawn in the order added, so a later range paints over an overlapping earlier one.
     */
    private List<ColoredRange> ranges = new ArrayList<ColoredRange>();
    private Paint txtPaint;


    private float angle = 0;
    private float theta_old = 0;
    private float save_old = 0;

    /**
     * Label text last drawn next to the needle. It is handed to the listener when a touch ends and
     * is null until the first draw.
     */
    private String val;
    private SpeedListner listner;

    /**
     * Creates the speedometer view with a context.
     *
     * @param context The context of the application.
     */
    public SpeedometerView(Context context) {
        super(context);
        init();
        final float scale = getResources().getDisplayMetrics().density;
    }


    /**
     * Creates the speedometer view with a context and attributes.
     *
     * @param ctx   The context of the application.
     * @param attrs The attributes of for the speedometer.
     */
    public SpeedometerView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        final float scale = getResources().getDisplayMetrics().density;
        // maxSpeed is applied before speed so the speed from XML is clamped against the XML
        // maximum, not the default.
        TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.SpeedometerView, 0, 0);
        try {
            setMaxSpeed(a.getFloat(R.styleable.SpeedometerView_maxSpeed, 100));
            setSpeed(a.getFloat(R.styleable.SpeedometerView_speed, 0));
        } finally {
            a.recycle();
        }

        init();
    }

    public void setListner(SpeedListner listner) {
        this.listner = listner;
    }

    /**
     * @return The maximum value on the speedometer.
     */
    public double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * @return The speed value currently shown on the speedometer.
     */
    public double getSpeed() {
        return speed;
    }

    /**
     * Parsed with Float.parseFloat on every draw, so it must always hold a number.
     */
    private String minVal = "0";

    /**
     * Sets the speed value to be shown on the speedometer.
     *
     * @param speed the speed value to be set.
     */
    public void setSpeed(double speed) {
        // Negative values throw; values above maxSpeed are clamped instead of rejected.
        if (speed < 0) {
            throw new IllegalArgumentException("Non-positive value specified as a speed.");
        }
        this.speed = speed > maxSpeed ? maxSpeed : speed;
        invalidate();
    }

    /**
     * Does not invalidate, so the new minimum appears only at the next redraw.
     */
    public void setMinValue(String minVal) {
        this.minVal = minVal;
    }

    /**
     * Set the speed value to be shown on the speedometer with animation specified with duration and a delay.
     *
     * @param speed     The final speed value to be animated to.
     * @param duration  The duration of the animation.
     * @param startWait The delay before starting the animation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ValueAnimator setSpeed(double speed, long duration, long startWait) {
        if (speed < 0) {
            throw new IllegalArgumentException("Non-positive value specified as a speed.");
        }
        // The animation runs from the current speed to the clamped target.
        final double targetSpeed = speed > maxSpeed ? maxSpeed : speed;
        ValueAnimator va = ValueAnimator.ofObject(new TypeEvaluator<Double>() {
            @Override
            public Double evaluate(float fraction, Double startValue, Double endValue) {
                // Linear interpolation, e.g. start 20, end 60, fraction 0.25 gives 30.
                return startValue + fraction * (endValue - startValue);
            }
        }, getSpeed(), targetSpeed);
        va.setDuration(duration);
        va.setStartDelay(startWait);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Double value = (Double) animation.getAnimatedValue();
                if (value != null) {
                    // Each frame goes through setSpeed, which clamps and redraws.
                    setSpeed(value);
                }
            }
        });
        va.start();
        // Returned so the caller can cancel or listen to the animation.
        return va;
    }

    /**
     * Sets the maximum speed for the speedometer.
     *
     * @param maxSpeed The maximum value to be shown on the speedometer.
     */
    public void setMaxSpeed(double maxSpeed) {
        if (maxSpeed <= 0) {
            throw new IllegalArgumentException("Non-positive value specified as max speed.");
        }
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    /**
     * @return The (default) color of the speed tick marks.
     */
    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Sets the color to be used for drawing the speed ticks.
     *
     * @param color The color to be set.
     */
    public void setDefaultColor(int color) {
        this.defaultColor = color;
        invalidate();
    }

    /**
     * @return The value in between the major ticks on the speedometer.
     */
    public double getMajorTickStep() {
        return majorTickStep;
    }

    /**
     * Sets the value in between the major ticks on the speedometer.
     *
     * @param majorTickStep The major tick step to be set.
     */
    public void setMajorTickStep(double majorTickStep) {
        if (majorTickStep <= 0) {
            throw new IllegalArgumentException("Non-positive value specified as a major tick step.");
        }
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    /**
     * @return The number of minor ticks between two major ticks on the speedometer.
     */
    public int getMinorTicks() {
        return minorTicks;
    }

    /**
     * Sets the number of minor ticks between two major ticks on the speedometer.
     *
     * @param minorTicks The minor ticks to be set.
     */
    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    /**
     * @return The label converter for major ticks (value -> label string).
     */
    public LabelConverter getLabelConverter() {
        return labelConverter;
    }

    /**
     * Sets the label converter for major ticks (value -> label string).
     *
     * @param labelConverter The label converter to be used.
     */
    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    /**
     * Clears all the previously configured colored ranges.
     */
    public void clearColoredRanges() {
        ranges.clear();
        invalidate();
    }

    /**
     * Adds a colored range to the speedometer.
     *
     * @param begin The beginning of the range (speed value).
     * @param end   The end of the range (speed value).
     * @param color The color to be shown for the range.
     */
    public void addColoredRange(double begin, double end, int color) {
        // begin must be strictly below end; equal or reversed bounds throw.
        if (begin >= end) {
            throw new IllegalArgumentException("Incorrect number range specified!");
        }
        // Bounds are clamped to 3.125% beyond either end, e.g. maxSpeed 100 keeps a range within
        // -3.125..103.125 (5.625° past each end of the dial).
        if (begin < -0.03125 * maxSpeed) {
            begin = -0.03125 * maxSpeed;
        }
        if (end > 1.03125 * maxSpeed) {
            end = 1.03125 * maxSpeed;
        }
        ranges.add(new ColoredRange(color, begin, end));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ticks go first: drawNeedle rotates the canvas without restoring it, so anything drawn
        // after it would be rotated too.
        super.onDraw(canvas);

        // clear everything within the canvas
        canvas.drawColor(Color.TRANSPARENT);

        // draw tick marks
        drawTicks(canvas);

        // draw the speed marker
        drawNeedle(canvas);
    }

    /**
     * Keeps width:height at 2:1 for the half-dial. E.g. 400x300 measures as 300x150, width-only
     * 400 gives 400x200, and no size at all gives 0x0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            //Use the given size
            width = widthSize;
        } else {
            //Be whatever you want
            width = -1;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            //Use the given size
            height = heightSize;
        } else {
            //Be whatever you want
            height = -1;
        }

        //Based on available sizes, measure accordingly
        if (height >= 0 && width >= 0) {
            //We've been told both dimensions, keep the 2:1 aspect ratio
            width = Math.min(height, width);
            height = width / 2;
        } else if (width >= 0) {
            //We've been told width, so height is half of it
            height = width / 2;
        } else if (height >= 0) {
            //We've been told height, so width is double of it
            width = 2 * height;
        } else {
            //We've been told nothing, so just be
            width = 0;
            height = 0;
        }

        setMeasuredDimension(width, height);
    }

    // private methods

    private void drawNeedle(Canvas canvas) {
        // 0..maxSpeed maps to 0..180°, e.g. 50 of 100 gives 90°.
        float angle = (float) ((getSpeed() / getMaxSpeed()) * 180);
        int colorCenterCircle = Color.parseColor("#313659");


        final double PADDING_INNER_CIRCLE_PERCENT = 1.4;
        final double STROKE_POINTER_LINE_WIDTH_PERCENT = 0.006944;
        final float STROKE_POINTER_LINE_WIDTH_MARGIN_CIRCLE_PERCENT = 5;

        // Pivot is the horizontal centre, 15dp above the bottom edge. The smaller of width and
        // that height is the base for every needle size below.
        float centerXCircleMainTrue = canvas.getWidth();
        float centerYCircleMainTrue = canvas.getHeight() - 15 * Utils.getScreenDensity(getContext());
        float centerXCircleMain = 0;
        boolean isWidthBiggerThanHeight = true;
        if (centerXCircleMainTrue >= centerYCircleMainTrue) {
            centerXCircleMain = centerYCircleMainTrue;
            isWidthBiggerThanHeight = true;
        } else {
            centerXCircleMain = centerXCircleMainTrue;
            isWidthBiggerThanHeight = false;
        }

        float PADDING_INNER_CIRCLE = (float) (PADDING_INNER_CIRCLE_PERCENT * centerXCircleMain);
        float STROKE_POINTER_LINE_WIDTH = (float) (STROKE_POINTER_LINE_WIDTH_PERCENT * centerXCircleMain);
        // Hub radius is base/12, truncated to int, e.g. base 300 gives 25 px.
        int STROKE_POINTER_LINE_WIDTH_CIRCLE = (int) (STROKE_POINTER_LINE_WIDTH_MARGIN_CIRCLE_PERCENT * centerXCircleMain / 60f);

        Paint mPaintStrokeNeedle = new Paint();
        mPaintStrokeNeedle.setAntiAlias(true);
        mPaintStrokeNeedle.setColor(colorCenterCircle);
        mPaintStrokeNeedle.setStrokeWidth(STROKE_POINTER_LINE_WIDTH / 2 * Utils.getScreenDensity(getContext()));
        // At 0° the needle points left of the pivot; rotating clockwise by up to 180° sweeps it
        // over the top to the right.
        canvas.rotate(angle, centerXCircleMainTrue / 2, centerYCircleMainTrue);

        if (isWidthBiggerThanHeight) {

            // E.g. width 600 and base 300 put the tip at x = 150 + 420 + 300 - 840 + 25 = 55.
            float needleEndX = ((centerXCircleMainTrue - centerXCircleMain) / 2) + PADDING_INNER_CIRCLE + centerXCircleMain - 2 * PADDING_INNER_CIRCLE + STROKE_POINTER_LINE_WIDTH_CIRCLE;
            float needleEndY = centerYCircleMainTrue;
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            // Triangle with a vertical base of twice the hub radius, offset right by radius/8
            // (integer division), and its apex at the needle tip.
            path.moveTo(centerXCircleMainTrue / 2 + STROKE_POINTER_LINE_WIDTH_CIRCLE / 8, centerYCircleMainTrue - STROKE_POINTER_LINE_WIDTH_CIRCLE);
            path.lineTo(centerXCircleMainTrue / 2 + STROKE_POINTER_LINE_WIDTH_CIRCLE / 8, centerYCircleMainTrue + STROKE_POINTER_LINE_WIDTH_CIRCLE);
            path.lineTo(needleEndX, needleEndY);
            path.close();
            canvas.drawPath(path, mPaintStrokeNeedle);

        } else {
            float needleEndX = centerXCircleMain - PADDING_INNER_CIRCLE + STROKE_POINTER_LINE_WIDTH_CIRCLE;
            float needleEndY = centerYCircleMainTrue;
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(centerXCircleMainTrue / 2 + STROKE_POINTER_LINE_WIDTH_CIRCLE / 8, centerYCircleMainTrue - STROKE_POINTER_LINE_WIDTH_CIRCLE);
            path.lineTo(centerXCircleMainTrue / 2 + STROKE_POINTER_LINE_WIDTH_CIRCLE / 8, centerYCircleMainTrue + STROKE_POINTER_LINE_WIDTH_CIRCLE);
            path.lineTo(needleEndX, needleEndY);
            path.close();
            canvas.drawPath(path, mPaintStrokeNeedle);
        }

        // Hub circles are drawn after the needle so they cover its base. They are centred on the
        // pivot, so the rotation does not move them.
        Paint paintInnerCircle = new Paint();
        paintInnerCircle.setStyle(Paint.Style.FILL);
        paintInnerCircle.setColor(colorCenterCircle);
        paintInnerCircle.setAntiAlias(true);
        canvas.drawCircle(centerXCircleMainTrue / 2, centerYCircleMainTrue, STROKE_POINTER_LINE_WIDTH_CIRCLE, paintInnerCircle);

        Paint paintCenterCircle = new Paint();
        paintCenterCircle.setStyle(Paint.Style.FILL);
        paintCenterCircle.setColor(colorCenterCircle);
        canvas.drawCircle(centerXCircleMainTrue / 2, centerYCircleMainTrue, STROKE_POINTER_LINE_WIDTH_CIRCLE / 2, paintCenterCircle);

        // Anchored near the needle tip in the rotated canvas, so the value label travels with the
        // needle.
        float textX = ((centerXCircleMainTrue - centerXCircleMain - 15 * Utils.getScreenDensity(getContext())) / 2) + PADDING_INNER_CIRCLE + centerXCircleMain - 2 * PADDING_INNER_CIRCLE + STROKE_POINTER_LINE_WIDTH_CIRCLE;
        float textY = centerYCircleMainTrue;


        // A further 270° turn about the anchor sets the text perpendicular to the needle.
        canvas.rotate(270f, textX, textY);
        txtPaint.setColor(Color.BLACK);
        txtPaint.setTextSize(getContext().getResources().getDimension(R.dimen.btn_text_size));

        // Maps 0..180° linearly onto minVal..1, e.g. minVal 0.2 at 90° gives 0.2 + 0.8 * 0.5 =
        // 0.6, drawn as "0.60". String.format uses the default locale, so the decimal separator
        // can vary.
        float min = Float.parseFloat(minVal);
        float total = (1 - min) * angle / 180f;

        total = total + Float.parseFloat(minVal);
        val = String.format("%.2f", total);
        canvas.drawText(val, textX, textY, txtPaint);
    }

    public static class ColoredRange {
        private int color;
        private double begin;
        private double end;

        public ColoredRange(int color, double begin, double end) {
            this.color = color;
            this.begin = begin;
            this.end = end;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public double getBegin() {
            return begin;
        }

        public void setBegin(double begin) {
            this.begin = begin;
        }

        public double getEnd() {
            return end;
        }

        public void setEnd(double end) {
            this.end = end;
        }
    }

    public interface LabelConverter {
        String getLabelFor(double value, double maxValue);
    }

    private void drawTicks(Canvas canvas) {

        RectF rectFSmall = getOval(canvas, 0.7f);
        // End labels: minVal at x = 28% of the oval width and "1" one oval width further right,
        // 15dp below the oval centre. They match the minVal..1 mapping in drawNeedle.
        float paddingLeftRight = rectFSmall.width() * 0.28f;
        float centerXPlus = paddingLeftRight;
        float centerYPlus = rectFSmall.centerY() + 15 * Utils.getScreenDensity(getContext());
        txtPaint.setColor(getContext().getResources().getColor(R.color.bar_chart_text_color));
        txtPaint.setTextSize(getContext().getResources().getDimension(R.dimen.child_text_time));
        // Drops trailing zeros, e.g. 2 gives "2", 0.5 gives "0.5", 1234.5 gives "1,234.5".
        DecimalFormat formatter = new DecimalFormat("#,##0.##"); //for not show decimal .0
        canvas.drawText(formatter.format(Float.parseFloat(minVal)), centerXPlus, centerYPlus, txtPaint);
        canvas.drawText("1", centerXPlus + rectFSmall
                .width(), centerYPlus, txtPaint);

        for (ColoredRange range : ranges) {
            colorLinePaint.setColor(range.getColor());
            // drawArc measures 0° at 3 o'clock, clockwise, so 180° is the left end of the dial.
            // E.g. maxSpeed 100 and range 25..75 give start 225° and sweep 90°.
            float begin = (float) (180 + ((range.getBegin() / maxSpeed) * 180));
            float sweep = (float) (((range.getEnd() - range.getBegin()) / maxSpeed) * 180);
            canvas.drawArc(rectFSmall, begin, sweep, false, colorLinePaint);
        }
    }

    /**
     * Square oval with side min(width, 2*height) * scale, centred horizontally. It is centred
     * vertically in a box twice the content height, so its centre sits on the bottom edge and only
     * the upper half shows. E.g. 600x300 at 0.7 gives side 420, offset (90, 90), centre y 300.
     */
    private RectF getOval(Canvas canvas, float coefficientScale) {
        int width = canvas.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int height = canvas.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        RectF rectF;
        if (height * 2 >= width) {
            rectF = new RectF(0, 0, width * coefficientScale, width * coefficientScale);
        } else {
            rectF = new RectF(0, 0, height * 2 * coefficientScale, height * 2 * coefficientScale);
        }

        rectF.offset(((width - rectF.width()) / 2) + this.getPaddingLeft(),
                ((height * 2 - rectF.height()) / 2) + this.getPaddingTop());
        return rectF;
    }

    private void init() {
        // use a hardware layer outside of edit mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isInEditMode()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // default tick color
        defaultColor = getResources().getColor(R.color.bar_red);

        // instantiate the tick paint
        ticksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ticksPaint.setStrokeWidth(3);
        ticksPaint.setStyle(Paint.Style.STROKE);
        ticksPaint.setColor(defaultColor);

        colorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorLinePaint.setStyle(Paint.Style.STROKE);
        // Colored range arcs are 45dp thick.
        colorLinePaint.setStrokeWidth(45 * Utils.getScreenDensity(getContext()));
        colorLinePaint.setColor(defaultColor);

        // instantiate the needle paint
        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStrokeWidth(5);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setColor(Color.argb(200, 255, 0, 0));

        // init text paint
        txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(Color.BLACK);
        txtPaint.setTextSize(15 * Utils.getScreenDensity(getContext()));
        txtPaint.setTextAlign(Paint.Align.CENTER);
        // Installs the drag listener; a later setOnTouchListener call would replace it.
        initialize();
    }

    /**
     * Angle of a point around the view centre in degrees, 0..360, 0 to the right and increasing
     * clockwise because y grows downward. At the exact centre the length is 0 and the result is
     * NaN.
     */
    private float getTheta(float x, float y) {
        float sx = x - (getWidth() / 2.0f);
        float sy = y - (getHeight() / 2.0f);
        float length = (float) Math.sqrt(sx * sx + sy * sy);
        float nx = sx / length;
        float ny = sy / length;
        float dy = ny;
        float dx = nx;
        float ret = (float) Math.atan2(dy, dx) * 57.29578F;
        if (ret < 0) ret = 360 + ret;
        return ret;
    }

    private double mCurrAngle = 0;
    private double mPrevAngle = 0;
    private boolean mTouch = true;

    public void initialize() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Keeps a scrolling parent from taking over the drag.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;

                    case MotionEvent.ACTION_MOVE:

                        float xc = v.getWidth() / 2;
                        float yc = v.getHeight() / 2;

                        final float x = event.getX();
                        final float y = event.getY();

                        // Angle measured from straight up, clockwise positive, in -180..180: up 0,
                        // right 90, left -90.
                        mCurrAngle = Math.toDegrees(Math.atan2(x - xc, yc - y));

                        angle = (float) (mCurrAngle - mPrevAngle);

                        // Maps -127° to 0 and +123° to 180, e.g. straight up gives 127 * 180 / 250
                        // = 91.44. The needle angle is scaled to a speed, 180° being maxSpeed, and
                        // setSpeed clamps it to maxSpeed.
                        double angl = mCurrAngle + 127;
                        angl = (180 * angl) / 250;
                        // Values at or below zero are dropped, so setSpeed never throws here.
                        if (angl > 0.) {
                            setSpeed(angl * maxSpeed / 180);

                        }
                        invalidate();
                        break;

                    case MotionEvent.ACTION_UP:

                        // The listener, if one is set, receives the label text from the last draw.
                        if (listner != null)
                            listner.onSpeedSelect(val);
                        break;
                    case MotionEvent.ACTION_CANCEL:

                        break;
                }
                // Consumes every event, so the view keeps the whole gesture.
                return true;
            }
        });
    }


}
