// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.charts.PieChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.List;

/** Slices clockwise from the rotation angle, one per entry of the single data set. */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private CharSequence centerText = "";
    private boolean drawHole = true;
    private boolean holeColorTransparent;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawSliceText = true;

    private final RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    /**
     * The text is later drawn with toString on one line, so spans and line breaks are lost, where
     * MPAndroidChart lays center text out over lines.
     */
    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        this.holeColorTransparent = enabled;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Stored only; no touch code here turns the pie, whereas MPAndroidChart rotates it by dragging
     * when this is on, which is its default.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    private void computeCircle() {
        float shift = dp(data.getDataSet().getSelectionShift());
        float height = getHeight() - legendHeight();
        float radius = Math.max(1f, Math.min(getWidth(), height) / 2f - shift);
        float cx = getWidth() / 2f;
        float cy = height / 2f;
        circle.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private float total() {
        float total = 0f;
        for (Entry e : data.getDataSet().getYVals()) {
            total += Math.abs(e.getVal());
        }
        return total;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        computeCircle();
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = total();
        float radius = circle.width() / 2f;
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = total == 0f ? 0f : Math.abs(e.getVal()) / total * 360f;
            RectF oval = new RectF(circle);
            double mid = Math.toRadians(angle + sweep / 2f);
            if (highlight != null && highlight.getXIndex() == e.getXIndex()) {
                float shift = dp(set.getSelectionShift());
                oval.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
            }
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace()), true, paint);
            float tx = oval.centerX() + (float) Math.cos(mid) * radius * 0.75f;
            float ty = oval.centerY() + (float) Math.sin(mid) * radius * 0.75f;
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues && total != 0f ? e.getVal() / total * 100f : e.getVal();
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(value) : new DecimalFormat("0.#").format(value);
                textPaint.setColor(set.getValueTextColor());
                textPaint.setTextSize(dp(set.getValueTextSize()));
                canvas.drawText(text, tx, ty, textPaint);
                textPaint.setTextSize(dp(10));
                ty += dp(12);
            }
            if (drawSliceText && e.getXIndex() < data.getXVals().size()) {
                textPaint.setColor(Color.WHITE);
                canvas.drawText(data.getXVals().get(e.getXIndex()), tx, ty, textPaint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            if (!holeColorTransparent) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(circle.centerX(), circle.centerY(), radius * holeRadius / 100f, paint);
            }
        }
        if (drawCenterText && centerText.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), circle.centerX(), circle.centerY(), textPaint);
        }
        drawLegend(canvas, data.getXVals(), set.getColors());
    }

    /** The slice under the point (by angle from the rotation angle), or null outside the pie. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        computeCircle();
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > circle.width() / 2f) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float total = total();
        float start = 0f;
        for (Entry e : data.getDataSet().getYVals()) {
            float sweep = total == 0f ? 0f : Math.abs(e.getVal()) / total * 360f;
            if (angle >= start && angle < start + sweep) {
                return new Highlight(e.getXIndex(), 0);
            }
            start += sweep;
        }
        return null;
    }

    /** The middle of the slice's outer edge. */
    @Override
    protected float[] getMarkerPosition(Highlight h) {
        computeCircle();
        float total = total();
        float angle = rotationAngle;
        for (Entry e : data.getDataSet().getYVals()) {
            float sweep = total == 0f ? 0f : Math.abs(e.getVal()) / total * 360f;
            if (e.getXIndex() == h.getXIndex()) {
                angle += sweep / 2f;
                break;
            }
            angle += sweep;
        }
        double rad = Math.toRadians(angle);
        float radius = circle.width() / 2f;
        return new float[]{circle.centerX() + (float) Math.cos(rad) * radius,
                circle.centerY() + (float) Math.sin(rad) * radius};
    }
}
