/*
 * Bar color formatter that ignores the value and range and always returns one fixed color.
 */
package com.fenbevia.valuebar.colors;

import android.graphics.Color;

public class BlueToRedFormatter implements BarColorFormatter {

    @Override
    public int getColor(float pCurrentValue, float pMaxValue, float pMinValue) {
        return Color.parseColor("#4B65B6");
    }

}
