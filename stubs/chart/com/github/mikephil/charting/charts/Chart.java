// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.charts.Chart (state, selection and touch shared by the charts).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    protected String description = "Description";
    protected String noDataText = "No chart data available.";
    protected final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected MarkerView markerView;
    protected OnChartValueSelectedListener selectionListener;
    protected OnChartGestureListener gestureListener;
    protected boolean touchEnabled = true;
    protected boolean highlightPerTapEnabled = true;
    protected float dragDecelerationFrictionCoef = 0.9f;

    /** The selected entry, or null. */
    protected Highlight highlight;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downX, downY, lastX, lastY;
    private boolean moved;
    private long lastTapTime;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(dp(10));
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data and the selection. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    /**
     * Unlike MPAndroidChart, whose clearValues empties the data sets but keeps the data object,
     * this stub drops the data and the selection exactly as clear does, so getData returns null
     * afterwards.
     */
    public void clearValues() {
        clear();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    /**
     * The value is stored without the library's clamp to the range 0 to 0.999, and nothing in this
     * stub reads it, so it has no effect on dragging.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    /** The selected entry, or null. */
    public Highlight getHighlighted() {
        return highlight;
    }

    /** Selects the entry at xIndex in the given data set as a tap on it does (the same entry again clears it). */
    public void highlightValue(int xIndex, int dataSetIndex) {
        select(new Highlight(xIndex, dataSetIndex));
    }

    /** Null or empty clears the selection without calling the listener; otherwise selects the first as a tap does. */
    public void highlightValues(Highlight[] highs) {
        if (highs == null || highs.length == 0) {
            highlight = null;
            invalidate();
        } else {
            select(highs[0]);
        }
    }

    /**
     * The one selection path: a hit on an entry other than the selected one selects it, calls
     * onValueSelected and refreshes the marker; a miss or the selected entry again clears the
     * selection and calls onNothingSelected.
     */
    protected void select(Highlight h) {
        Entry e = h == null ? null : getEntry(h);
        if (e == null || (highlight != null && highlight.getXIndex() == h.getXIndex()
                && highlight.getDataSetIndex() == h.getDataSetIndex())) {
            highlight = null;
            invalidate();
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        highlight = h;
        if (selectionListener != null) {
            selectionListener.onValueSelected(e, h.getDataSetIndex(), h);
        }
        if (markerView != null) {
            markerView.refreshContent(e, h);
        }
        invalidate();
    }

    /** The entry a highlight points at, or null. */
    protected Entry getEntry(Highlight h) {
        if (data == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        return data.getDataSets().get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
    }

    /** The entry under a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where the marker of a selected entry points, {x, y} in view pixels. */
    protected abstract float[] getMarkerPosition(Highlight h);

    protected abstract void drawChart(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                    moved = true;
                }
                if (moved && gestureListener != null) {
                    gestureListener.onChartTranslate(event, x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                ChartGesture gesture = ChartGesture.DRAG;
                if (!moved) {
                    gesture = tap(event);
                }
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, gesture);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, ChartGesture.NONE);
                }
                return true;
            default:
                return true;
        }
    }

    /** A second tap soon after the first is a double tap and selects nothing; a single tap selects what is under it. */
    private ChartGesture tap(MotionEvent event) {
        long now = event.getEventTime();
        boolean doubleTap = lastTapTime != 0 && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        lastTapTime = doubleTap ? 0 : now;
        // A double tap here only reaches the gesture listener; MPAndroidChart's bar-line charts
        // also zoom in on it by default.
        if (doubleTap) {
            if (gestureListener != null) {
                gestureListener.onChartDoubleTapped(event);
            }
            return ChartGesture.DOUBLE_TAP;
        }
        if (gestureListener != null) {
            gestureListener.onChartSingleTapped(event);
        }
        if (highlightPerTapEnabled) {
            select(getHighlightByTouchPoint(event.getX(), event.getY()));
        }
        return ChartGesture.SINGLE_TAP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawChart(canvas);
        if (description != null && description.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - dp(4), getHeight() - dp(4), textPaint);
        }
        if (markerView != null && highlight != null && getEntry(highlight) != null) {
            float[] pos = getMarkerPosition(highlight);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            markerView.draw(canvas, pos[0], pos[1]);
        }
    }

    /** Height the legend takes at the bottom, 0 when it is off. */
    protected float legendHeight() {
        return legend.isEnabled() ? dp(legend.getTextSize()) + dp(legend.getYOffset()) + dp(4) : 0;
    }

    /** One colour box and label per item, left to right along the bottom. */
    protected void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        if (!legend.isEnabled()) {
            return;
        }
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTypeface(legend.getTypeface());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float box = dp(legend.getTextSize()) * 0.8f;
        float y = getHeight() - dp(legend.getYOffset());
        float x = dp(4);
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + dp(4);
            canvas.drawText(label, x, y, textPaint);
            x += textPaint.measureText(label) + dp(8);
        }
        textPaint.setTypeface(null);
        textPaint.setTextSize(dp(10));
    }

    /** Data sets as a plain list, for drawing. */
    @SuppressWarnings("unchecked")
    protected List<DataSet<? extends Entry>> dataSets() {
        return (List<DataSet<? extends Entry>>) (List<?>) data.getDataSets();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
