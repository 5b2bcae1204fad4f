// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.charts.BarLineChartBase (axes and plain bar/line drawing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one slot per x label across the content width: bars (grouped side by side, stacked
 * values on top of each other), then lines through the slot centres. Each axis scales the data
 * sets that depend on it.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private static final int Y_LABELS = 5;

    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    /**
     * These gesture flags are only stored in this stub and nothing in this class reads them,
     * whereas MPAndroidChart uses them to control pinch zoom, drag deceleration, double-tap zoom,
     * highlighting while dragging, dragging and scaling.
     */
    protected boolean pinchZoom;
    protected boolean drawGridBackground = true;
    protected int gridBackgroundColor = Color.rgb(240, 240, 240);
    protected boolean drawBarShadow;
    protected boolean drawValueAboveBar = true;
    protected int maxVisibleValueCount = 100;
    protected boolean dragDecelerationEnabled = true;
    protected boolean doubleTapToZoomEnabled = true;
    protected boolean highlightPerDragEnabled = true;
    protected boolean dragEnabled = true;
    protected boolean scaleEnabled = true;

    private final RectF content = new RectF();
    private final float[] leftRange = new float[2];
    private final float[] rightRange = new float[2];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        this.dragDecelerationEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** No zooming in this stand-in; redraws only. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        invalidate();
    }

    // ---- geometry ----

    private void computeGeometry() {
        float left = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? dp(40) : dp(8);
        float right = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? dp(40) : dp(8);
        float bottom = (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? dp(16) : dp(4)) + legendHeight();
        content.set(left, dp(12), Math.max(left + 1, getWidth() - right), Math.max(dp(13), getHeight() - bottom));
        viewPortHandler.getContentRect().set(content);
        computeRange(axisLeft, leftRange);
        computeRange(axisRight, rightRange);
    }

    /** Min and max of the values drawn against the axis (stack sums for stacked bars), then the axis settings. */
    private void computeRange(YAxis axis, float[] range) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : dataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency()) {
                continue;
            }
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (axis.isStartAtZeroEnabled()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (axis.getAxisMinValue() != null) {
            min = axis.getAxisMinValue();
        }
        if (axis.getAxisMaxValue() != null) {
            max = axis.getAxisMaxValue();
        } else {
            // Only space above the data is added when no maximum is set; MPAndroidChart also pads
            // the minimum downward by the axis space-bottom percentage when no minimum is set.
            max += (max - min) * axis.getSpaceTop() / 100f;
        }
        if (max <= min) {
            max = min + 1f;
        }
        range[0] = min;
        range[1] = max;
    }

    /** Number of x slots: the x labels, or more if an entry lies beyond them. */
    protected int xCount() {
        int n = data.getXVals().size();
        for (DataSet<? extends Entry> set : dataSets()) {
            for (Entry e : set.getYVals()) {
                n = Math.max(n, e.getXIndex() + 1);
            }
        }
        return Math.max(n, 1);
    }

    private float slotWidth() {
        return content.width() / xCount();
    }

    private float yPixel(YAxis.AxisDependency dependency, float value) {
        float[] range = dependency == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
        return content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height();
    }

    private List<BarDataSet> barSets() {
        List<BarDataSet> sets = new ArrayList<>();
        for (DataSet<? extends Entry> set : dataSets()) {
            if (set instanceof BarDataSet) {
                sets.add((BarDataSet) set);
            }
        }
        return sets;
    }

    /** Left and right pixel of the bar of a bar set in a slot. */
    private float[] barBounds(List<BarDataSet> bars, BarDataSet set, int xIndex) {
        float slot = slotWidth();
        float group = slot * (1f - set.getBarSpacePercent() / 100f);
        float width = group / bars.size();
        float left = content.left + xIndex * slot + (slot - group) / 2f + bars.indexOf(set) * width;
        return new float[]{left, left + width};
    }

    /** Centre x of the drawn entry. */
    private float entryX(DataSet<? extends Entry> set, int xIndex) {
        if (set instanceof BarDataSet) {
            float[] b = barBounds(barSets(), (BarDataSet) set, xIndex);
            return (b[0] + b[1]) / 2f;
        }
        return content.left + (xIndex + 0.5f) * slotWidth();
    }

    // ---- drawing ----

    @Override
    protected void drawChart(Canvas canvas) {
        computeGeometry();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, leftRange, content.left - dp(4), Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, rightRange, content.right + dp(4), Paint.Align.LEFT);
        drawXAxis(canvas);
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);

        List<BarDataSet> bars = barSets();
        for (BarDataSet set : bars) {
            drawBars(canvas, bars, set);
        }
        for (DataSet<? extends Entry> set : dataSets()) {
            if (set instanceof LineDataSet) {
                drawLine(canvas, (LineDataSet) set);
            }
        }
        drawHighlightLine(canvas);

        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (DataSet<? extends Entry> set : dataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
        drawLegend(canvas, labels, colors);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        float axisX = axis == axisLeft ? content.left : content.right;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setPathEffect(null);
        paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(axisX, content.top, axisX, content.bottom, paint);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTypeface(axis.getTypeface());
        textPaint.setTextAlign(align);
        for (int i = 0; i < Y_LABELS; i++) {
            float value = range[0] + (range[1] - range[0]) * i / (Y_LABELS - 1);
            float y = yPixel(axis.getAxisDependency(), value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getFormattedLabel(value), x, y + dp(3), textPaint);
            }
        }
        textPaint.setTypeface(null);
    }

    /** Labels through the x axis formatter if one is set; some are skipped when they would overlap. */
    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        List<String> xVals = data.getXVals();
        float slot = slotWidth();
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (int i = 0; i < xVals.size(); i++) {
                float x = content.left + (i + 0.5f) * slot;
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        if (!xAxis.isDrawLabelsEnabled()) {
            return;
        }
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTypeface(xAxis.getTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);
        List<String> labels = new ArrayList<>();
        float widest = 0f;
        for (int i = 0; i < xVals.size(); i++) {
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getXValue(xVals.get(i), i, viewPortHandler) : xVals.get(i);
            labels.add(label);
            widest = Math.max(widest, textPaint.measureText(label));
        }
        float needed = widest + xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
        int step = Math.max(1, (int) Math.ceil(needed / slot));
        for (int i = 0; i < labels.size(); i += step) {
            canvas.drawText(labels.get(i), content.left + (i + 0.5f) * slot,
                    content.bottom + dp(12), textPaint);
        }
        textPaint.setTypeface(null);
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine line : axis.getLimitLines()) {
            float y = yPixel(axis.getAxisDependency(), line.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            float[] dash = line.getDash();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            Path path = new Path();
            path.moveTo(content.left, y);
            path.lineTo(content.right, y);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            if (line.getLabel() != null && line.getLabel().length() > 0) {
                textPaint.setColor(line.getLineColor());
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), content.right - dp(2), y - dp(2), textPaint);
            }
        }
        paint.setStrokeWidth(1f);
    }

    private boolean drawValuesFor(DataSet<? extends Entry> set) {
        // Counts only this set's own entries against the limit; MPAndroidChart compares the total
        // entry count of the chart data, scaled by the current zoom.
        return set.isDrawValuesEnabled() && set.getYVals().size() < maxVisibleValueCount;
    }

    private void drawBars(Canvas canvas, List<BarDataSet> bars, BarDataSet set) {
        YAxis.AxisDependency dep = set.getAxisDependency();
        float zero = yPixel(dep, Math.max(0f, dep == YAxis.AxisDependency.RIGHT ? rightRange[0] : leftRange[0]));
        paint.setStyle(Paint.Style.FILL);
        List<BarEntry> entries = set.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float[] b = barBounds(bars, set, e.getXIndex());
            if (drawBarShadow) {
                // The shadow colour is fixed here, while MPAndroidChart takes it from the bar data
                // set's shadow colour.
                paint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(b[0], content.top, b[1], content.bottom, paint);
            }
            if (e.getVals() != null) {
                float sum = 0f;
                for (int j = 0; j < e.getVals().length; j++) {
                    float bottom = yPixel(dep, sum);
                    sum += e.getVals()[j];
                    paint.setColor(set.getColor(j));
                    canvas.drawRect(b[0], yPixel(dep, sum), b[1], bottom, paint);
                }
            } else {
                float top = yPixel(dep, e.getVal());
                paint.setColor(set.getColor(i));
                canvas.drawRect(b[0], Math.min(top, zero), b[1], Math.max(top, zero), paint);
            }
            if (drawValuesFor(set)) {
                float top = yPixel(dep, e.getVal());
                drawValue(canvas, set, e.getVal(), (b[0] + b[1]) / 2f,
                        drawValueAboveBar ? top - dp(3) : top + dp(12));
            }
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set) {
        YAxis.AxisDependency dep = set.getAxisDependency();
        List<Entry> entries = set.getYVals();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor(0));
        paint.setStrokeWidth(dp(set.getLineWidth()));
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = entryX(set, e.getXIndex());
            float y = yPixel(dep, e.getVal());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        for (Entry e : entries) {
            float x = entryX(set, e.getXIndex());
            float y = yPixel(dep, e.getVal());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleSize()), paint);
            if (drawValuesFor(set)) {
                drawValue(canvas, set, e.getVal(), x, y - dp(set.getCircleSize()) - dp(3));
            }
        }
    }

    private void drawValue(Canvas canvas, DataSet<? extends Entry> set, float value, float x, float y) {
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Values are formatted with the left axis formatter here; MPAndroidChart formats drawn
        // values with the data set's own value formatter.
        canvas.drawText(axisLeft.getFormattedLabel(value), x, y, textPaint);
        textPaint.setTextSize(dp(10));
    }

    /** A vertical line through the selected entry of a line data set. */
    private void drawHighlightLine(Canvas canvas) {
        if (highlight == null || getEntry(highlight) == null) {
            return;
        }
        DataSet<? extends Entry> set = dataSets().get(highlight.getDataSetIndex());
        // Bar sets get no highlight drawn in this stub, unlike MPAndroidChart, which shades the
        // selected bar.
        if (!(set instanceof LineDataSet)) {
            return;
        }
        LineDataSet line = (LineDataSet) set;
        float x = entryX(set, highlight.getXIndex());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(line.getHighLightColor());
        paint.setStrokeWidth(Math.max(1f, dp(line.getHighlightLineWidth())));
        float[] dash = line.getHighlightDash();
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
        Path path = new Path();
        path.moveTo(x, content.top);
        path.lineTo(x, content.bottom);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStrokeWidth(1f);
    }

    // ---- selection ----

    /** The slot under x; among the data sets that allow highlighting and have an entry there, the one drawn nearest to y. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        computeGeometry();
        if (x < content.left || x > content.right) {
            return null;
        }
        int xIndex = Math.min(xCount() - 1, (int) ((x - content.left) / slotWidth()));
        List<DataSet<? extends Entry>> sets = dataSets();
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < sets.size(); i++) {
            DataSet<? extends Entry> set = sets.get(i);
            Entry e = set.getEntryForXIndex(xIndex);
            if (e == null || !set.isHighlightEnabled()) {
                continue;
            }
            float distance = Math.abs(yPixel(set.getAxisDependency(), e.getVal()) - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(xIndex, i);
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        computeGeometry();
        DataSet<? extends Entry> set = dataSets().get(h.getDataSetIndex());
        Entry e = set.getEntryForXIndex(h.getXIndex());
        return new float[]{entryX(set, h.getXIndex()), yPixel(set.getAxisDependency(), e.getVal())};
    }
}
