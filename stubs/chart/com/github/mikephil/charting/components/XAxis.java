// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.components.XAxis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private XAxisValueFormatter valueFormatter;
    private int spaceBetweenLabels = 4;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /**
     * In this stub no formatter is set at first and null stays null; MPAndroidChart uses its
     * default formatter in both cases.
     */
    public void setValueFormatter(XAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public XAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Labels left out between two drawn ones. */
    public void setSpaceBetweenLabels(int spaceCharacters) {
        this.spaceBetweenLabels = spaceCharacters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
