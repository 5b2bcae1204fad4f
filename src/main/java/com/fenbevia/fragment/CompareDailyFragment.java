/*
 * Compares two months of per-day readings on one line chart: a start month, and an end month that
 * defaults to the month before it. intCompo derives both ranges from the "from" argument through
 * getStartMothDates and getEndMothDates, then fetches the start month and chains the end-month
 * fetch, after which setChartData draws both series. Month picks, updateDate, the unit spinner and
 * refresh all reuse these range setters and fetches and push the new month to CompareActivity. The
 * two lists, the ranges and the month names are state shared across these async callbacks, and
 * HomeActivity.DIALOG is opened by the start fetch and closed at the end of either chain.
 */
package com.fenbevia.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.CompareActivity;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.adapter.PowerUnitAdapter;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.DailyCompairMarkerView;
import com.fenbevia.view.MyYAxisValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its views and as the date-pick listener for both popups; isStart
 * tells onDatePickCompleted which popup answered.
 */
public class CompareDailyFragment extends Fragment implements View.OnClickListener,DatePickerPopWin.OnDatePickedListener{

	private TextView tvDateSelectStart,tvDateSelectEnd,tvDateStartLegend,tvDateEndLegend;
	private Spinner spinner;
	/**
	 * Unit labels for the spinner; a position here also maps to a reading type through
	 * Utils.getReadingTypeId.
	 */
	private List<String> unitValueList;
	/**
	 * Each successful fetch replaces a list with a new one, so a one-month redraw pairs the new
	 * list with the other month's list as last held.
	 */
	private List<ChartDataModel> listChartDataMonthStart = new ArrayList<ChartDataModel>();
	private List<ChartDataModel> listChartDataMonthEnd = new ArrayList<ChartDataModel>();
	/**
	 * readingTypeId is used in every request until the spinner makes a real selection; unit is the
	 * label handed to the marker view.
	 */
	private String readingTypeId="2001",unit;
	private UserPrefManager userPrefManager;
	private LineChart mChart;
	private DatePickerPopWin pickerPopWinStart,pickerPopWinEnd;
	/**
	 * flag stays false until the spinner's first callback; isStart is set just before a popup
	 * opens.
	 */
	private boolean flag=false,isStart=true;
	/**
	 * Full month names of the start and end month, shown by the marker view.
	 */
	private String calendarCurent,calendarPrevious;
	/**
	 * Each from value is a month's first day and each to value is the day after its last, as set
	 * by the range setters.
	 */
	private String fromDateMonthStart,toDateMonthStart,fromDateMonthEnd,toDateMonthEnd;
	private ImageButton btnRepfresh;
	/**
	 * Fragments need a public no-argument constructor so the system can rebuild them; the month
	 * then comes from the arguments.
	 */
	public CompareDailyFragment() {
	}

	/**
	 * Only the month of fromDate is used: intCompo parses it as yyyy-MM-dd and replaces both dates
	 * with that month's first and last day. It is kept in the arguments, so an instance the system
	 * rebuilds has it too.
	 */
	public CompareDailyFragment(String fromDate, String toDate) {
		this.fromDateMonthStart=fromDate;
		this.toDateMonthStart=toDate;
		Bundle args=new Bundle();
		args.putString("from", fromDate);
		setArguments(args);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frg_comare_daily, container,false);
		intCompo(rootView);
		return rootView;
	}

	private void intCompo(View rootView) {
		userPrefManager = UserPrefManager.sharedManager(getActivity());             
		btnRepfresh =(ImageButton) rootView.findViewById(R.id.ivHomeRefresh);
		btnRepfresh.setOnClickListener(this);
		tvDateSelectStart =(TextView) rootView.findViewById(R.id.daily_start_month);
		tvDateSelectStart.setPaintFlags(tvDateSelectStart.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		tvDateSelectStart.setOnClickListener(this);
		tvDateSelectEnd=(TextView) rootView.findViewById(R.id.daily_end_month);
		tvDateSelectEnd.setPaintFlags(tvDateSelectEnd.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);				
		tvDateSelectEnd.setOnClickListener(this);
		tvDateStartLegend =(TextView) rootView.findViewById(R.id.tvMonthStartLegend);
		tvDateEndLegend =(TextView) rootView.findViewById(R.id.tvMonthEndtLegend);
		spinner=(Spinner) rootView.findViewById(R.id.spinnerYLegend);
		unitValueList=Arrays.asList(getResources().getStringArray(R.array.unit_items_pf));
		// The default unit is the first item, which matches the spinner's initial selection that
		// flag skips.
		unit=unitValueList.get(0);		
		PowerUnitAdapter adapter= new  PowerUnitAdapter(getContext(),unitValueList);
		spinner.setAdapter(adapter);				
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the first callback comes from the initial selection and is skipped
				if(flag){
					unit=unitValueList.get(position);
					readingTypeId=Utils.getReadingTypeId(getActivity(), position);
					if(Utils.isNetworkAvailable(getActivity())){
						// A new unit changes both months' values, so both are refetched and drawn
						// together.
						getChartDataStart(true);
					}else{
						Utils.ShowToast(getActivity(), getString(R.string.error_internet));			
					}
				}
				flag=true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		mChart=(LineChart) rootView.findViewById(R.id.lineChart);
		mChart.setDescription("");
		mChart.setTouchEnabled(true);
		mChart.setBackgroundColor(Color.WHITE);
		mChart.setDragDecelerationFrictionCoef(0.9f);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setDrawGridBackground(false);
		mChart.setHighlightPerDragEnabled(true);
		mChart.setPinchZoom(true);
		mChart.getLegend().setEnabled(false);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
		xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
		xAxis.setDrawGridLines(false);
		MyYAxisValueFormatter valueFormatter=new MyYAxisValueFormatter(" ");

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawGridLines(true);
		leftAxis.setValueFormatter(valueFormatter);
		leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
		leftAxis.setAxisLineColor(Color.WHITE);
		leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
		// The left axis is not forced to start at zero, so the lines spread over the data's own
		// value range.
		leftAxis.setStartAtZero(false);
		mChart.getAxisRight().setDrawLabels(false);
		mChart.getAxisRight().setAxisLineColor(Color.WHITE);
		mChart.getLegend().setEnabled(false);
		mChart.getAxisRight().setDrawGridLines(false);
		Calendar cal=Calendar.getInstance();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try {
			// If parsing fails, cal keeps the current time, so the current month and the one
			// before it are shown.
			cal.setTime(sdf.parse(getArguments().getString("from")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		getStartMothDates(cal);
		// clander is the same object as cal, not a copy, so every add below moves both. For a
		// start date of 2016-05-10: the start range is 05-01..05-31 and the end range is
		// 04-01..04-30. UpdateValue then gets May 30 with isStart and leaves it on June 1, so it
		// gets April 1 with false, and the calendar ends at June 1.
		Calendar clander=cal;
		cal.add(Calendar.MONTH, -1);		
		getEndMothDates(cal);
		CompareActivity act=(CompareActivity) getActivity();
		cal.add(Calendar.MONTH, 1);
		act.UpdateValue(clander,isStart);
		clander.add(Calendar.MONTH, -2);
		act.UpdateValue(clander,false);
		clander.add(Calendar.MONTH, 1);
		if(Utils.isNetworkAvailable(getActivity())){
			getChartDataStart(true);
		}else{
			Utils.ShowToast(getActivity(), getString(R.string.error_internet));			
		}

		// Each picker is preset from the label text with apostrophes removed, so it must be built
		// after the range setters have written the labels.
		pickerPopWinStart = new DatePickerPopWin.Builder(getActivity(),this).dateChose(Utils.getSmallDateForPicker(tvDateSelectStart.getText().toString().replace("'",""))).build();
		pickerPopWinStart.hideDay(true);
		pickerPopWinEnd = new DatePickerPopWin.Builder(getActivity(),this).dateChose(Utils.getSmallDateForPicker(tvDateSelectEnd.getText().toString().replace("'",""))).build();
		pickerPopWinEnd.hideDay(true);
	}

	/**
	 * Fetches the start month. When isLoadEnd is true it also chains the end-month fetch, which then draws
	 * both. When false, the chart is drawn with whatever end-month list is already held.
	 */
	private void getChartDataStart(final boolean isLoadEnd) {
		mChart.clear();
		mChart.invalidate();
		// A dialog is opened only if none is showing, so overlapping fetches do not stack dialogs.
		if(HomeActivity.DIALOG!=null){
			if(!HomeActivity.DIALOG.isShowing()){
				HomeActivity.DIALOG = Utils.showProgress(getActivity());
			}
		}else{
			HomeActivity.DIALOG = Utils.showProgress(getActivity());
		}		
		// The request covers fromDateMonthStart to toDateMonthStart for the saved sensor and the
		// current reading type, and sends the stored token as an Authorization header.
		Ion.with(getActivity())
		.load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()),readingTypeId, fromDateMonthStart,toDateMonthStart,"1440"))
		.setHeader("Authorization", "token:" + userPrefManager.getToken())
		.asJsonArray()                        							
		.setCallback(new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception e, JsonArray result) {				
				System.out.println("response "+result);
				if(result!=null){						
					try {		
						// The new list is assigned before parsing, so a failure partway through
						// leaves a partly filled start list behind.
						listChartDataMonthStart=new ArrayList<>();
						// Only the first element's "timeSeries" array is read; each item needs
						// "timeStamp" and "value". An empty top-level array throws and, like a
						// failed request, closes the dialog with the no-data toast.
						JSONArray jary =new JSONArray(result.toString()).getJSONObject(0).getJSONArray("timeSeries");
						for(int i=0;i<jary.length();i++){
							JSONObject jo=jary.getJSONObject(i);
							ChartDataModel chartData=new ChartDataModel();
							chartData.setTime(jo.getLong("timeStamp"));
							chartData.setValue(jo.getDouble("value"));
							listChartDataMonthStart.add(chartData);
						}						
						// isLoadEnd: also load the comparison month before drawing
						if(isLoadEnd){
							getChartDataEnd();
						}else{
							// Without the end fetch, the chart is redrawn with whatever end list
							// is already held.
							setChartData();
						}						
					} catch (JSONException e1) {
						e1.printStackTrace();
						Utils.HideProgress(HomeActivity.DIALOG);					
						onCompleted(e1, null);
					}catch (Exception e1) {
						e1.printStackTrace();
						Utils.HideProgress(HomeActivity.DIALOG);
						onCompleted(e1, null);
					}
				}else{
					Utils.HideProgress(HomeActivity.DIALOG);	
					Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
				}
			}
		});

	}

	private void getChartDataEnd() {
		// No dialog is opened here: a chained call relies on the one from getChartDataStart, and
		// every outcome hides HomeActivity.DIALOG.
		Ion.with(getActivity())
		.load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()),readingTypeId, fromDateMonthEnd, toDateMonthEnd,"1440"))
		.setHeader("Authorization", "token:" + userPrefManager.getToken())
		.asJsonArray()                        							
		.setCallback(new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception e, JsonArray result) {
				if(result!=null){		
					System.out.println("response "+result);
					try {		
						listChartDataMonthEnd=new ArrayList<>();						
						JSONArray jary =new JSONArray(result.toString()).getJSONObject(0).getJSONArray("timeSeries");
						for(int i=0;i<jary.length();i++){
							JSONObject jo=jary.getJSONObject(i);
							ChartDataModel chartData=new ChartDataModel();
							chartData.setTime(jo.getLong("timeStamp"));
							chartData.setValue(jo.getDouble("value"));
							listChartDataMonthEnd.add(chartData);
						}
						// Only when both months are empty is the chart just cleared, with no
						// toast; one empty month still gets drawn.
						if(listChartDataMonthEnd.size()==0 && listChartDataMonthStart.size()==0){
							mChart.clear();
							mChart.invalidate();
							Utils.HideProgress(HomeActivity.DIALOG);
						}else{
							setChartData();	
						}						
					} catch (JSONException e1) {
						e1.printStackTrace();
						Utils.HideProgress(HomeActivity.DIALOG);
						// As in the start fetch, calling back with a null result reaches the
						// no-data branch.
						onCompleted(e1, null);
					}catch (Exception e1) {
						e1.printStackTrace();
						Utils.HideProgress(HomeActivity.DIALOG);
						onCompleted(e1, null);
					}
				}else{
					Utils.HideProgress(HomeActivity.DIALOG);	
					Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
				}
			}
		});
	}

	private void setChartData() {		
		// The marker gets both full month names and the unit, so a touched point can be labelled
		// with either month.
		DailyCompairMarkerView mv =new DailyCompairMarkerView(getActivity(), R.layout.marker_home_chart,calendarCurent,calendarPrevious,mChart,unit, true);
		mChart.setMarkerView(mv);
		int count;
		// count is the longer list's size, and its timestamps provide the x labels; on a tie the
		// end list is used.
		if(listChartDataMonthStart.size()<=listChartDataMonthEnd.size()){
			count=listChartDataMonthEnd.size();
		}else{
			count=listChartDataMonthStart.size();
		}
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<Entry> yVals2 = new ArrayList<Entry>();

		ArrayList<String> xVals = new ArrayList<String>();
		// Points are paired by index, not by calendar date. For example, with 31 start entries and
		// 30 end entries, count is 31, the labels come from the start month, and the end line
		// stops at index 29.
		for (int i = 0; i < count; i++){	
			if(listChartDataMonthStart.size()<=listChartDataMonthEnd.size()){
				xVals.add(Utils.getDate(listChartDataMonthEnd.get(i).getTime()));
			}else{
				xVals.add(Utils.getDate(listChartDataMonthStart.get(i).getTime()));
			}
			if(i<listChartDataMonthEnd.size()){
				yVals2.add(new Entry((float) listChartDataMonthEnd.get(i).getValue(),i));
			}
			if(i<listChartDataMonthStart.size()){
				yVals1.add(new Entry((float) listChartDataMonthStart.get(i).getValue(),i));
			}	
		}

		// set1 holds the end month in blue and set2 the start month in green; both plot on the
		// left axis.
		LineDataSet set1 = new LineDataSet(yVals2, "Line DataSet");
		set1.setColor(getActivity().getResources().getColor(R.color.home_chart_blue));
		set1.setLineWidth(2.5f);
		set1.setCircleColor(getActivity().getResources().getColor(R.color.home_chart_blue));
		set1.setCircleSize(5f);
		set1.setFillColor(Color.WHITE);
		set1.setDrawCubic(false);
		set1.setValueTextSize(9f);
		set1.setValueTextColor(Color.BLACK);
		set1.setDrawValues(false);
		set1.setHighlightEnabled(true);
		set1.enableDashedHighlightLine(10f, 5f, 0f);
		set1.setHighLightColor(getActivity().getResources().getColor(R.color.home_chart_blue));
		set1.setHighlightLineWidth(0f);
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);

		LineDataSet set2 = new LineDataSet(yVals1, "Line DataSet");	
		set2.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
		set2.setLineWidth(2.5f);
		set2.setCircleColor(getActivity().getResources().getColor(R.color.bar_chart_green));
		set2.setCircleSize(5f);
		set2.setFillColor(Color.WHITE);
		set2.setDrawCubic(false);
		set2.setValueTextSize(9f);
		set2.setValueTextColor(Color.BLACK);
		set2.setDrawValues(false);
		set2.setHighlightEnabled(true);
		set2.enableDashedHighlightLine(10f, 5f, 0f);
		set2.setHighLightColor(getActivity().getResources().getColor(R.color.bar_chart_green));
		set2.setHighlightLineWidth(0f);
		set2.setAxisDependency(YAxis.AxisDependency.LEFT);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();	
		dataSets.add(set1);
		dataSets.add(set2);
		LineData data = new LineData(xVals, dataSets);
		data.setValueTextColor(Color.WHITE);
		data.setValueTextSize(9f);
		mChart.setData(data);
		mChart.invalidate();
		mChart.refreshDrawableState();
		// Closing the shared dialog here ends every fetch chain that reaches a draw.
		Utils.HideProgress(HomeActivity.DIALOG);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Refresh resets the start month to the current month and the end month to the one before
		// it, and refetches both (isLoadEnd is true). As a pick does, the weekly tab and the bill strip
		// follow each month.
		case R.id.ivHomeRefresh:
			// Refresh starts from today, whatever month was shown before.
			Calendar cal=Calendar.getInstance();
			CompareActivity act=(CompareActivity) getActivity();
			getStartMothDates(cal);
			act.monthlyFragment.updateDate(cal,true);
			// The start month gets a clone because UpdateValue may move the calendar, and cal is
			// still needed for the step back one month.
			act.UpdateValue((Calendar) cal.clone(),true);
			cal.add(Calendar.MONTH, -1);				
			getEndMothDates(cal);
			act.monthlyFragment.updateDate(cal,false);
			act.UpdateValue(cal,false);
			if(Utils.isNetworkAvailable(getActivity())){
				getChartDataStart(true);
			}else{
				Utils.ShowToast(getActivity(), getString(R.string.error_internet));			
			}
			break;
		case R.id.daily_start_month:
			// isStart must be set before the popup opens, because both popups report to the same
			// onDatePickCompleted.
			isStart=true;
			pickerPopWinStart.showPopWin(getActivity());
			break;
		case R.id.daily_end_month:
			isStart=false;
			pickerPopWinEnd.showPopWin(getActivity());
			break;
		}		
	}

	/**
	 * Sets the start range and its labels from the given calendar's month, and moves that calendar
	 * to the month's last day. For example, 2016-02-10 gives the range 2016-02-01..2016-03-01, and
	 * the calendar is left on 02-29.
	 */
	public void getStartMothDates(Calendar cal) {
		CompareActivity ac=(CompareActivity) getActivity();
		Calendar aCalendar = cal;
		aCalendar.set(Calendar.DATE, 1);
		Date firstDateOfPreviousMonth = aCalendar.getTime();
		aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The range's end is exclusive, so it is the day after the month's last day.
		aCalendar.add(Calendar.DATE, 1);
		Date lastDateOfPreviousMonth = aCalendar.getTime();
		aCalendar.add(Calendar.DATE, -1);
		tvDateSelectStart.setText(Utils.getMonthName(cal));
		tvDateStartLegend.setText(Utils.getMonthName(cal));
		calendarCurent=Utils.getMonthNameFull(cal);
		// The bottom label only gets the month name and " (" here; CompareActivity owns the rest
		// of that text.
		ac.tvDateStartBottom.setText(calendarCurent+" (");
		fromDateMonthStart=Utils.getFormetedDate(firstDateOfPreviousMonth);
		toDateMonthStart=Utils.getFormetedDate(lastDateOfPreviousMonth);
	}

	/**
	 * Mirrors getStartMothDates for the end month: it sets the end range and labels, and leaves
	 * the calendar on the month's last day.
	 */
	public void getEndMothDates(Calendar cal) {
		CompareActivity ac=(CompareActivity) getActivity();
		Calendar aCalendar = cal;
		aCalendar.set(Calendar.DATE, 1);
		Date firstDateOfPreviousMonth = aCalendar.getTime();
		aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The range's end is exclusive, so it is the day after the month's last day.
		aCalendar.add(Calendar.DATE, 1);
		Date lastDateOfPreviousMonth = aCalendar.getTime();
		aCalendar.add(Calendar.DATE, -1);
		tvDateSelectEnd.setText(Utils.getMonthName(cal));
		tvDateEndLegend.setText(Utils.getMonthName(cal));
		calendarPrevious=Utils.getMonthNameFull(cal);
		ac.tvDateEndBottom.setText(calendarPrevious+" (");
		fromDateMonthEnd=Utils.getFormetedDate(firstDateOfPreviousMonth);
		toDateMonthEnd=Utils.getFormetedDate(lastDateOfPreviousMonth);	
	}

	/**
	 * Changes one month and fetches only that month, then redraws with the other list as held. The
	 * matching picker is rebuilt so it next opens on the new month.
	 */
	public void updateDate(Calendar calender,boolean isStart) {
		if(isStart){
			getStartMothDates(calender);
			if(Utils.isNetworkAvailable(getActivity())){
				getChartDataStart(false);
			}else{
				Utils.ShowToast(getActivity(), getString(R.string.error_internet));			
			}			
			pickerPopWinStart = new DatePickerPopWin.Builder(getActivity(),this).dateChose(Utils.getSmallDateForPicker(tvDateSelectStart.getText().toString().replace("'",""))).build();
			pickerPopWinStart.hideDay(true);
		}else{
			getEndMothDates(calender);
			if(Utils.isNetworkAvailable(getActivity())){
				getChartDataEnd();
			}else{
				Utils.ShowToast(getActivity(), getString(R.string.error_internet));			
			}
			pickerPopWinEnd = new DatePickerPopWin.Builder(getActivity(),this).dateChose(Utils.getSmallDateForPicker(tvDateSelectEnd.getText().toString().replace("'",""))).build();
			pickerPopWinEnd.hideDay(true);	
		}		
	}
	
	@Override
	public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
		Calendar calendar = Calendar.getInstance();
		// The picker's month is 1-based, while Calendar months start at 0. The day is hidden in
		// the popup, and the range setters reset it anyway.
		calendar.set(year, month-1, day);		
		CompareActivity act=(CompareActivity) getActivity();
		if(!isStart){
			getEndMothDates(calendar);
			if(Utils.isNetworkAvailable(getActivity())){
				getChartDataEnd();
			}else{
				Utils.ShowToast(getActivity(), getString(R.string.error_internet));			
			}
			pickerPopWinEnd = new DatePickerPopWin.Builder(getActivity(),this).dateChose(Utils.getSmallDateForPicker(tvDateSelectEnd.getText().toString().replace("'",""))).build();
			pickerPopWinEnd.hideDay(true);
		}else{
			getStartMothDates(calendar);
			if(Utils.isNetworkAvailable(getActivity())){
				getChartDataStart(false);
			}else{
				Utils.ShowToast(getActivity(), getString(R.string.error_internet));			
			}			
			pickerPopWinStart = new DatePickerPopWin.Builder(getActivity(),this).dateChose(Utils.getSmallDateForPicker(tvDateSelectStart.getText().toString().replace("'",""))).build();
			pickerPopWinStart.hideDay(true);	
		}
		// By now the range setter has moved calendar to the last day of the picked month, and that
		// is the date the activity and the other fragment receive.
		act.monthlyFragment.updateDate(calendar,isStart);
		act.UpdateValue(calendar,isStart);
	}

}
