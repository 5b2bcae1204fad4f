/*
 * Draws a vertical list of strings around a fractional position and lets the user drag it. Touch
 * moves change position directly and post message 1000 to the MessageHandler. Release posts
 * message 2000, and smoothScroll eases position toward the rounded index in steps posted 16 ms
 * apart, then sends 3000. getSelectedItem, which rounds and clamps position, gives the chosen
 * index for drawing, settling and the LoopListener.
 */
package com.fenbevia.datePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items. Dragging moves the items; on release the wheel settles on the nearest
 * item and reports it to its LoopListener.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final MessageHandler handler;
    private final Paint textPaint;
    private final Paint selectedPaint;
    private final Paint linePaint;
    private final float itemHeight;

    private List<String> items = new ArrayList<>();
    private LoopListener loopListener;
    // Position of the wheel in items: 2.0 puts item 2 in the middle row.
    private float position;
    private float lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#AFAFAF"));
        selectedPaint = new Paint(textPaint);
        selectedPaint.setColor(Color.parseColor("#313131"));
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#D0D0D0"));
        // The row pitch is 2.2 times the 18sp text size, and onMeasure multiplies it by the five
        // visible rows to get the wanted height.
        itemHeight = textSize * 2.2f;
        handler = new MessageHandler(this);
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Keeps the wheel inside a shorter list: at index 30 with 28 new items, position becomes
        // 27, and an empty list gives 0. No item is reported here.
        position = Math.min(position, Math.max(items.size() - 1, 0));
        invalidate();
    }

    public void setInitPosition(int initPosition) {
        position = initPosition;
        invalidate();
    }

    /**
     * Moves the wheel to the item at the given index and reports it, as a settled drag does.
     */
    public void setCurrentPosition(int index) {
        position = index;
        invalidate();
        itemSelected();
    }

    public int getSelectedItem() {
        // Rounds, then clamps: position 2.4 gives 2, 2.6 gives 3, and an empty list gives 0, not
        // -1.
        int index = Math.round(position);
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    public void setListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    void itemSelected() {
        if (loopListener != null) {
            loopListener.onItemSelect(getSelectedItem());
        }
    }

    /**
     * One settling step: moves part of the way to the nearest item and schedules the next step,
     * or snaps to it and reports the item.
     */
    static void smoothScroll(LoopView loopView) {
        float target = loopView.getSelectedItem();
        float diff = target - loopView.position;
        // Each step covers 30% of the remaining gap, so the gap shrinks by a factor of 0.7 per
        // step. Going from 2.4 toward 2, position becomes 2.28, then 2.196 and so on, and the
        // seventh call snaps once the gap is under 0.05.
        if (Math.abs(diff) < 0.05f) {
            loopView.position = target;
            loopView.handler.sendEmptyMessage(1000);
            loopView.handler.sendEmptyMessage(3000);
        } else {
            loopView.position += diff * 0.3f;
            loopView.handler.sendEmptyMessage(1000);
            loopView.handler.sendEmptyMessageDelayed(2000, 16);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops the queued 2000 message that smoothScroll posts for its next step, so
                // touching the wheel halts a settle in progress.
                handler.removeMessages(2000);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up by one row height adds 1 to position, which brings the next item to
                // the middle. The clamp stops the wheel at the first and last item.
                position += (lastY - event.getY()) / itemHeight;
                position = Math.max(0, Math.min(position, items.size() - 1));
                lastY = event.getY();
                handler.sendEmptyMessage(1000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.sendEmptyMessage(2000);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

        int selected = getSelectedItem();
        // ascent is negative, so this shifts each baseline down by half the glyph height and
        // centres the text on y.
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        // Draws one row beyond the five visible rows on each side, so rows sliding in are drawn:
        // position 4.6 draws items 1 to 7, clamped to the list.
        int first = Math.max(0, (int) position - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(items.size() - 1, (int) position + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + (i - position) * itemHeight;
            canvas.drawText(items.get(i), centerX, y + textOffset, i == selected ? selectedPaint : textPaint);
        }
    }
}
