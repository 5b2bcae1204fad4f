/*
 * Chart marker for a combined chart that shows an entry's value with digit grouping, plus a second
 * value carried in the entry's data. refreshContent keeps the highlighted entry so that getXOffset
 * can shift the marker differently for the first and last x index. draw uses that offset to place
 * the marker above the point within the chart's width, so refresh must run before draw.
 */
package com.fenbevia.view;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.Utils;

import java.text.DecimalFormat;

/**
 * Custom implementation of the MarkerView.
 * 
 */
public class MyMarkerView extends MarkerView {

	private TextView marker_txt_inr, marker_txt_kwh;

	private DecimalFormat mFormat;

	/**
	 * Number of x indices; the last index, length - 1, gets its own X offset.
	 */
	int length;

	private CombinedChart combinedChart;
	Entry entry;
	private String unit;

	public MyMarkerView(Context context, int layoutResource, int length,
			CombinedChart mChart) {
		super(context, layoutResource);

		this.length = length;

		// DecimalFormat uses only the last grouping interval, so this groups digits in threes with
		// no fraction digits, e.g. 1234567 gives "1,234,567".
		mFormat = new DecimalFormat("##,##,##,###");

		marker_txt_inr = (TextView) findViewById(R.id.marker_txt_inr);
		marker_txt_kwh = (TextView) findViewById(R.id.marker_txt_kwh);
		this.combinedChart = mChart;
	}

	// callbacks every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {

		this.entry = e;
		Utils.convertInCrore((long) e.getVal());

		if (e instanceof CandleEntry) {

			CandleEntry entry = (CandleEntry) e;
			marker_txt_inr.setText("" + mFormat.format(e.getVal()));

		} else {
			marker_txt_inr.setText("" + mFormat.format(e.getVal()));
		}
		// The second line shows the entry's data when it is a Float and shows 0 otherwise.
		marker_txt_kwh.setText(Utils.getChartToolTipValue(e.getData() instanceof Float ? (Float) e.getData() : 0));
	}

	@Override
	public int getXOffset() {
		// The first index shifts left by a quarter of the width, the last index by the width minus
		// 100 pixels, and all others by half the width, which centers the marker.
		if (entry != null && entry.getXIndex() == 0)
			return -(getWidth() / 4);
		else if (entry != null && entry.getXIndex() == (length - 1))
			return -getWidth() + 100;
		else {
			return (-(getWidth() / 2));
		}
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
		if (posx > this.combinedChart.getWidth() + getXOffset()) {
			offSet_X_Value = ((this.combinedChart.getWidth() + getXOffset()
					- posx) + getXOffset());
			x = posx + offSet_X_Value;

		} else {

			if (posx < getWidth() / 2) {
				offSet_X_Value = (((getWidth() / 2 - posx) + getXOffset()));
				x = posx + offSet_X_Value;
			} else {
				x = posx + getXOffset();
			}
		}

		float y = posy + getYOffset();

		canvas.translate(x, y);
		draw(canvas);
		canvas.translate(-x, -y);
	}

}
