/*
 * Shows one year of monthly consumption as a combined chart. Green stacked bars split each month
 * at its baseline, a blue line plots the billed amount on the right axis, and a red line plots the
 * baseline on the left axis. onCreateView calls intCompo, which sets the current year's date
 * range, builds the year-only picker and calls getChartData. getChartData fetches both series with
 * Ion, fills the summary text views and then calls generateBarData to draw. A picker pick,
 * onUpdateDate or setYear rewrites fromDate/toDate and fetches again, sharing the calendar, the
 * lists, the totals and the progress dialog held in HomeActivity.DIALOG.
 */
package com.fenbevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.CombinedChart.DrawOrder;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.TODActivity;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin.OnDatePickedListener;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnCalnderSelectListener;
import com.fenbevia.interfaces.OnDaySelectListener;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.MyMarkerView;
import com.fenbevia.view.MyYAxisValueFormatter;
import com.fenbevia.view.MyYAxisrRightValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives chart taps, the year picked in the picker and clicks on the year label and the contact
 * button.
 */
public class MonthlyFragment extends Fragment implements OnChartValueSelectedListener,
		OnDatePickedListener, OnClickListener {

	private CombinedChart mChart;
	private View rootView;

	private Calendar calendar;
	private TextView tvSelectDate, tvTilt, tvAmountUnit, tvConsumptionValue, tvAmount,
	tvConsumptionUnit, tvRupeeUnit, txtContact,tvBaselineLegend;
	private String unit;
	private Spinner spinner;
	/**
	 * Both lists are replaced on every response; index i of one matches index i of the other only
	 * when their sizes are equal, which generateBarData checks.
	 */
	private List<ChartDataModel> listChartData = new ArrayList<ChartDataModel>(),listChartDataBaseline = new ArrayList<ChartDataModel>();
	private List<String> unitValueList = new ArrayList<String>();
	private UserPrefManager userPrefManager;
	/**
	 * Fixed reading type passed to Utils.getUrl on every request; nothing in this class changes
	 * it.
	 */
	private String readingTypeId = "2001";
	/**
	 * listner is told about picker selections with 2, while mListner receives month taps with 1.
	 */
	private OnCalnderSelectListener listner;
	private OnDaySelectListener mListner;
	private int max = 0;
	/**
	 * getCurrentPosition() == 2 decides whether this fragment may hide the shared progress dialog.
	 */
	private TabBarFragment tabBarFragment;
	private DatePickerPopWin pickerPopWin;
	/**
	 * Half-open yearly range for the request: year 2023 gives "2023-01-01" to "2024-01-01".
	 */
	private String fromDate, toDate;
	/**
	 * Largest single-month amount in the latest response; it picks the Cr./Lac. label and feeds
	 * the right-axis formatter.
	 */
	private float amount = 0;
	private NestedScrollView nestedScrollView;

	/**
	 * The second argument is stored twice and cast to TabBarFragment, so anything else passed here
	 * throws ClassCastException.
	 */
	public MonthlyFragment(OnDaySelectListener listner,OnCalnderSelectListener tabBarFragment) {
		this.listner = tabBarFragment;
		this.mListner = listner;
		this.tabBarFragment = (TabBarFragment) tabBarFragment;

	}

	/**
	 * Used when the system re-creates the page; onAttach then takes the parent TabBarFragment.
	 */
	public MonthlyFragment() {
		// Passing nulls leaves listner null, which is how onAttach knows to take the listeners
		// from the parent fragment.
		this(null, null);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The parent fragment must implement both listener interfaces and be a TabBarFragment; it
		// also gets a reference back to this fragment.
		if (listner == null) {
			mListner = (OnDaySelectListener) getParentFragment();
			listner = (OnCalnderSelectListener) getParentFragment();
			tabBarFragment = (TabBarFragment) listner;
			tabBarFragment.monthlyFragment = this;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_monthly, container, false);
		System.out.println("MONTHLY");
		intCompo(rootView);
		return rootView;
	}

	/**
	 * Order matters: initChart must run before getChartData, because the response handler writes
	 * into mChart and the text views found here.
	 */
	private void intCompo(View rootView) {
		nestedScrollView= (NestedScrollView) rootView.findViewById(R.id.nestdScroll);
		tvBaselineLegend = (TextView) rootView.findViewById(R.id.tvBaselineLegend);
		// An empty stored value shows "(Avg.90 days)" on a new line; otherwise the stored text is
		// shown in parentheses.
		tvBaselineLegend.append(new UtilsPref(getActivity()).getBaselineDays().equalsIgnoreCase("") ? "\n(Avg.90 days)"
				: "\n(" + new UtilsPref(getActivity()).getBaselineDays() + ")");
		calendar = Calendar.getInstance();
		tvSelectDate = (TextView) rootView
				.findViewById(R.id.tvConsDetailMonth);
		tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
		tvAmountUnit = (TextView) rootView.findViewById(R.id.tvAmountUnit);
		tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
		txtContact = (TextView) rootView.findViewById(R.id.month_btn_contact);
		tvConsumptionValue = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
		tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);
		tvRupeeUnit = (TextView) rootView.findViewById(R.id.tvRupeeLabel);
		tvSelectDate.setPaintFlags(tvSelectDate.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		tvSelectDate.setOnClickListener(this);
		tvSelectDate.setText(Utils.getYear(calendar));

		// The request covers the current calendar year, e.g. 2024 gives "2024-01-01" to
		// "2025-01-01".
		fromDate = Utils.getYear(calendar) + "-01-01";
		toDate = (Integer.parseInt(Utils.getYear(calendar)) + 1) + "-01-01";
		txtContact.setOnClickListener(this);

		// Only the first entry of unit_items is kept.
		List<String> unitValue = Arrays.asList(getResources().getStringArray(
				R.array.unit_items));

		unitValueList.add(unitValue.get(0));

		unit = unitValueList.get(0);

		spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (15 * Utils
						.getScreenDensity(getActivity())));

		layoutParams.topMargin = (int) (25 * Utils
				.getScreenDensity(getActivity()));

		initChart();

		// The picker opens at the calendar's date, and hiding the day and month columns leaves a
		// year-only choice.
		pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this)
		.dateChose(Utils.getDateForPicker(calendar)).build();

		pickerPopWin.hideDay(true);
		pickerPopWin.hideMonth(true);

		// Offline, no request is made: the dialog is hidden, a toast is shown and the chart stays
		// empty.
		if (Utils.isNetworkAvailable(getActivity()))
			getChartData();
		else {
			Utils.HideProgress(HomeActivity.DIALOG);
			Utils.ShowToast(getActivity(), getString(R.string.error_internet));
		}

	}

	/**
	 * Sets only the chart's fixed appearance; data and the right-axis formatter are added later by
	 * generateBarData.
	 */
	private void initChart() {
		mChart = (CombinedChart) rootView.findViewById(R.id.monthly_chart);
		mChart.setDescription("");
		mChart.setBackgroundColor(Color.WHITE);
		mChart.setDrawGridBackground(false);
		mChart.setDrawBarShadow(false);

		// disable zooming
		mChart.setTouchEnabled(true);
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setPinchZoom(false);

		// disable highlighting while dragging
		mChart.setHighlightPerDragEnabled(false);
		// Routes taps to onValueSelected and deselection to onNothingSelected.
		mChart.setOnChartValueSelectedListener(this);

		// Bars come first in the draw order so the two lines are painted over them.
		mChart.setDrawOrder(new DrawOrder[] { DrawOrder.BAR, DrawOrder.BUBBLE,
				DrawOrder.CANDLE, DrawOrder.LINE, DrawOrder.SCATTER });

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setAxisLineColor(Color.WHITE);
		rightAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
		// MPAndroidChart's spaceTop is a percentage, so the right axis keeps half its range as
		// headroom above the highest amount.
		rightAxis.setSpaceTop(50);

		MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter("k");
		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
		leftAxis.setAxisLineColor(Color.WHITE);
		leftAxis.setValueFormatter(valueFormatter);
		leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
		xAxis.setAxisLineColor(Color.WHITE);
		xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
		Legend legend = mChart.getLegend();
		// The built-in legend is off; tvBaselineLegend supplies the label instead.
		legend.setEnabled(false);

	}

	/**
	 * Api calling for getting the monthly consumption and baseline series of the selected year
	 */
	private void getChartData() {

		userPrefManager = UserPrefManager.sharedManager(getActivity());

		// A dialog that is already showing is reused, so repeated loads do not stack dialogs;
		// otherwise a new one is stored in the shared static.
		if (HomeActivity.DIALOG != null) {
			if (!HomeActivity.DIALOG.isShowing()) {
				HomeActivity.DIALOG = Utils.showProgress(getActivity());
			}
		} else {
			HomeActivity.DIALOG = Utils.showProgress(getActivity());
		}

		// The URL is built from the stored sensor id, the reading type, the date range and "1M".
		// Only a null result is checked in the callback, not the exception argument.
		Ion.with(getActivity())
				.load(Utils.getUrl(
						String.valueOf(new UtilsPref(getActivity()).getSensorId()),
						readingTypeId, fromDate, toDate, "1M"))
						.setHeader("Authorization",
								"token:" + userPrefManager.getToken())
								.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
									@Override
									public void onCompleted(Exception e, JsonArray result) {

										System.out.println("response MONTHLY" + result);
										if (result != null) {
											try {
												JSONArray jobResult = null;
												// Totals, the peak and both lists are reset on every
												// response, so loading another year does not add to
												// the previous year's figures.
												totalAmount=0;
												amount=0;
												totalConsumption=0;
												listChartData = new ArrayList<ChartDataModel>();
												listChartDataBaseline= new ArrayList<ChartDataModel>();
												// The Gson array is re-parsed into org.json by a
												// string round trip.
												jobResult = new JSONArray(result.toString());

												// Index 0 must hold the consumption series and index
												// 1 the baseline. Fewer than two objects throws
												// JSONException, so the chart is left as it was.
												JSONObject jo = jobResult.getJSONObject(0);
												JSONObject jbBaseline = jobResult.getJSONObject(1);
												JSONArray jary = jo.getJSONArray("timeSeries");

												// An empty consumption series shows "NA" in both
												// summaries, but the baseline is still parsed below.
												if (jary.length() > 0) {
													tvAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);

													for (int i = 0; i < jary.length(); i++) {

														JSONObject jb = jary.getJSONObject(i);

														ChartDataModel chartDataModel = new ChartDataModel();
														chartDataModel.setTime(jb.getLong("timeStamp"));
														chartDataModel.setValue(jb.getDouble("value"));
														chartDataModel.setAmount(jb.getLong("amount"));

														// Keeps the running maximum: monthly amounts 500,
														// 1200 and 800 leave 1200.
														if(amount < jb.getLong("amount"))
															amount = jb.getLong("amount");

														// The total is summed as an int, although each model
														// stores the amount as a long.
														totalAmount+=jb.getInt("amount");
														totalConsumption+=jb.getDouble("value");

														listChartData.add(chartDataModel);
													}

													// Above 10,000,000 the label is "(Cr.)"; at or below
													// it, "(Lac.)".
													if(amount > 10000000)
														tvRupeeUnit.setText("(Cr.)");
													else
														tvRupeeUnit.setText("(Lac.)");

													// Average monthly consumption: a total of 1200 over
													// 12 months gives 100. The last three characters of
													// the formatted text are taken as the unit and the
													// rest as the number, except for "NA".
													String data=Utils.getDataWithUnit(Double.parseDouble(String.valueOf(totalConsumption/jary.length())));

													if(!data.equalsIgnoreCase("NA")){
														String number = data.substring(0, data.length() - 3);
														String unit = data.substring(data.length() - 3, data.length());

														tvConsumptionValue.setText(number);
														tvConsumptionUnit.setText(unit);
													}else{
														tvConsumptionValue.setText(data);
														tvConsumptionUnit.setText("");
													}

													// This local String hides the field amount inside
													// the block; the field still holds the maximum used
													// by generateBarData. The int division truncates, so
													// 12345 over 12 gives 1028.
													String amount=Utils.convertInCrore(Long.parseLong(String.valueOf(totalAmount/jary.length())));

													// An empty converted string shows the plain
													// formatted average with no unit; otherwise the last
													// three characters become the unit.
													if(!amount.equalsIgnoreCase("")){
														String number = amount.substring(0, amount.length() - 3);
														String unit = amount.substring(amount.length() - 3, amount.length());

														tvAmountUnit.setVisibility(View.VISIBLE);
														tvAmount.setText(number);
														tvAmountUnit.setText(unit);
													}else{
														tvAmount.setText(Utils.getFormatedValue(Long.parseLong(String.valueOf(totalAmount/jary.length()))));
														tvAmountUnit.setText("");
													}


													tvTilt.setText(Utils.isCurrentMont(calendar));

												} else {
													tvAmount.setText("NA");
													tvAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
													tvConsumptionValue.setText("NA");
													tvAmountUnit.setText("");
													tvConsumptionUnit.setText("");
												}

												// Only the time and value are read for the baseline;
												// it has no amount.
												JSONArray jaryBaseLine = jbBaseline.getJSONArray("timeSeries");

												for (int j = 0; j < jaryBaseLine.length(); j++) {
													JSONObject jb = jaryBaseLine.getJSONObject(j);

													ChartDataModel chartDataModel = new ChartDataModel();
													chartDataModel.setTime(jb.getLong("timeStamp"));
													chartDataModel.setValue(jb.getDouble("value"));
													listChartDataBaseline.add(chartDataModel);
												}

												// The chart is drawn only when consumption has
												// entries. Otherwise it is cleared, and the toast
												// and dialog hide happen only when tab 2 is current.
												if (listChartData.size() > 0) {

													generateBarData();
												} else {
													mChart.clear();
													mChart.clearValues();
													mChart.invalidate();
													if (tabBarFragment
															.getCurrentPosition() == 2) {
														Utils.ShowToast(getActivity(),getString(R.string.error_nodata));

														Utils.HideProgress(HomeActivity.DIALOG);
													}
												}

											} catch (JSONException e1) {
												e1.printStackTrace();
												if (tabBarFragment.getCurrentPosition() == 2) {
													Utils.HideProgress(HomeActivity.DIALOG);
												}
											} catch (Exception ex) {
												ex.printStackTrace();
												if (tabBarFragment.getCurrentPosition() == 2) {
													Utils.HideProgress(HomeActivity.DIALOG);
												}
											}

										} else {
											try {

												// A null result resets both summaries to "NA" and
												// empties the chart; the toast shows whichever tab
												// is current.
												if (tabBarFragment
														.getCurrentPosition() == 2) {
													Utils.HideProgress(HomeActivity.DIALOG);
												}
												Utils.ShowToast(
														getActivity(),
														getString(R.string.error_nodata));

												tvAmount.setText("NA");
												tvAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
												tvConsumptionValue.setText("NA");
												tvAmountUnit.setText("");
												tvConsumptionUnit.setText("");
												mChart.clear();
												mChart.clearValues();
												mChart.invalidate();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

									}
								});
	}

	/**
	 * Builds three data sets over the same month indexes and puts them on the chart; getChartData
	 * ignores the returned BarData.
	 */
	private BarData generateBarData() {

		MyMarkerView mv = new MyMarkerView(getActivity(),
				R.layout.marker_combine_chart, listChartData.size(),mChart);
		mChart.setMarkerView(mv);

		// A new formatter is made each load, so right-axis labels follow the current year's
		// maximum amount.
		mChart.getAxisRight().setValueFormatter(new MyYAxisrRightValueFormatter(amount));

		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<Entry> entriesBaeline = new ArrayList<Entry>();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();

		// For each month, the line point's y is the amount, and its data field carries the
		// consumption value.
		for (int index = 0; index < listChartData.size(); index++) {
			float y = listChartData.get(index).getAmount();
			xVals.add(Utils.getTimeMonth(listChartData.get(index).getTime()));

			float consVAl=(float)listChartData.get(index).getValue();

			entries.add(new Entry(y, index,consVAl));

			// The baseline is paired only when both series have the same number of months;
			// otherwise every bar is left unsplit.
			if(listChartDataBaseline.size()>0&&listChartDataBaseline.size()==listChartData.size()){

				float baelineVAl=(float)listChartDataBaseline.get(index).getValue();

				entriesBaeline.add(new Entry(baelineVAl, index,consVAl));

				// Each bar totals the consumption. For consumption 120 and baseline 100 the
				// segments are 100 and 20; for consumption 80 and baseline 100 they are 80 and 0.
				float uperVal = 0f;
				float lowerVal = consVAl;

				if (consVAl >= baelineVAl) {
					uperVal = consVAl - baelineVAl;
					lowerVal = baelineVAl;
				}

				if (consVAl >= baelineVAl) {
					lowerVal = baelineVAl;
				}

				barEntries.add(new BarEntry(new float[] {lowerVal, uperVal }, index));

			}else{
				// With no matching baseline, the whole value goes in the lower segment and the
				// baseline line gets no points.
				barEntries.add(new BarEntry(new float[] { consVAl, 0 }, index));
			}
		}

		LineDataSet lineDataSet = new LineDataSet(entries, "Line DataSet");
		lineDataSet.setColor(getActivity().getResources().getColor(R.color.home_chart_blue));
		lineDataSet.setLineWidth(2.5f);
		lineDataSet.setCircleColor(getActivity().getResources().getColor(R.color.home_chart_blue));
		lineDataSet.setCircleSize(5f);
		lineDataSet.setFillColor(Color.WHITE);
		lineDataSet.setDrawCubic(false);
		lineDataSet.setDrawValues(false);
		lineDataSet.setHighlightEnabled(false);
		// Amounts use the right axis, while the baseline shares the left axis with the bars so the
		// two can be compared directly.
		lineDataSet.setAxisDependency(AxisDependency.RIGHT);

		LineDataSet lineDataSetBaseline = new LineDataSet(entriesBaeline, "Line DataSet");
		lineDataSetBaseline.setColor(getActivity().getResources().getColor(R.color.bar_red));
		lineDataSetBaseline.setLineWidth(1.5f);
		lineDataSetBaseline.setCircleColor(getActivity().getResources().getColor(R.color.bar_red));
		lineDataSetBaseline.setCircleSize(3f);
		lineDataSetBaseline.setFillColor(Color.WHITE);
		lineDataSetBaseline.setDrawCubic(false);
		lineDataSetBaseline.setDrawValues(false);
		lineDataSetBaseline.setHighlightEnabled(false);
		lineDataSetBaseline.setAxisDependency(AxisDependency.LEFT);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(lineDataSet);
		dataSets.add(lineDataSetBaseline);

		LineData lineData = new LineData(xVals, dataSets);

		BarData barData = new BarData();

		BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
		barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
		barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
		barDataSet.setValueTextSize(10f);
		barDataSet.setDrawValues(false);
		barDataSet.setBarSpacePercent(40f);
		barDataSet.setAxisDependency(AxisDependency.LEFT);
		// This replaces the single colour set above; in a stacked set the list colours the
		// segments in order.
		barDataSet.setColors(Utils.getColors(getActivity()));
		barData.addDataSet(barDataSet);


		CombinedData data = new CombinedData(xVals);
		data.setData(lineData);
		data.setData(barData);

		mChart.setData(data);
		mChart.invalidate();

		// generateBarData is the success path's only dialog hide, and it is again limited to tab
		// 2.
		if (tabBarFragment.getCurrentPosition() == 2) {
			Utils.HideProgress(HomeActivity.DIALOG);
		}
		return barData;
	}

	@Override
	public void onValueSelected(Entry e, int i, Highlight highlight) {
		// The tapped entry's x index looks up the consumption list, and the server's seconds
		// become milliseconds: 1700000000 becomes 1700000000000.
		timeInMiliSecond = listChartData.get(e.getXIndex()).getTime() * 1000;
	}

	/**
	 * Keeps the last tapped month; it stays 0 until a value is tapped.
	 */
	long timeInMiliSecond;

	/**
	 * Moves the shared calendar to the stored month and passes it to mListner with 1; with no
	 * earlier tap the calendar goes to epoch time 0.
	 */
	@Override
	public void onNothingSelected() {
		calendar.setTimeInMillis(timeInMiliSecond);
		mListner.onDaySelect(calendar,1);
	}

	/**
	 * Updates the label, the picker and the range from cal without changing this fragment's own
	 * calendar. Offline, it shows a toast but does not hide the dialog.
	 */
	public void onUpdateDate(Calendar cal) {

		tvSelectDate.setText(Utils.getYear(cal));

		pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this)
		.dateChose(Utils.getDateForPicker(cal)).build();

		pickerPopWin.hideDay(true);
		pickerPopWin.hideMonth(true);

		fromDate = Utils.getYear(cal) + "-01-01";
		toDate = (Integer.parseInt(Utils.getYear(cal)) + 1) + "-01-01";

		if (Utils.isNetworkAvailable(getActivity()))
			getChartData();
		else
			Utils.ShowToast(getActivity(), getString(R.string.error_internet));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvConsDetailMonth:
			pickerPopWin.showPopWin(getActivity());
			break;
		// Opens TODActivity with scroll set to true and index set to 3.
		case R.id.month_btn_contact:
			Intent intent = new Intent(getActivity(), TODActivity.class);
			intent.putExtra("scroll",true);
			intent.putExtra("index",3);
			getActivity().startActivity(intent);
			break;
		}

	}

	/**
	 * Only the YEAR field changes, so month and day carry over; a non-numeric year throws
	 * NumberFormatException.
	 */
	public void setYear(String year) {
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		tvSelectDate.setText(Utils.getYear(calendar));

		pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this)
		.dateChose(Utils.getDateForPicker(calendar)).build();

		pickerPopWin.hideDay(true);
		pickerPopWin.hideMonth(true);

		fromDate = Utils.getYear(calendar) + "-01-01";
		toDate = (Integer.parseInt(Utils.getYear(calendar)) + 1) + "-01-01";

		if (Utils.isNetworkAvailable(getActivity()))
			getChartData();
		else
			Utils.ShowToast(getActivity(), getString(R.string.error_internet));

	}

	/**
	 * Running totals for one response, reset at the start of parsing and divided by the month
	 * count for the averages.
	 */
	double totalConsumption;
	int totalAmount;

	/**
	 * The picker's month is 1-based and Calendar's is 0-based, so picking month 3 stores index 2.
	 * The parent is notified with 2 before the refetch, and the picker is not rebuilt here.
	 */
	@Override
	public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
		calendar.set(year, month - 1, day);
		listner.onCalenderSelect(calendar,2);

		tvSelectDate.setText(Utils.getYear(calendar));
		fromDate = Utils.getYear(calendar) + "-01-01";
		toDate = (Integer.parseInt(Utils.getYear(calendar)) + 1) + "-01-01";

		if (Utils.isNetworkAvailable(getActivity()))
			getChartData();
		else
			Utils.ShowToast(getActivity(), getString(R.string.error_internet));

	}

}
