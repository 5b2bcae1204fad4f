/*
 * Chart marker that shows a day label and a formatted value above a highlighted point, for charts
 * that compare a current and a previous month. The chart library calls refreshContent with the
 * highlighted entry to fill the two text views, then calls draw with the point's pixel position.
 * draw lifts the marker above the point and keeps it within the chart's width. The constructor
 * used decides which chart field is set, and draw clamps against the line chart if it is present,
 * otherwise the combined chart.
 */
package com.fenbevia.view;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.ChartDataModel;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class DailyCompairMarkerView extends MarkerView {

	private TextView tvDate, tvKWH;
	/**
	 * monthCurent labels points of data set 1 and monthPrevious labels every other data set; each
	 * label follows the day text after a space.
	 */
	private String unit, monthPrevious, monthCurent;
	private LineChart lineChart;
	private CombinedChart combinedChart;
	private boolean isDaily = true;
	/**
	 * Optional per-index models; in daily mode they supply the day from the model's date instead
	 * of the x index, so there must be an entry for every x index that can be highlighted.
	 */
	private List<ChartDataModel> detailList;

	public DailyCompairMarkerView(Context context, int layoutResource,
								  String monthCurrent, String monthPrevious, LineChart mChart,
								  String unit, boolean isDaily) {
		super(context, layoutResource);
		this.monthCurent = monthCurrent;
		this.monthPrevious = monthPrevious;
		tvDate = (TextView) findViewById(R.id.tvMarkerDate);
		tvKWH = (TextView) findViewById(R.id.tvMarkerKWH);
		lineChart = mChart;
		this.unit = unit;
		this.isDaily = isDaily;
	}

	/**
	 * Combined-chart variant: it stores the given month as the label for data sets other than 1
	 * and leaves lineChart null, so draw clamps against the combined chart.
	 */
	public DailyCompairMarkerView(Context context, int layoutResource,
								  String monthCurrent, CombinedChart mChart, String unit,
								  boolean isDaily, List<ChartDataModel> detailList) {
		super(context, layoutResource);
		this.monthPrevious = monthCurrent;
		tvDate = (TextView) findViewById(R.id.tvMarkerDate);
		tvKWH = (TextView) findViewById(R.id.tvMarkerKWH);
		combinedChart = mChart;
		this.unit = unit;
		this.isDaily = isDaily;
		this.detailList = detailList;
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {

		// Candle entries show their high value and other entries show getVal; both branches build
		// the day label the same way.
		if (e instanceof CandleEntry) {

			CandleEntry ce = (CandleEntry) e;

			String day_month = null;

			if (isDaily) {
				if (detailList != null) {
					Calendar calendar = Calendar.getInstance();
					Date datee = new Date(detailList.get(ce.getXIndex()).getDate());
					calendar.setTime(datee);
					day_month = Utils.formatNumber(calendar.get(Calendar.DAY_OF_MONTH), 0, true);
				}
				else {
					// Without detail models the day is the 1-based x index, e.g. index 4 gives
					// "5".
					day_month = Utils.formatNumber(ce.getXIndex() + 1, 0, true);
				}
			}
			else {
				// Monthly mode shows an ordinal of the 1-based index, e.g. index 1 gives "2nd".
				day_month = getSuffix(Integer.parseInt(Utils.formatNumber(ce.getXIndex() + 1, 0, true)));

			}

			if (highlight.getDataSetIndex() == 1) {
				tvDate.setText(day_month + " " + monthCurent);
			} else {
				tvDate.setText(day_month + " " + monthPrevious);
			}
			// A kWH unit, matched ignoring case, goes through the shared tooltip formatter; any
			// other unit gets two decimals and the unit, e.g. 12.5 with "INR" gives "12.50 INR".
			if (unit.equalsIgnoreCase("kWH")) {
				tvKWH.setText(com.fenbevia.utill.Utils.getChartToolTipValue(ce
						.getHigh()));
			} else {
				tvKWH.setText(new DecimalFormat("0.00").format(ce.getHigh())
						+ " " + unit);
			}

		} else {

			String day_month = null;

			if (isDaily) {
				if (detailList != null) {
					Calendar calendar = Calendar.getInstance();
					Date datee = new Date(detailList.get(e.getXIndex()).getDate());
					calendar.setTime(datee);
					day_month = Utils.formatNumber(calendar.get(Calendar.DAY_OF_MONTH), 0, true);
				}
				else {
					day_month = Utils.formatNumber(e.getXIndex() + 1, 0, true);
				}
			}
			else {
				day_month = getSuffix(Integer.parseInt(Utils.formatNumber(e.getXIndex() + 1, 0, true)));

			}

			if (highlight.getDataSetIndex() == 1) {
				tvDate.setText(day_month + " " + monthCurent);
			} else {
				tvDate.setText(day_month + " " + monthPrevious);
			}
			if (unit.equalsIgnoreCase("kWH")) {
				tvKWH.setText(com.fenbevia.utill.Utils.getChartToolTipValue(e
						.getVal()));
			} else {
				tvKWH.setText(new DecimalFormat("0.00").format(e.getVal())
						+ " " + unit);
			}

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
			// Right-edge clamp: x becomes chart width minus marker width; e.g. with chart 1000,
			// marker 200 and posx 950, 950 exceeds 900, so x becomes 800.
			if (posx > lineChart.getWidth() + getXOffset()) {
				offSet_X_Value = ((lineChart.getWidth() + getXOffset() - posx) + getXOffset());
				x = posx + offSet_X_Value;
			} else {

				// Near the left edge the offset cancels posx, so x is 0; otherwise the marker is
				// centered on posx.
				if (posx < getWidth() / 2) {
					offSet_X_Value = (((getWidth() / 2 - posx) + getXOffset()));
					x = posx + offSet_X_Value;
				} else {
					x = posx + getXOffset();
				}
			}
		} else {
			if (posx > combinedChart.getWidth() + getXOffset()) {
				offSet_X_Value = ((combinedChart.getWidth() + getXOffset() - posx) + getXOffset());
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

		// The negative Y offset lifts the marker by its own height, so its bottom edge sits on the
		// point.
		float y = posy + getYOffset();

		// The translation is undone after drawing so that later drawing on the same canvas is not
		// shifted.
		canvas.translate(x, y);
		draw(canvas);
		canvas.translate(-x, -y);
	}

	/**
	 * Returns n with an ordinal suffix: 1, 2 and 3 get st, nd and rd, and any other value,
	 * including 0 or a negative, gets th.
	 */
	String getSuffix(int n) {
		String suffix = null;

		if (n > 3) {
			suffix = n + "th";
			return suffix;
		}
		switch (n) {
		case 1:
			suffix = n + "st";
			break;
		case 2:
			suffix = n + "nd";
			break;
		case 3:
			suffix = n + "rd";
			break;
		default:
			suffix = n + "th";
			break;
		}
		return suffix;

	}

}
