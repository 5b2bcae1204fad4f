// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.data.BarEntry.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] vals;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    /** A stacked entry; its value is the sum of the stack. */
    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        this.vals = vals;
    }

    public float[] getVals() {
        return vals;
    }

    public void setVals(float[] vals) {
        this.vals = vals;
    }

    @Override
    public float getVal() {
        return vals != null ? sum(vals) : super.getVal();
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
