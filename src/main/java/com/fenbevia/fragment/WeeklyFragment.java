/*
 * Shows one month of meter readings as one stacked bar per week of the month, with the billed
 * consumption and amount for that month above the chart. The chart also carries either a baseline
 * line or a contract-load limit line. The month can change through the refresh button, the month
 * picker or onUpdateDate. Each of these runs getLastMothDates, which sets fromDate, toDate and the
 * labels, and then setChartData, which fetches the chosen series and its baseline and hands them
 * to showChart. showChart fills the chart and three parallel per-bar lists (detailList,
 * detailListBaseline, dateList), which onValueSelected reads by bar index; onNothingSelected then
 * opens WeeklyDetailFragment with the last tapped week, at most once until setVisible is called.
 * The spinner picks the unit, which changes readingTypeId and whether bars show sums or averages.
 */
package com.fenbevia.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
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
import com.fenbevia.adapter.PowerUnitAdapter;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnCalnderSelectListener;
import com.fenbevia.interfaces.OnDaySelectListener;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.DailyCompairMarkerView;
import com.fenbevia.view.MyYAxisValueFormatter;
import com.fenbevia.view.MyYAxisValueFormatterDaily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, day-select, month-pick and chart-selection listener; mListner and listner
 * are the parent's callbacks that day and month changes are passed on to.
 */
public class WeeklyFragment extends Fragment implements View.OnClickListener, OnDaySelectListener, DatePickerPopWin.OnDatePickedListener, OnChartValueSelectedListener {

    private View rootView;
    private TextView tvAmount, tvConsumtion, tvAmountUnit, tvConsumptionUnit, txtWeek, tvTilt, tvBaselineLegend;
    private ImageButton btnRepfresh;
    private Typeface mTf;
    /**
     * Set when a detail page is opened so that further deselect events add no second one; only
     * setVisible clears it.
     */
    private boolean stopFlag;
    private CombinedChart combinedChart;
    private Spinner spinner;
    private List<String> arrayList;
    private String strUnit;
    private DatePickerPopWin pickerPopWin;
    private FrameLayout frameLayout;
    private RelativeLayout relativeLayout;
    private WeeklyDetailFragment weekDetailFragment;
    private String[] weeks = {"Week 1", "Week 2", "Week 3", "Week 4"};
    /**
     * Parsed readings of the last response and their baseline; showChart pairs them by index, and
     * only when both lists have the same size.
     */
    private List<ChartDataModel> listChartData = new ArrayList<>();
    private List<ChartDataModel> listChartDataBaseline = new ArrayList<>();
    /**
     * Readings, baseline readings and date of the last bar tapped, copied out of the per-bar lists
     * by onValueSelected and passed on to the detail page.
     */
    private List<ChartDataModel> weekDetailListChartData = new ArrayList<>();
    private List<ChartDataModel> weekDetailLlistChartDataBaseline = new ArrayList<>();
    private String weekDetailDate = "";
    /**
     * One entry per bar in x-index order, each holding the readings that made that bar; dateList
     * runs parallel to them.
     */
    private List<List<ChartDataModel>> detailList, detailListBaseline;
    private ArrayList<String> dateList;
    private OnDaySelectListener mListner;
    private OnCalnderSelectListener listner;
    /**
     * fromDate and toDate bound the request, dateAlert is the full month name shown in the marker
     * and handed to the detail page, and readingTypeId selects the series and is replaced from the
     * spinner.
     */
    private String fromDate, toDate, dateAlert, readingTypeId = "2001";
    private Calendar currentCal;
    private boolean call_flag;
    private TabBarFragment tabBarFragment;
    private UserPrefManager userPrefManager;
    private boolean callApi;
    /**
     * The calendar listener must itself be a TabBarFragment, since it is cast to that type here; a
     * null passes through the cast and leaves the lookup to onAttach.
     */
    public WeeklyFragment(OnDaySelectListener listner, OnCalnderSelectListener listnerCalender) {
        mListner = listner;
        this.listner = listnerCalender;
        tabBarFragment = ((TabBarFragment) listnerCalender);
    }

    /**
     * Used when the system re-creates the page; onAttach then takes the parent TabBarFragment.
     */
    public WeeklyFragment() {
        this(null, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an instance built without listeners looks them up here, from a parent fragment that
        // must implement both interfaces and be a TabBarFragment, and registers itself on that
        // parent so the parent can reach this page.
        if (listner == null) {
            mListner = (OnDaySelectListener) getParentFragment();
            listner = (OnCalnderSelectListener) getParentFragment();
            tabBarFragment = (TabBarFragment) listner;
            tabBarFragment.weeklyFragment = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_weekly, container, false);

        System.out.println("WEEKLY");
        // currentCal starts on today, so the first request covers the current month.
        currentCal = Calendar.getInstance();

        intCompo(rootView);

        return rootView;
    }

    /**
     * Binds the views, sets up the unit spinner, computes the current month's range, builds the
     * chart and starts the first request; getLastMothDates must run before initChart, because the
     * month picker is seeded from the label text it sets.
     */
    private void intCompo(View rootView) {
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        tvBaselineLegend = (TextView) rootView.findViewById(R.id.tvBaselineLegend);
        // Appends the stored baseline period to the legend, or the 90-day default label when
        // nothing is stored.
        tvBaselineLegend.append(new UtilsPref(getActivity()).getBaselineDays().equalsIgnoreCase("") ? "\n(Avg.90 days)" : "\n(" + new UtilsPref(getActivity()).getBaselineDays() + ")");
        tvConsumtion = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
        txtWeek = (TextView) rootView.findViewById(R.id.tvConsDetailMonth);
        tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
        tvAmountUnit = (TextView) rootView.findViewById(R.id.tvAmountUnit);
        tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);
        btnRepfresh = (ImageButton) rootView.findViewById(R.id.ivHomeRefresh);
        btnRepfresh.setOnClickListener(this);

        txtWeek.setPaintFlags(txtWeek.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtWeek.setOnClickListener(this);

        frameLayout = (FrameLayout) rootView.findViewById(R.id.layContainerDetail);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.layParent);
        frameLayout.setVisibility(View.VISIBLE);

        // The positions in this list carry meaning elsewhere: index 0 shows weekly totals and
        // billing figures, index 1 adds the contract-load limit line, and index 2 gets the plain
        // axis formatter in showChart.
        arrayList = Arrays.asList(getResources().getStringArray(R.array.unit_items_pf));
        strUnit = arrayList.get(0);

        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);

        PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), arrayList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the first callback comes from the initial selection and is skipped
                if (adapterView.getCount() > 0) {
                    if (call_flag) {
                        strUnit = arrayList.get(i);
                        // The reading type follows the spinner position, so the next request
                        // fetches that unit's series.
                        readingTypeId = Utils.getReadingTypeId(getActivity(), i);
                        if (Utils.isNetworkAvailable(getActivity())) {

                            setChartData();
                        } else {
                            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                        }
                    }
                }
                call_flag = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        getLastMothDates(currentCal);

        initChart();
        Log.e("weekly", "weekly");
        if (Utils.isNetworkAvailable(getActivity())) {

            setChartData();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }

    /**
     * Clears the chart, shows the shared progress dialog, requests the month range and fills the
     * lists, chart and billing texts from the response.
     */
    private void setChartData() {
        if (combinedChart != null) {
            // Clearing before the request keeps the previous month's bars from showing while the
            // new data loads.
            combinedChart.clear();
            combinedChart.invalidate();
        }
        // HomeActivity.DIALOG is shared across pages; a new dialog is made only when none exists
        // or the existing one is hidden, so overlapping requests do not stack dialogs.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing())
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        // Asks for the sensor stored in preferences, the selected reading type and the fromDate to
        // toDate range, with the token from UserPrefManager in the Authorization header; the
        // response arrives on the callback below.
        Ion.with(getActivity())
                .load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()), readingTypeId, fromDate, toDate, "1440"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                try {
                    if (result != null) {
                        System.out.println("WEEKLY RESULT " + result);
                        listChartData = new ArrayList<>();
                        listChartDataBaseline = new ArrayList<>();
                        JSONArray jsonResult = new JSONArray(result.toString());
                        // The response must hold at least two objects, index 0 being the chosen
                        // series with its billing detail and index 1 the baseline; fewer makes
                        // getJSONObject throw JSONException, handled at the end.
                        JSONObject object = jsonResult.getJSONObject(0);
                        JSONObject objectBaseline = jsonResult.getJSONObject(1);
                        JSONArray jary = object.getJSONArray("timeSeries");
                        for (int i = 0; i < jary.length(); i++) {
                            JSONObject jo = jary.getJSONObject(i);
                            ChartDataModel chartData = new ChartDataModel();
                            Calendar cal = Calendar.getInstance();
                            Date date = Utils.getFullDate(jo.getLong("timeStamp"));
                            cal.setTime(date);
                            // The time field holds the week of the month rather than the
                            // timestamp, so readings in the same calendar week share one key and
                            // showChart groups consecutive readings by it.
                            chartData.setTime(cal.get(Calendar.WEEK_OF_MONTH));
                            chartData.setValue(jo.getDouble("value"));
                            chartData.setDate(date.toString());
                            listChartData.add(chartData);
                        }


                        JSONArray jaryBaseLine = objectBaseline.getJSONArray("timeSeries");
                        for (int i = 0; i < jaryBaseLine.length(); i++) {
                            JSONObject jo = jaryBaseLine.getJSONObject(i);
                            ChartDataModel chartDataBaseline = new ChartDataModel();
                            // Baseline readings keep their raw timestamp; showChart uses only
                            // their values, matched to the readings by position.
                            chartDataBaseline.setTime(jo.getLong("timeStamp"));
                            chartDataBaseline.setValue(jo.getDouble("value"));
                            listChartDataBaseline.add(chartDataBaseline);
                        }
                        // With no readings the chart stays cleared; the toast and hiding the
                        // dialog happen only while the parent's current position is 1, the same
                        // position this page reports in onDatePickCompleted.
                        if (listChartData.size() > 0) {
                            showChart();
                        } else {
                            if (tabBarFragment.getCurrentPosition() == 1) {
                                Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                                Utils.HideProgress(HomeActivity.DIALOG);
                            }
                        }
                        // Billing figures are filled only for the first unit; with any other unit
                        // the texts keep what the last fill left.
                        if (strUnit.equalsIgnoreCase(arrayList.get(0))) {
                            JSONArray jaryBilling = object.getJSONArray("billingDetail");
                            if (jaryBilling.length() > 0) {
                                JSONObject objectBilling = jaryBilling.getJSONObject(0);

                                String digitAndUnit = Utils.getDataWithUnit(objectBilling.getDouble("consumption"));
                                if (!digitAndUnit.equalsIgnoreCase("NA")) {
                                    // The formatted text is split so that its last three
                                    // characters become the unit label and the rest the number, so
                                    // any value other than NA must be at least three characters
                                    // long.
                                    String digit = digitAndUnit.substring(0, digitAndUnit.length() - 3);
                                    String unit = digitAndUnit.substring(digitAndUnit.length() - 3, digitAndUnit.length());


                                    tvConsumtion.setText(digit);
                                    tvConsumptionUnit.setText(unit);
                                } else {
                                    tvConsumtion.setText(digitAndUnit);
                                    tvConsumptionUnit.setText("");
                                }

                                // An empty result from convertInCrore is handled by showing the
                                // plain formatted amount and hiding the unit label; otherwise the
                                // last three characters become the unit, as for consumption.
                                String amount = Utils.convertInCrore(objectBilling.getLong("amount"));
                                tvAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                                if (!amount.equalsIgnoreCase("")) {
                                    String number = amount.substring(0, amount.length() - 3);
                                    String unitRupee = amount.substring(amount.length() - 3, amount.length());
                                    tvAmountUnit.setVisibility(View.VISIBLE);
                                    tvAmount.setText(number);
                                    tvAmountUnit.setText(unitRupee);

                                } else {
                                    tvAmount.setText(Utils.getFormatedValue(objectBilling.getLong("amount")));
                                    tvAmountUnit.setVisibility(View.GONE);
                                }
                                tvTilt.setText(Utils.isCurrentMont(currentCal));
                            } else {
                                tvAmount.setText("NA");
                                tvAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                tvConsumtion.setText("NA");
                                tvAmountUnit.setText("");
                                tvConsumptionUnit.setText("");
                            }
                        }

                    } else {
                        // A null result, from a failed request, resets both figures to NA, clears
                        // the chart and reports no data.
                        if (tabBarFragment.getCurrentPosition() == 1)
                            Utils.HideProgress(HomeActivity.DIALOG);
                        tvAmount.setText("NA");
                        tvAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        tvConsumtion.setText("NA");
                        tvAmountUnit.setText("");
                        tvConsumptionUnit.setText("");
                        if (combinedChart != null) {
                            combinedChart.clear();
                            combinedChart.invalidate();
                        }
                        Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                    }
                } catch (JSONException e1) {
                    // A malformed or short response only hides the dialog; the chart keeps the
                    // empty state set at the start of the request.
                    e1.printStackTrace();
                    if (tabBarFragment.getCurrentPosition() == 1) {
                        Utils.HideProgress(HomeActivity.DIALOG);
                    }
                }
            }
        });
    }


    /**
     * Configures the chart and the month picker; it must run before setChartData or showChart
     * touch combinedChart.
     */
    private void initChart() {
        combinedChart = (CombinedChart) rootView.findViewById(R.id.combineChart);
        combinedChart.setDrawBarShadow(false);
        combinedChart.setDrawValueAboveBar(true);

        combinedChart.setDescription("");
        combinedChart.setMaxVisibleValueCount(30);


        combinedChart.setPinchZoom(false);

        combinedChart.setDrawGridBackground(false);


        combinedChart.setDragDecelerationEnabled(true);
        combinedChart.setOnChartValueSelectedListener(this);
        // Bars are drawn before lines, so the baseline line stays visible over the bars.
        combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });

        mTf = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.roboto_regular));
        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setTypeface(mTf);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setDrawGridLines(false);
        MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter("");
        YAxis leftAxis = combinedChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        // Starting the left axis at zero keeps bar heights proportional to their values.
        leftAxis.setStartAtZero(true);
        combinedChart.getAxisRight().setDrawGridLines(false);
        combinedChart.getAxisRight().setDrawLabels(false);
        combinedChart.getAxisRight().setAxisLineColor(Color.WHITE);

        combinedChart.getLegend().setEnabled(false);

        combinedChart.getLegend().setEnabled(false);

        // The month picker is seeded from the month label with apostrophes removed, so txtWeek
        // must already hold the label; the day column is hidden so only month and year can be
        // picked.
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getSmallDateForPicker(txtWeek.getText().toString().replace("'", ""))).build();
        pickerPopWin.hideDay(true);
    }

    /**
     * Turns listChartData into one stacked bar per run of consecutive readings with the same week
     * number, plus one baseline point per bar when the baseline list matches in size, then draws
     * them together.
     */
    private void showChart() {
        // create a custom MarkerView and specify the layout to use for it
        DailyCompairMarkerView mv = new DailyCompairMarkerView(getActivity(), R.layout.marker_home_chart, "Week of " + dateAlert, combinedChart, strUnit, false, null);

        // set the marker to the chart
        combinedChart.setMarkerView(mv);

        // The third unit uses the plain axis formatter; every other unit uses the daily one.
        if (strUnit.equalsIgnoreCase(arrayList.get(2))) {
            MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter(" ");
            combinedChart.getAxisLeft().setValueFormatter(valueFormatter);
        } else {
            MyYAxisValueFormatterDaily valueFormatter = new MyYAxisValueFormatterDaily(" ");
            combinedChart.getAxisLeft().setValueFormatter(valueFormatter);
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        detailList = new ArrayList<>();
        detailListBaseline = new ArrayList<>();
        // index holds the week number of the group being built and xindex the bar position; y1
        // sums the group's readings, y its baseline values, and cnt counts its readings.
        long index = 0;
        long xindex = 0;
        double value = 0;
        if (listChartData.size() > 0) {
            index = listChartData.get(0).getTime();
        }
        dateList = new ArrayList<>();
        List<ChartDataModel> newList = new ArrayList<>();
        List<ChartDataModel> newListBaseline = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();
        detailList.clear();
        detailListBaseline.clear();
        float y1 = 0, y2 = 0, y = 0;
        int cnt = 0;
        // group the daily readings by week of month; each group becomes one stacked bar
        for (int i = 0; i < listChartData.size(); i++) {
            if (listChartData.get(i).getTime() == index) {
                value += listChartData.get(i).getValue();
                // The baseline is used only when it has exactly as many readings as the series,
                // because it is read at the same index i.
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {
                    y += (float) listChartDataBaseline.get(i).getValue();
                }
                y1 += (float) listChartData.get(i).getValue();
                y2 += y1;
                cnt++;
                newList.add(listChartData.get(i));
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {
                    newListBaseline.add(listChartDataBaseline.get(i));
                }
            } else {
                // A change of week closes the previous group; its label uses the previous week
                // number still held in index.
                xVals.add("Week " + index);
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {
                    // The closed bar is split into a lower part up to the baseline and an upper
                    // part above it: readings summing to 120 against a baseline of 100 give the
                    // stack 100 and 20, while 80 against 100 gives 80 and 0.
                    if (y1 >= y) {
                        y2 = y1 - y;
                        y1 = y;
                    } else {
                        y2 = 0;
                    }
                    if (y1 >= y) {
                        y1 = y;
                    }
                    entries.add(new Entry(strUnit.equalsIgnoreCase(arrayList.get(0)) ? y : y / cnt, (int) xindex));
                    // The first unit shows weekly totals. The other units show the average per
                    // reading, which is the sum divided by cnt, for the baseline point above as for
                    // the bar. cnt is at least 1 for any group that has been started.
                    if (strUnit.equalsIgnoreCase(arrayList.get(0)))
                        yVals.add(new BarEntry(new float[]{y1, y2}, (int) xindex));
                    else
                        yVals.add(new BarEntry(new float[]{y1 / cnt, y2 / cnt}, (int) xindex));
                } else {
                    // Without a usable baseline, the whole sum, or the average for the other
                    // units, is the lower part and the upper part is zero.
                    if (strUnit.equalsIgnoreCase(arrayList.get(0)))
                        yVals.add(new BarEntry(new float[]{y1, 0.0f}, (int) xindex));
                    else {
                        yVals.add(new BarEntry(new float[]{y1 / cnt, 0.0f}, (int) xindex));
                    }
                }
                // The current reading starts the new group, so its values seed the sums and cnt
                // becomes 1.
                cnt = 0;
                value = listChartData.get(i).getValue();
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size())
                    y = (float) listChartDataBaseline.get(i).getValue();
                y1 = (float) listChartData.get(i).getValue();
                y2 = y1;
                cnt++;

                // The closed group's date is that of the reading just before i, its last one;
                // dateList, detailList and detailListBaseline grow together, one entry per bar.
                dateList.add(listChartData.get(i - 1).getDate());
                detailList.add(newList);
                detailListBaseline.add(newListBaseline);
                newList = new ArrayList<>();
                newListBaseline = new ArrayList<>();
                newList.add(listChartData.get(i));
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {
                    newListBaseline.add(listChartDataBaseline.get(i));
                }
                xindex++;
            }
            // The last reading closes its group here, even when the branch above has just opened
            // that group; for week numbers 1, 1, 2 the loop makes Week 1 at x 0 in the else branch
            // and Week 2 at x 1 here.
            if (i == listChartData.size() - 1) {
                xVals.add("Week " + listChartData.get(i).getTime());
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {
                    if (y1 >= y) {
                        y2 = y1 - y;
                        y1 = y;
                    } else {
                        y2 = 0;
                    }
                    if (y1 >= y) {
                        y1 = y;
                    }
                    entries.add(new Entry(strUnit.equalsIgnoreCase(arrayList.get(0)) ? y : y / cnt, (int) xindex));
                    if (strUnit.equalsIgnoreCase(arrayList.get(0)))
                        yVals.add(new BarEntry(new float[]{y1, y2}, (int) xindex));
                    else
                        yVals.add(new BarEntry(new float[]{y1 / cnt, y2 / cnt}, (int) xindex));
                } else {
                    if (strUnit.equalsIgnoreCase(arrayList.get(0)))
                        yVals.add(new BarEntry(new float[]{y1, 0.0f}, (int) xindex));
                    else
                        yVals.add(new BarEntry(new float[]{y1 / cnt, 0.0f}, (int) xindex));
                }
                cnt = 0;
                if (listChartData != null && listChartData.size() != 0)
                    dateList.add(listChartData.get(Math.max(i - 1, 0)).getDate());
                xindex++;
                detailList.add(newList);
                detailListBaseline.add(newListBaseline);
                newList = new ArrayList<>();
                newListBaseline = new ArrayList<>();
            }
            // index follows the reading just handled, so the next reading is compared with the
            // week of its predecessor.
            index = listChartData.get(i).getTime();
        }

        // One baseline point per bar, drawn as a thin red line with small circles, without value
        // labels or highlighting, against the left axis.
        LineDataSet lineDataSet = new LineDataSet(entries, "Line DataSet");
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.bar_red));
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setCircleColor(getActivity().getResources().getColor(R.color.bar_red));
        lineDataSet.setCircleSize(3f);
        lineDataSet.setFillColor(Color.WHITE);
        lineDataSet.setDrawCubic(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineData lineData = new LineData();
        lineData.addDataSet(lineDataSet);


        BarDataSet barDataSet = new BarDataSet(yVals, "Bar DataSet");
        barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        // A 60 percent bar space leaves narrow bars with wide gaps between the weeks.
        barDataSet.setBarSpacePercent(60f);
        barDataSet.setColors(Utils.getColors(getActivity()));
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet);

        // Both chart data objects share xVals, so bar i and line point i line up under label i.
        CombinedData combinedData = new CombinedData(xVals);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);

        combinedData.setData(data);
        // The second unit shows a dashed limit line at the stored contract load divided by 10000
        // instead of the baseline line; the other units remove all limit lines and show the
        // baseline line.
        if (strUnit.equalsIgnoreCase(arrayList.get(1))) {
            float baseline = new UtilsPref(getActivity()).getContactLoad() / 10000.0f;
            LimitLine ll1 = new LimitLine(baseline, "");
            ll1.setLineWidth(2f);
            ll1.enableDashedLine(5f, 5f, 0f);
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            ll1.setTextSize(12f);

            combinedChart.getAxisLeft().addLimitLine(ll1);
        } else {
            combinedChart.getAxisLeft().removeAllLimitLines();
            combinedData.setData(lineData);
        }

        combinedChart.setData(combinedData);

        combinedChart.invalidate();
        // The dialog is hidden only while the parent's current position is 1.
        if (tabBarFragment.getCurrentPosition() == 1)
            Utils.HideProgress(HomeActivity.DIALOG);
    }


    /**
     * The range is worked out on a copy, so the Calendar passed in (currentCal) stays on the
     * chosen month.
     */
    public void getLastMothDates(Calendar cal) {
        currentCal = cal;
        txtWeek.setText(Utils.getMonthName(cal));
        dateAlert = Utils.getMonthNameFull(cal);
        Calendar aCalendar = (Calendar) cal.clone();
        aCalendar.set(Calendar.DATE, 1);
        Date firstDateOfPreviousMonth = aCalendar.getTime();
        fromDate = Utils.getFormetedDate(firstDateOfPreviousMonth);
        // The end of the range is one day past the last day, that is the first day of the next
        // month: for March, fromDate is built from 1 March and toDate from 1 April.
        aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DATE));
        aCalendar.add(Calendar.DATE, 1);
        Date lastDateOfPreviousMonth = aCalendar.getTime();
        toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);
    }


    /**
     * Works on a copy, so the later clear and set calls on currentCal leave the caller's Calendar
     * alone; it reloads the data and rebuilds the picker so that it opens on the new month.
     */
    public void onUpdateDate(Calendar calendar) {
        currentCal = (Calendar) calendar.clone();
        getLastMothDates(currentCal);
        setChartData();
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getSmallDateForPicker(txtWeek.getText().toString().replace("'", ""))).build();
        pickerPopWin.hideDay(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivHomeRefresh:
                // Refresh always returns to the current month, not to the month being shown.
                currentCal = Calendar.getInstance();
                getLastMothDates(currentCal);
                setChartData();
                break;
            case R.id.tvConsDetailMonth:
                // Tapping the underlined month label opens the month picker.
                pickerPopWin.showPopWin(getActivity());
                break;


        }
    }

    /**
     * Clears stopFlag so the next deselection may open a detail page again.
     */
    public void setVisible() {
        stopFlag = false;
    }

    @Override
    public void onDaySelect(Calendar calendar, int pos) {
        mListner.onDaySelect(calendar, pos);
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getSmallDateForPicker(txtWeek.getText().toString().replace("'", ""))).build();
        pickerPopWin.hideDay(true);
    }

    @Override
    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
        System.out.println("month week " + month);
        // The picker month is treated as 1-based and turned into Calendar's 0-based month;
        // clearing first resets every field, so the calendar lands on midnight of the picked day.
        currentCal.clear();
        currentCal.set(year, month - 1, day);
        getLastMothDates(currentCal);
        // The parent is told of the new month with position 1 before the request starts.
        listner.onCalenderSelect(currentCal, 1);
        setChartData();
    }


    /**
     * Stores the tapped bar's readings, baseline readings and date, read by its x index from the
     * parallel lists built in showChart; nothing opens until the selection is cleared.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        weekDetailListChartData = detailList.get(h.getXIndex());
        weekDetailLlistChartDataBaseline = detailListBaseline.get(h.getXIndex());
        weekDetailDate = dateList.get(h.getXIndex());
    }

    /**
     * Opens the detail page with the readings saved by the last onValueSelected; before any bar is
     * tapped these are the empty lists set up with the fields.
     */
    @Override
    public void onNothingSelected() {
        if (!stopFlag) {
            stopFlag = true;
            weekDetailFragment = new WeeklyDetailFragment(this);
            Bundle bndl = new Bundle();
            bndl.putInt("pos", spinner.getSelectedItemPosition());
            bndl.putString("unit", strUnit);
            bndl.putString("amount", tvAmount.getText().toString());
            bndl.putString("consumption", tvConsumtion.getText().toString());
            bndl.putString("date", dateAlert);
            // The casts hold because the lists are ArrayList instances, built in showChart or by
            // the field initializers; the bundle stores them as Parcelable lists.
            bndl.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) weekDetailListChartData);
            bndl.putParcelableArrayList("listBaseline", (ArrayList<? extends Parcelable>) weekDetailLlistChartDataBaseline);
            weekDetailFragment.setArguments(bndl);
            // The detail page goes into the child container on the back stack, so Back removes it;
            // the activity is then told to show its back control.
            getChildFragmentManager().beginTransaction().add(R.id.layContainerDetail, weekDetailFragment).addToBackStack(null).commit();
            ((HomeActivity) getActivity()).backVisible();
        }
    }
}
