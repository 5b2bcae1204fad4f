/*
 * Formats chart y-axis labels as whole numbers grouped by threes, followed directly by the unit
 * given to the constructor.
 */
package com.fenbevia.view;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatterDaily implements YAxisValueFormatter {

	private DecimalFormat mFormat;
	private String unit;

	public MyYAxisValueFormatterDaily(String unit) {
		this.unit = unit;
		// Whole numbers grouped by threes: 1234567.5 gives "1,234,568".
		mFormat = new DecimalFormat("##,##,##,###");
	}

	@Override
	public String getFormattedValue(float value, YAxis yAxis) {
		// The unit is appended exactly as given: with unit " kWh", 1500.4f gives "1,500 kWh".
		return mFormat.format(value) + unit;
	}

}
