/*
 * Chart marker that shows a one-hour time range and a formatted value above a highlighted point,
 * for hourly data. refreshContent looks up the point's time in listChartData by the highlight's x
 * index, derives the hour and an AM/PM tag, and fills the two text views. draw then places the
 * marker above the point, clamped to the chart's width. The constructor used decides whether
 * lineChart or barChart is set, and draw clamps against the line chart when it is present,
 * otherwise the combined chart.
 */
package com.fenbevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;

import com.github.mikephil.charting.charts.CombinedChart;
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
public class DailyMarkerView extends MarkerView {

    private TextView tvDate, tvKWH;
    String unit;
    private CombinedChart barChart;
    private LineChart lineChart;
    private DecimalFormat mFormat;
    /**
     * Must hold one model per x index, because refreshContent reads it by highlight index and
     * List.get throws for an index out of range.
     */
    private List<ChartDataModel> listChartData = new ArrayList<>();
    /**
     * Reset on every refresh from the hour of the highlighted point, before the time label is
     * built.
     */
    private String amPM;


    /**
     * FragmentActivity variant for combined charts; lineChart stays null, so draw clamps against
     * barChart.
     */
    public DailyMarkerView(FragmentActivity context, int layoutResource, CombinedChart mChart, String unit, List<ChartDataModel> listChartData) {
        super(context, layoutResource);
        tvDate = (TextView) findViewById(R.id.tvMarkerTime);
        tvKWH = (TextView) findViewById(R.id.tvMarkerKWH);
        this.barChart = mChart;
        this.unit = unit;
        this.listChartData = listChartData;
        mFormat = new DecimalFormat("0.00");
    }

    public DailyMarkerView(Context context, int layoutResource, LineChart mChart, String unit, List<ChartDataModel> listChartData) {
        super(context, layoutResource);
        tvDate = (TextView) findViewById(R.id.tvMarkerTime);
        tvKWH = (TextView) findViewById(R.id.tvMarkerKWH);
        this.lineChart = mChart;
        this.unit = unit;
        this.listChartData = listChartData;
        mFormat = new DecimalFormat("0.00");
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Hours of 12 and above are tagged PM and lower hours AM; the hour string must parse as an
        // integer.
        if ((Integer.parseInt(Utils.getTimeHours(listChartData.get(highlight.getXIndex()).getTime())) >= 12)) {
            amPM = "PM";
        } else {
            amPM = "AM";
        }

        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            if (unit.equalsIgnoreCase("kWH")) {
                tvKWH.setText(Utils.getChartToolTipValue(ce.getHigh()));
            } else {
                tvKWH.setText(new DecimalFormat("0.00").format(ce.getHigh()) + " " + unit);
            }

            // The label runs from the hour to the next hour using the 24-hour value, e.g. hour
            // "14" gives "14:00 - 15:00 PM".
            tvDate.setText(Utils.getTimeHours(listChartData.get(highlight.getXIndex()).getTime())+":00"  +" - "+(Integer.parseInt(Utils.getTimeHours(listChartData.get(highlight.getXIndex()).getTime())) + 1) +":00"+" "+amPM);


        } else{

            // Non-candle entries use getVal with the same unit rule: a kWH unit, matched ignoring
            // case, goes through the shared tooltip formatter, and other units get two decimals
            // and the unit.
            if (unit.equalsIgnoreCase("kWH")) {
                tvKWH.setText(Utils.getChartToolTipValue(e
                        .getVal()));
            } else {
                tvKWH.setText(new DecimalFormat("0.00").format(e.getVal())
                        + " " + unit);
            }
            tvDate.setText(Utils.getTimeHours(listChartData.get(highlight.getXIndex()).getTime())+":00"  +" - "+(Integer.parseInt(Utils.getTimeHours(listChartData.get(highlight.getXIndex()).getTime())) + 1) +":00"+" "+amPM);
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
            // Right-edge clamp: x becomes chart width minus marker width; e.g. with chart 800,
            // marker 160 and posx 780, 780 is past 720, so x is 640.
            if (posx > lineChart.getWidth() + getXOffset()) {
                offSet_X_Value = ((lineChart.getWidth() + getXOffset() - posx) + getXOffset());
                x = posx + offSet_X_Value;
            } else {

                // The left-edge clamp puts x at 0; between the two edges the marker is centered on
                // posx.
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

        // Lift by the marker's height so its bottom edge sits on the point.
        float y = posy + getYOffset();

        // The canvas is translated back afterwards so the chart's later drawing is not shifted.
        canvas.translate(x, y);
        draw(canvas);
        canvas.translate(-x, -y);
    }


}
