/*
 * Chart marker that shows a date with a fixed suffix and a formatted value above a highlighted
 * point. refreshContent fills both text views from the entry and from listChartData at the
 * highlight's x index. draw places the marker above the point and keeps it within the chart's
 * width. Each constructor sets one chart, and draw clamps against the line chart when it is
 * present, otherwise the bar chart.
 */
package com.fenbevia.view;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.utill.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class HomeMarkerView extends MarkerView {

	private TextView tvDate, tvKWH;
	/**
	 * month holds the constructor's date string and is appended after the formatted date of every
	 * point.
	 */
	private String month, unit;
	private BarChart barChart;
	private LineChart lineChart;
	/**
	 * Read by highlight x index, so it needs one model per index.
	 */
	private List<ChartDataModel> listChartData = new ArrayList<>();


	public HomeMarkerView(Context context, int layoutResource, String date,
			BarChart mChart, String unit, List<ChartDataModel> listChartData) {
		super(context, layoutResource);
		this.month = date;
		tvDate = (TextView) findViewById(R.id.tvMarkerDate);
		tvKWH = (TextView) findViewById(R.id.tvMarkerKWH);
		this.barChart = mChart;
		this.unit = unit;
		this.listChartData = listChartData;
	}

	public HomeMarkerView(Context context, int layoutResource, String date,
			LineChart mChart, String unit, List<ChartDataModel> listChartData) {
		super(context, layoutResource);
		this.month = date;
		tvDate = (TextView) findViewById(R.id.tvMarkerDate);
		tvKWH = (TextView) findViewById(R.id.tvMarkerKWH);
		this.lineChart = mChart;
		this.unit = unit;
		this.listChartData = listChartData;
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {

		// Candle entries report their high value and other entries report getVal; the date label
		// is built the same way in both branches.
		if (e instanceof CandleEntry) {

			CandleEntry ce = (CandleEntry) e;

			// A kWH unit, matched ignoring case, uses the shared tooltip formatter; other units
			// get two decimals plus the unit.
			if (unit.equalsIgnoreCase("kWH")) {
				tvKWH.setText(Utils.getChartToolTipValue(ce.getHigh()));
			} else {
				tvKWH.setText(new DecimalFormat("0.00").format(ce.getHigh()) + " " + unit);
			}

			tvDate.setText(Utils.getDate(listChartData.get(highlight.getXIndex()).getTime()) + " " + month);


		} else {

			if (unit.equalsIgnoreCase("kWH")) {
				tvKWH.setText(Utils.getChartToolTipValue(e
						.getVal()));
			} else {
				tvKWH.setText(new DecimalFormat("0.00")
						.format(e.getVal()) + " " + unit);
			}
			tvDate.setText(Utils.getDate(listChartData.get(highlight.getXIndex()).getTime()) + " " + month);
		}
	}

	@Override
	public int getXOffset() {
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset() {
		return -getHeight();
	}

	@Override
	public void draw(Canvas canvas, float posx, float posy) {

		float x = posx;

		float offSet_X_Value = 0;

		// keep the marker inside the chart bounds horizontally
		if (lineChart != null) {
			// The right-edge clamp sets x to chart width minus marker width and the left-edge
			// clamp sets it to 0; otherwise the marker is centered on posx.
			if (posx > lineChart.getWidth() + getXOffset()) {
				offSet_X_Value = ((lineChart.getWidth() + getXOffset() - posx) + getXOffset());
				x = posx + offSet_X_Value;
			} else {

				if (posx < getWidth() / 2) {
					offSet_X_Value = (((getWidth() / 2 - posx) + getXOffset()));
					x = posx + offSet_X_Value;
				} else {
					x = posx + getXOffset();
				}
			}
		} else {
			if (posx > barChart.getWidth() + getXOffset()) {
				offSet_X_Value = ((barChart.getWidth() + getXOffset() - posx) + getXOffset());
				x = posx + offSet_X_Value;
			} else {

				if (posx < getWidth() / 2) {
					offSet_X_Value = (((getWidth() / 2 - posx) + getXOffset()));
					x = posx + offSet_X_Value;
				} else {
					x = posx + getXOffset();
				}
			}
		}

		// The negative Y offset puts the marker's bottom edge on the point; the translation is
		// undone after drawing.
		float y = posy + getYOffset();

		canvas.translate(x, y);
		draw(canvas);
		canvas.translate(-x, -y);
	}

}
