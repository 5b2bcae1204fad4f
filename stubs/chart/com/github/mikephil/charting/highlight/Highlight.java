// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.highlight.Highlight.
package com.github.mikephil.charting.highlight;

/** A selected entry: its x index and the position of its data set in the chart data. */
public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
