// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.data.ChartData (x labels and data sets).
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected List<String> xVals;
    protected List<T> dataSets = new ArrayList<>();

    public ChartData(List<String> xVals) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
    }

    public ChartData(List<String> xVals, List<T> dataSets) {
        this(xVals);
        if (dataSets != null) {
            this.dataSets.addAll(dataSets);
        }
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /**
     * Only appends the set; the library's addDataSet also updates the data's value count, minimum
     * and maximum, which this stub does not keep.
     */
    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setValueTypeface(Typeface tf) {
        for (T set : dataSets) {
            set.setValueTypeface(tf);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) {
            set.setDrawValues(enabled);
        }
    }
}
