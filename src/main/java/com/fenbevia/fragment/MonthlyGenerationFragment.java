/*
 * Shows one calendar year of monthly generation for the stored sensor as a combined chart and two
 * average tiles. onCreateView builds the views, the chart and a date picker that offers only the
 * year, then getChartData requests that year's range at a one-month interval. Its callback parses
 * an actual series and a baseline series into listChartData and listChartDataBaseline, which
 * generateBarData turns into stacked bars and two lines. A new year comes in through the picker,
 * setYear or onUpdateDate; each one resets fromDate and toDate and reloads. The parent
 * TabBarGenerationFragment receives picked dates with code 2 and tapped bars with code 1, and its
 * current position decides whether the shared progress dialog is dismissed.
 */
package com.fenbevia.fragment;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.CombinedChart;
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
import com.fenbevia.TODActivity;
import com.fenbevia.adapter.PowerUnitAdapter;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnCalnderSelectListener;
import com.fenbevia.interfaces.OnDaySelectListener;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.MyMarkerView;
import com.fenbevia.view.MyYAxisValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the chart's tap listener, the date picker's callback and the click handler for the year
 * label and contact button.
 */
public class MonthlyGenerationFragment extends Fragment implements OnChartValueSelectedListener, DatePickerPopWin.OnDatePickedListener, View.OnClickListener {

    private View rootView;
    private CombinedChart mChart;
    /**
     * Parent that is told about a newly picked date; it is set by the two-argument constructor or,
     * failing that, in onAttach.
     */
    private OnCalnderSelectListener listner;
    /**
     * Shared by the year label, the picker and onValueSelected, which overwrites it with a tapped
     * month's time.
     */
    private Calendar calendar;
    private TextView tvSelectDate, tvTilt, tvAmountUnit, tvAmount, txtContact,tvConsumptionValue,tvConsumptionUnit;
    /**
     * First and last day of the chosen year, sent as the request range; they are rebuilt whenever
     * the year changes.
     */
    private String fromDate, toDate;

    private DatePickerPopWin pickerPopWin;
    private UserPrefManager userPrefManager;
    /**
     * Both lists are replaced, not cleared, on each successful response; the baseline list is used
     * only when its size equals the actual list's size.
     */
    private List<ChartDataModel> listChartData = new ArrayList<>();
    private List<ChartDataModel> listChartDataBaseline = new ArrayList<>();
    private Spinner spinner;
    private NestedScrollView nestedScrollView;
    private List<String> unitValueList = new ArrayList<>();

    /**
     * Sums of the raw, unscaled amount and value fields, reset at the start of each response and
     * averaged for the two tiles.
     */
    int totalAmount;
    private double totalConsumption;

    private String readingTypeId = "2001", unit;
    private int _xDelta, _yDelta;
    private int max = 0;
    int originalX, originalY;
    private OnDaySelectListener mListner = null;
    private int chartY;
    /**
     * The same object as listner, cast to its concrete type so the code can read
     * getCurrentPosition and set monthlyFragment.
     */
    private TabBarGenerationFragment tabBarGenerationFragment;

    /**
     * tabBarFragment must be a TabBarGenerationFragment or null, otherwise the cast throws
     * ClassCastException.
     */
    @SuppressLint("ValidFragment")
    public MonthlyGenerationFragment(OnDaySelectListener listner,OnCalnderSelectListener tabBarFragment) {
        this.listner = tabBarFragment;
        mListner = listner;
        tabBarGenerationFragment = (TabBarGenerationFragment) tabBarFragment;
    }

    /**
     * Used when the system re-creates the page; onAttach then takes the parent
     * TabBarGenerationFragment.
     */
    public MonthlyGenerationFragment() {
        this(null, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null listner means the no-argument constructor was used, so both listeners come from
        // the parent fragment, which must be a TabBarGenerationFragment for the casts to succeed.
        if (listner == null) {
            mListner = (OnDaySelectListener) getParentFragment();
            listner = (OnCalnderSelectListener) getParentFragment();
            tabBarGenerationFragment = (TabBarGenerationFragment) listner;
            // Registers this instance with the parent so the parent can reach the page after the
            // system recreates it.
            tabBarGenerationFragment.monthlyFragment = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_gen_monthly, container, false);
        intCompo(rootView);
        return rootView;
    }

    private void intCompo(View rootView) {
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestdScroll);
        TextView tvBaselineLegend = (TextView) rootView.findViewById(R.id.tvBaselineLegend);
        // Adds the stored baseline days on a new line in parentheses, and nothing when that
        // preference is empty.
        tvBaselineLegend.append(new UtilsPref(getActivity()).getBaselineDays().equalsIgnoreCase("") ?  "" : "\n("+new UtilsPref(getActivity()).getBaselineDays()+")");
        calendar = Calendar.getInstance();
        tvSelectDate = (TextView) rootView.findViewById(R.id.tvConsDetailMonth);
        tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
        tvAmountUnit = (TextView) rootView.findViewById(R.id.tvAmountUnit);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
        txtContact = (TextView) rootView.findViewById(R.id.month_btn_contact);
        tvConsumptionValue = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);
        tvSelectDate.setPaintFlags(tvSelectDate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvSelectDate.setOnClickListener(this);

        // The request range spans the whole year of the current date, e.g. a year of 2023 gives
        // 2023-01-01 through 2023-12-31.
        tvSelectDate.setText(Utils.getYear(calendar));
        fromDate = Utils.getYear(calendar) + "-01-01";
        toDate = Utils.getYear(calendar) + "-12-31";

        txtContact.setOnClickListener(this);

        // Only the first entry of unit_items goes into the spinner list, so the spinner offers one
        // unit, and selecting it does nothing.
        List<String> unitValue = Arrays.asList(getResources().getStringArray(R.array.unit_items));
        unitValueList.add(unitValue.get(0));
        unit = unitValueList.get(0);

        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), unitValueList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (15 * Utils.getScreenDensity(getActivity()))); // width,height
        layoutParams.topMargin = (int) (25 * Utils.getScreenDensity(getActivity()));

        // The chart must be configured before getChartData runs, because the callback writes into
        // mChart.
        initChart();

        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this)
                .dateChose(Utils.getDateForPicker(calendar))
                .build();
        // With day and month hidden the picker selects only a year; onDatePickCompleted still
        // receives a day and a month.
        pickerPopWin.hideDay(true);
        pickerPopWin.hideMonth(true);

        // Without a network no request is made, so the shared dialog is hidden here and a toast is
        // shown instead.
        if (Utils.isNetworkAvailable(getActivity())) {
            getChartData();
        } else {
            Utils.HideProgress(HomeActivity.DIALOG);
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }

    private void initChart() {
        mChart = (CombinedChart) rootView.findViewById(R.id.monthly_chart);
        mChart.setDescription("");
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setTouchEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setOnChartValueSelectedListener(this);

        // Bars are listed first so both lines are drawn on top of the stacked bars.
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisLineColor(Color.WHITE);
        rightAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        // Leaves 50 percent headroom above the amount line on the right axis.
        rightAxis.setSpaceTop(50f);
        // The "k" formatter is applied only to the left axis, which holds the bars and the
        // baseline line.
        MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter("k");

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

        mChart.getLegend().setEnabled(false);
    }

    private void getChartData() {
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        // Reuses HomeActivity.DIALOG when it is already showing and creates a new one otherwise,
        // so overlapping loads share one dialog.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        // Asynchronous request for the stored sensor with readingTypeId and a "1M" interval,
        // authorized with the saved token; the callback runs after the HTTP call and parses the
        // result.
        Ion.with(getActivity())
                .load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()), readingTypeId, fromDate, toDate, "1M"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        System.out.println("response MONTHLY" + result);
                        if (result != null) {
                            try {
                                // Totals and lists are reset before parsing so a reload of another
                                // year does not add to the previous year's numbers.
                                totalAmount = 0;
                                totalConsumption = 0.0;
                                listChartData = new ArrayList<ChartDataModel>();
                                listChartDataBaseline = new ArrayList<ChartDataModel>();
                                JSONArray jsonArray = new JSONArray(result.toString());
                                // The response array must hold the actual series at index 0 and
                                // the baseline at index 1; a shorter array throws JSONException
                                // and ends in the catch below.
                                JSONObject jo = jsonArray.getJSONObject(0);
                                JSONObject joBaseline = jsonArray.getJSONObject(1);
                                JSONArray jary = jo.getJSONArray("timeSeries");
                                int i;
                                for (i = 0; i < jary.length(); i++) {
                                    JSONObject jo1 = jary.getJSONObject(i);
                                    ChartDataModel chartData = new ChartDataModel();
                                    chartData.setTime(jo1.getLong("timeStamp"));
                                    // The plotted value is divided by 1000, and the amount uses
                                    // long integer division, e.g. an amount of 250000 becomes 2
                                    // and the fraction is dropped.
                                    chartData.setValue(jo1.getDouble("value") / 1000);
                                    chartData.setAmount(jo1.getLong("amount") / 100000);
                                    // Totals use the unscaled fields, so the tiles average raw
                                    // units while the chart shows scaled ones.
                                    totalAmount = totalAmount + jo1.getInt("amount");
                                    totalConsumption = totalConsumption + jo1.getDouble("value");
                                    listChartData.add(chartData);
                                }

                                JSONArray jaryBaseLine = joBaseline.getJSONArray("timeSeries");
                                for (i = 0; i < jaryBaseLine.length(); i++) {
                                    JSONObject jo1 = jaryBaseLine.getJSONObject(i);
                                    ChartDataModel chartDataBaseline = new ChartDataModel();
                                    chartDataBaseline.setTime(jo1.getLong("timeStamp"));
                                    // Baseline values are divided by 1000 like the actual
                                    // series, since both share the left axis.
                                    chartDataBaseline.setValue(jo1.getDouble("value") / 1000);
                                    listChartDataBaseline.add(chartDataBaseline);
                                }
                                // With no months the chart is emptied and redrawn, and the dialog
                                // is dismissed here because generateBarData, which normally
                                // dismisses it, does not run.
                                if (listChartData.size() > 0) {
                                    generateBarData();
                                } else {
                                    mChart.clear();
                                    mChart.clearValues();
                                    mChart.invalidate();
                                    if (tabBarGenerationFragment.getCurrentPosition() == 2) {
                                        Utils.HideProgress(HomeActivity.DIALOG);
                                    }
                                }
                                // Average consumption per returned month, e.g. a raw total of
                                // 120000 over 12 months gives 10000.0 before formatting.
                                String digitAndUnit = Utils.getDataWithUnit(Double.parseDouble(String.valueOf(totalConsumption / jary.length())));
                                // A formatted result other than "0" is split so its last three
                                // characters are the unit and the rest is the number; for "0" the
                                // unit is fixed to kWh.
                                if(!digitAndUnit.equalsIgnoreCase("0")) {
                                    tvConsumptionValue.setText(digitAndUnit.substring(0,digitAndUnit.length() -3));
                                    tvConsumptionUnit.setText(digitAndUnit.substring(digitAndUnit.length() - 3,digitAndUnit.length()));
                                } else {
                                    tvConsumptionValue.setText(digitAndUnit);
                                    tvConsumptionUnit.setText("kWh");
                                }
                                // Integer average of the raw amounts, e.g. 1200000 over 12 months
                                // gives 100000; a non-empty crore string is split like the
                                // consumption string, otherwise the plain formatted number is
                                // shown and the unit label is hidden.
                                String amount = Utils.convertInCrore(Long.parseLong(String.valueOf(totalAmount / jary.length())));
                                if (!amount.equalsIgnoreCase("")) {
                                    tvAmount.setText(amount.substring(0,amount.length()-3));
                                    tvAmountUnit.setText(amount.substring(amount.length() - 3,amount.length()));
                                    tvAmountUnit.setVisibility(View.VISIBLE);
                                } else {
                                    tvAmount.setText(Utils.getFormatedValue(Long.parseLong(String.valueOf(totalAmount / jary.length()))));
                                    tvAmountUnit.setVisibility(View.GONE);
                                }
                                tvTilt.setText(Utils.isCurrentMont(calendar));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                if (tabBarGenerationFragment.getCurrentPosition() == 2) {
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                if (tabBarGenerationFragment.getCurrentPosition() == 2) {
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                }
                            }
                        } else {
                            // A null result, as on a failed request, clears the chart; the dialog
                            // and the no-data toast are handled only when the parent's current
                            // position is 2.
                            try {
                                if (tabBarGenerationFragment.getCurrentPosition() == 2) {
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                    Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                                }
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

    private BarData generateBarData() {
        // The marker view gets the month count and the chart, and it is replaced on every redraw.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.marker_combine_chart, listChartData.size(),mChart);
        mChart.setMarkerView(mv);

        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<Entry> entriesBaseline = new ArrayList<Entry>();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<>();
        int index;
        float y, yb, y1, y2;
        for (index = 0; index < listChartData.size(); index++) {
            // For each month the line point is the scaled amount, and the scaled value travels as
            // the entry's data object for the marker.
            y = (float) listChartData.get(index).getAmount();
            xVals.add(Utils.getTimeMonth(listChartData.get(index).getTime()));

            y1 = (float) listChartData.get(index).getValue();
            entries.add(new Entry(y, index, y1));

            // Baseline points and the split bars are built only when the baseline has exactly one
            // point per month; otherwise every bar is a single segment and the baseline line is
            // empty.
            if (listChartDataBaseline.size() > 0 && listChartDataBaseline.size() == listChartData.size()) {
                yb = (float) listChartDataBaseline.get(index).getValue();
                entriesBaseline.add(new Entry(yb, index, y1));
                // Splits each bar at the baseline: actual 12 with baseline 10 gives a lower
                // segment of 10 and an upper segment of 2, while actual 8 with baseline 10 gives 8
                // and 0.
                if (y1 >= yb) {
                    y2 = y1 - yb;
                    y1 = yb;
                } else {
                    y2 = 0;
                }
                if (y1 >= yb) {
                    y1 = yb;
                }
                barEntries.add(new BarEntry(new float[]{
                        y1, y2
                }, index));
            } else {
                // Keeps two stack values per bar even without a baseline, so every bar has the
                // same segment count for the color list.
                y2 = 0;
                barEntries.add(new BarEntry(new float[]{
                        y1, y2
                }, index));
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
        // The amount line uses the right axis, so its scale is separate from the bars.
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet lineDataSetBaseline = new LineDataSet(entriesBaseline, "Line DataSet");
        lineDataSetBaseline.setColor(getActivity().getResources().getColor(R.color.bar_red));
        lineDataSetBaseline.setLineWidth(1.5f);
        lineDataSetBaseline.setCircleColor(getActivity().getResources().getColor(R.color.bar_red));
        lineDataSetBaseline.setCircleSize(3f);
        lineDataSetBaseline.setFillColor(Color.WHITE);
        lineDataSetBaseline.setDrawCubic(false);
        lineDataSetBaseline.setDrawValues(false);
        lineDataSetBaseline.setHighlightEnabled(false);
        // The baseline line shares the left axis with the bars so the two can be compared at the
        // same height.
        lineDataSetBaseline.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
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
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // setColors replaces the single color set just above, giving each stack segment its own
        // color from the list.
        barDataSet.setColors(Utils.getColors(getActivity()));
        barData.addDataSet(barDataSet);

        // Bar and line data share the same month labels in xVals, so index i in each set is the
        // same month.
        CombinedData data = new CombinedData(xVals);
        data.setData(lineData);
        data.setData(barData);
        mChart.setData(data);
        mChart.invalidate();
        // The progress dialog is dismissed only when the parent's current position is 2.
        if (tabBarGenerationFragment.getCurrentPosition() == 2) {
            Utils.HideProgress(HomeActivity.DIALOG);
        }
        return barData;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Stored times are treated as seconds and scaled to milliseconds; the field calendar is
        // overwritten and passed to the parent with code 1.
        calendar.setTimeInMillis(listChartData.get(e.getXIndex()).getTime() * 1000);
        mListner.onDaySelect(calendar,1);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Uses the passed calendar for the label, picker and range without storing it in the field, so
     * onValueSelected and setYear still start from the field's date.
     */
    public void onUpdateDate(Calendar calendar) {
        tvSelectDate.setText(Utils.getYear(calendar));
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this)
                .dateChose(Utils.getDateForPicker(calendar))
                .build();
        pickerPopWin.hideDay(true);
        pickerPopWin.hideMonth(true);
        fromDate = Utils.getYear(calendar) + "-01-01";
        toDate = Utils.getYear(calendar) + "-12-31";
        if (Utils.isNetworkAvailable(getActivity())) {
            getChartData();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }

    @Override
    public void onClick(View view) {
        // The year label opens the year-only picker; the contact button opens TODActivity with
        // scroll set to true and index 3.
        switch (view.getId()) {
            case R.id.tvConsDetailMonth:
                pickerPopWin.showPopWin(getActivity());
                break;
            case R.id.month_btn_contact:
                Intent i = new Intent(getActivity(),TODActivity.class);
                i.putExtra("scroll",true);
                i.putExtra("index",3);
                getActivity().startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * year must be a decimal string or parseInt throws NumberFormatException; the picker is
     * rebuilt so it opens on the new year before the data reloads.
     */
    public void setYear(String year) {
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        tvSelectDate.setText(Utils.getYear(calendar));
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), this)
                .dateChose(Utils.getDateForPicker(calendar))
                .build();
        pickerPopWin.hideDay(true);
        pickerPopWin.hideMonth(true);
        fromDate = Utils.getYear(calendar) + "-01-01";
        toDate = Utils.getYear(calendar) + "-12-31";
        if (Utils.isNetworkAvailable(getActivity())) {
            getChartData();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }

    @Override
    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
        // The picker's months start at 1 while Calendar's start at 0, hence month - 1; the parent
        // is told with code 2 before the data reloads.
        calendar.set(year, month - 1, day);
        listner.onCalenderSelect(calendar,2);
        tvSelectDate.setText(Utils.getYear(calendar));
        fromDate = Utils.getYear(calendar) + "-01-01";
        toDate = Utils.getYear(calendar) + "-12-31";
        if (Utils.isNetworkAvailable(getActivity())) {
            getChartData();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }
}
