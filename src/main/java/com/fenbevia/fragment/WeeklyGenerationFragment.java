/*
 * Shows one month of readings as stacked weekly bars against a baseline, and opens a detail page
 * for the week whose bar is tapped. getLastMothDates turns currentCal into the month label and the
 * fromDate/toDate range. setChartData fetches the reading and baseline series for that range with
 * Ion, fills listChartData, listChartDataBaseline and the billing figures, then calls showChart.
 * showChart folds the readings into one bar per week of month, plus a baseline line or a limit
 * line, and builds the per-week lists that onValueSelected passes to WeeklyDetailFragment. The
 * spinner, refresh button, month picker and onUpdateDate each reload through the same
 * getLastMothDates then setChartData sequence.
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
 * Acts as its own click, chart-selection, date-picked and day-select listener; day selections and
 * picked months are forwarded to the two listeners it is given.
 */
public class WeeklyGenerationFragment extends Fragment implements View.OnClickListener, OnDaySelectListener, DatePickerPopWin.OnDatePickedListener, OnChartValueSelectedListener {
    private View rootView;
    private CombinedChart combinedChart;
    private Spinner spinner;
    private String[] weeks = {"Week 1", "Week 2", "Week 3", "Week 4"};
    private TabBarGenerationFragment tabBarGenerationFragment;
    private WeeklyDetailFragment weekDetailFragment;
    private FrameLayout frameLayout;
    private RelativeLayout relativeLayout;
    /**
     * Readings for the loaded month, each with its time replaced by its week of month; replaced by
     * a new list on every successful response.
     */
    private List<ChartDataModel> listChartData = new ArrayList<>();
    /**
     * Baseline readings, paired with listChartData by position rather than by timestamp, so they
     * are only used when both lists have the same length.
     */
    private List<ChartDataModel> listChartDataBaseline = new ArrayList<>();
    private UserPrefManager userPrefManager;
    private ArrayList<String> dateList;
    private Typeface mTf;

    private TextView tvBaselineLegend;
    private ImageButton btnRepfresh;
    /**
     * One inner list per bar, in bar order, so a chart x index picks out that week's readings and
     * baseline readings.
     */
    private List<List<ChartDataModel>> detailList, detailListBaseline;
    private String strUnit;
    /**
     * Sent in the request URL; replaced by Utils.getReadingTypeId whenever the user picks another
     * unit.
     */
    private String readingTypeId = "2001";
    private List<String> arrayList;

    private TextView tvConsumtion, tvAmount;
    private TextView txtWeek;
    private TextView tvTilt, tvAmountUnit, tvConsumptionUnit;
    private DatePickerPopWin pickerPopWin;
    private Calendar currentCal;
    /**
     * Stays false until the spinner's first selection event has been seen, so that event does not
     * start a second load.
     */
    private boolean call_flag;
    private OnCalnderSelectListener listner;
    private String fromDate, toDate;
    private OnDaySelectListener mListner;
    /**
     * Set while a detail page opened from a bar is showing, to block stacking another; cleared by
     * onResume and setVisible.
     */
    private boolean stopFlag;

    /**
     * The calendar listener must be the parent TabBarGenerationFragment, because it is cast to
     * that type here and later asked for its current tab position.
     */
    public WeeklyGenerationFragment(OnDaySelectListener listner, OnCalnderSelectListener listnerCalender) {
        this.mListner = listner;
        this.listner = listnerCalender;
        tabBarGenerationFragment = (TabBarGenerationFragment) listnerCalender;
    }

    /**
     * Used when the system re-creates the page; onAttach then takes the parent
     * TabBarGenerationFragment.
     */
    public WeeklyGenerationFragment() {
        this(null, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null listener means the no-argument constructor was used, so both listeners are taken
        // from the parent fragment.
        if (listner == null) {
            mListner = (OnDaySelectListener) getParentFragment();
            listner = (OnCalnderSelectListener) getParentFragment();
            tabBarGenerationFragment = (TabBarGenerationFragment) listner;
            // Registers this new instance with the parent, so the parent can call onUpdateDate and
            // setVisible on it.
            tabBarGenerationFragment.weeklyFragment = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_gen_weekly, container, false);
        intCompo(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.e("weekly", "onViewCreated");
        currentCal = Calendar.getInstance();
        // getLastMothDates writes into txtWeek, so it must run after intCompo in onCreateView.
        getLastMothDates(currentCal);
        if (Utils.isNetworkAvailable(getActivity())) {
            setChartData();
        } else Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds the views, sets up the chart axes and the unit spinner, and builds the month picker;
     * it must run before anything that touches the text views or the chart.
     */
    private void intCompo(View rootView) {
        userPrefManager = UserPrefManager.sharedManager(getActivity());

        tvBaselineLegend = (TextView) rootView.findViewById(R.id.tvBaselineLegend);
        // Adds the stored baseline days in brackets on a new line under the legend, but only when
        // that preference is not empty.
        tvBaselineLegend.append(new UtilsPref(getActivity()).getBaselineDays().equalsIgnoreCase("") ? "" : "\n(" + new UtilsPref(getActivity()).getBaselineDays() + ")");
        tvConsumtion = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
        txtWeek = (TextView) rootView.findViewById(R.id.tvConsDetailMonth);
        tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
        tvAmountUnit = (TextView) rootView.findViewById(R.id.tvAmountUnit);
        tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);
        btnRepfresh = (ImageButton) rootView.findViewById(R.id.ivHomeRefresh);
        btnRepfresh.setOnClickListener(this);
        // The underlined month label is tappable and opens the month picker in onClick.
        txtWeek.setPaintFlags(txtWeek.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtWeek.setOnClickListener(this);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.layContainerDetail);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.layParent);
        combinedChart = (CombinedChart) rootView.findViewById(R.id.combineChart);
        combinedChart.setDrawBarShadow(false);
        combinedChart.setDrawValueAboveBar(true);
        combinedChart.setDescription("");
        combinedChart.setMaxVisibleValueCount(60);
        combinedChart.setPinchZoom(false);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setDragDecelerationEnabled(true);
        combinedChart.setOnChartValueSelectedListener(this);
        // Bars are drawn before the line, so the baseline line stays visible on top of the stacked
        // bars.
        combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });
        frameLayout.setVisibility(View.VISIBLE);

        // The order of this resource array matters: index 0 enables billing figures and plain
        // totals, index 1 switches to the limit line, and index 2 picks the non-daily axis
        // formatter.
        arrayList = Arrays.asList(getResources().getStringArray(R.array.unit_items_pf));
        strUnit = arrayList.get(0);
        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        final PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), arrayList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner reports its initial item as a selection; call_flag lets that first
                // event through without reloading, because onViewCreated has already started a
                // load.
                if (adapterView.getCount() > 0 && call_flag) {
                    strUnit = arrayList.get(i);
                    readingTypeId = Utils.getReadingTypeId(getActivity(), i);
                    if (Utils.isNetworkAvailable(getActivity()))
                        setChartData();
                    else Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }
                call_flag = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        combinedChart.setOnChartValueSelectedListener(this);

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
        // The left axis starts at zero, so bars and the baseline line are never cut off at the
        // bottom.
        leftAxis.setStartAtZero(true);

        combinedChart.getAxisRight().setDrawGridLines(false);
        combinedChart.getAxisRight().setDrawLabels(false);
        combinedChart.getAxisRight().setAxisLineColor(Color.WHITE);
        combinedChart.getLegend().setEnabled(false);

        combinedChart.getLegend().setEnabled(false);
        // The picker opens on the month shown in txtWeek, with apostrophes removed before parsing;
        // hiding the day column limits the choice to month and year.
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getSmallDateForPicker(txtWeek.getText().toString().replace("'", ""))).build();
        pickerPopWin.hideDay(true);
        Log.e("weekly", "weekly");

    }

    /**
     * Clears the chart, shows the shared progress dialog and requests the current range; the chart
     * is rebuilt only in the callback, so the screen stays empty until the response arrives.
     */
    private void setChartData() {
        if (combinedChart != null) {
            combinedChart.clear();
            combinedChart.invalidate();
        }
        // HomeActivity.DIALOG is shared across pages; a dialog that is already showing is reused
        // rather than stacked.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing())
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
        } else HomeActivity.DIALOG = Utils.showProgress(getActivity());

        // fromDate and toDate must already be set by getLastMothDates, and the sensor id and token
        // come from stored preferences.
        Ion.with(getActivity()).load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()), readingTypeId, fromDate, toDate, "1440"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // A response that arrives after the page has left its activity has nothing to show.
                if (getActivity() == null)
                    return;
                try {
                    // A null result, for example after a failed request, shows the no-data toast
                    // and leaves the chart empty; the exception passed in is not inspected.
                    if (result != null) {
                        System.out.println("WEEKLY RESULT " + result);
                        listChartData = new ArrayList<>();
                        listChartDataBaseline = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result.toString());
                        // The response must contain the readings object at index 0 and the
                        // baseline object at index 1; if either is missing, a JSONException is
                        // thrown and handled by the catch below.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        JSONObject jsonObjectBaseline = jsonArray.getJSONObject(1);
                        JSONArray jary = jsonObject.getJSONArray("timeSeries");
                        JSONObject jo;

                        for (int i = 0; i < jary.length(); i++) {
                            jo = jary.getJSONObject(i);
                            ChartDataModel chartData = new ChartDataModel();
                            Calendar calendar = Calendar.getInstance();
                            Date date = Utils.getFullDate(jo.getLong("timeStamp"));
                            calendar.setTime(date);
                            // Storing the week of month as the time makes readings from the same
                            // week share one key, and showChart groups on that key.
                            chartData.setTime(calendar.get(Calendar.WEEK_OF_MONTH));
                            chartData.setValue(jo.getDouble("value"));
                            chartData.setDate(date.toString());
                            listChartData.add(chartData);
                        }

                        JSONArray jaryBaseLine = jsonObjectBaseline.getJSONArray("timeSeries");
                        for (int i = 0; i < jaryBaseLine.length(); i++) {
                            jo = jaryBaseLine.getJSONObject(i);
                            ChartDataModel chartDataBaseline = new ChartDataModel();
                            // Baseline entries keep their raw timestamp, because they are only
                            // matched to readings by list position.
                            chartDataBaseline.setTime(jo.getLong("timeStamp"));
                            chartDataBaseline.setValue(jo.getDouble("value"));
                            listChartDataBaseline.add(chartDataBaseline);
                        }

                        // With no readings, showChart is skipped and only the dialog is dismissed,
                        // so the chart stays cleared.
                        if (listChartData.size() > 0)
                            showChart();
                        else {
                            if (tabBarGenerationFragment.getCurrentPosition() == 1)
                                Utils.HideProgress(HomeActivity.DIALOG);
                        }
                        // Consumption and amount figures are refreshed only for the first unit;
                        // for other units the views keep their previous text.
                        if (strUnit.equalsIgnoreCase(arrayList.get(0))) {
                            JSONArray jaryBilling = jsonObject.getJSONArray("billingDetail");
                            if (jaryBilling.length() > 0) {
                                JSONObject jsonObjectBilling = jaryBilling.getJSONObject(0);
                                String digitAndUnit = Utils.getDataWithUnit(jsonObjectBilling.getDouble("consumption"));
                                if (!digitAndUnit.equalsIgnoreCase("0")) {
                                    // Treats the last three characters as the unit label and the
                                    // rest as the number, e.g. "12.50kWh" gives "12.50" and "kWh",
                                    // so the text must be at least three characters long.
                                    String digit = digitAndUnit.substring(0, digitAndUnit.length() - 3);
                                    String unit = digitAndUnit.substring(digitAndUnit.length() - 3, digitAndUnit.length());
                                    tvConsumtion.setText(digit);
                                    tvConsumptionUnit.setText(unit);
                                } else {
                                    tvConsumtion.setText(digitAndUnit);
                                    tvConsumptionUnit.setText("kWh");
                                }
                                // The amount is read as a long, so any fractional part is dropped
                                // before it is converted and split the same way as the
                                // consumption.
                                String amount = Utils.convertInCrore(jsonObjectBilling.getLong("amount"));
                                // An empty converted string falls back to the plain formatted
                                // amount and hides the unit view.
                                if (!amount.equalsIgnoreCase("")) {
                                    String number = amount.substring(0, amount.length() - 3);
                                    String unitRupee = amount.substring(amount.length() - 3, amount.length());
                                    tvAmountUnit.setVisibility(View.VISIBLE);
                                    tvAmount.setText(number);
                                    tvAmountUnit.setText(unitRupee);
                                } else {
                                    tvAmount.setText(Utils.getFormatedValue(jsonObjectBilling.getLong("amount")));
                                    tvAmountUnit.setVisibility(View.GONE);
                                }
                                tvTilt.setText(Utils.isCurrentMont(currentCal));
                            }
                        }
                    } else Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                } catch (JSONException e1) {
                    // After a parse error the chart stays as cleared and only the dialog is
                    // dismissed, if this page's tab is current.
                    e1.printStackTrace();
                    if (tabBarGenerationFragment.getCurrentPosition() == 1)
                        Utils.HideProgress(HomeActivity.DIALOG);
                }
                // The dialog is dismissed only while the parent is on tab position 1, so a load
                // finishing for a page that is not current leaves the dialog to the page that is.
                if (tabBarGenerationFragment.getCurrentPosition() == 1)
                    Utils.HideProgress(HomeActivity.DIALOG);
            }
        });
    }


    /**
     * Walks listChartData once, closing a bar each time the week key changes and once more at the
     * last reading, then builds the chart data from the bars; it needs listChartData to be
     * non-empty and ordered by week.
     */
    private void showChart() {

        // The third unit uses MyYAxisValueFormatter for the axis labels, and every other unit uses
        // the daily variant.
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

        long index = 0, xindex = 0;
        double value = 0;
        float y1 = 0, y = 0, y2 = 0;
        int cnt = 0;

        // Seeding index with the first reading's week makes that reading fall into the same-week
        // branch rather than closing an empty bar.
        if (listChartData.size() > 0) index = listChartData.get(0).getTime();
        dateList = new ArrayList<>();

        List<ChartDataModel> newList = new ArrayList<>(), newListBaseline = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        detailList.clear();
        detailListBaseline.clear();

        // Readings are grouped by week of month; each group becomes one stacked bar
        for (int i = 0; i < listChartData.size(); i++) {

            // For weeks [1, 1, 2], readings 0 and 1 are summed here; reading 2 closes the "Week 1"
            // bar at x 0 and starts week 2, which the last-reading block closes as x 1.
            if (listChartData.get(i).getTime() == index) {
                value += listChartData.get(i).getValue();
                // Baseline values are summed only when both series have equal length; otherwise y
                // stays 0 and the bars get no baseline split.
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size())
                    y += (float) listChartDataBaseline.get(i).getValue();
                y1 += (float) listChartData.get(i).getValue();
                y2 += y1;
                cnt++;
                newList.add(listChartData.get(i));
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size())
                    newListBaseline.add(listChartDataBaseline.get(i));

            } else {
                // Closes the previous week, whose number is still held in index, before the
                // current reading starts the next group.
                xVals.add("Week " + index);
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {
                    // Splits the week's total into a baseline part and an excess part: actual 50
                    // against baseline 40 gives [40, 10], while actual 30 against baseline 40
                    // gives [30, 0].
                    if (y1 >= y) {
                        y2 = y1 - y;
                        y1 = y;
                    } else {
                        y2 = 0;
                    }
                    if (y1 >= y)
                        y1 = y;

                    // Line points are added only when a baseline exists, so without one the line
                    // data set is empty and entries stays shorter than yVals.
                    entries.add(new Entry(strUnit.equalsIgnoreCase(arrayList.get(0)) ? y : y / cnt, (int) xindex));
                    // The first unit plots the week's total; other units plot the mean per
                    // reading, e.g. 7 readings summing to 35 give 5, for the baseline point above
                    // as for the bar.
                    if (strUnit.equalsIgnoreCase(arrayList.get(0)))
                        yVals.add(new BarEntry(new float[]{y1, y2}, (int) xindex));
                    else yVals.add(new BarEntry(new float[]{y1 / cnt, y2 / cnt}, (int) xindex));
                } else {
                    if (strUnit.equalsIgnoreCase(arrayList.get(0)))
                        yVals.add(new BarEntry(new float[]{y1, 0}, (int) xindex));
                    else yVals.add(new BarEntry(new float[]{y1 / cnt, 0}, (int) xindex));
                }
                // The new group starts with the current reading, so cnt becomes 1 and y, y1 and y2
                // hold only its values.
                cnt = 0;
                value = listChartData.get(i).getValue();
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size())
                    y = (float) listChartDataBaseline.get(i).getValue();
                y1 = (float) listChartData.get(i).getValue();
                y2 = y1;
                cnt++;
                // Each bar's date is taken from the last reading of its week, here the one before
                // the current reading.
                dateList.add(listChartData.get(i - 1).getDate());
                detailList.add(newList);
                detailListBaseline.add(newListBaseline);
                newList = new ArrayList<>();
                newListBaseline = new ArrayList<>();
                newList.add(listChartData.get(i));
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size())
                    newListBaseline.add(listChartDataBaseline.get(i));
                xindex += 1;

            }
            // The last reading always closes a bar, whether it joined the running week or has just
            // started a new one, so the final week is never lost.
            if (i == listChartData.size() - 1) {
                xVals.add("Week " + listChartData.get(i).getTime());
                if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {
                    if (y1 >= y) {
                        y2 = y1 - y;
                        y1 = y;
                    } else {
                        y2 = 0;
                    }
                    if (y1 >= y)
                        y1 = y;
                    entries.add(new Entry(strUnit.equalsIgnoreCase(arrayList.get(0)) ? y : y / cnt, (int) xindex));
                    if (strUnit.equalsIgnoreCase(arrayList.get(0)))
                        yVals.add(new BarEntry(new float[]{y1, y2}, (int) xindex));
                    else yVals.add(new BarEntry(new float[]{y1 / cnt, y2 / cnt}, (int) xindex));

                } else {
                    if (strUnit.equalsIgnoreCase(arrayList.get(0)))
                        yVals.add(new BarEntry(new float[]{y1, 0}, (int) xindex));
                    else yVals.add(new BarEntry(new float[]{y1 / cnt, 0}, (int) xindex));
                }
                cnt = 0;
                dateList.add(listChartData.get(i).getDate());
                xindex += 1;
                detailList.add(newList);
                detailListBaseline.add(newListBaseline);
                newList = new ArrayList<>();
                newListBaseline = new ArrayList<>();
            }
            // index trails by one reading so the next iteration can compare against the previous
            // reading's week.
            index = listChartData.get(i).getTime();
        }
        Log.e("size", "= " + detailList.size());
        Log.e("size BASELINE ", "= " + detailListBaseline.size());
        Log.e("Entry size", "= " + entries.size());
        // The red baseline line follows entries; values and highlighting are turned off so taps
        // select bars only.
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

        // Each BarEntry holds two stacked values, baseline part and excess, coloured by
        // Utils.getColors.
        BarDataSet barDataSet = new BarDataSet(yVals, "Bar DataSet");
        barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        // 60 percent of each slot is left as space, which draws narrow bars.
        barDataSet.setBarSpacePercent(60f);
        barDataSet.setColors(Utils.getColors(getActivity()));
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet);
        // The bars and the optional line share xVals, so bar and line x indexes line up week by
        // week.
        CombinedData combinedData = new CombinedData(xVals);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        combinedData.setData(data);
        // The second unit draws a dashed limit line at the stored contact load divided by 10000,
        // e.g. 50000 gives 5.0, instead of the baseline line.
        if (strUnit.equalsIgnoreCase(arrayList.get(1))) {
            float baseline = new UtilsPref(getActivity()).getContactLoad() / 10000f;
            LimitLine ll1 = new LimitLine(baseline, "");
            ll1.setLineWidth(2f);
            ll1.enableDashedLine(5f, 5f, 0f);
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            ll1.setTextSize(12f);
            combinedChart.getAxisLeft().addLimitLine(ll1);
        } else {
            // For other units, limit lines from an earlier second-unit load are removed and the
            // baseline line is added.
            combinedChart.getAxisLeft().removeAllLimitLines();
            combinedData.setData(lineData);
        }
        combinedChart.setData(combinedData);
        combinedChart.invalidate();
        // showChart can be the last step of a load, so it dismisses the dialog here too, under the
        // same tab check.
        if (tabBarGenerationFragment.getCurrentPosition() == 1)
            Utils.HideProgress(HomeActivity.DIALOG);
    }


    /**
     * Despite its name, this sets the label and the range for the month the given calendar is in,
     * from the 1st to that month's last day, e.g. any February day in a non-leap year gives the
     * 1st to the 28th.
     */
    public void getLastMothDates(Calendar cal) {
        txtWeek.setText(Utils.getMonthName(cal));
        // The range is worked out on a copy, so the caller's calendar stays on its day.
        Calendar aCalendar = (Calendar) cal.clone();

        // Moving to day 1 keeps the month and year.
        aCalendar.set(Calendar.DATE, 1);
        Date firstDateOfPreviousMonth = aCalendar.getTime();
        fromDate = Utils.getFormetedDate(firstDateOfPreviousMonth);

        // getActualMaximum gives 28 to 31 depending on the month and year, so the end date is
        // always a real day.
        aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DATE));
        Date lastDateOfPreviousMonth = aCalendar.getTime();
        toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);
    }

    /**
     * Called by the parent to move this page to another month; the calendar is copied so later
     * changes here do not touch the caller's.
     */
    public void onUpdateDate(Calendar calendar) {
        currentCal = (Calendar) calendar.clone();
        getLastMothDates(currentCal);
        setChartData();
        // The picker is rebuilt so it opens on the month that txtWeek now shows.
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getSmallDateForPicker(txtWeek.getText().toString().replace("'", ""))).build();
        pickerPopWin.hideDay(true);
    }

    @Override
    public void onClick(View v) {
        // Refresh returns to the current month and reloads; tapping the month label opens the
        // picker.
        switch (v.getId()) {
            case R.id.ivHomeRefresh:
                currentCal = Calendar.getInstance();
                getLastMothDates(currentCal);
                setChartData();
                break;
            case R.id.tvConsDetailMonth:
                pickerPopWin.showPopWin(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        // Returning to this page lets a bar tap open a detail page again.
        stopFlag = false;
        super.onResume();
    }

    /**
     * Called from outside so the page accepts bar taps again once a detail page has gone.
     */
    public void setVisible() {
        stopFlag = false;
    }

    /**
     * Forwards the day selection and rebuilds the picker so it matches the month label.
     */
    @Override
    public void onDaySelect(Calendar calendar, int pos) {
        mListner.onDaySelect(calendar, pos);
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getSmallDateForPicker(txtWeek.getText().toString().replace("'", ""))).build();
        pickerPopWin.hideDay(true);
    }

    @Override
    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
        // The picker's month is one-based and Calendar's is zero-based, hence month - 1.
        currentCal.set(year, month - 1, day);
        // The parent is told first, with position 1, then this page reloads the picked month.
        listner.onCalenderSelect(currentCal, 1);
        getLastMothDates(currentCal);
        setChartData();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // stopFlag blocks a second detail page until onResume or setVisible clears it.
        if (!stopFlag) {
            stopFlag = true;
            weekDetailFragment = new WeeklyDetailFragment(this);
            Bundle bndl = new Bundle();
            bndl.putInt("pos", spinner.getSelectedItemPosition());
            bndl.putString("unit", strUnit);
            bndl.putString("amount", tvAmount.getText().toString());
            bndl.putString("consumption", tvConsumtion.getText().toString());
            // The highlight's x index selects the same week in dateList, detailList and
            // detailListBaseline, which showChart built in bar order.
            bndl.putString("date", dateList.get(h.getXIndex()));
            // The inner lists are created as ArrayList in showChart, which is what this cast
            // relies on.
            bndl.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) detailList.get(h.getXIndex()));
            bndl.putParcelableArrayList("listBaseline", (ArrayList<? extends Parcelable>) detailListBaseline.get(h.getXIndex()));
            weekDetailFragment.setArguments(bndl);
            // The detail page is added into the child container and put on the back stack, so Back
            // removes it and shows the chart again.
            getChildFragmentManager().beginTransaction().add(R.id.layContainerDetail, weekDetailFragment).addToBackStack(null).commit();
            ((HomeActivity) getActivity()).backVisible();
        }
    }

    @Override
    public void onNothingSelected() {

    }
}
