/*
 * Draws a single value bar and turns vertical drags into values. Each touch goes through
 * setValueFromY, which maps y onto the min–max range, snaps the result to the interval and clamps
 * it. The listener then gets onSelectionUpdate on down and move, and onValueSelected on up or
 * cancel. onDraw reads the shared value, min, max and touching fields, and animate writes the same
 * value field frame by frame, so a new touch cancels a running animation. The text size, typeface
 * and border width and colour setters do not call invalidate, so their changes appear at the next
 * redraw.
 */
package com.fenbevia.valuebar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.fenbevia.valuebar.colors.BarColorFormatter;
import com.fenbevia.valuebar.colors.RedToGreenFormatter;

import java.text.DecimalFormat;

/**
 * A vertical bar filled from the bottom up to its value. When touch is enabled, dragging up and
 * down sets the value, snapped to the interval, and reports it to the listener. While it is
 * touched the bar is shaded with the overlay colour and shows its min and max.
 */
public class ValueBar extends View {

    private float minValue = 0f;
    /**
     * When max is not above min, onDraw treats the fill fraction as 0 and draws no fill.
     */
    private float maxValue = 100f;
    private float value = 0f;
    /**
     * The snap step for touch input; a value of 0 or less turns snapping off.
     */
    private float interval = 1f;
    private boolean touchEnabled = true;
    private boolean drawBorder = false;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the shade and the min and max labels
     * are drawn only then.
     */
    private boolean touching = false;
    private int overlayColor = Color.BLACK;
    private BarColorFormatter colorFormatter = new RedToGreenFormatter();
    private ValueBarSelectionListener listener;
    /**
     * Kept so that the next animate call or a touch can cancel a running animation.
     */
    private ValueAnimator animator;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At most two decimals, with no grouping and no trailing zeros: 42.5 prints as 42.5 and 42.0
     * prints as 42.
     */
    private final DecimalFormat format = new DecimalFormat("###.##");

    public ValueBar(Context context) {
        this(context, null);
    }

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        minMaxPaint.setTextAlign(Paint.Align.CENTER);
        // Both labels start at 14 sp, converted to pixels for this display.
        setValueTextSize(14f);
        setMinMaxTextSize(14f);
    }

    public void setValueBarSelectionListener(ValueBarSelectionListener listener) {
        this.listener = listener;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    /** Size of the value label, in sp. */
    public void setValueTextSize(float size) {
        // applyDimension applies density and the user's font scale, so 14 sp at density 2 and font
        // scale 1 gives 28 px.
        valuePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
    }

    public void setValueTextTypeface(Typeface typeface) {
        valuePaint.setTypeface(typeface);
    }

    /** Size of the min and max labels, in sp. */
    public void setMinMaxTextSize(float size) {
        minMaxPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
    }

    public void setMinMaxTextTypeface(Typeface typeface) {
        minMaxPaint.setTypeface(typeface);
    }

    /** Border stroke width, in pixels. */
    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
        invalidate();
    }

    public void setColorFormatter(BarColorFormatter colorFormatter) {
        this.colorFormatter = colorFormatter;
        invalidate();
    }

    /** Colour of the shade over a touched bar and of the labels drawn on the bar. */
    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setMinMax(float min, float max) {
        minValue = min;
        maxValue = max;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    /**
     * Moves the value from "from" to "to" over durationMs; a duration of 0 sets it at once.
     */
    public void animate(float from, float to, int durationMs) {
        if (animator != null) {
            // Cancelling first stops two animators from writing value at the same time.
            animator.cancel();
        }
        if (durationMs <= 0) {
            // With a zero duration, from is ignored: animate(0, 50, 0) sets 50 and redraws.
            value = to;
            invalidate();
            return;
        }
        // Animated values are neither snapped nor clamped like touch input, so a to above max
        // gives a fraction over 1 and a fill that covers the whole bar.
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With ofFloat, getAnimatedValue returns a boxed Float.
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning false passes the touch on to the views underneath or the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    // A drag takes over from an animation in progress.
                    animator.cancel();
                }
                touching = true;
                setValueFromY(event.getY());
                if (listener != null) {
                    listener.onSelectionUpdate(value, maxValue, minValue, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                setValueFromY(event.getY());
                if (listener != null) {
                    listener.onSelectionUpdate(value, maxValue, minValue, this);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like a lift, so the listener still gets onValueSelected and the
            // shade is cleared.
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (listener != null) {
                    listener.onValueSelected(value, maxValue, minValue, this);
                }
                break;
        }
        // Every event reaching here redraws, including actions the switch ignores, and returning
        // true keeps the rest of the gesture coming to this view.
        invalidate();
        return true;
    }

    // The top of the bar is the max and the bottom the min.
    private void setValueFromY(float y) {
        // For example, min 0, max 100, height 400 and y 100 give 0 + (1 - 0.25) * 100 = 75. A y
        // outside the view gives a value outside the range until the clamp below.
        float newValue = minValue + (1f - y / getHeight()) * (maxValue - minValue);
        if (interval > 0) {
            // Rounding the step count snaps to the nearest multiple of interval counted from min:
            // with interval 10, 73 gives 70 and 75 gives 80.
            newValue = minValue + Math.round((newValue - minValue) / interval) * interval;
        }
        // The clamp comes after snapping, so the value stays in range even when max - min is not a
        // multiple of interval.
        value = Math.max(minValue, Math.min(newValue, maxValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float range = maxValue - minValue;
        // For example, value 75 in 0..100 on a 400 px view gives fraction 0.75 and barTop 100, and
        // the fill runs from there to the bottom.
        float fraction = range > 0 ? (value - minValue) / range : 0f;
        float barTop = height - fraction * height;

        // The fill colour is worked out again on every draw from the current value and range.
        barPaint.setColor(colorFormatter.getColor(value, maxValue, minValue));
        canvas.drawRect(0, barTop, width, height, barPaint);

        if (touching) {
            overlayPaint.setColor(overlayColor);
            // setAlpha must follow setColor because setColor also replaces the alpha; 40 of 255
            // leaves the bar visible through the shade.
            overlayPaint.setAlpha(40);
            canvas.drawRect(0, 0, width, height, overlayPaint);
            minMaxPaint.setColor(overlayColor);
            // Using -ascent puts the top of the max label at the top edge; the min label's
            // baseline sits one descent above the bottom edge.
            canvas.drawText(format.format(maxValue), width / 2, -minMaxPaint.ascent(), minMaxPaint);
            canvas.drawText(format.format(minValue), width / 2, height - minMaxPaint.descent(), minMaxPaint);
        }

        if (drawBorder) {
            // A stroke is centred on the rect's edge, so insetting by half its width keeps the
            // whole border inside the view.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, width - half, height - half, borderPaint);
        }

        // The value label sits just inside the top of the fill, or just above it when the fill
        // is too short to hold it.
        valuePaint.setColor(overlayColor);
        float textHeight = valuePaint.descent() - valuePaint.ascent();
        float baseline = barTop - valuePaint.ascent();
        // For example, with 40 px of fill and a text height of 50 px, the label moves to just
        // above barTop.
        if (height - barTop < textHeight) {
            baseline = barTop - valuePaint.descent();
        }
        canvas.drawText(format.format(value), width / 2, baseline, valuePaint);
    }
}
