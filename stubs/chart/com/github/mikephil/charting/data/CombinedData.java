// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.data.CombinedData.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** Holds bar and line data on shared x labels; its data sets are those of the parts, in the order they were set. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private BarData barData;
    private LineData lineData;

    public CombinedData(List<String> xVals) {
        super(xVals);
    }

    public CombinedData(String[] xVals) {
        super(Arrays.asList(xVals));
    }

    public void setData(BarData data) {
        if (barData != null) {
            dataSets.removeAll(barData.getDataSets());
        }
        barData = data;
        dataSets.addAll(data.getDataSets());
    }

    public void setData(LineData data) {
        if (lineData != null) {
            dataSets.removeAll(lineData.getDataSets());
        }
        lineData = data;
        dataSets.addAll(data.getDataSets());
    }
}
