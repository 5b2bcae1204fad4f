// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.listener.ChartTouchListener (its gesture enum only).
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS
    }
}
