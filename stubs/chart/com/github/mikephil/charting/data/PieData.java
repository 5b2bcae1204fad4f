// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.data.PieData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    private PercentFormatter valueFormatter;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals);
        addDataSet(dataSet);
    }

    public PieDataSet getDataSet() {
        return dataSets.get(0);
    }

    /**
     * The formatter is only kept here; MPAndroidChart instead hands it to each data set.
     */
    public void setValueFormatter(PercentFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }
}
