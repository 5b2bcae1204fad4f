/*
 * Fetches yearly consumption and amount figures from a remote endpoint and shows them on a
 * combined chart, with green consumption bars on the left axis and a blue amount line on the right
 * axis, plus average figures in text views. onAttach or the constructor connects the parent
 * listeners, and onCreateView inflates the layout and clears callApi. onResume then runs intCompo
 * and getChartData once per view; setUserVisibleHint also calls onResume when the page becomes
 * visible. The Ion callback parses the response into listChartData, fills the summary views and
 * calls generateBarData. It shares the progress dialog in HomeActivity.DIALOG. A chart selection
 * stores an x index, which onNothingSelected later turns into a year label for the parent.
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
import com.fenbevia.view.MyYAxisrRightValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yearly bar chart class
 */
public class YearlyFragment extends Fragment implements OnChartValueSelectedListener, OnChartGestureListener {
    private Spinner spinner;
    private List<String> unitValueList = new ArrayList<>();
    /**
     * Fixed start of the query range; toDate is computed in intCompo before each fetch.
     */
    private String fromDate = "2014-01-01";
    private String toDate;
    /**
     * Reading type passed to Utils.getUrl with the date range and the "1Y" interval.
     */
    private String readingTypeId = "2001";
    private Calendar calendar;
    View rootView;
    /**
     * X-axis labels, rebuilt by generateBarData with one label per response entry.
     */
    protected String[] mYears;
    /**
     * X index of the last chart entry selected, read by onNothingSelected; it is 0 until a
     * selection is made.
     */
    private int value;
    private TextView tvTilt, tvAmountUnit, tvAmount, tvConsumptionUnit, tvConsumptionValue, tvRupeeUnit;
    /**
     * Guards onResume so setup and the fetch run only once for each inflated view.
     */
    private boolean callApi;
    private List<ChartDataModel> listChartData = new ArrayList<>();
    /**
     * Integer sums over the current response; they are divided by the entry count to show
     * averages.
     */
    private int totalAmount, totalConsumption;
    private String unit;
    /**
     * Largest amount seen; it is not reset before a fetch, so it carries over across every
     * response this instance receives. It picks the currency label and feeds the right-axis
     * formatter.
     */
    private float amount = 0;
    private UserPrefManager userPrefManager;
    private OnParentListener mListner;
    private OnCalnderSelectListener mListnerCal;
    /**
     * The same object as mListnerCal, cast; its getCurrentPosition decides whether some paths hide
     * the progress dialog.
     */
    private TabBarFragment tabBarFragment;
    private CombinedChart mChart;

    /**
     * The calendar listener is also the hosting TabBarFragment.
     */
    public YearlyFragment(OnParentListener listner, OnCalnderSelectListener listnerCal) {
        this.mListner = listner;
        this.mListnerCal = listnerCal;
        // A null listener passes through the cast unchanged; any other object that is not a
        // TabBarFragment throws ClassCastException here.
        this.tabBarFragment = (TabBarFragment) mListnerCal;
    }

    /**
     * Used when the system re-creates the page; onAttach then takes the parent TabBarFragment.
     */
    public YearlyFragment() {
        // Nulls leave mListnerCal empty, which makes onAttach take both listeners from the parent
        // fragment.
        this(null, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs only when no listener was given, so the parent fragment must implement both
        // interfaces and be a TabBarFragment.
        if (mListnerCal == null) {
            mListner = (OnParentListener) getParentFragment();
            mListnerCal = (OnCalnderSelectListener) getParentFragment();
            tabBarFragment = (TabBarFragment) mListnerCal;
            // Registers this instance with the parent, so the parent reaches the re-created page
            // and not a stale one.
            tabBarFragment.yearlyFragment = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because intCompo runs later, from onResume, against this view.
        rootView = inflater.inflate(R.layout.frg_yearly, container, false);
        // Each new view is set up and loaded in onResume once it is visible.
        callApi = false;
        System.out.println("YEARLY");
        return rootView;
    }

    /**
     * initialize Component graph
     */
    private void intCompo(View rootView) {
        // Only the first entry of unit_items goes into the list, so the spinner offers a single
        // choice and unit mirrors it.
        List<String> unitValue = Arrays.asList(getResources().getStringArray(R.array.unit_items));
        unitValueList.clear();
        unitValueList.add(unitValue.get(0));
        unit = unitValueList.get(0);
        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
        tvAmountUnit = (TextView) rootView.findViewById(R.id.tvAmountUnit);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
        tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);
        tvConsumptionValue = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        tvRupeeUnit = (TextView) rootView.findViewById(R.id.txtinr);
        final PowerUnitAdapter adapter = new PowerUnitAdapter((getContext()), unitValueList);
        spinner.setAdapter(adapter);
        calendar = Calendar.getInstance();
        // Moves the calendar to the last day of its current month; that date, formatted, becomes
        // toDate, and the same calendar later sets the title.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfPreviousMonth = calendar.getTime();
        toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);

        mChart = (CombinedChart) rootView.findViewById(R.id.yearly_chart);
        mChart.setDescription("");
        // Gesture callbacks all land in the empty overrides below.
        mChart.setOnChartGestureListener(this);

        mChart.setBackgroundColor(Color.WHITE);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);

        mChart.setTouchEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        // Dragging across the chart moves the highlight, which fires onValueSelected.
        mChart.setHighlightPerDragEnabled(true);

        mChart.setOnChartValueSelectedListener(this);

        // draw bars behind lines
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });

        // The right axis serves the amount line; its value formatter is set in generateBarData
        // once the maximum amount is known.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisLineColor(Color.WHITE);
        rightAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        // Formatter built with the "k" argument and applied to the left (consumption) axis only.
        MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter("k");

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

        // The x axis shows the mYears labels under the bars.
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

        mChart.getLegend().setEnabled(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible after it has already resumed, onResume is called directly
        // so the one-time load still runs. If the page is not resumed yet, the lifecycle onResume
        // handles it.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Initializes the view and loads the chart data once, when the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        // callApi is cleared only when a new view is created, so view setup and the fetch run once
        // per view.
        if (this.getUserVisibleHint() && !callApi) {
            // Set before the network check, so with no network the toast appears once and nothing
            // retries until a new view is created.
            callApi = true;
            intCompo(rootView);
            if (Utils.isNetworkAvailable(getActivity()))
                getChartData();
            else
                Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }

    /**
     * get chart Data
     */
    private void getChartData() {
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        // Reuses the shared dialog while it is showing; otherwise a new progress dialog replaces
        // the shared reference.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }

        // Asks for one-year buckets for the stored sensor id from fromDate to toDate, sending the
        // user token as "token:<token>" in the Authorization header. The response is read as a
        // JSON array.
        Ion.with(getActivity())
                .load(Utils.getUrl(new UtilsPref(getActivity()).getSensorId()+"", readingTypeId, fromDate, toDate, "1Y"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                System.out.println("response YEARLY" + result);
                // Ion hands a null result on failure, with the exception in e; that case is
                // handled in the final else branch.
                if (result != null) {
                    try {
                        // Totals and the list are reset for each response, unlike the amount
                        // field.
                        totalAmount = 0;
                        totalConsumption = 0;
                        listChartData = new ArrayList<>();
                        // Converted to org.json for parsing; only the first element's timeSeries
                        // array is read.
                        JSONArray jsonArray = new JSONArray(result.toString());
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        JSONArray jary = jsonObject.getJSONArray("timeSeries");
                        if (jary.length() > 0) {
                            tvAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                            for (int i = 0; i < jary.length(); i++) {
                                JSONObject jo = jary.getJSONObject(i);
                                ChartDataModel chartDataModel = new ChartDataModel();
                                chartDataModel.setTime(jo.getLong("timeStamp"));
                                chartDataModel.setValue(jo.getDouble("value"));
                                // Compared as a long, so fractional amounts lose their decimals
                                // before becoming the maximum.
                                if (amount < jo.getLong("amount"))
                                    amount = jo.getLong("amount");
                                chartDataModel.setAmount(jo.getLong("amount"));
                                // getInt truncates each decimal value, so an entry with value 12.7
                                // adds 12 to totalConsumption.
                                totalAmount = totalAmount + jo.getInt("amount");
                                totalConsumption = totalConsumption + jo.getInt("value");
                                listChartData.add(chartDataModel);
                            }
                            // For example, a maximum amount of 12,000,000 shows "(Cr.)", while
                            // 9,500,000 shows "(Lac.)".
                            if (amount > 10000000)
                                tvRupeeUnit.setText("(Cr.)");
                            else
                                tvRupeeUnit.setText("(Lac.)");
                            if (listChartData.size() > 0) {
                                generateBarData();
                            } else {
                                mChart.clear();
                                mChart.clearValues();
                                mChart.invalidate();
                                if (tabBarFragment.getCurrentPosition() == 3) {
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                }
                            }
                            // Integer average: a total of 250 over 3 entries gives 83. The String
                            // round trip only widens the int to a long.
                            String consumption = Utils.getDataWithUnit(Long.parseLong(String.valueOf(totalConsumption / jary.length())));
                            if (!consumption.equalsIgnoreCase("NA")) {
                                // Treats the last three characters of the formatted text as the
                                // unit and the rest as the number.
                                String data = consumption.substring(0, consumption.length() - 3);
                                String unit = consumption.substring(consumption.length() - 3, consumption.length());
                                tvConsumptionValue.setText(data);
                                tvConsumptionUnit.setText(unit);
                            } else {
                                tvConsumptionValue.setText(consumption);
                                tvConsumptionUnit.setText("");
                            }
                            // This local String shadows the amount field inside this block; it
                            // holds the formatted average amount.
                            String amount = Utils.convertInCrore(Long.parseLong(String.valueOf(totalAmount / jary.length())));
                            if (!(amount.equalsIgnoreCase(""))) {
                                String data = amount.substring(0, amount.length() - 3);
                                String unit = amount.substring(amount.length() - 3, amount.length());
                                // The unit view is made visible only in this branch; the fallback
                                // below just blanks its text.
                                tvAmountUnit.setVisibility(View.VISIBLE);
                                tvAmount.setText(data);
                                tvAmountUnit.setText(unit);
                            } else {
                                // When convertInCrore returns an empty string, the average is
                                // shown through getFormatedValue with no unit.
                                tvAmount.setText(Utils.getFormatedValue(Long.parseLong(String.valueOf(totalAmount / jary.length()))));
                                tvAmountUnit.setText("");
                            }
                            // The title text comes from Utils.isCurrentMont using the calendar set
                            // in intCompo.
                            tvTilt.setText(Utils.isCurrentMont(calendar));
                        } else {
                            // Empty timeSeries: the summary shows NA, the rupee icon is removed
                            // and the chart is cleared.
                            tvAmount.setText("NA");
                            tvAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            tvConsumptionValue.setText("NA");
                            tvAmountUnit.setText("");
                            tvConsumptionUnit.setText("");
                            mChart.clear();
                            mChart.clearValues();
                            mChart.invalidate();
                        }
                        // After a successful parse the dialog is hidden whatever tab is current;
                        // the catch blocks below hide it only when the parent's current position
                        // is 3.
                        Utils.HideProgress(HomeActivity.DIALOG);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        if (tabBarFragment.getCurrentPosition() == 3) {
                            Utils.HideProgress(HomeActivity.DIALOG);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (tabBarFragment.getCurrentPosition() == 3) {
                            Utils.HideProgress(HomeActivity.DIALOG);
                        }
                    }
                } else {
                    // Failed request: hide the dialog when position 3 is current, show a no-data
                    // toast and reset the views to NA with an empty chart.
                    try {
                        if (tabBarFragment.getCurrentPosition() == 3) {
                            Utils.HideProgress(HomeActivity.DIALOG);
                        }
                        Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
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
     * draw graph from response
     */
    private BarData generateBarData() {
        // The marker gets the entry count and the chart.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.marker_combine_chart, listChartData.size(), mChart);
        mChart.setMarkerView(mv);
        // The right-axis formatter is built from the largest amount seen so far.
        mChart.getAxisRight().setValueFormatter(new MyYAxisrRightValueFormatter(amount));

        LineData lineData = new LineData();
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // There is one x label per entry, in response order, so index i in mYears matches bar i
        // and line point i.
        mYears = new String[listChartData.size()];
        for (int index = 0; index < listChartData.size(); index++) {

            // The label for index i comes from entry i's timestamp, so labels follow the response
            // order.
            mYears[index] = Utils.getYearFromMilSec(listChartData.get(index).getTime());
            float val1 = (float) listChartData.get(index).getAmount();
            float val2 = (float) listChartData.get(index).getValue();

            // The line point uses the amount as its y value at x index i and carries the
            // consumption value as the entry's data object.
            entries.add(new Entry(val1, index, val2));
            // The bar height is the consumption value at the same index as the line point.
            barEntries.add(new BarEntry(val2, index));

        }


        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        set.setLineWidth(2.5f);
        set.setCircleColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        set.setCircleSize(5f);
        set.setFillColor(Color.WHITE);
        set.setDrawCubic(false);
        set.setDrawValues(false);
        // Highlighting is off for the line, so selections and the marker come from the bars.
        set.setHighlightEnabled(false);
        // The line is scaled against the right axis, apart from the bars on the left.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineData.addDataSet(set);

        BarData barData = new BarData();
        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        // 60 percent of each slot is gap, which keeps the bars narrow.
        barDataSet.setBarSpacePercent(60);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barData.addDataSet(barDataSet);


        // Both datasets share these x labels, so bar i and line point i sit under mYears[i].
        CombinedData data = new CombinedData(mYears);
        data.setData(lineData);
        data.setData(barData);

        mChart.setData(data);
        mChart.invalidate();
        return barData;
    }

    private float getRandom(float range, float startsfrom) {
        // Uniform value in [startsfrom, startsfrom + range); for example, range 10 and startsfrom
        // 5 give a value from 5 up to, but not including, 15.
        return (float) (Math.random() * range) + startsfrom;
    }

    /**
     * //Interface ChartOnGesture Listener
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    /**
     * //Interface ChartOnGesture Listener
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    /**
     * //Interface ChartOnGesture Listener
     */
    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    /**
     * //Interface ChartOnGesture Listener
     */
    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    /**
     * //Interface ChartOnGesture Listener
     */
    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    /**
     * //Interface ChartOnGesture Listener
     */
    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    /**
     * //Interface ChartOnGesture Listener
     */

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    /**
     * //Interface ChartOnGesture Listener
     */
    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    /**
     * //Interface ChartValue Listener
     * single point touch
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Logs the selected entry's y value.
        Log.e("value", "= " + e.getVal());
        // Only the x index is kept; onNothingSelected uses it to look up the year label.
        value = e.getXIndex();
    }

    /**
     * passes the year of the last selected entry to the parent
     */
    @Override
    public void onNothingSelected() {
        // Sends the label of the last stored index; for example, after bar 2 was selected, the
        // parent receives mYears[2].
        mListner.onChildSelect(mYears[value]);
    }

}
