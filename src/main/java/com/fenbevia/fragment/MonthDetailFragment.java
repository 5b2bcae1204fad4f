/*
 * Builds a monthly detail screen that shows one month, named from the Calendar passed in the
 * arguments, as a bar chart, six paired vertical value bars, a pie chart of charges with a table
 * view behind it, and a speedometer gauge. onCreateView inflates the layout and intCompo wires
 * every view, then runs the bar, pie and gauge setup in that order. The pie chart and the table
 * share one slot: tapping a slice swaps in the table, and the pie refresh icon swaps it back.
 * Touches on the draggable value bars stop the enclosing ScrollView from taking over the gesture.
 */
package com.fenbevia.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.Utils;
import com.fenbevia.valuebar.ValueBar;
import com.fenbevia.valuebar.ValueBarSelectionListener;
import com.fenbevia.valuebar.colors.BlueToRedFormatter;
import com.fenbevia.valuebar.colors.RedToGreenFormatter;
import com.fenbevia.view.MyYAxisPercentage;
import com.fenbevia.view.SpeedometerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Acts as its own click, touch, value-bar and chart-selection listener, so every callback below
 * reads the view fields set up in intCompo.
 */
public class MonthDetailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, ValueBarSelectionListener, OnChartValueSelectedListener{

	private BarChart barChart;
	private Typeface tf;
	private TextView tvMonth;
	private Calendar calendar;
	/**
	 * Six bars used as three pairs (0,1), (2,3), (4,5); the even bar of each pair is interactive
	 * and the odd one is display-only.
	 */
	private ValueBar[] mValueBars = new ValueBar[6];
	/**
	 * Pie slice labels; setPieData picks them by index modulo this length.
	 */
	protected String[] mParties = new String[]{"Fixed charges", "Penalty charges", "Variable charges"};
	private PieChart pieChart;
	private LinearLayout layTable;
	/**
	 * Bar chart x labels; setBarChartData reads the first count entries, so count must not exceed
	 * three.
	 */
	protected String[] mHours = new String[]{
			"Night Time",
			"Off-Peak Hrs",
			"Peak Hrs"
	};
	private ScrollView scrollView;
	private SpeedometerView speedometer;

	private ImageView ivRefreshPie,ivHalfPieRefresh;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching, because the fragment manager attaches the
		// returned view itself.
		View rootView = inflater.inflate(R.layout.frg_detail_monthly, container, false);
		intCompo(rootView);
		return rootView;
	}


	/**
	 * All findViewById lookups happen before the init methods run, because those methods use the
	 * fields assigned here.
	 */
	private void intCompo(final View rootView) {
		tvMonth=(TextView) rootView.findViewById(R.id.txt_month);
		tvMonth.setPaintFlags(tvMonth.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvMonth.setOnClickListener(this);
		barChart=(BarChart) rootView.findViewById(R.id.monthly_chart);

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollMain);
		pieChart = (PieChart) rootView.findViewById(R.id.pie_chart);
		speedometer = (SpeedometerView) rootView.findViewById(R.id.halfpie_chart);
		ivHalfPieRefresh=(ImageView)rootView.findViewById(R.id.ivHomeRefresh_halfpie);
		ivHalfPieRefresh.setOnClickListener(this);

		ivRefreshPie=(ImageView)rootView.findViewById(R.id.ivHomeRefresh_pie);
		ivRefreshPie.setOnClickListener(this);

		layTable=(LinearLayout)rootView.findViewById(R.id.layTable);
		initBarChart(rootView);
		initPieChart();
		initHalfPieChart();
	}

	/**
	 * Sets up a gauge whose scale runs 0 to 180 with labels rounded to whole numbers.
	 */
	private void initHalfPieChart() {
		speedometer.setMaxSpeed(180);
		speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
			@Override
			public String getLabelFor(double progress, double maxProgress) {
				return String.valueOf((int) Math.round(progress));
			}
		});

		speedometer.setDefaultColor(getActivity().getResources().getColor(R.color.bar_red));
		speedometer.setMajorTickStep(5);
		speedometer.setMinorTicks(15);

		// Three ranges cover the full scale: red up to 160, a one-unit white band as a divider,
		// then green from 161 to 180.
		speedometer.addColoredRange(0, 160, getActivity().getResources().getColor(R.color.bar_red));
		speedometer.addColoredRange(160, 161, Color.WHITE);
		speedometer.addColoredRange(161, 180, getActivity().getResources().getColor(R.color.bar_green));
		speedometer.setSpeed(180, 2000, 2000);
	}


	/**
	 * Also reads the fragment arguments, so the fragment must be created with a Bundle holding a
	 * Calendar under "val"; without arguments, getArguments returns null and this method throws.
	 */
	private void initBarChart(final View rootView) {

		mValueBars[0] = (ValueBar) rootView.findViewById(R.id.valueBar1);
		mValueBars[1] = (ValueBar) rootView.findViewById(R.id.valueBar2);
		mValueBars[2] = (ValueBar) rootView.findViewById(R.id.valueBar3);
		mValueBars[3] = (ValueBar) rootView.findViewById(R.id.valueBar4);
		mValueBars[4] = (ValueBar) rootView.findViewById(R.id.valueBar5);
		mValueBars[5] = (ValueBar) rootView.findViewById(R.id.valueBar6);
		// Only the first bar reports selections to this fragment; the other bars get no selection
		// listener.
		mValueBars[0].setValueBarSelectionListener(this);

		barChart.setDrawBarShadow(false);
		barChart.setDrawValueAboveBar(true);
		barChart.setTouchEnabled(false);
		barChart.setBackgroundColor(Color.WHITE);
		barChart.setGridBackgroundColor(Color.WHITE);
		barChart.setDescription("");

		// if more than 10 entries are displayed in the chart, no values will be
		// drawn
		barChart.setMaxVisibleValueCount(10);

		// scaling can now only be done on x- and y-axis separately
		barChart.setPinchZoom(false);

		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);
		xAxis.setDrawLabels(true);
		xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));


		// The left axis is pinned to 0 to 100 and uses a percentage formatter, so bar values are
		// read as percentages.
		YAxisValueFormatter custom = new MyYAxisPercentage();
		YAxis leftAxis = barChart.getAxisLeft();
		leftAxis.setValueFormatter(custom);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15f);
		leftAxis.setAxisMaxValue(100f);
		leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
		leftAxis.setAxisMinValue(0f);

		barChart.getAxisRight().setDrawLabels(false);
		barChart.getAxisRight().setAxisLineColor(Color.WHITE);
		barChart.getLegend().setEnabled(false);

		calendar=(Calendar)getArguments().getSerializable("val");
		final boolean scroll=getArguments().getBoolean("scroll");
		// When "scroll" is set, the page scrolls to the bottom after 200 ms, giving the layout
		// time to measure; the cast requires the inflated root to be a ScrollView.
		if(scroll){
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					((ScrollView)rootView).smoothScrollTo(0, rootView.getBottom());
				}
			},200);
		}

		// The month label and the chart are both driven by the Calendar read just above.
		tvMonth.setText(Utils.getMonthNameFull(calendar));
		setBarChartData(3, 100);
		setBarValue();
	}

	/**
	 * Labels come from mHours in order, for example count 3 gives Night Time, Off-Peak Hrs and
	 * Peak Hrs; range is used in the per-entry loop below.
	 */
	private void setBarChartData(final int count, final float range) {

		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < count; i++) {
			xVals.add(mHours[i]);
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

		for (int i = 0; i < count; i++) {
			float mult = (range + 1);
			float val = (float) (Math.random() * mult);
		}

		BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
		set1.setBarSpacePercent(35f);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);

		barChart.setData(data);
	}

	/**
	 * Applies a shared style to all six bars, then gives each pair its own height, role, colour
	 * scheme and value range.
	 */
	private void setBarValue() {
		for (ValueBar mValueBar : mValueBars) {
			mValueBar.setInterval(1);

			mValueBar.setValueTextSize(14);
			mValueBar.setMinMaxTextSize(16);

			mValueBar.setValueTextTypeface(tf);
			mValueBar.setBorderWidth(4);


			mValueBar.setBorderColor(Color.parseColor("#D91F243B"));
			mValueBar.setMinMaxTextTypeface(tf);
			mValueBar.setColorFormatter(new RedToGreenFormatter());
			mValueBar.setOverlayColor(Color.BLACK);
		}

		//setHeight of bars
		mValueBars[1].post(new Runnable() {
			@Override
			public void run() {
				// Runs after the view is posted so layout params apply once the bar is attached.
				// Height is derived from a dp figure times density, cast to int before dividing by
				// 100: at density 2, 19092 gives 38184, which yields 381 px, about 190.9 dp. Pairs
				// get about 190.9, 146.5 and 168.7 dp, all 35 dp wide and bottom-aligned.
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
						(int) (35 * Utils.getScreenDensity(getActivity())),
						(int) (19092f * Utils.getScreenDensity(getActivity()))/100);
				parms.gravity = Gravity.BOTTOM;
				mValueBars[1].setLayoutParams(parms);
				mValueBars[0].setLayoutParams(parms);

				LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(
						(int) (35 * Utils.getScreenDensity(getActivity())),
						(int) (14652f * Utils.getScreenDensity(getActivity()))/100);
				parms1.gravity = Gravity.BOTTOM;
				mValueBars[2].setLayoutParams(parms1);
				mValueBars[3].setLayoutParams(parms1);

				LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
						(int) (35 * Utils.getScreenDensity(getActivity())),
						(int) (16872f * Utils.getScreenDensity(getActivity()))/100);
				parms2.gravity = Gravity.BOTTOM;
				mValueBars[4].setLayoutParams(parms2);
				mValueBars[5].setLayoutParams(parms2);
			}
		});


		//set onTouch
		mValueBars[0].setOnTouchListener(this);
		// Even bars get the touch handler and a border, marking them as the ones a user can drag.
		mValueBars[0].setDrawBorder(true);

		mValueBars[2].setOnTouchListener(this);
		mValueBars[2].setDrawBorder(true);

		mValueBars[4].setOnTouchListener(this);
		mValueBars[4].setDrawBorder(true);

		//disable touch and border
		mValueBars[1].setTouchEnabled(false);
		// Odd bars take no touches, draw no border and use the blue-to-red formatter instead of
		// red-to-green.
		mValueBars[1].setDrawBorder(false);

		mValueBars[3].setTouchEnabled(false);
		mValueBars[3].setDrawBorder(false);

		mValueBars[5].setTouchEnabled(false);
		mValueBars[5].setDrawBorder(false);
		mValueBars[1].setColorFormatter(new BlueToRedFormatter());
		mValueBars[3].setColorFormatter(new BlueToRedFormatter());
		mValueBars[5].setColorFormatter(new BlueToRedFormatter());

		// For each pair, the odd bar animates to the same number that setMinMax below gives as its
		// maximum (80, 60, 70), while the even bar stops lower (60, 40, 50).
		mValueBars[0].animate(0f,60f, 1500);
		mValueBars[2].animate(0f,40f, 1500);
		mValueBars[4].animate(0f,50f, 1500);

		mValueBars[1].animate(0f,80f, 1500);
		mValueBars[3].animate(0f,60f, 1500);
		mValueBars[5].animate(0f,70f, 1500);

		// Both bars in a pair share the same 0-to-max range, so their fills compare on one scale.
		mValueBars[0].setMinMax(0f,80f);
		mValueBars[2].setMinMax(0f,60f);
		mValueBars[4].setMinMax(0f,70f);

		mValueBars[1].setMinMax(0f, 80f);
		mValueBars[3].setMinMax(0f, 60f);
		mValueBars[5].setMinMax(0f, 70f);

	}


	/**
	 * With percent values on, slices show their share of the total rather than raw values; this
	 * fragment receives slice taps.
	 */
	private void initPieChart() {
		pieChart.setUsePercentValues(true);
		pieChart.setDescription("");

		pieChart.setOnChartValueSelectedListener(this);

		pieChart.setDragDecelerationFrictionCoef(0.95f);

		pieChart.setCenterText(generateCenterSpannableText());

		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColorTransparent(true);
		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);
		pieChart.setHoleRadius(60f);
		pieChart.setTransparentCircleRadius(60f);

		pieChart.setDrawCenterText(true);

		pieChart.setTouchEnabled(true);

		// A fixed 180-degree start with rotation disabled keeps the slice layout still.
		pieChart.setRotationAngle(180);
		pieChart.setRotationEnabled(false);
		pieChart.setHighlightPerTapEnabled(true);
		pieChart.setDrawSliceText(false);


		Legend l = pieChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

		l.setTypeface(tf);
		l.setYOffset(2f);
		l.setYEntrySpace(2f);
		l.setTextSize(12f);
		l.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

		setPieData(2, 100);
	}

	/**
	 * The spans split the text by index: 0 to 10 is the amount plus its trailing space, shown
	 * 1.5x, bold and black; 10 to 14 is "INR " in gray; the rest, from the line break on, is gray.
	 */
	private SpannableString generateCenterSpannableText() {

		SpannableString s = new SpannableString("78,67,567 INR \n Overall charges");
		s.setSpan(new RelativeSizeSpan(1.5f), 0, 10, 0);
		s.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, 0);
		s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 10, 0);
		s.setSpan(new ForegroundColorSpan(Color.GRAY), 10, 14, 0);
		s.setSpan(new RelativeSizeSpan(1f), 10, 14, 0);
		s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, s.length(), 0);
		return s;
	}


	/**
	 * Builds count + 1 slices, so the call with 2 yields three slices, one per mParties label.
	 */
	private void setPieData(final int count, final float range) {

		float mult = range;

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		// IMPORTANT: In a PieChart, no values (Entry) should have the same
		// xIndex (even if from different DataSets), since no values can be
		// drawn above each other.
		for (int i = 0; i < count + 1; i++) {
			// Each value is random in [0, range) plus range / 5, so with range 100 it lies in [20,
			// 120) and no slice can be empty.
			yVals1.add(new Entry((float) (Math.random() * mult) + mult / 5, i));
		}

		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < count + 1; i++)
			xVals.add(mParties[i % mParties.length]);

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(2f);

		// Colours are handed to the data set in slice order; with three slices the first three
		// colours are the ones shown.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(getActivity().getResources().getColor(R.color.bar_green));
		colors.add(getActivity().getResources().getColor(R.color.bar_red));
		colors.add(getActivity().getResources().getColor(R.color.bar_blank));
		colors.add(ColorTemplate.getHoloBlue());


		dataSet.setColors(colors);
		dataSet.setSelectionShift(2f);
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setDrawValues(true);
		data.setValueTextColor(Color.WHITE);
		pieChart.setData(data);

		// undo all highlights
		pieChart.highlightValues(null);
		// Clearing highlights before invalidating avoids keeping a selection from earlier data.
		pieChart.invalidate();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ivHomeRefresh_pie:
				// Only acts while the table is showing; it restores the pie, hides the table and
				// resets the icon that onValueSelected changed.
				if(pieChart.getVisibility()==View.GONE){
					pieChart.setVisibility(View.VISIBLE);
					layTable.setVisibility(View.GONE);
					ivRefreshPie.setImageResource(R.drawable.refresh_icon);
				}
				break;
			case R.id.ivHomeRefresh_halfpie:
				// Moves the gauge to a random value from randInt.
				speedometer.setSpeed(randInt(), 500, 50);
				break;
		}
	}
	/**
	 * Returns an int from 0 to 179 inclusive, inside the gauge's 0-to-180 scale.
	 */
	public static int randInt() {
		int randomNum = new Random().nextInt(180) + 0;
		return randomNum;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Only the draggable even bars block ScrollView interception, so a vertical drag on them
		// adjusts the bar instead of scrolling the page.
		if(view==mValueBars[0] || view==mValueBars[2] || view==mValueBars[4])
			scrollView.requestDisallowInterceptTouchEvent(true);
		// Returning false leaves the event unconsumed, so the bar still gets it and handles the
		// drag itself.
		return false;
	}

	@Override
	public void onSelectionUpdate(float val, float maxval, float minval, ValueBar valueBar) {

	}

	@Override
	public void onValueSelected(float val, float maxval, float minval, ValueBar valueBar) {

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// Any slice tap hides the pie, shows the table and turns the refresh icon into a back
		// arrow; onClick on that icon reverses all three.
		pieChart.setVisibility(View.GONE);
		layTable.setVisibility(View.VISIBLE);
		ivRefreshPie.setImageResource(R.drawable.back_arrow_new);
	}

	@Override
	public void onNothingSelected() {

	}
}
