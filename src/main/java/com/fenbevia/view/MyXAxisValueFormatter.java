package com.fenbevia.view;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyXAxisValueFormatter implements XAxisValueFormatter {

	private DecimalFormat mFormat;
	private String unit;
	private SimpleDateFormat dateFormatFrom;
	private SimpleDateFormat dateFormatTo;

	public MyXAxisValueFormatter(String unit) {
		this.unit = unit;

		// Labels are read as an hour and shown with minutes, e.g. "7" becomes "07:00"; any other
		// label is shown as it is. Both formats use the default time zone, so the hour round-trips.
		this.dateFormatTo = new SimpleDateFormat("HH:mm");
		this.dateFormatFrom = new SimpleDateFormat("HH");
	}

	@Override
	public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {

		Date date = null;
		try {
			date = dateFormatFrom.parse(original);
		} catch (ParseException e) {
			e.printStackTrace();
			return original;
		}

		return dateFormatTo.format(date);
	}

}
