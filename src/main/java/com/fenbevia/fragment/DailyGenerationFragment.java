/*
 * Shows one day of a sensor's generation readings, either as a stacked bar chart measured against
 * a baseline or as a line chart, depending on the unit chosen in the spinner. The chosen day lives
 * in calender. The seek bar, the date picker, the refresh button and the public updateDay and
 * onUpdateDate each change calender and then call getCurrnetMothDates. That method turns the day
 * into a one-day fromDate/toDate window and calls getChartData. getChartData fetches readings with
 * Ion, fills listChartData, listChartDataBaseline and the billing views, then hands off to
 * setBarChartData or setLineChartData. initPageControl must run first, because it sets up the
 * views, unit, charts and calender these methods use.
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

public class DailyGenerationFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DatePickerPopWin.OnDatePickedListener {

    /**
     * Serves two roles: this page's position in the parent tabs, compared with getCurrentPosition,
     * and the index in unitValueList of the unit that selects the bar chart and the billing
     * figures.
     */
    public static final int POS = 0;
    private TextView tvConsumtion, tvAmount, tvDateSelect, tvTilt, tvAmountUnit, tvConsumptionUnit;
    private Calendar calender;
    private SeekBar seekBar;
    /**
     * Start and end of the one-day query window, formatted by Utils.getFormetedDate;
     * getCurrnetMothDates rewrites both before each fetch.
     */
    private String fromDate, toDate;
    private ImageButton btnRepfresh;
    private DatePickerPopWin pickerPopWin;
    private TextView tvBaselineLegend;
    private View rootView;
    private CombinedChart barChart;
    private DailyMarkerView mv;
    private LineChart lineChart;
    private Spinner spinner;
    private List<String> unitValueList;
    private String unit;
    private UserPrefManager userPrefManager;
    /**
     * Both lists are replaced by fresh lists at the start of each parsed response; the bar and
     * line setters read them by index, so index i in one list is taken to match index i in the
     * other.
     */
    private List<ChartDataModel> listChartData = new ArrayList<>();
    private List<ChartDataModel> listChartDataBaseline = new ArrayList<>();
    /**
     * False until the spinner's first onItemSelected has run, so that first call does not start a
     * fetch.
     */
    private boolean call_flag = false;
    private String readingTypeId = "2001";
    private OnCalnderSelectListener listner;
    /**
     * Same object as listner, cast to its concrete type so the page can ask which tab is in front
     * and register itself as dailyFragment.
     */
    private TabBarGenerationFragment tabBarGenerationFragment;

    /**
     * The cast means a non-null listener must be a TabBarGenerationFragment or a
     * ClassCastException is thrown here; a null listener passes the cast and is filled in by
     * onAttach.
     */
    public DailyGenerationFragment(OnCalnderSelectListener lisntnerCalander) {
        listner = lisntnerCalander;
        tabBarGenerationFragment = (TabBarGenerationFragment) lisntnerCalander;


    }

    /**
     * Used when the system re-creates the page; onAttach then takes the parent
     * TabBarGenerationFragment.
     */
    public DailyGenerationFragment() {
        this(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the no-argument path reaches this branch; the parent fragment must be a
        // TabBarGenerationFragment, and the page stores itself in the parent's dailyFragment
        // field.
        if (listner == null) {
            listner = (OnCalnderSelectListener) getParentFragment();
            tabBarGenerationFragment = (TabBarGenerationFragment) listner;
            tabBarGenerationFragment.dailyFragment = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.frg_gen_daily, container, false);
        initPageControl();


        return rootView;
    }

    private void initPageControl() {

        // Supplies the auth token read by every getChartData request.
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        tvBaselineLegend = (TextView) rootView.findViewById(R.id.tvBaselineLegend);
        // Appends the baseline-days text in parentheses on a new line; when that preference is
        // empty, nothing is appended and the legend keeps its layout text.
        tvBaselineLegend.append(new UtilsPref(getActivity()).getBaselineDays().equalsIgnoreCase("") ? "" : "\n(" + new UtilsPref(getActivity()).getBaselineDays() + ")");
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(DailyGenerationFragment.this);
        btnRepfresh = (ImageButton) rootView.findViewById(R.id.ivHomeRefresh);
        btnRepfresh.setOnClickListener(DailyGenerationFragment.this);
        tvConsumtion = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
        tvDateSelect = (TextView) rootView.findViewById(R.id.tvConsDetailMonth);
        tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
        tvAmountUnit = (TextView) rootView.findViewById(R.id.tvAmountUnit);
        tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);
        // ORs the underline flag into the existing paint flags, so the flags already set are kept.
        tvDateSelect.setPaintFlags(tvDateSelect.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvDateSelect.setOnClickListener(DailyGenerationFragment.this);
        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        unitValueList = Arrays.asList(getResources().getStringArray(R.array.unit_items_pf));

        // The first unit is the default, so the first fetch uses bar mode with billing figures.
        unit = unitValueList.get(POS);

        PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), unitValueList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // the first selection comes from the spinner setup, not the user
                if (call_flag) {
                    unit = unitValueList.get(i);
                    // The reading type sent in the request follows the spinner index; unit and
                    // readingTypeId are both set before getChartData so the request and its
                    // response handling agree.
                    readingTypeId = (Utils.getReadingTypeId(getActivity(), i));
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

        // intilize line chart and bar chart
        initLineChart();
        // Both charts must exist before getCurrnetMothDates below, because it clears lineChart and
        // the response handler draws into one of them.
        initBarChart();

        calender = Calendar.getInstance();
        // The seek bar runs from 0 to the number of days in the current month, so each step is one
        // day.
        int max = calender.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Called before the seek bar is set up, so the first fetch for today starts right away.
        // setProgress on the next lines arrives with fromUser false and does not change calender.
        getCurrnetMothDates(calender);
        seekBar.setMax(max);
        seekBar.setProgress(calender.get(Calendar.DAY_OF_MONTH));

        // The picker is built from the label text that getCurrnetMothDates just set, so it opens
        // on the day being shown.
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(),
                DailyGenerationFragment.this).dateChose(Utils.getDateForPicker(tvDateSelect.getText().toString())).build();
        pickerPopWin.hideDay(false);

    }

    /**
     * Prepares the combined chart that holds the stacked bars and the baseline line; its data is
     * set later by setBarChartData.
     */
    private void initBarChart() {
        barChart = (CombinedChart) rootView.findViewById(R.id.barChart);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        // if more than 60 entries are displayed in the chart, no values will be drawn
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
        // Keeps the bar chart's value axis anchored at zero, so stacked bars are drawn from the
        // axis.
        leftAxis.setStartAtZero(true);


        // The right axis is drawn as a plain white line with no labels or grid; all scale labels
        // come from the left axis.
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setAxisLineColor(Color.WHITE);

        barChart.getLegend().setEnabled(false);


    }

    /**
     * Prepares the chart used for every unit except the first. The "k" formatter set here is
     * replaced on each draw by setLineChartData.
     */
    private void initLineChart() {
        lineChart = (LineChart) rootView.findViewById(R.id.lineChart);


        lineChart.setDescription("");
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);

        // enable touch gestures
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setTouchEnabled(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        // Dragging moves the highlight, and the marker view set in setLineChartData follows it.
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
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setDrawGridLines(false);


    }


    /**
     * Starts an asynchronous fetch for the current window, unit and reading type, then updates the
     * billing views and one chart from the callback. Nothing is drawn until the response arrives.
     */
    private void getChartData() {


        // Reuses the progress dialog shared through HomeActivity.DIALOG and creates a new one only
        // when none exists or the current one is not showing, so pages fetching together do not
        // stack dialogs.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }

        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());

        }


        // The URL is built from the stored sensor id, readingTypeId, the fromDate/toDate window
        // and a fixed "60"; the token is sent in the Authorization header with a "token:" prefix.
        Ion.with(getActivity())
                .load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()), readingTypeId, fromDate, toDate, "60"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {

                        System.out.println("response DAILY" + result);

                        // A null result covers failures, where Ion passes the exception in e. That
                        // case goes to the else branch at the end.
                        if (result != null) {


                            try {
                                // The lists are replaced before parsing, so a response that fails
                                // partway leaves them partly filled while the charts keep their
                                // previous drawing.
                                listChartData = new ArrayList<>();
                                listChartDataBaseline = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(result.toString());

                                // Index 0 holds the readings and billing data and index 1 holds
                                // the baseline. A response with fewer than two elements throws a
                                // JSONException, which is handled by the catch below.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                JSONObject jsonObjectBaseline = jsonArray.getJSONObject(1);
                                // Billing figures are updated only in the first unit; in other
                                // units the consumption and amount views keep their earlier text.
                                if (unit.equalsIgnoreCase(unitValueList.get(POS))) {
                                    JSONArray jaryBilling = jsonObject.getJSONArray("billingDetail");
                                    if (jaryBilling.length() > 0) {


                                        JSONObject jsonObjectBilling = jaryBilling.getJSONObject(0);

                                        // The formatted string is taken to end in a
                                        // three-character unit: a value such as "12.5kWh" splits
                                        // into "12.5" and "kWh". The exact string "0" has no unit,
                                        // so "kWh" is shown in its place.
                                        String digitAndUnit = Utils.getDataWithUnit(jsonObjectBilling.getDouble("consumption"));

                                        if (!digitAndUnit.equalsIgnoreCase("0")) {
                                            String digit = digitAndUnit.substring(0, digitAndUnit.length() - 3);
                                            // This local unit shadows the field only inside this
                                            // block; the selected unit used for chart choice is
                                            // unchanged.
                                            String unit = digitAndUnit.substring(digitAndUnit.length() - 3, digitAndUnit.length());
                                            tvConsumtion.setText(digit);
                                            tvConsumptionUnit.setText(unit);
                                        } else {
                                            tvConsumtion.setText(digitAndUnit);
                                            tvConsumptionUnit.setText("kWh");

                                        }


                                        long amt = jsonObjectBilling.getLong("amount");
                                        // A negative amount leaves the amount views showing
                                        // whatever the previous response set.
                                        if (amt >= 0) {

                                            // The same three-character split applies to the
                                            // amount. An empty result from convertInCrore falls
                                            // back to the plain formatted value with the unit view
                                            // hidden.
                                            String amount = Utils.convertInCrore(amt);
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

                                        }

                                        // Sets the title text from calender, which holds the day
                                        // this response was requested for unless the user changed
                                        // it while the request was running.
                                        tvTilt.setText(Utils.isCurrentMont(calender));
                                    }

                                }

                                // Each element needs a timeStamp and a value. A missing key throws
                                // a JSONException and stops parsing for the whole response.
                                JSONArray jary = jsonObject.getJSONArray("timeSeries");
                                for (int i = 0; i < jary.length(); i++) {
                                    JSONObject jo = jary.getJSONObject(i);
                                    ChartDataModel chartData = new ChartDataModel();
                                    chartData.setTime(jo.getLong("timeStamp"));
                                    chartData.setValue(jo.getDouble("value"));
                                    listChartData.add(chartData);
                                }


                                JSONArray jaryBaseLine = jsonObjectBaseline.getJSONArray("timeSeries");
                                for (int i = 0; i < jaryBaseLine.length(); i++) {
                                    JSONObject jo = jaryBaseLine.getJSONObject(i);
                                    ChartDataModel chartDataBaseline = new ChartDataModel();
                                    chartDataBaseline.setTime(jo.getLong("timeStamp"));
                                    chartDataBaseline.setValue(jo.getDouble("value"));

                                    listChartDataBaseline.add(chartDataBaseline);
                                }

                                // The unit at response time chooses the chart. Only the chosen
                                // chart is made visible and drawn, and each setter hides the
                                // dialog on its own.
                                if (listChartData.size() > 0) {

                                    if (unit.equalsIgnoreCase(unitValueList.get(POS))) {
                                        barChart.setVisibility(View.VISIBLE);
                                        lineChart.setVisibility(View.GONE);
                                        setBarChartData();

                                    } else {
                                        barChart.setVisibility(View.GONE);
                                        lineChart.setVisibility(View.VISIBLE);
                                        setLineChartData();


                                    }

                                } else {

                                    // With no readings nothing draws, so the dialog is hidden
                                    // here. It is only hidden when this page is the tab in front,
                                    // which leaves the shared dialog to the page that is showing.
                                    if (tabBarGenerationFragment.getCurrentPosition() == POS)
                                        Utils.HideProgress(HomeActivity.DIALOG);
                                    // The chart for the current unit is cleared and left visible,
                                    // so an empty day shows an empty chart instead of the previous
                                    // day's data.
                                    if (unit.equalsIgnoreCase(unitValueList.get(POS))) {
                                        barChart.setVisibility(View.VISIBLE);
                                        lineChart.setVisibility(View.GONE);
                                        barChart.clear();
                                        barChart.clearValues();
                                        barChart.invalidate();

                                    } else {
                                        barChart.setVisibility(View.GONE);
                                        lineChart.setVisibility(View.VISIBLE);
                                        lineChart.clear();
                                        if (lineChart != null)
                                            lineChart.clearValues();
                                        lineChart.invalidate();
                                    }
                                }


                            } catch (JSONException e1) {
                                // On any parse or drawing failure the dialog is hidden under the
                                // same front-tab rule, and the charts keep whatever they last
                                // showed.
                                e1.printStackTrace();
                                if (tabBarGenerationFragment.getCurrentPosition() == POS)
                                    Utils.HideProgress(HomeActivity.DIALOG);


                            } catch (Exception e1) {
                                e1.printStackTrace();
                                if (tabBarGenerationFragment.getCurrentPosition() == POS)
                                    Utils.HideProgress(HomeActivity.DIALOG);
                            }

                        } else {

                            if (tabBarGenerationFragment.getCurrentPosition() == POS)
                                Utils.HideProgress(HomeActivity.DIALOG);
                            // getActivity() is null once the page is detached, because the
                            // callback can arrive after that; both the toast and getString need
                            // the activity.
                            if (getActivity() != null)
                                Utils.ShowToast(getActivity(), getString(R.string.error_nodata));

                        }
                    }
                });

    }


    /**
     * Builds one stacked bar per reading and, when a baseline of the same length exists, a line at
     * the baseline, then puts both into barChart as CombinedData.
     */
    private void setBarChartData() {
        mv = new DailyMarkerView(getActivity(), R.layout.marker_daily_chart, barChart, unit, listChartData);
        barChart.setMarkerView(mv);

        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<BarEntry> yVals = new ArrayList<>();
        LineData lineData = new LineData();


        ArrayList<Entry> entries = new ArrayList<>();

        // The x labels come from each reading's timestamp via Utils.getTime, with the list index
        // as the x position.
        for (int i = 0; i < listChartData.size(); i++) {
            xVals.add(Utils.getTime(listChartData.get(i).getTime()));

            float y1 = (float) listChartData.get(i).getValue();
            float y2 = 0;

            // The baseline is used only when it has exactly one value per reading; otherwise the
            // line dataset stays empty and each bar holds the whole value.
            if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {

                // stack the part above the baseline on top of the part up to the baseline
                float y = (float) listChartDataBaseline.get(i).getValue();
                // Each line point sits at the baseline value and carries the actual reading as its
                // data object.
                entries.add(new Entry(y, i, y1));
                // The reading is split at the baseline. A reading of 8 with a baseline of 5
                // becomes the stack [5, 3]; a reading of 3 with a baseline of 5 stays [3, 0].
                if (y1 >= y) {
                    y2 = y1 - y;
                    y1 = y;
                }

                if (y1 >= y) {
                    y1 = y;

                }
                yVals.add(new BarEntry(new float[]{y1, y2}, i));
            } else {
                // Without a matching baseline the second stack segment is 0, so every bar has the
                // same two-segment shape.
                yVals.add(new BarEntry(new float[]{y1, 0f}, i));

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
        // Highlighting is turned off for the baseline line, so touches highlight only the bars.
        lineDataSet.setHighlightEnabled(false);


        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        lineData.addDataSet(lineDataSet);


        BarDataSet barDataSet = new BarDataSet(yVals, "Bar DataSet");
        barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        barDataSet.setBarSpacePercent(40f);
        // setColors replaces the single color set two lines above; the list from Utils.getColors
        // colors the two stack segments.
        barDataSet.setColors(Utils.getColors(getActivity()));

        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);


        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet); // add the datasets


        // Both BarData and LineData share xVals, so bar i and baseline point i line up on the same
        // x label.
        CombinedData combinedData = new CombinedData(xVals);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        combinedData.setData(data);
        combinedData.setData(lineData);

        // adding chart data


        barChart.setData(combinedData);
        barChart.invalidate();
        // The dialog is hidden only when this page is the tab in front.
        if (tabBarGenerationFragment.getCurrentPosition() == POS)
            Utils.HideProgress(HomeActivity.DIALOG);

    }

    /**
     * Draws the readings as one line and adds a dashed limit line taken from the contract-load
     * preference. The axis formatter depends on the unit.
     */
    private void setLineChartData() {

        mv = new DailyMarkerView(getActivity(), R.layout.marker_daily_chart, lineChart, unit, listChartData);
        lineChart.setMarkerView(mv);

        // The unit at index 2 gets MyYAxisValueFormatter; every other non-bar unit gets
        // MyYAxisValueFormatterDaily. Both receive a single space as their argument.
        if (unit.equalsIgnoreCase(unitValueList.get(2))) {
            MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter(" ");

            lineChart.getAxisLeft().setValueFormatter(valueFormatter);
        } else {

            MyYAxisValueFormatterDaily valueFormatter = new MyYAxisValueFormatterDaily(" ");

            lineChart.getAxisLeft().setValueFormatter(valueFormatter);
        }

        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < listChartData.size(); i++) {
            xVals.add(Utils.getTime(listChartData.get(i).getTime()));
            yVals.add(new Entry((float) listChartData.get(i).getValue(), i));
            // The baseline list may be shorter than the readings, so it is read only while i is in
            // range.
            if (listChartDataBaseline.size() > i)
                entries.add(new Entry((float) listChartDataBaseline.get(i).getValue(), i));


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

        // Dashed highlight line with 10-pixel dashes and 5-pixel gaps, drawn in the same blue as
        // the line.
        lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);

        lineDataSet.setHighLightColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setHighlightLineWidth(0f);


        // Plotted against the right axis, whose labels and grid were turned off in initLineChart.
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);


        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet); // add the datasets

        LineData data = new LineData(xVals, dataSets);

        // The cast applies before the division, so this is float division: a stored load of 25000
        // gives a limit line at 2.5.
        float baseline = (float) new UtilsPref(getActivity()).getContactLoad() / 10000;

        LimitLine ll1 = new LimitLine(baseline, "");
        ll1.setLineWidth(2f);

        ll1.enableDashedLine(5f, 5f, 0f);

        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(12f);

        // The limit line is added to the left axis each time this method runs.
        lineChart.getAxisLeft().addLimitLine(ll1);

        if (data != null) {


            // set data
            lineChart.setData(data);

            lineChart.invalidate();
        } else {
            lineChart.clear();
            lineChart.clearValues();
            lineChart.invalidate();
        }

        // The dialog is hidden only when this page is the tab in front.
        if (tabBarGenerationFragment.getCurrentPosition() == POS)
            Utils.HideProgress(HomeActivity.DIALOG);


    }

    /**
     * Turns cal into a window from that day to the next, shows it in the label and fetches it.
     * Callers set calender to the wanted day before calling.
     */
    public void getCurrnetMothDates(Calendar cal) {

        // lineChart is null until initLineChart has run, and this method is public.
        if (lineChart != null) {
            lineChart.clear();

            lineChart.invalidate();
        }

        // This label is also read back when the date picker is rebuilt, so it must show the same
        // day as cal.
        tvDateSelect.setText(Utils.getDateName(cal));
        Date current = cal.getTime();
        fromDate = Utils.getFormetedDate(current);

        // toDate is the next day, worked out on a copy so the passed Calendar stays on its day. For
        // example, 31 Jan gives fromDate 31 Jan and toDate 1 Feb.
        Calendar next = (Calendar) cal.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        Date nextDay = next.getTime();
        toDate = Utils.getFormetedDate(nextDay);
        // Without a connection the window is still updated and the label shows the new day, but
        // the charts keep the last data.
        if (Utils.isNetworkAvailable(getActivity())) {
            getChartData();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }


    }


    /**
     * Only moves the day and its label while the user drags; the fetch waits for
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {


        // Progress 0 has no matching day, so it is mapped to the 1st; dragging to 0 shows day 1.
        if (b && seekBar.getProgress() != 0) {
            calender.set(Calendar.DAY_OF_MONTH, i);
            tvDateSelect.setText(Utils.getDateName(calender));

        } else if (b) {
            calender.set(Calendar.DAY_OF_MONTH, 1);
            tvDateSelect.setText(Utils.getDateName(calender));
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sets the day where the drag ended and fetches it, using the same 0-to-1 mapping as
     * onProgressChanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() != 0) {
            calender.set(Calendar.DAY_OF_MONTH, seekBar.getProgress());
            getCurrnetMothDates(calender);
        } else {
            calender.set(Calendar.DAY_OF_MONTH, 1);
            getCurrnetMothDates(calender);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHomeRefresh:
                // Refresh always goes back to today, even if another day was showing.
                calender = Calendar.getInstance();
                // The bar shows today. A programmatic change arrives with fromUser false and does
                // not alter the date.
                seekBar.setProgress(calender.get(Calendar.DAY_OF_MONTH));
                getCurrnetMothDates(calender);
                break;
            case R.id.tvConsDetailMonth:
                // Opens the picker built for the day last shown, which the seek bar alone does not
                // rebuild.
                pickerPopWin.showPopWin(getActivity());
                break;
            default:
                break;
        }


    }

    /**
     * Moves the page to a given day from outside. A clone is kept so later seek bar changes do not
     * alter the caller's Calendar.
     */
    public void updateDay(Calendar cal) {

        calender = (Calendar) cal.clone();
        // The seek bar spans the month of cal.
        int max = calender.getActualMaximum(Calendar.DAY_OF_MONTH);
        getCurrnetMothDates(calender);
        // setMax comes before setProgress so that day 31 is not clamped to an older, shorter
        // month's maximum.
        seekBar.setMax(max);
        seekBar.setProgress(calender.get(Calendar.DAY_OF_MONTH));
        // The picker is rebuilt from the new label so it opens on the new day.
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(),
                DailyGenerationFragment.this).dateChose(Utils.getDateForPicker(tvDateSelect.getText().toString())).build();
        pickerPopWin.hideDay(false);
        pickerPopWin.hideDay(false);
    }

    /**
     * Same as updateDay, except the seek bar is set before the fetch. A programmatic setProgress
     * does not change calender, so the order has no effect on the fetched day.
     */
    public void onUpdateDate(Calendar calendar) {
        calender = (Calendar) calendar.clone();
        seekBar.setMax(calender.getActualMaximum(Calendar.DAY_OF_MONTH));
        seekBar.setProgress(calender.get(Calendar.DAY_OF_MONTH));
        getCurrnetMothDates(calender);

        pickerPopWin = new DatePickerPopWin.Builder(getActivity(),
                DailyGenerationFragment.this).dateChose(Utils.getDateForPicker(tvDateSelect.getText().toString())).build();
        pickerPopWin.hideDay(false);

    }

    @Override
    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
        // The picker's month is taken as 1-based while Calendar months start at 0, so month 3
        // becomes Calendar.MARCH. The time of day in calender is kept.
        calender.set(year, month - 1, day);
        seekBar.setMax(calender.getActualMaximum(Calendar.DAY_OF_MONTH));
        seekBar.setProgress(calender.get(Calendar.DAY_OF_MONTH));
        getCurrnetMothDates(calender);
        // After fetching, the chosen day is passed to listner together with POS.
        listner.onCalenderSelect(calender, POS);
    }


}
