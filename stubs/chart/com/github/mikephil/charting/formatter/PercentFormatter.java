// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.formatter.PercentFormatter.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    /** The value with one decimal and a percent sign, e.g. 12.34 gives "12.3 %". */
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
