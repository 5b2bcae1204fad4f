/*
 * Shows one day of sensor readings as a stacked bar chart or a line chart, together with a
 * consumption and amount summary, a date label, a day-of-month seek bar, a date picker popup and a
 * unit spinner. Day changes from the seek bar, refresh button, picker, updateDay and onUpdateDate
 * all go through getCurrnetMothDates, which sets a one-day fromDate/toDate window and calls
 * getChartData. getChartData sends one request; its callback fills the summary views and the two
 * series lists, then calls setBarChartData for the first unit or setLineChartData for any other.
 * The progress dialog shared through HomeActivity.DIALOG is opened by getChartData and is hidden
 * only when the parent tab bar reports this page's position. onCreateView must run before any of
 * the date methods, since they write to views it binds.
 */
package com.fenbevia.fragment;

import android.content.Context;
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
import android.widget.SeekBar;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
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
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.adapter.PowerUnitAdapter;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnCalnderSelectListener;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.DailyMarkerView;
import com.fenbevia.view.MyXAxisValueFormatter;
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
 * The fragment is its own click, seek-bar and date-picked listener, so onClick, the SeekBar
 * callbacks and onDatePickCompleted below are wired to views in initPageControl and to the picker
 * it builds.
 */
public class DailyFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, DatePickerPopWin.OnDatePickedListener {
    /**
     * Position of this page in the parent tab bar; it is compared with getCurrentPosition before
     * hiding the shared dialog or showing a no-data toast, and is passed back with calendar
     * changes.
     */
    public static final int POS = 0;
    private View rootView;
    private CombinedChart barChart;
    private LineChart lineChart;
    private SeekBar seekBar;
    private ImageButton btnRepfresh;
    private TextView tvConsumtion, tvAmount, tvDateSelect, tvTilt, tvAmountUnit, tvConsumptionUnit,tvBaselineLegend;
    private UserPrefManager userPrefManager;
    /**
     * fromDate and toDate bound the one-day request window set by getCurrnetMothDates; unit holds
     * the spinner's current label, and matching the first item selects bar mode and the billing
     * summary.
     */
    private String fromDate, toDate, unit;
    /**
     * Day being shown; the seek bar and picker change it in place, while refresh, updateDay and
     * onUpdateDate replace it with a new instance.
     */
    private Calendar calender;
    private DatePickerPopWin pickerPopWin;
    /**
     * Reading and baseline points from the latest response; each response replaces both lists with
     * new ones, and the drawing methods pair them by index.
     */
    private List<ChartDataModel> listChartData = new ArrayList<>();
    private List<ChartDataModel> listChartDataBaseline = new ArrayList<>();
    private Spinner spinner;
    private List<String> unitValueList;
    /**
     * Stays false until the spinner's first selection callback, which the spinner delivers on its
     * own after setup, so that callback does not trigger a second fetch.
     */
    private boolean call_flag = false;
    /**
     * Reading type sent with each request; replaced from the spinner position whenever the user
     * picks a unit.
     */
    private String readingTypeId = "2001";
    private DailyMarkerView mv;
    private OnCalnderSelectListener listner;
    /**
     * The same object as listner, cast so the page can ask which tab is showing.
     */
    private TabBarFragment tabBarFragment;
    private boolean callApi;


    /**
     * The cast throws ClassCastException unless the listener is a TabBarFragment; a null listener
     * passes and is filled in by onAttach.
     */
    public DailyFragment(OnCalnderSelectListener lisntnerCalander) {
        this.listner = lisntnerCalander;
        tabBarFragment = (TabBarFragment) lisntnerCalander;
    }

    /**
     * Used when the system re-creates the page; onAttach then takes the parent TabBarFragment.
     */
    public DailyFragment() {
        this(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the no-argument path leaves listner null; the parent fragment is then taken as the
        // listener, so it must be a TabBarFragment, and it is handed this page through its
        // dailyFragment field.
        if (listner == null) {
            listner = (OnCalnderSelectListener) getParentFragment();
            tabBarFragment = (TabBarFragment) listner;
            tabBarFragment.dailyFragment = this;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frg_daily, container, false);
        System.out.println("DAILY");
        // initPageControl binds the views before the view is returned, and it also starts the
        // first fetch.
        initPageControl();
        return rootView;
    }


    /**
     * Binds views, wires listeners and configures both charts before the first fetch, because
     * getCurrnetMothDates clears the line chart and the fetch callback writes into the charts and
     * summary views.
     */
    private void initPageControl() {

        userPrefManager = UserPrefManager.sharedManager(getActivity());
        tvBaselineLegend=(TextView)rootView.findViewById(R.id.tvBaselineLegend);
        // Adds a second legend line with the stored baseline text, or the 90-day default when the
        // stored text is empty.
        tvBaselineLegend.append(new UtilsPref(getActivity()).getBaselineDays().equalsIgnoreCase("")?"\n"+"(Avg.90 days)":"\n"+"("+new UtilsPref(getActivity()).getBaselineDays()+")");
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        btnRepfresh = (ImageButton) rootView.findViewById(R.id.ivHomeRefresh);
        btnRepfresh.setOnClickListener(this);
        tvConsumtion = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
        tvDateSelect = (TextView) rootView.findViewById(R.id.tvConsDetailMonth);
        tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
        tvAmountUnit = (TextView) rootView.findViewById(R.id.tvAmountUnit);
        tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);
        tvDateSelect.setPaintFlags(tvDateSelect.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvDateSelect.setOnClickListener(this);
        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        unitValueList = Arrays.asList(getResources().getStringArray(R.array.unit_items_pf));
        // Starting on the first unit means the first response draws the bar chart and fills the
        // billing summary.
        unit = unitValueList.get(0);
        PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), unitValueList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (call_flag) {
                    unit = unitValueList.get(i);
                    // The reading type follows the spinner position, while the label in unit later
                    // decides bar versus line mode.
                    readingTypeId = Utils.getReadingTypeId(getActivity(), i);
                    if (Utils.isNetworkAvailable(getActivity())) {
                        getChartData();
                    } else {
                        Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                    }
                }
                call_flag = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        barChart = (CombinedChart) rootView.findViewById(R.id.barChart);
        lineChart = (LineChart) rootView.findViewById(R.id.lineChart);
        initLineChart();
        initBarChart();
        calender = Calendar.getInstance();
        // Number of days in the current month, for example 31 in a 31-day month, used as the seek
        // bar's maximum so each day maps to one progress step.
        int max = calender.getActualMaximum(Calendar.DATE);
        // This loads today's data and sets the date label.
        getCurrnetMothDates(calender);
        // Progress is set to today's date, so a seek bar at 14 shows the 14th.
        seekBar.setMax(max);
        seekBar.setProgress(calender.get(Calendar.DATE));
        // Built after the label is set, so the picker opens on the date the label shows;
        // hideDay(false) keeps the day column visible.
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getDateForPicker(tvDateSelect.getText().toString())).build();
        pickerPopWin.hideDay(false);
    }


    /**
     * Sets up the combined chart used for the first unit: bottom x labels from the time strings, a
     * left axis starting at zero with grid lines, and a hidden right axis and legend.
     */
    private void initBarChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        barChart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setDragDecelerationEnabled(true);
        MyXAxisValueFormatter valueFormatter = new MyXAxisValueFormatter("");
        XAxis xAxis = barChart.getXAxis();
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(valueFormatter);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        leftAxis.setStartAtZero(true);

        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setAxisLineColor(Color.WHITE);

        Legend legend = barChart.getLegend();
        legend.setEnabled(false);

    }

    /**
     * Sets up the line chart used for the other units; dragging and scaling are on, while
     * double-tap and pinch zoom are off, and the left-axis formatter is replaced later in
     * setLineChartData to match the unit.
     */
    private void initLineChart() {
        lineChart.setDescription("");
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setTouchEnabled(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);

        lineChart.setHighlightPerDragEnabled(true);

        MyXAxisValueFormatter valueFormatter = new MyXAxisValueFormatter("");
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        xAxis.setValueFormatter(valueFormatter);
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setDrawGridLines(false);

        MyYAxisValueFormatterDaily valueFormatter1 = new MyYAxisValueFormatterDaily("k");
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        leftAxis.setValueFormatter(valueFormatter1);
        leftAxis.setStartAtZero(true);

        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getAxisRight().setAxisLineColor(Color.WHITE);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        lineChart.getAxisRight().setDrawGridLines(false);

    }


    /**
     * Requests the window held in fromDate and toDate for the current reading type, then fills the
     * summary and the series lists and redraws one chart in the callback, which runs later, after
     * the request finishes.
     */
    private void getChartData() {
        // A new progress dialog is created only when none exists or the stored one is not showing,
        // so repeated fetches reuse a visible dialog instead of stacking them.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        // The URL carries the stored sensor id, the reading type and the date window; the request
        // sends the saved user token in the Authorization header and expects a JSON array back.
        Ion.with(getActivity())
                .load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()), readingTypeId, fromDate, toDate, "60")).setHeader("Authorization", "token:" + userPrefManager.getToken()).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                System.out.println("response DAILY" + result);
                // A null result stands for a failed request and goes to the else branch, which
                // resets the summary to NA.
                if (result != null) {

                    try {
                        // New lists are built for every response, so marker views made from
                        // earlier lists keep their old data; setBarChartData and setLineChartData
                        // each build a new marker.
                        listChartData = new ArrayList<>();
                        listChartDataBaseline = new ArrayList<>();
                        JSONArray jArray = new JSONArray(result.toString());
                        // Element 0 holds the readings and billing detail and element 1 holds the
                        // baseline series; a response with fewer elements throws JSONException and
                        // only hides the dialog.
                        JSONObject jObj = jArray.getJSONObject(0);
                        JSONObject jObjBaseline = jArray.getJSONObject(1);
                        // The billing summary is updated only in the first unit; in other units
                        // the summary views keep whatever they last showed.
                        if (unit.equalsIgnoreCase(unitValueList.get(0))) {
                            JSONArray jaryBilling = jObj.getJSONArray("billingDetail");
                            if (jaryBilling.length() > 0) {
                                JSONObject jObjBilling = jaryBilling.getJSONObject(0);
                                String digitAndUnit = Utils.getDataWithUnit(jObjBilling.getDouble("consumption"));
                                if (!digitAndUnit.equalsIgnoreCase("NA")) {
                                    // The last three characters are split off as the unit label,
                                    // so for a ten-character result characters 0 to 6 become the
                                    // number and 7 to 9 the unit.
                                    String digit = digitAndUnit.substring(0, digitAndUnit.length() - 3);
                                    // This local unit shadows the field; the field keeps the
                                    // spinner label that the chart-mode checks below read.
                                    String unit = digitAndUnit.substring(digitAndUnit.length() - 3, digitAndUnit.length());
                                    tvConsumtion.setText(digit);
                                    tvConsumptionUnit.setText(unit);
                                } else {
                                    tvConsumtion.setText(digitAndUnit);
                                    tvConsumptionUnit.setText("");
                                }

                                long amt = jObjBilling.getLong("amount");
                                // A negative amount leaves the amount views untouched from the
                                // previous response.
                                if (amt >= 0) {
                                    String amount = Utils.convertInCrore(amt);
                                    tvAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                                    // When the converted text is empty, the plain formatted amount
                                    // is shown with no unit; otherwise it is split three
                                    // characters from the end like the consumption.
                                    if (!amount.equalsIgnoreCase("")) {
                                        String number = amount.substring(0, amount.length() - 3);
                                        String unitRupee = amount.substring(amount.length() - 3, amount.length());
                                        tvAmountUnit.setVisibility(View.VISIBLE);
                                        tvAmount.setText(number);
                                        tvAmountUnit.setText(unitRupee);
                                    } else {
                                        tvAmount.setText(Utils.getFormatedValue(jObjBilling.getLong("amount")));
                                        tvAmountUnit.setText("");
                                    }
                                }
                                tvTilt.setText(Utils.isCurrentMont(calender));
                            } else {
                                // An empty billing array resets both figures to NA and removes the
                                // currency icon.
                                tvAmount.setText("NA");
                                tvAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                tvConsumtion.setText("NA");
                                tvAmountUnit.setText("");
                                tvConsumptionUnit.setText("");
                            }
                        }
                        // A point missing timeStamp or value throws JSONException and stops the
                        // parse, leaving the earlier chart on screen.
                        JSONArray jary = jObj.getJSONArray("timeSeries");

                        for (int i = 0; i < jary.length(); i++) {
                            JSONObject jo = jary.getJSONObject(i);
                            ChartDataModel chartData = new ChartDataModel();
                            chartData.setTime(jo.getLong("timeStamp"));
                            chartData.setValue(jo.getDouble("value"));
                            listChartData.add(chartData);
                        }


                        JSONArray jaryBaseLine = jObjBaseline.getJSONArray("timeSeries");
                        for (int i = 0; i < jaryBaseLine.length(); i++) {
                            JSONObject jo = jaryBaseLine.getJSONObject(i);
                            ChartDataModel chartDataBaseline = new ChartDataModel();
                            chartDataBaseline.setTime(jo.getLong("timeStamp"));
                            chartDataBaseline.setValue(jo.getDouble("value"));
                            listChartDataBaseline.add(chartDataBaseline);
                        }

                        // With points present, the first unit shows the combined bar chart and any
                        // other unit the line chart; only the chosen chart is visible.
                        if (listChartData.size() > 0) {
                            if (unit.equalsIgnoreCase(unitValueList.get(0))) {
                                barChart.setVisibility(View.VISIBLE);
                                lineChart.setVisibility(View.GONE);
                                setBarChartData();
                            } else {
                                barChart.setVisibility(View.GONE);
                                lineChart.setVisibility(View.VISIBLE);
                                setLineChartData();
                            }
                        } else {
                            // The no-data toast and dialog hide happen only when this tab is
                            // showing, while the chart for the current mode is cleared regardless.
                            if(tabBarFragment.getCurrentPosition()==POS){
                                Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                                Utils.HideProgress(HomeActivity.DIALOG);
                            }
                            if (unit.equalsIgnoreCase(unitValueList.get(0))) {
                                barChart.setVisibility(View.VISIBLE);
                                lineChart.setVisibility(View.GONE);
                                barChart.clear();
                                barChart.clearValues();
                                barChart.invalidate();
                            } else {
                                barChart.setVisibility(View.GONE);
                                lineChart.setVisibility(View.VISIBLE);
                                lineChart.clear();
                                if (lineChart != null) {
                                    lineChart.clearValues();
                                }
                                lineChart.invalidate();
                            }
                        }
                    } catch (JSONException e1) {
                        // A parse or view error only stops the dialog; the earlier chart and
                        // summary stay on screen.
                        e1.printStackTrace();
                        if(tabBarFragment.getCurrentPosition()==POS){
                            Utils.HideProgress(HomeActivity.DIALOG);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        if(tabBarFragment.getCurrentPosition()==POS){
                            Utils.HideProgress(HomeActivity.DIALOG);
                        }
                    }

                }
                else {
// On a failed request every reset below happens only when this tab is showing; otherwise the views
// keep their earlier content.
if(tabBarFragment.getCurrentPosition()==POS){
                    Utils.HideProgress(HomeActivity.DIALOG);

                    tvAmount.setText("NA");
                    tvAmount.setCompoundDrawables(null, null, null, null);
                    tvConsumtion.setText("NA");
                    tvAmountUnit.setVisibility(View.GONE);
                    tvConsumptionUnit.setText("");
                    try {
                        if(barChart!=null){
                            barChart.clear();
                            barChart.clearValues();
                            barChart.invalidate();
                        }
                    } catch (Exception e2) {

                    }

                    try {
                        if(lineChart!=null){
                            lineChart.clear();
                            lineChart.clearValues();
                            lineChart.invalidate();
                        }
                    } catch (Exception e2) {

                    }
                    Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
}
                }

            }
        });
    }


    /**
     * Builds stacked bars from listChartData and a baseline line from listChartDataBaseline, puts
     * both into one CombinedData over shared x labels, and draws them.
     */
    private void setBarChartData() {
        mv = new DailyMarkerView(getActivity(), R.layout.marker_daily_chart, barChart, unit, listChartData);
        barChart.setMarkerView(mv);

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        LineData lineData = new LineData();
        ArrayList<Entry> entries = new ArrayList<>();
        // Each point becomes one x label from its time stamp and one bar at the same index, so bar
        // i and baseline point i line up only when both lists have the same length.
        for (int i = 0; i < listChartData.size(); i++) {
            xVals.add(Utils.getTime(listChartData.get(i).getTime()));
            float y1 = (float) listChartData.get(i).getValue();

            if (listChartDataBaseline.size() > 0) {
                if (listChartDataBaseline.size() == listChartData.size()) {
                    float y = (float) listChartDataBaseline.get(i).getValue();
                    // The baseline point's extra data is the raw reading, taken before the bar
                    // split below changes y1.
                    entries.add(new Entry(y, i, y1));
                    float y2;
                    // A reading above the baseline is split into the part up to the baseline and
                    // the excess on top: reading 8 with baseline 5 gives the stack [5, 3], while
                    // reading 4 with baseline 5 gives [4, 0].
                    if (y1 >= y) {
                      y2 = y1 - y;
                       y1 = y;
                    } else {
                        y2 = 0.0f;
                    }
                    if (y1 >= y)
                        y1 = y;
                    yVals.add(new BarEntry(new float[]{y1, y2}, i));
                } else {
                    // When the series lengths differ, bars are drawn unsplit with an empty top
                    // segment and no baseline entries are added, so the line data set below is
                    // empty.
                    yVals.add(new BarEntry(new float[]{y1, 0.0f}, i));
                }
            } else {
                yVals.add(new BarEntry(new float[]{y1, 0.0f}, i));
            }
        }


        LineDataSet lineDataSet = new LineDataSet(entries, "Line DataSet");
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.bar_red));
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setCircleColor(getActivity().getResources().getColor(R.color.bar_red));
        lineDataSet.setCircleSize(3f);
        lineDataSet.setFillColor(Color.WHITE);
        lineDataSet.setDrawCubic(false);
        lineDataSet.setDrawValues(false);
        // The baseline line cannot be highlighted, so highlights come from bar entries only.
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineData.addDataSet(lineDataSet);

        BarDataSet barDataSet = new BarDataSet(yVals, "Bar DataSet");
        barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        barDataSet.setBarSpacePercent(40f);
        barDataSet.setColors(Utils.getColors(getActivity()));
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);


        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        // Both data sets share xVals, so each bar and its baseline point sit on the same time
        // label.
        CombinedData combinedData = new CombinedData(xVals);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        combinedData.setData(data);
        combinedData.setData(lineData);

        // set data
        barChart.setData(combinedData);
        barChart.invalidate();
        if(tabBarFragment.getCurrentPosition()==POS){
            Utils.HideProgress(HomeActivity.DIALOG);
        }

    }


    /**
     * Draws the readings as one line for units other than the first, picking the left-axis
     * formatter by unit and adding a dashed limit line from the stored contact load.
     */
    private void setLineChartData() {
        mv = new DailyMarkerView(getActivity(), R.layout.marker_daily_chart, lineChart, unit, listChartData);
        lineChart.setMarkerView(mv);

        // The third spinner unit uses MyYAxisValueFormatter; every other line unit uses the daily
        // formatter.
        if (unit.equalsIgnoreCase(unitValueList.get(2))) {
            MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter(" ");
            lineChart.getAxisLeft().setValueFormatter(valueFormatter);
        } else {
            MyYAxisValueFormatterDaily valueFormatter = new MyYAxisValueFormatterDaily(" ");
            lineChart.getAxisLeft().setValueFormatter(valueFormatter);
        }
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();
        // Each reading becomes one x label from its time stamp and one line entry at the same
        // index.
        for (int i = 0; i < listChartData.size(); i++) {
            xVals.add(Utils.getTime(listChartData.get(i).getTime()));
            yVals.add(new Entry((float) listChartData.get(i).getValue(), i));
            if (listChartDataBaseline.size() > i) {
                entries.add(new Entry((float) listChartDataBaseline.get(i).getValue(), i));
            }
        }
        LineDataSet lineDataSet = new LineDataSet(yVals, "Line DataSet");
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.home_chart_blue));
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
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);


        LineData data = new LineData(xVals, dataSets);

        float baseLine = new UtilsPref(getActivity()).getContactLoad() / 10000.0f;

        LimitLine ll1 = new LimitLine(baseLine, "");
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(5f, 5f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(12f);

        lineChart.getAxisLeft().addLimitLine(ll1);

        // set data
        if (data != null) {
            lineChart.setData(data);
            lineChart.invalidate();
        } else {
            lineChart.clear();
            lineChart.clearValues();
            lineChart.invalidate();
        }
        // The dialog is hidden only when this tab is showing, matching setBarChartData.
        if(tabBarFragment.getCurrentPosition()==POS){
        Utils.HideProgress(HomeActivity.DIALOG);
        }

    }


    /**
     * Sets the label and a one-day window from cal to the next day, then fetches if a network is
     * available. cal itself is left on its day.
     */
    public void getCurrnetMothDates(Calendar cal) {
        // Only the line chart is cleared before the fetch; the bar chart keeps its data until the
        // callback replaces or clears it.
        if (lineChart != null) {
            lineChart.clear();
            lineChart.invalidate();
        }

        tvDateSelect.setText(Utils.getDateName(cal));
        Date current = cal.getTime();
        fromDate = Utils.getFormetedDate(current);
        // The clone keeps cal on its day: with cal on the 14th, fromDate is the 14th and toDate
        // the 15th, both formatted from the same time of day.
        Calendar next = (Calendar) cal.clone();
        next.add(Calendar.DATE, +1);
        Date nextDay = next.getTime();
        toDate = Utils.getFormetedDate(nextDay);
        // Without a network no request is sent, so fromDate and toDate change while the charts
        // keep their old data.
        if (Utils.isNetworkAvailable(getActivity())) {
            getChartData();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b && seekBar.getProgress() != 0) {
            calender.set(Calendar.DATE, i);
            tvDateSelect.setText(Utils.getDateName(calender));
        } else if (b) {
            calender.set(Calendar.DATE, 1);
            tvDateSelect.setText(Utils.getDateName(calender));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() != 0) {
            calender.set(Calendar.DATE, seekBar.getProgress());
            getCurrnetMothDates(calender);
        } else {
            calender.set(Calendar.DATE, 1);
            getCurrnetMothDates(calender);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHomeRefresh:
                // Refresh replaces the calendar with the current time and moves the seek bar to
                // today; the bar's setProgress is not user input, so onProgressChanged changes
                // nothing and the label is set by getCurrnetMothDates.
                calender = Calendar.getInstance();
                seekBar.setProgress(calender.get(Calendar.DATE));
                getCurrnetMothDates(calender);
                break;

            case R.id.tvConsDetailMonth:
                // The popup uses the picker built when the date last changed, so it opens on the
                // shown date.
                pickerPopWin.showPopWin(getActivity());
                break;

            default:
                break;
        }
    }


    /**
     * Shows the day in cal without notifying the listener back; the clone means later seek bar or
     * picker changes do not alter the caller's calendar.
     */
    public void updateDay(Calendar cal) {
        calender = (Calendar) cal.clone();
        int max = calender.getActualMaximum(Calendar.DATE);
        // The fetch starts before the seek bar is updated; because setProgress is not user input,
        // onProgressChanged leaves the calendar and label alone either way.
        getCurrnetMothDates(calender);
        seekBar.setMax(max);
        seekBar.setProgress(calender.get(Calendar.DATE));
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getDateForPicker(tvDateSelect.getText().toString())).build();
        pickerPopWin.hideDay(false);
    }

    /**
     * Like updateDay, the seek bar range follows the new month. The picker is rebuilt after the
     * label changes so it opens on the shown date.
     */
    public void onUpdateDate(Calendar calendar) {
        // The seek bar is updated before the fetch here, the reverse of updateDay; both orders end
        // in the same state.
        calender = (Calendar) calendar.clone();
        seekBar.setMax(calender.getActualMaximum(Calendar.DATE));
        seekBar.setProgress(calender.get(Calendar.DATE));
        getCurrnetMothDates(calender);
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this).dateChose(Utils.getDateForPicker(tvDateSelect.getText().toString())).build();
        pickerPopWin.hideDay(false);
    }


    @Override
    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
        System.out.println("month day " + month);
        // Calendar months count from 0, so picker month 3 becomes Calendar month 2, which is
        // March.
        calender.set(year, month - 1, day);
        seekBar.setMax(calender.getActualMaximum(Calendar.DATE));
        seekBar.setProgress(calender.get(Calendar.DATE));
        getCurrnetMothDates(calender);
        // POS tells the listener that this page made the change.
        listner.onCalenderSelect(calender, DailyFragment.POS);

    }

}
