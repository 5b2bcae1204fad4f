/*
 * Y-axis formatter that shows each value as a whole number followed by " %", e.g. 45.6 gives "46
 * %".
 */
package com.fenbevia.view;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisPercentage implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyYAxisPercentage() {
        mFormat = new DecimalFormat("###");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value) + " %";
    }

}
