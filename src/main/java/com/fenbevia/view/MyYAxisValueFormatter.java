/*
 * Y-axis formatter that prints values with digits grouped in threes and up to three decimals, e.g.
 * 1234.5 gives "1,234.5".
 */
package com.fenbevia.view;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements YAxisValueFormatter {

	private DecimalFormat mFormat;
	private String unit;

	public MyYAxisValueFormatter(String unit) {
		this.unit = unit;
		mFormat = new DecimalFormat("##,##,##,##,###.###");
	}

	@Override
	public String getFormattedValue(float value, YAxis yAxis) {
		return mFormat.format(value) + "";
	}

}
