/*
 * Right Y-axis formatter that divides every label by a scale chosen once from the constructor
 * amount, then prints up to three decimals.
 */
package com.fenbevia.view;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisrRightValueFormatter implements YAxisValueFormatter {

	private DecimalFormat mFormat;
	private float amountValue;

	public MyYAxisrRightValueFormatter(float amount) {
		this.amountValue = amount;
		mFormat = new DecimalFormat("###.###");
	}

	@Override
	public String getFormattedValue(float value, YAxis yAxis) {

		// scale to crores above one crore, otherwise to lakhs
		if (amountValue > 10000000) {
			value = value / 10000000;
		} else {
			value = value / 100000;
		}
		return mFormat.format(value) + "";
	}

}
