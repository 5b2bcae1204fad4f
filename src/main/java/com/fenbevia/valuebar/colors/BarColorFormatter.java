/*
 * Contract for turning a bar's value and its max and min bounds into a color int.
 */
package com.fenbevia.valuebar.colors;

public interface BarColorFormatter {
    public int getColor(float pCurrentValue, float pMaxValue, float pMinValue);
}
