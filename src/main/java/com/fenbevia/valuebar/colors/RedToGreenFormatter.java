package com.fenbevia.valuebar.colors;

import android.graphics.Color;

public class RedToGreenFormatter implements BarColorFormatter {

    @Override
    public int getColor(float pCurrentValue, float pMaxValue, float pMinValue) {
        float currentRange = pMaxValue - pMinValue;
        // Hue falls linearly from 120 at the minimum to 0 at the maximum; min 0, max 100, current
        // 25 gives 90.
        float hue = (120 * ( currentRange - (pCurrentValue - pMinValue) )) / currentRange;

        // hue-based color is computed but a fixed color is returned
        float[] hsv = {120 - hue, 1,1};

        return Color.parseColor("#4BCA81");
    }

}
