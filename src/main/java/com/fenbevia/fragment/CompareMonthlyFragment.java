/*
 * Compares two months of sensor readings on one line chart, one line per month, with one point per
 * week of the month. A month reaches the fragment in one of four ways: the "from" argument at
 * creation, the refresh button, a month picker, or updateDate. getStartMothDates and
 * getEndMothDates turn that month into a request range and label texts. getChartDataStart and
 * getChartDataEnd then fetch the JSON series, and setChartData merges both stored lists into the
 * chart. A start load can chain into the end load so that both lines are drawn once. A one-sided
 * reload redraws against whatever the other side's list last held.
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
import com.github.mikephil.charting.data.BarEntry;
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
 * Acts as the click listener for the refresh button and both month labels, and as the listener for
 * both pickers, so every pick arrives at the single onDatePickCompleted.
 */
public class CompareMonthlyFragment extends Fragment implements View.OnClickListener, DatePickerPopWin.OnDatePickedListener {

    private String unit;
    private List<String> unitValueList;
    private Spinner spinner;
    private LineChart mChart;
    private TextView tvDateSelectStart;
    private ImageButton btnRepfresh;
    /**
     * Stays false until the spinner's first onItemSelected call, which only sets it. The selection
     * the spinner reports when first laid out therefore starts no reload.
     */
    private boolean flag;

    private TextView tvDateStartLegend;
    private TextView tvDateEndLegend;
    private TextView tvDateSelectEnd;
    /**
     * Full month names of the start and end months, passed to the marker view as its "Week of ..."
     * labels.
     */
    private String calendarCurent;
    private String calendarPrevious;
    /**
     * Week-tagged readings from the latest successful response for each month. Each fetch replaces
     * its own list, and setChartData reads both.
     */
    private List<ChartDataModel> listChartDataMonthStart = new ArrayList<>();
    private List<ChartDataModel> listChartDataMonthEnd = new ArrayList<>();
    /**
     * Reading type sent with every request until the unit spinner changes it to
     * Utils.getReadingTypeId for the chosen position.
     */
    private String readingTypeId = "2001";
    /**
     * Records which month label was tapped, because both pickers report to the same
     * onDatePickCompleted.
     */
    private boolean isStart = true;

    private DatePickerPopWin pickerPopWinStart;
    private DatePickerPopWin pickerPopWinEnd;
    /**
     * Request ranges written by getStartMothDates and getEndMothDates and read by the two fetches.
     * Each "to" date is the day after the month's last day.
     */
    private String fromDateMonthEnd;
    private String toDateMonthEnd;
    private String fromDateMonthStart;
    private String toDateMonthStart;
    private UserPrefManager userPrefManager;


    public CompareMonthlyFragment() {
    }

    // The start date is kept in the arguments too, so an instance the system rebuilds has it.
    public CompareMonthlyFragment(String strFomDate, String strToDate) {
        fromDateMonthStart = strFomDate;
        toDateMonthStart = strToDate;
        final Bundle args = new Bundle();
        args.putString("from", strFomDate);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.frg_comare_daily, container, false);

        intCompo(rootView);

        return rootView;
    }

    private void intCompo(final View rootView) {

        userPrefManager = UserPrefManager.sharedManager(getActivity());

        btnRepfresh = (ImageButton) rootView.findViewById(R.id.ivHomeRefresh);
        btnRepfresh.setOnClickListener(this);

        // Both month labels are underlined and clickable; tapping one opens that side's month
        // picker.
        tvDateSelectStart = (TextView) rootView.findViewById(R.id.daily_start_month);
        tvDateSelectStart.setPaintFlags(tvDateSelectStart.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvDateSelectStart.setOnClickListener(this);

        tvDateSelectEnd = (TextView) rootView.findViewById(R.id.daily_end_month);
        tvDateSelectEnd.setPaintFlags(tvDateSelectEnd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvDateSelectEnd.setOnClickListener(this);

        tvDateStartLegend = (TextView) rootView.findViewById(R.id.tvMonthStartLegend);
        tvDateEndLegend = (TextView) rootView.findViewById(R.id.tvMonthEndtLegend);

        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        // The unit starts as the array's first entry. A spinner position indexes this same list
        // for the unit text and is also passed to Utils.getReadingTypeId.
        unitValueList = Arrays.asList(getResources().getStringArray(R.array.unit_items_pf));
        unit = unitValueList.get(0);
        final PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), unitValueList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                       final long id) {
                // A unit change reloads both months through getChartDataStart(true), because the
                // reading type applies to both series and setChartData sums or averages by unit.
                if (flag) {
                    unit = unitValueList.get(position);
                    readingTypeId = Utils.getReadingTypeId(getActivity(), position);
                    if (Utils.isNetworkAvailable(getActivity())) {
                        getChartDataStart(true);
                    } else {
                        Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                    }
                }
                flag = true;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        mChart = (LineChart) rootView.findViewById(R.id.lineChart);
        mChart.setDescription("");

        mChart.setTouchEnabled(true);
        mChart.setBackgroundColor(Color.WHITE);
        // enable dragging
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setPinchZoom(true);

        mChart.getLegend().setEnabled(false);

        final XAxis xAxis = mChart.getXAxis();
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setAvoidFirstLastClipping(true);

        final MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter(" ");
        final YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        // Lets the left axis fit the data range instead of always starting at zero.
        leftAxis.setStartAtZero(false);


        // The right axis is hidden because both data sets are bound to the left axis.
        mChart.getAxisRight().setDrawLabels(false);
        mChart.getAxisRight().setAxisLineColor(Color.WHITE);
        mChart.getLegend().setEnabled(false);
        mChart.getAxisRight().setDrawGridLines(false);

        // Reads the "from" argument as yyyy-MM-dd. If parsing fails, cal keeps the current time,
        // so the current month becomes the start month.
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            cal.setTime(sdf.parse(getArguments().getString("from")));
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        // getStartMothDates leaves cal on the last day of the start month. Stepping back one month
        // from there lets Calendar clamp the day, for example 31 to 30. getEndMothDates then
        // resets the day to 1 anyway.
        getStartMothDates(cal);
        cal.add(Calendar.MONTH, -1);
        getEndMothDates(cal);

        // The first load fetches the start month and chains into the end month.
        if (Utils.isNetworkAvailable(getActivity())) {
            getChartDataStart(true);
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }


        // The pickers are built only after the labels are set, because each picker opens on the
        // month read back from its label text. Apostrophes are removed before
        // Utils.getSmallDateForPicker reads that text, and hideDay limits the choice to month and
        // year.
        pickerPopWinStart = new DatePickerPopWin.Builder(getActivity(), this)
                .dateChose(Utils.getSmallDateForPicker(tvDateSelectStart.getText().toString().replace("'", ""))).build();
        pickerPopWinStart.hideDay(true);

        pickerPopWinEnd = new DatePickerPopWin.Builder(getActivity(), this)
                .dateChose(Utils.getSmallDateForPicker(tvDateSelectEnd.getText().toString().replace("'", ""))).build();
        pickerPopWinEnd.hideDay(true);

    }

    /**
     * Clears the chart and fetches the start month's series. With isLoadEnd true it then fetches
     * the end month, so the chart is drawn once with both lines. With false it redraws at once
     * against the end list already held.
     */
    private void getChartDataStart(final boolean isLoadEnd) {

        mChart.clear();
        mChart.invalidate();

        // The progress dialog is a static shared through HomeActivity. A new one is shown only
        // when none is showing, so a chained end fetch reuses the dialog that is already open.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }


        // The URL carries the stored sensor id, the current reading type and the start range; the
        // token goes in the Authorization header. Ion passes a null result when the request fails,
        // which leads to the no-data toast.
        Ion.with(getActivity()).load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()), readingTypeId, fromDateMonthStart,
                toDateMonthStart, "1440"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(final Exception e, final JsonArray result) {
                System.out.println("response START" + result);
                if (result != null) {

                    try {

                        listChartDataMonthStart = new ArrayList<>();

                        // Only the first object's "timeSeries" array is used. An empty response
                        // array throws here and, like a failed request, closes the dialog with the
                        // no-data toast.
                        final JSONArray jary = new JSONArray(result.toString()).getJSONObject(0).getJSONArray("timeSeries");

                        // Each reading's timeStamp becomes a Date through Utils.getFullDate and is
                        // stored only as its week of the month. That week comes from a
                        // default-locale Calendar, so it depends on the device's first day of the
                        // week.
                        for (int i = 0; i < jary.length(); i++) {
                            final JSONObject jo = jary.getJSONObject(i);
                            final ChartDataModel chartData = new ChartDataModel();
                            final Calendar calendar = Calendar.getInstance();
                            calendar.setTime(Utils.getFullDate(jo.getLong("timeStamp")));
                            chartData.setTime(calendar.get(Calendar.WEEK_OF_MONTH));
                            chartData.setValue(jo.getDouble("value"));
                            listChartDataMonthStart.add(chartData);
                        }

                        if (isLoadEnd) {
                            getChartDataEnd();
                        } else {
                            setChartData();
                        }

                    } catch (final JSONException e1) {
                        e1.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                        onCompleted(e1, null);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                        onCompleted(ex, null);
                    }
                } else {
                    Utils.HideProgress(HomeActivity.DIALOG);
                    Utils.ShowToast(getActivity(), getString(R.string.error_nodata));

                }
            }
        });

    }

    /**
     * Fetches the end month's series. It runs either on its own, after an end-month change, or
     * chained from getChartDataStart. It finishes by drawing the chart, blanking it, or showing a
     * toast.
     */
    private void getChartDataEnd() {

        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }


        Ion.with(getActivity()).load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()), readingTypeId, fromDateMonthEnd,
                toDateMonthEnd, "1440"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(final Exception e, final JsonArray result) {
                System.out.println("response END" + result);
                if (result != null) {

                    try {

                        listChartDataMonthEnd = new ArrayList<>();

                        final JSONArray jary = new JSONArray(result.toString()).getJSONObject(0).getJSONArray("timeSeries");

                        for (int i = 0; i < jary.length(); i++) {
                            final JSONObject jo = jary.getJSONObject(i);
                            final ChartDataModel chartData = new ChartDataModel();
                            final Calendar calendar = Calendar.getInstance();
                            calendar.setTime(Utils.getFullDate(jo.getLong("timeStamp")));
                            chartData.setTime(calendar.get(Calendar.WEEK_OF_MONTH));
                            chartData.setValue(jo.getDouble("value"));
                            listChartDataMonthEnd.add(chartData);
                        }

                        // When both lists are empty, the chart is left blank and the dialog closes
                        // with no toast. When only one list is empty, the chart is drawn with just
                        // the other line.
                        if (listChartDataMonthEnd.size() == 0 && listChartDataMonthStart.size() == 0) {
                            mChart.clear();
                            mChart.invalidate();
                            Utils.HideProgress(HomeActivity.DIALOG);

                        } else {
                            setChartData();
                        }

                    } catch (final JSONException e1) {
                        e1.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                        // On a parse failure, calling onCompleted again with a null result takes
                        // the else branch, which hides the dialog once more and shows the no-data
                        // toast.
                        onCompleted(e1, null);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                        onCompleted(ex, null);
                    }
                } else {
                    Utils.HideProgress(HomeActivity.DIALOG);
                    Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                }
            }
        });

    }

    /**
     * Turns the two week-tagged lists into two line series, builds "Week n" labels for the longer
     * series, and shows the result. It also closes the progress dialog opened by the fetch.
     */
    private void setChartData() {

        // The marker view receives both month names, the chart and the current unit. It is
        // recreated on every draw so that it reflects the latest months and unit.
        final DailyCompairMarkerView mv = new DailyCompairMarkerView(getActivity(), R.layout.marker_home_chart,
                "Week of " + calendarCurent, "Week of " + calendarPrevious, mChart, unit, false);
        mChart.setMarkerView(mv);

        final ArrayList<Entry> yVals2;
        final ArrayList<Entry> yVals1;


        yVals1 = new ArrayList<>();
        yVals2 = new ArrayList<>();
        final ArrayList<String> xVals = new ArrayList<>();

        // readings are grouped by week of month; averaged unless the unit is kWh, where they are summed
        long index = 0;
        // xindex counts the groups emitted so far and becomes the x position of the next point.
        long xindex = 0;
        double value = 0f;

        // Seeding index with the first reading's week makes that reading join the first group. An
        // empty list skips the loop and leaves the series empty.
        if (listChartDataMonthStart.size() > 0) {
            index = listChartDataMonthStart.get(0).getTime();
        }
        float cnt = 0;
        for (int i = 0; i < listChartDataMonthStart.size(); i++) {
            // Groups are runs of consecutive readings with the same week, taken in response order.
            // For weeks 1, 1, 2 with values 2, 4, 6 and a non-kWh unit, the points are 3 at x 0
            // and 6 at x 1.
            if (listChartDataMonthStart.get(i).getTime() == index) {
                value = value + listChartDataMonthStart.get(i).getValue();
                cnt++;
            } else {
                if (!unit.equalsIgnoreCase("kWh")) {
                    // The x position is the group's ordinal, not its week number. A series whose
                    // first reading falls in week 2 is therefore plotted from the "Week 1" slot.
                    yVals1.add(new BarEntry((float) value / cnt, (int) xindex));
                } else {
                    yVals1.add(new BarEntry((float) value, (int) xindex));
                }
                cnt = 1;
                value = listChartDataMonthStart.get(i).getValue();
                xindex++;
            }
            // The last reading flushes its open group. If that reading began a new group, the else
            // branch has already emitted the previous group, so both branches add a point in the
            // same pass.
            if (i == listChartDataMonthStart.size() - 1) {

                if (!unit.equalsIgnoreCase("kWh")) {
                    yVals1.add(new BarEntry((float) value / cnt, (int) xindex));
                } else {
                    yVals1.add(new BarEntry((float) value, (int) xindex));
                }
                xindex++;
            }
            index = listChartDataMonthStart.get(i).getTime();
        }

        long index1 = 0;
        long xindex1 = 0;
        double value1 = 0f;
        if (listChartDataMonthEnd.size() > 0) {
            index1 = listChartDataMonthEnd.get(0).getTime();
        }
        // The end month runs the same grouping. Here the count is an int cast to float before
        // dividing, which gives the same averages as the float count above.
        int cnt1 = 0;
        for (int i = 0; i < listChartDataMonthEnd.size(); i++) {
            if (listChartDataMonthEnd.get(i).getTime() == index1) {
                value1 = value1 + listChartDataMonthEnd.get(i).getValue();
                cnt1++;
            } else {
                if (!unit.equalsIgnoreCase("kWh")) {
                    yVals2.add(new BarEntry((float) value1 / (float) cnt1, (int) xindex1));
                } else {
                    yVals2.add(new BarEntry((float) value1, (int) xindex1));
                }
                cnt1 = 1;
                value1 = listChartDataMonthEnd.get(i).getValue();
                xindex1++;
            }
            if (i == listChartDataMonthEnd.size() - 1) {

                if (!unit.equalsIgnoreCase("kWh")) {
                    yVals2.add(new BarEntry((float) value1 / (float) cnt1, (int) xindex1));
                } else {
                    yVals2.add(new BarEntry((float) value1, (int) xindex1));
                }
                xindex1++;
            }
            index1 = listChartDataMonthEnd.get(i).getTime();
        }

        final int count;
        // The label count follows the longer series, so every point of both lines has an x label.
        if (yVals1.size() <= yVals2.size()) {
            count = yVals2.size();
        } else {
            count = yVals1.size();
        }

        for (int i = 1; i <= count; i++) {
            xVals.add("Week " + i);
        }


        final LineDataSet lineDataSet;
        final LineDataSet set2;


        // The blue set holds the end month (yVals2) and goes first in the data set list. The green
        // set2 holds the start month (yVals1).
        lineDataSet = new LineDataSet(yVals2, "Line DataSet");
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setCircleSize(5f);
        lineDataSet.setFillColor(Color.WHITE);
        lineDataSet.setDrawCubic(false);
        lineDataSet.setValueTextSize(9f);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setDrawValues(false);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
        lineDataSet.setHighLightColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setHighlightLineWidth(0f);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        set2 = new LineDataSet(yVals1, "Line DataSet");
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


        final ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        dataSets.add(set2);

        final LineData data = new LineData(xVals, dataSets);

        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);
        mChart.setData(data);

        mChart.invalidate();
        mChart.refreshDrawableState();
        Utils.HideProgress(HomeActivity.DIALOG);
    }

    /**
     * Points the start month's labels, marker name, bottom text in CompareActivity and request
     * range at the month containing cal. It changes the caller's Calendar in place and leaves it
     * on the month's last day, and it expects the host activity to be a CompareActivity.
     */
    public void getStartMothDates(final Calendar cal) {
        final CompareActivity ac = (CompareActivity) getActivity();
        Calendar aCalendar = cal;
        // Sets the start month's request range to its first day through the day after its last.
        aCalendar.set(Calendar.DATE, 1);

        // Calendar.getTime returns a new Date, so the later moves of aCalendar do not alter this
        // snapshot.
        final Date firstDateOfPreviousMonth = aCalendar.getTime();

        // For a 30-day month, DATE goes 1, then 30, then the next month's first day, then back to
        // 30.
        aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DATE));

        // cal already sits on the month's last day here, which still names the same month.
        tvDateSelectStart.setText(Utils.getMonthName(cal));
        tvDateStartLegend.setText(Utils.getMonthName(cal));
        calendarCurent = Utils.getMonthNameFull(cal);
        ac.tvDateStartBottom.setText(calendarCurent + " (");

        fromDateMonthStart = Utils.getFormetedDate(firstDateOfPreviousMonth);

        // The range's end is exclusive, so it is the day after the month's last day.
        aCalendar.add(Calendar.DATE, 1);
        final Date lastDateOfPreviousMonth = aCalendar.getTime();
        aCalendar.add(Calendar.DATE, -1);

        toDateMonthStart = Utils.getFormetedDate(lastDateOfPreviousMonth);
    }

    /**
     * Does for the end month what getStartMothDates does for the start month. It also leaves the
     * caller's Calendar on the month's last day, and sets its labels only after the range dates
     * are taken.
     */
    public void getEndMothDates(final Calendar cal) {
        final CompareActivity ac = (CompareActivity) getActivity();
        Calendar aCalendar = cal;
        aCalendar.set(Calendar.DATE, 1);

        final Date firstDateOfPreviousMonth = aCalendar.getTime();

        aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DATE));

        // The range's end is exclusive, so it is the day after the month's last day.
        aCalendar.add(Calendar.DATE, 1);
        final Date lastDateOfPreviousMonth = aCalendar.getTime();
        aCalendar.add(Calendar.DATE, -1);

        tvDateSelectEnd.setText(Utils.getMonthName(cal));
        tvDateEndLegend.setText(Utils.getMonthName(cal));
        calendarPrevious = Utils.getMonthNameFull(cal);
        ac.tvDateEndBottom.setText(calendarPrevious + " (");

        fromDateMonthEnd = Utils.getFormetedDate(firstDateOfPreviousMonth);
        toDateMonthEnd = Utils.getFormetedDate(lastDateOfPreviousMonth);
    }

    @Override
    public void onClick(final View v) {
        final Calendar cal;
        switch (v.getId()) {
            // Refresh resets the selection to the current month, compared against the month before
            // it, and reloads both. As a pick does, the daily tab and the bill strip follow each month.
            case R.id.ivHomeRefresh:
                cal = Calendar.getInstance();
                final CompareActivity act = (CompareActivity) getActivity();
                getStartMothDates(cal);
                act.dailyFragment.updateDate(cal, true);
                // A clone is passed here because cal is then moved back one month and reused for
                // the end side, while this call must still see the current month.
                act.UpdateValue((Calendar) cal.clone(), true);
                cal.add(Calendar.MONTH, -1);
                getEndMothDates(cal);
                act.dailyFragment.updateDate(cal, false);
                act.UpdateValue(cal, false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    // true chains the end-month fetch, so both lines are reloaded and drawn
                    // together.
                    getChartDataStart(true);
                } else {
                    Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }
                break;
            case R.id.daily_start_month:
                // The flag is set before the popup opens, so the shared onDatePickCompleted can
                // tell which side was picked.
                isStart = true;
                pickerPopWinStart.showPopWin(getActivity());
                break;
            case R.id.daily_end_month:
                isStart = false;
                pickerPopWinEnd.showPopWin(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Applies a month supplied from outside to one side, reloads only that side, and rebuilds its
     * picker. Unlike onDatePickCompleted, it does not pass the change on to the activity.
     */
    public void updateDate(final Calendar calendar, final boolean isStart) {
        if (isStart) {
            getStartMothDates(calendar);
            if (Utils.isNetworkAvailable(getActivity())) {
                // false redraws the chart at once against the end list already held, without
                // fetching the end month again.
                getChartDataStart(false);
            } else {
                Utils.ShowToast(getActivity(), getString(R.string.error_internet));
            }
            // The picker is rebuilt so that its next opening starts on the newly set month.
            pickerPopWinStart = new DatePickerPopWin.Builder(getActivity(), this)
                    .dateChose(Utils.getSmallDateForPicker(tvDateSelectStart.getText().toString().replace("'", ""))).build();
            pickerPopWinStart.hideDay(true);
        } else {
            getEndMothDates(calendar);
            if (Utils.isNetworkAvailable(getActivity())) {
                getChartDataEnd();
            } else {
                Utils.ShowToast(getActivity(), getString(R.string.error_internet));
            }
            pickerPopWinEnd = new DatePickerPopWin.Builder(getActivity(), this)
                    .dateChose(Utils.getSmallDateForPicker(tvDateSelectEnd.getText().toString().replace("'", ""))).build();
            pickerPopWinEnd.hideDay(true);
        }
    }

    @Override
    public void onDatePickCompleted(final int year, final int month, final int day, final String dateDesc) {

        final Calendar calendar = Calendar.getInstance();
        // The picker reports months from 1, while Calendar counts them from 0.
        calendar.set(year, month - 1, day);
        if (!isStart) {
            getEndMothDates(calendar);
            if (Utils.isNetworkAvailable(getActivity())) {
                getChartDataEnd();
            } else {
                Utils.ShowToast(getActivity(), getString(R.string.error_internet));
            }
            pickerPopWinEnd = new DatePickerPopWin.Builder(getActivity(), this)
                    .dateChose(Utils.getSmallDateForPicker(tvDateSelectEnd.getText().toString().replace("'", ""))).build();
            pickerPopWinEnd.hideDay(true);

        } else {
            getStartMothDates(calendar);
            if (Utils.isNetworkAvailable(getActivity())) {
                getChartDataStart(false);
            } else {
                Utils.ShowToast(getActivity(), getString(R.string.error_internet));
            }
            pickerPopWinStart = new DatePickerPopWin.Builder(getActivity(), this)
                    .dateChose(Utils.getSmallDateForPicker(tvDateSelectStart.getText().toString().replace("'", ""))).build();
            pickerPopWinStart.hideDay(true);
        }


        // By this point get*MothDates has moved calendar to the last day of the picked month. The
        // daily fragment and UpdateValue therefore both receive that same object, set to that day
        // rather than the day picked.
        final CompareActivity act = (CompareActivity) getActivity();
        act.dailyFragment.updateDate(calendar, isStart);
        act.UpdateValue(calendar, isStart);

    }
}
