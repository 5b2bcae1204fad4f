/*
 * Shows yearly readings for the stored sensor in a combined chart: green bars for the scaled value
 * on the left axis, and a blue line for the scaled amount on the right axis, with averaged totals
 * in text views below. onCreateView builds the widgets and chart styling in intCompo. When the
 * network is up, getChartData then requests one series from a fixed start date to the end of the
 * current month. Its callback fills listChartData, and generateBarData turns that list into
 * entries and year labels. The progress dialog is a static shared through HomeActivity and is
 * hidden here only when the parent reports position 3. Tapping a bar sends its year label to the
 * parent.
 */
package com.fenbevia.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.adapter.PowerUnitAdapter;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnCalnderSelectListener;
import com.fenbevia.interfaces.OnParentListener;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.MyMarkerView;
import com.fenbevia.view.MyYAxisValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own chart value and gesture listener; only value selection does anything, and the
 * gesture callbacks are empty implementations the interface requires.
 */
public class YearlyGenerationFragment extends Fragment implements OnChartValueSelectedListener,
        OnChartGestureListener {
    private CombinedChart mChart;
    private Spinner spinner;
    private UserPrefManager userPrefManager;
    private String unit;
    private List<String> unitValueList = new ArrayList<String>();
    /**
     * Holds the x index of the last selected entry, stored as a float.
     */
    private float value;
    /**
     * Year labels for the x axis, rebuilt on each successful response so they match the entries
     * one to one.
     */
    protected String[] mYears;
    /**
     * Start and end of the requested range; toDate is filled in by intCompo before any request is
     * made.
     */
    private String fromDate = "2014-01-01";
    private String toDate;
    /**
     * Reading type passed to Utils.getUrl along with the sensor id and range.
     */
    private String readingTypeId = "2001";
    private List<ChartDataModel> listChartData = new ArrayList<>();
    private boolean call_flag = false;
    /**
     * Running sums of the raw, unscaled response fields, reset at the start of each response.
     */
    private int totalAmount;
    private int totalConsumption;
    private TextView tvAmount, tvAmountUnit, tvConsumptionValue, tvConsumptionUnit, tvTilt;
    /**
     * Set to the last day of the current month in intCompo and later handed to Utils.isCurrentMont
     * for the title text.
     */
    private Calendar calendar;
    private OnParentListener mListner;
    private OnCalnderSelectListener mListnerCal;
    /**
     * Parent tab fragment, consulted for its current position before the shared dialog is hidden.
     */
    private TabBarGenerationFragment tabBarGenerationFragment;

    /**
     * listnerCal is cast to TabBarGenerationFragment, so it must be that class or null; the no-arg
     * constructor passes null for both listeners.
     */
    public YearlyGenerationFragment(OnParentListener listner, OnCalnderSelectListener listnerCal) {
        this.mListner = listner;
        this.mListnerCal = listnerCal;
        this.tabBarGenerationFragment = (TabBarGenerationFragment) listnerCal;
    }

    /**
     * Used when the system re-creates the page; onAttach then takes the parent
     * TabBarGenerationFragment.
     */
    public YearlyGenerationFragment() {
        this(null, null);
    }

    /**
     * When the no-arg constructor was used, both listeners are still null here, so the parent
     * fragment is taken as both. The page also registers itself as the parent's yearlyFragment. An
     * instance built with listeners skips this branch.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListnerCal == null) {
            mListner = (OnParentListener) getParentFragment();
            mListnerCal = (OnCalnderSelectListener) getParentFragment();
            tabBarGenerationFragment = (TabBarGenerationFragment) mListnerCal;
            tabBarGenerationFragment.yearlyFragment = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.frg_gen_yearly, container, false);
        intCompo(rootView);
        return rootView;
    }


    //Intilize Widgets
    private void intCompo(View rootView) {
        // Only the first entry of the unit array is put into the spinner list, so the spinner
        // offers a single unit, which also becomes the field unit.
        List<String> unitValue = Arrays.asList(getResources().getStringArray(R.array.unit_items));
        unitValueList.add(unitValue.get(0));
        unit = unitValueList.get(0);
        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
        tvAmountUnit = (TextView) rootView.findViewById(R.id.tvAmountUnit);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
        tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);
        tvConsumptionValue = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), unitValueList);
        spinner.setAdapter(adapter);
        calendar = Calendar.getInstance();
        // Moves today's date to the last day of its month: in a 30-day month the day becomes 30,
        // and in a 31-day month it becomes 31. The request range therefore runs through the end of
        // the current month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfPreviousMonth = calendar.getTime();
        toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);
        // Selecting a spinner item does nothing; the unit stays as set above.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mChart = (CombinedChart) rootView.findViewById(R.id.yearly_chart);
        mChart.setDescription("");
        mChart.setOnChartGestureListener(this);

        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setTouchEnabled(true);
        // Zoom gestures are off and highlighting follows drags, so dragging across the chart moves
        // the selection between bars.
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setOnChartValueSelectedListener(this);

        // Bars are listed first so they are drawn first, and the line is drawn over them.
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });

        // The right axis carries the line data set and the left axis the bars, matching the
        // AxisDependency set in generateBarData.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisLineColor(Color.WHITE);
        rightAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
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
        // Without a network connection no request is made and the chart keeps no data; only a
        // toast is shown.
        if (Utils.isNetworkAvailable(getActivity())) {
            getChartData();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }

    /**
     * Fetches the yearly series asynchronously. The callback is the only place listChartData, the
     * totals and the text views are updated.
     */
    private void getChartData() {
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        // Reuses the shared dialog if one is already showing; otherwise a new one is created and
        // stored in the static.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing())
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
        } else
            HomeActivity.DIALOG = Utils.showProgress(getActivity());

        // Sends the stored token in the Authorization header and passes the sensor id, reading
        // type, range and the "1Y" value to Utils.getUrl. The response is read as a Gson
        // JsonArray.
        Ion.with(getActivity())
                .load(Utils.getUrl(String.valueOf(new UtilsPref(getActivity()).getSensorId()), readingTypeId, fromDate, toDate, "1Y"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        System.out.println("response YEARLY" + result);
                        if (result != null) {
                            try {

                                // Totals and the list are reset before parsing, so a second
                                // response replaces the first rather than adding to it.
                                totalAmount = 0;
                                totalConsumption = 0;
                                listChartData = new ArrayList<>();
                                // The Gson array is reparsed as org.json through its string form.
                                // Only the first element's timeSeries array is read, and any other
                                // elements are ignored.
                                JSONArray jsonArray = new JSONArray(result.toString());
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                JSONArray jary = jsonObject.getJSONArray("timeSeries");
                                for (int i = 0; i < jary.length(); i++) {
                                    JSONObject jo = jary.getJSONObject(i);
                                    ChartDataModel chartData = new ChartDataModel();
                                    // Each point is scaled: value is divided by 1000 as a double,
                                    // so 2500 becomes 2.5. amount is divided by 100000 in long
                                    // arithmetic, so 250000 becomes 2 and 99999 becomes 0.
                                    chartData.setTime(jo.getLong("timeStamp"));
                                    chartData.setValue(jo.getDouble("value") / 1000);
                                    chartData.setAmount(jo.getLong("amount") / 100000);
                                    // The totals add the raw integer fields, not the scaled ones
                                    // stored in the model.
                                    totalAmount = totalAmount + jo.getInt("amount");
                                    totalConsumption = totalConsumption + jo.getInt("value");
                                    listChartData.add(chartData);
                                }
                                // With no points the chart is emptied instead. The averages below
                                // then divide by a zero length and throw ArithmeticException,
                                // which lands in the generic catch that only hides the dialog.
                                if (listChartData.size() > 0) {
                                    generateBarData();
                                    // The shared dialog is closed only when the parent reports
                                    // position 3; otherwise it is left open by this callback.
                                    if (tabBarGenerationFragment.getCurrentPosition() == 3) {
                                        Utils.HideProgress(HomeActivity.DIALOG);
                                    }
                                } else {
                                    mChart.clear();
                                    mChart.clearValues();
                                    mChart.invalidate();
                                    if (tabBarGenerationFragment.getCurrentPosition() == 3) {
                                        Utils.HideProgress(HomeActivity.DIALOG);
                                    }
                                }
                                // Shows the average per point, using integer division: a total of
                                // 12001 over 4 points gives 3000. Unless the formatted result is
                                // "0", its last three characters are taken as the unit and the
                                // rest as the number. The local unit variable shadows the field,
                                // which stays unchanged.
                                String digitAndUnit = Utils.getDataWithUnit(Long.parseLong(String.valueOf(totalConsumption / jary.length())));
                                if (!digitAndUnit.equalsIgnoreCase("0")) {
                                    String digit = digitAndUnit.substring(0, digitAndUnit.length() - 3);
                                    String unit = digitAndUnit.substring(digitAndUnit.length() - 3, digitAndUnit.length());
                                    tvConsumptionValue.setText(digit);
                                    tvConsumptionUnit.setText(unit);
                                } else {
                                    tvConsumptionValue.setText(digitAndUnit);
                                    tvConsumptionUnit.setText("kWh");
                                }


                                // The amount average is split the same way as the consumption
                                // average. An empty result from convertInCrore falls back to a
                                // plainly formatted number, with the unit view hidden.
                                String amount = Utils.convertInCrore(Long.parseLong(String.valueOf(totalAmount / jary.length())));
                                if (!amount.equalsIgnoreCase("")) {
                                    String number = amount.substring(0, amount.length() - 3);
                                    String unitRupee = amount.substring(amount.length() - 3, amount.length());
                                    tvAmountUnit.setVisibility(View.VISIBLE);
                                    tvAmount.setText(number);
                                    tvAmountUnit.setText(unitRupee);
                                } else {
                                    tvAmount.setText(Utils.getFormatedValue(Long.parseLong(String.valueOf(totalAmount / jary.length()))));
                                    tvAmountUnit.setVisibility(View.GONE);
                                }


                                tvTilt.setText(Utils.isCurrentMont(calendar));


                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                                if (tabBarGenerationFragment.getCurrentPosition() == 3) {
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (tabBarGenerationFragment.getCurrentPosition() == 3) {
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                }
                            }
                        } else {
                            try {
                                if (tabBarGenerationFragment.getCurrentPosition() == 3) {
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                }
                                Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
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
     * Builds both data sets from listChartData, indexed by list position. Each point gives a line
     * entry whose y is the amount and whose data object is the value, and a bar entry whose y is
     * the value. For example, a point with amount 2 and value 2.5 yields a line point at 2 on the
     * right axis and a bar of 2.5 on the left. The marker view is given the point count and the
     * chart. The returned BarData is not used by the caller.
     */
    private BarData generateBarData() {

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.marker_combine_chart, listChartData.size(), mChart);
        mChart.setMarkerView(mv);
        LineData lineData = new LineData();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        // Labels are indexed by the same x index as the entries; onValueSelected reads
        // mYears[xIndex], so both must keep the same length and order.
        mYears = new String[listChartData.size()];
        for (int index = 0; index < listChartData.size(); index++) {
            mYears[index] = Utils.getYearFromMilSec(listChartData.get(index).getTime());
            float y = (float) listChartData.get(index).getAmount();
            float y1 = (float) listChartData.get(index).getValue();
            entries.add(new Entry(y, index, y1));
            barEntries.add(new BarEntry(y1, index));
        }
        LineDataSet lineDataSet = new LineDataSet(entries, "Line DataSet");
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setCircleSize(5f);
        lineDataSet.setFillColor(Color.WHITE);
        lineDataSet.setDrawCubic(false);
        lineDataSet.setDrawValues(false);
        // Highlighting is turned off for the line, so taps select the bar data set and
        // onValueSelected receives bar entries.
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineData.addDataSet(lineDataSet);
        BarData barData = new BarData();
        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        // The bar takes up 40 percent of each x slot, leaving 60 percent as space.
        barDataSet.setBarSpacePercent(60f);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barData.addDataSet(barDataSet);
        // The labels array becomes the x values, so the x axis shows one year per point.
        CombinedData data = new CombinedData(mYears);
        data.setData(lineData);
        data.setData(barData);
        mChart.setData(data);
        mChart.invalidate();
        return barData;
    }

    /**
     * Returns a uniform value from startsfrom up to but not including startsfrom plus range; with
     * range 10 and startsfrom 5 the result lies in [5, 15).
     */
    private float getRandom(float range, float startsfrom) {
        return (float) (Math.random() * range) + startsfrom;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        Log.e("value", "= " + e.getVal());
        value = e.getXIndex();
        int xIndex = e.getXIndex();
        mListner.onChildSelect(mYears[xIndex]);
    }

    /**
     * Clearing the selection does not notify the parent, so it keeps the last year it received.
     */
    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }
}
