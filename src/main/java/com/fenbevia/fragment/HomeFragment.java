/*
 * Shows a month's meter summary. It works out the selected month's date range, asks the server for
 * a daily time series and optional billing details, and fills two rows of consumption and amount
 * figures plus either a bar chart or a line chart. The month comes from the date-picker popup and
 * the reading type from the spinner. Each change reruns getCurrnetMothDates or getChartData, which
 * share the fromDate, toDate, unit, readingTypeId and isCurrnetMonth fields. Requests go through
 * Ion with a token header, and one progress dialog kept in a static field of HomeActivity is shown
 * before each load and hidden after it. A notification dialog can open once when unread
 * notifications exist, and pending Ion requests are cancelled when the view is destroyed.
 */
package com.fenbevia.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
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
import com.fenbevia.adapter.alertAdapter;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.Button;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.model.NotificationModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.HomeMarkerView;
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
 * One onClick handles the compare button, the refresh button and the underlined month label, all
 * registered in initPageControl.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Context mContext;
    private LineChart lineChart;
    private BarChart barChart;
    /**
     * Holds the points of the latest chart load. Each response replaces it with a new list, and
     * the same list is passed to the marker view so the marker can look up values.
     */
    private List<ChartDataModel> listChartData = new ArrayList<>();
    private UserPrefManager userPrefManager;
    private TextView tvConsumtion, tvAmount, tvConsumptionUnit1,
            tvAmountUnit1, tvConsumptionUnit2, tvAmountUnit2, tvProConsumtion,
            tvProAmount, tvConsumtionLable, tvAmountLable, tvTilt1, tvTilt2, tvDateSelect;
    /**
     * getCurrnetMothDates moves calendar in place to the last day of the shown month.
     * calendarMarker only takes the picked date and supplies the month name shown in chart
     * markers.
     */
    private Calendar calendar,calendarMarker;
    private LinearLayout layTop, layTopProvisional;
    /**
     * Reading type sent with each chart request. It starts at this value and is replaced through
     * Utils.getReadingTypeId whenever a later spinner selection arrives.
     */
    private String readingTypeId = "2001";
    /**
     * True when the shown month is the current one. In that case getChartData puts projected
     * values in the first figure row and actual values in the second; otherwise it fills only the
     * first row.
     */
    private boolean isCurrnetMonth = true;
    private HorizontalScrollView scrollView;
    private Spinner spinner;
    private List<String> unitValueList;
    /**
     * unit is the selected spinner text and decides whether the bar chart or the line chart is
     * drawn. fromDate and toDate are the formatted bounds set by getCurrnetMothDates; the chart
     * request and the compare screen both reuse them.
     */
    private String unit, fromDate, toDate;
    private Button btnCompare;
    private DatePickerPopWin pickerPopWin;
    private ImageButton btnRepfresh;
    /**
     * Starts false and becomes true after the spinner's first selection callback. Only selections
     * made after that one reload the chart.
     */
    private boolean call_flag;
    /**
     * Filled by getNotificationList and handed to the alert dialog's list adapter.
     */
    private List<NotificationModel> mainDataList = new ArrayList<NotificationModel>();
    private HomeMarkerView mv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without attaching it, because the container adds the returned view
        // itself. rootView has to be set before initPageControl looks up its views.
        rootView = inflater.inflate(R.layout.frg_home, container, false);
        initPageControl();
        return rootView;
    }


    private void initPageControl() {

        // The unread count stored in preferences is pushed to the host, which must be a
        // HomeActivity or the cast fails.
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        ((HomeActivity) getActivity()).setCount(String.valueOf(new UtilsPref(getActivity()).getUnreadCount()));
        // The notification dialog opens only while isFirst() is still false and at least one
        // notification is unread. The flag is set first, so later views skip the dialog.
        if (!userPrefManager.isFirst() && new UtilsPref(getActivity()).getUnreadCount()>0){
            userPrefManager.setFirst(true);
            OpenDialog();
        }
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scrollView);
        layTopProvisional = (LinearLayout) rootView.findViewById(R.id.layTop2);
        layTop = (LinearLayout) rootView.findViewById(R.id.layTop);
        btnRepfresh = (ImageButton) rootView.findViewById(R.id.ivHomeRefresh);
        btnRepfresh.setOnClickListener(this);
        tvConsumtion = (TextView) rootView.findViewById(R.id.tvConsumptionValue1);
        tvConsumptionUnit1 = (TextView) rootView.findViewById(R.id.tvConsumptionUnit1);
        tvConsumptionUnit2 = (TextView) rootView.findViewById(R.id.tvConsumptionUnit2);
        tvAmountUnit1 = (TextView) rootView.findViewById(R.id.tvAmountUnit1);
        tvAmountUnit2 = (TextView) rootView.findViewById(R.id.tvAmountUnit2);
        tvProConsumtion = (TextView) rootView.findViewById(R.id.tvConsumptionValue2);
        tvConsumtionLable = (TextView) rootView.findViewById(R.id.tvConsumption1);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue1);
        tvProAmount = (TextView) rootView.findViewById(R.id.tvAmountValue2);
        tvAmountLable = (TextView) rootView.findViewById(R.id.tvAmount1);
        tvDateSelect = (TextView) rootView.findViewById(R.id.tvConsDetailMonth);
        // The month label is underlined because it acts as the button that opens the month picker.
        tvDateSelect.setPaintFlags(tvDateSelect.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvDateSelect.setOnClickListener(this);
        tvTilt1 = (TextView) rootView.findViewById(R.id.tvTilt1);
        tvTilt2 = (TextView) rootView.findViewById(R.id.tvTilt2);
        btnCompare = (Button) rootView.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener(this);
        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        calendar = Calendar.getInstance();
        calendarMarker = Calendar.getInstance();
        // Calendar.getInstance() is now, so the screen starts on the current month with the
        // provisional row visible.
        if (Utils.isCurrentMonth(calendar)) {
            layTopProvisional.setVisibility(View.VISIBLE);
            isCurrnetMonth = true;
        } else {
            layTopProvisional.setVisibility(View.GONE);
            isCurrnetMonth = false;
        }
        tvTilt1.setText(Utils.isCurrentMont(calendar));
        // The compare button is labelled with the month before today. getCurrnetMothDates later
        // sets it again from the shown month.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        btnCompare.setText(getString(R.string.compare) + " " + Utils.getMonthNameFull(cal));

        // The first entry of this array is the default unit and is the one drawn as bars. In
        // setLineChartData the entry at index 2 selects a different axis formatter.
        unitValueList = Arrays.asList(getResources().getStringArray(R.array.unit_items_pf));

        unit = unitValueList.get(0);
        PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), unitValueList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first callback comes from setting the adapter and is skipped
                if (call_flag) {
                    // The position gives both the unit text and the reading type id, and the new
                    // chart request uses both.
                    unit = unitValueList.get(position);
                    readingTypeId = Utils.getReadingTypeId(getActivity(), position);
                    if (Utils.isNetworkAvailable(getActivity())){
                        getChartData();
                    }else{
                        Utils.ShowToast(getActivity(),getString(R.string.error_internet));
                    }

                }
                call_flag = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Both charts are found and styled before getCurrnetMothDates runs, because that method
        // clears the line chart and starts the load that fills them.
        barChart = (BarChart) rootView.findViewById(R.id.barChart);
        lineChart = (LineChart) rootView.findViewById(R.id.lineChart);

        initLineChart();
        initBarChart();
        // Passing the calendar field means getCurrnetMothDates moves it to the last day of its
        // month.
        getCurrnetMothDates(calendar);


        // The picker is built after getCurrnetMothDates has filled the month label. Its start
        // value is parsed from that label with apostrophes removed.
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // Calendar months count from zero, so the picker's month is lowered by one: picked
                // month 3 becomes Calendar index 2. The day set here does not last for calendar,
                // because getCurrnetMothDates steps it through the month.
                calendar.set(year, month - 1, day);
                calendarMarker.set(year, month - 1, day);
                if (Utils.isCurrentMonth(calendar)) {
                    layTopProvisional.setVisibility(View.VISIBLE);
                    isCurrnetMonth = true;
                } else {
                    layTopProvisional.setVisibility(View.GONE);
                    isCurrnetMonth = false;
                }
                // The labels are switched before the reload, so they match the chosen month even
                // if the request fails.
                changeLables(calendar);
                getCurrnetMothDates(calendar);
            }
        }).dateChose(Utils.getSmallDateForPicker(tvDateSelect.getText().toString().replace("'", ""))).build();
        // With the day column hidden, the picker chooses only month and year, which matches the
        // month-wide range the fragment loads.
        pickerPopWin.hideDay(true);

    }

    /**
     * Sets the line chart's fixed appearance once. Data, marker and the left-axis formatter are
     * replaced on each load in setLineChartData.
     */
    private void initLineChart() {
        lineChart.setDescription("");
        lineChart.setNoDataText("No Data available");
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);

        lineChart.setTouchEnabled(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setHighlightPerDragEnabled(true);

        XAxis xAxis = lineChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        xAxis.setDrawGridLines(false);
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));


        // The left axis starts with this formatter. setLineChartData swaps it depending on the
        // selected unit.
        MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter("k ");

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

        // The value axis always starts at zero, so small readings are not stretched to fill the
        // chart height.
        leftAxis.setStartAtZero(true);

        // Only the left axis shows labels; the right axis has no labels, no grid and a white line.
        // The legend is off because there is only one data set.
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getAxisRight().setAxisLineColor(Color.WHITE);
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getLegend().setEnabled(false);
    }

    /**
     * Uses the same axis styling as the line chart. Unlike the line chart, the bar chart's
     * left-axis formatter is not changed later.
     */
    private void initBarChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        // When more than 60 entries are visible, the chart draws no value texts. setBarChartData
        // also turns value texts off.
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);


        barChart.setDrawGridBackground(false);

        barChart.setDragDecelerationEnabled(true);

        XAxis xAxis = barChart.getXAxis();

        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setDrawGridLines(false);

        MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter("k ");

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));


        leftAxis.setStartAtZero(true);


        barChart.getAxisRight().setDrawGridLines(false);

        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setAxisLineColor(Color.WHITE);
        barChart.getLegend().setEnabled(false);
    }

    /**
     * Loads billing totals for fromDate to toDate and fills the first figure row from the first
     * array element. An empty array leaves the views as they are, and a null result only shows a
     * toast if the fragment is still attached.
     */
    private void getBilling() {
        String url = "https://meter.example:8090/api/billing/?sensorid=" + new UtilsPref(getActivity()).getSensorId() + "&fromdate=" + fromDate + "&todate=" + toDate;
        System.out.println("URL " + url);
        Ion.with(getActivity()).load(url).setHeader("Authorization", "token:" + userPrefManager.getToken()).
                asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                System.out.println("response " + result);
                if (result != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(result.toString());
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // The helper's text is split by position: its last three characters
                            // become the unit and the rest the number. For example, an
                            // eight-character text gives characters 0 to 4 as the number and 5 to
                            // 7 as the unit. A text of "0" is shown whole with a fixed unit,
                            // because cutting three characters from a one-character string would
                            // throw.
                            String digitAndUnit = Utils.getDataWithUnit(jsonObject.getLong("consumption"));
                            if (!digitAndUnit.equalsIgnoreCase("0")) {
                                String digit = digitAndUnit.substring(0, digitAndUnit.length() - 3);
                                String unit = digitAndUnit.substring(digitAndUnit.length() - 3, digitAndUnit.length());
                                tvConsumtion.setText(digit);
                                tvConsumptionUnit1.setText(unit);
                            } else {
                                tvConsumtion.setText(digitAndUnit);
                                tvConsumptionUnit1.setText("mWh");
                            }

                            // An empty text from convertInCrore means no short unit applies, so
                            // the plain formatted amount is shown and the unit view is hidden. Any
                            // other text goes through the same three-character split as above.
                            String amount = Utils.convertInCrore(jsonObject.getLong("amount"));
                            if (!amount.equalsIgnoreCase("")) {
                                String number = amount.substring(0, amount.length() - 3);
                                String unitRupee = amount.substring(amount.length() - 3, amount.length());
                                tvAmountUnit1.setVisibility(View.VISIBLE);
                                tvAmount.setText(number);
                                tvAmountUnit1.setText(unitRupee);
                            } else {
                                tvAmount.setText(Utils.getFormatedValue(jsonObject.getLong("amount")));
                                tvAmountUnit1.setVisibility(View.GONE);
                            }
                            tvTilt1.setText(Utils.isCurrentMont(calendar));
                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // getActivity is checked for null because the callback can arrive after the
                    // fragment has left its activity.
                    if (getActivity() != null)
                        Utils.ShowToast(getActivity(), getString(R.string.error_nodata));

                }
            }
        });
    }

    /**
     * Loads the daily series and billing detail for fromDate to toDate and readingTypeId, then
     * fills the figures and draws one chart. A new progress dialog is created only if none exists
     * or the existing one is hidden, so repeated calls don't stack dialogs. Every path through the
     * callback hides it again.
     */
    private void getChartData() {
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }

        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());

        }
        // Utils.getUrl builds the request URL from the sensor id, the reading type, the date
        // bounds and the fixed "1440" argument. The token goes in the Authorization header.
        Ion.with(getActivity()).load(Utils.getUrl(String.valueOf((new UtilsPref(getActivity()).getSensorId())), readingTypeId, fromDate, toDate, "1440")).setHeader("Authorization", "token:" + userPrefManager.getToken()).
                asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                System.out.println("response " + result);
                if (result != null) {
                    try {
                        // A new list is started so that points from an earlier month or unit are
                        // not mixed into this load.
                        listChartData = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result.toString());
                        // Only the first array element is read. timeSeries is required, so a
                        // missing one throws into the catch below; billingDetail is optional and
                        // may come back null.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        JSONArray jary = jsonObject.getJSONArray("timeSeries");
                        JSONArray jaryBilling = jsonObject.optJSONArray("billingDetail");

                        if (jaryBilling != null && jaryBilling.length() > 0) {
                            JSONObject jsonObjectBill = jaryBilling.getJSONObject(0);
                            // For the current month, the first row gets projected_consumption and
                            // projected_amount, and the second row gets the actual consumption and
                            // amount so far. Both amount views get the rupee icon.
                            if (isCurrnetMonth) {
                                String digitAndUnitPro = Utils.getDataWithUnit(jsonObjectBill.optDouble("projected_consumption"));
                                tvAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                                tvProAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                                // A text of "NA" is shown with an empty unit, since it has no
                                // three-character unit to cut off. Any other text is split into a
                                // number and a three-character unit.
                                if (!digitAndUnitPro.equalsIgnoreCase("NA")) {
                                    String digit = digitAndUnitPro.substring(0, digitAndUnitPro.length() - 3);
                                    String unit = digitAndUnitPro.substring(digitAndUnitPro.length() - 3, digitAndUnitPro.length());
                                    tvConsumtion.setText(digit);
                                    tvConsumptionUnit1.setText(unit);
                                } else {
                                    tvConsumtion.setText(digitAndUnitPro);
                                    tvConsumptionUnit1.setText("");
                                }


                                // optInt returns 0 when projected_amount is missing and drops any
                                // fraction, so 12.7 becomes 12. The amount is therefore still
                                // formatted instead of throwing.
                                String amountPro = Utils.convertInCrore(jsonObjectBill.optInt("projected_amount"));
                                if (!amountPro.equalsIgnoreCase("")) {
                                    String numberPro = amountPro.substring(0, amountPro.length() - 3);
                                    String unitRupeePro = amountPro.substring(amountPro.length() - 3, amountPro.length());
                                    tvAmountUnit1.setVisibility(View.VISIBLE);
                                    tvAmount.setText(numberPro);
                                    tvAmountUnit1.setText(unitRupeePro);
                                } else {
                                    tvAmount.setText(Utils.getFormatedValue(jsonObjectBill.optInt("projected_amount")));
                                    tvAmountUnit1.setVisibility(View.GONE);
                                }


                                String digitAndUnit = Utils.getDataWithUnit(jsonObjectBill.optDouble("consumption"));
                                if (!digitAndUnit.equalsIgnoreCase("NA")) {
                                    String digit = digitAndUnit.substring(0, digitAndUnit.length() - 3);
                                    String unit = digitAndUnit.substring(digitAndUnit.length() - 3, digitAndUnit.length());
                                    tvProConsumtion.setText(digit);
                                    tvConsumptionUnit2.setText(unit);
                                } else {
                                    tvProConsumtion.setText(digitAndUnit);
                                    tvConsumptionUnit2.setText("");
                                }


                                // The actual amount goes to the second row here, using the same
                                // empty-text rule as the projected amount above.
                                String amount = Utils.convertInCrore(jsonObjectBill.optInt("amount"));
                                if (!amount.equalsIgnoreCase("")) {
                                    String number = amount.substring(0, amount.length() - 3);
                                    String unitRupee = amount.substring(amount.length() - 3, amount.length());
                                    tvAmountUnit2.setVisibility(View.VISIBLE);
                                    tvProAmount.setText(number);
                                    tvAmountUnit2.setText(unitRupee);
                                } else {
                                    tvProAmount.setText(Utils.getFormatedValue(jsonObjectBill.optInt("amount")));
                                    tvAmountUnit2.setVisibility(View.GONE);
                                }
                            } else {
                                // For a past month only the first row is filled, with actual
                                // consumption and amount. The provisional layout was already
                                // hidden when the month was picked.
                                tvAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                                String digitAndUnit = Utils.getDataWithUnit(jsonObjectBill.optDouble("consumption"));

                                if (!digitAndUnit.equalsIgnoreCase("NA")) {
                                    String digit = digitAndUnit.substring(0, digitAndUnit.length() - 3);
                                    String unit = digitAndUnit.substring(digitAndUnit.length() - 3, digitAndUnit.length());
                                    tvConsumtion.setText(digit);
                                    tvConsumptionUnit1.setText(unit);
                                } else {
                                    tvConsumtion.setText(digitAndUnit);
                                    tvConsumptionUnit1.setText("");
                                }

                                String amount = Utils.convertInCrore(jsonObjectBill.optInt("amount"));
                                if (!amount.equalsIgnoreCase("")) {
                                    String number = amount.substring(0, amount.length() - 3);
                                    String unitRupee = amount.substring(amount.length() - 3, amount.length());
                                    tvAmountUnit1.setVisibility(View.VISIBLE);
                                    tvAmount.setText(number);
                                    tvAmountUnit1.setText(unitRupee);
                                } else {
                                    tvAmount.setText(Utils.getFormatedValue(jsonObjectBill.optInt("amount")));
                                    tvAmountUnit1.setText("");
                                }


                            }
                            tvTilt1.setText(Utils.isCurrentMont(calendar));
                        } else {
                            // With no billing detail, every figure becomes "NA" and the rupee
                            // icons and unit views are removed. The second row is touched only for
                            // the current month, because it is hidden otherwise.
                            if (isCurrnetMonth) {
                                tvProConsumtion.setText("NA");
                                tvConsumptionUnit2.setText("");
                                tvProAmount.setText("NA");
                                tvAmountUnit2.setVisibility(View.GONE);
                                tvProAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                            tvAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                            tvConsumtion.setText("NA");
                            tvConsumptionUnit1.setText("");
                            tvAmount.setText("NA");
                            tvAmountUnit1.setVisibility(View.GONE);
                            tvTilt1.setText("");
                            tvTilt2.setText("");
                        }

                        // Each series item becomes one point. getLong and getDouble throw when
                        // timeStamp or value is missing, which sends the whole response down the
                        // no-data path.
                        for (int i = 0; i < jary.length(); i++) {
                            JSONObject jo = jary.getJSONObject(i);
                            ChartDataModel chartData = new ChartDataModel();
                            chartData.setTime(jo.getLong("timeStamp"));
                            chartData.setValue(jo.getDouble("value"));
                            listChartData.add(chartData);
                        }

                        // The first unit in the spinner list is drawn as bars and every other unit
                        // as a line. Only the chart that is shown gets filled.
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
                            Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                            Utils.HideProgress(HomeActivity.DIALOG);
                            // An empty series clears the chart that the current unit would show
                            // and hides the other one.
                            if (unit.equalsIgnoreCase(unitValueList.get(0))) {
                                lineChart.setVisibility(View.GONE);
                                barChart.setVisibility(View.VISIBLE);
                                if (barChart != null) {
                                    barChart.clear();
                                    barChart.invalidate();
                                }
                            } else {
                                barChart.setVisibility(View.GONE);
                                lineChart.setVisibility(View.VISIBLE);
                                if (lineChart != null) {
                                    lineChart.clear();
                                    lineChart.invalidate();
                                }
                            }
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                        // An answer that can't be read shows as no data, as a failed request does.
                        onCompleted(e1, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                        onCompleted(ex, null);
                    }
                } else {
                    // A failed request clears both charts and sets the figures to "NA". mContext,
                    // saved in onAttach, supplies the toast's context.
                    Utils.HideProgress(HomeActivity.DIALOG);
                    Utils.ShowToast(mContext, getString(R.string.error_nodata));
                    if (barChart != null) {
                        barChart.clear();
                        barChart.invalidate();
                    }
                    if (lineChart != null) {
                        lineChart.clear();
                        lineChart.invalidate();
                    }
                    if (isCurrnetMonth) {
                        tvProConsumtion.setText("NA");
                        tvConsumptionUnit2.setText("");
                        tvProAmount.setText("NA");
                        tvAmountUnit2.setVisibility(View.GONE);
                    }
                    tvConsumtion.setText("NA");
                    tvConsumptionUnit1.setText("");
                    tvAmount.setText("NA");
                    tvAmountUnit1.setVisibility(View.GONE);
                    tvTilt1.setText("");
                    tvTilt2.setText("");
                }
            }
        });

    }

    private void setLineChartData() {
        // The marker gets the month name from calendarMarker, along with the chart, the unit and
        // the same point list, to label highlighted points.
        mv = new HomeMarkerView(getActivity(), R.layout.marker_home_chart,Utils.getMonthNameFull(calendarMarker),lineChart,unit,listChartData);
        lineChart.setMarkerView(mv);
        // The unit at index 2 uses MyYAxisValueFormatter, and every other line unit uses
        // MyYAxisValueFormatterDaily, both with a single space as suffix.
        if(unit.equalsIgnoreCase(unitValueList.get(2))){
            MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter(" ");
            lineChart.getAxisLeft().setValueFormatter(valueFormatter);
        }else{
            MyYAxisValueFormatterDaily valueFormatter = new MyYAxisValueFormatterDaily(" ");
            lineChart.getAxisLeft().setValueFormatter(valueFormatter);
        }


        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();
        // Point i gets x index i and label i, taken from its timestamp through Utils.getDate. This
        // keeps labels and entries aligned one to one.
        for (int i = 0; i < listChartData.size(); i++) {
            xVals.add(Utils.getDate(listChartData.get(i).getTime()));
            yVals.add(new Entry((float) (listChartData.get(i).getValue()), i));
            System.out.println("value chart " + listChartData.get(i).getValue());
        }
        LineDataSet lineDataSet = new LineDataSet(yVals, "Line DataSet");


        lineDataSet.setColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setCircleSize(5f);
        lineDataSet.setFillColor(Color.WHITE);
        // Points are joined by straight segments and value texts are hidden. Values show only
        // through the marker when a point is highlighted.
        lineDataSet.setDrawCubic(false);
        lineDataSet.setValueTextSize(9f);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setDrawValues(false);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.enableDashedHighlightLine(10, 5, 0);

        lineDataSet.setHighLightColor(getActivity().getResources().getColor(R.color.home_chart_blue));
        lineDataSet.setHighlightLineWidth(0f);

        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);


        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        LineData data = new LineData(xVals, dataSets);
        lineChart.setData(data);
        lineChart.invalidate();
        // Hiding the progress here ends the load that getChartData started, once the line has been
        // drawn.
        Utils.HideProgress(HomeActivity.DIALOG);
    }

    private void setBarChartData() {
        // Same point-to-label pairing as the line chart. The bars use the left axis, whose
        // formatter stays as set in initBarChart.
        mv = new HomeMarkerView(getActivity(), R.layout.marker_home_chart,Utils.getMonthNameFull(calendarMarker),barChart,unit,listChartData);
        barChart.setMarkerView(mv);

        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int i = 0; i < listChartData.size(); i++) {
            xVals.add(Utils.getDate(listChartData.get(i).getTime()));
            yVals.add(new BarEntry((float) listChartData.get(i).getValue(), i));
        }

        BarDataSet barDataSet = new BarDataSet(yVals, "Bar DataSet");
        barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        barDataSet.setValueTextSize(10f);

        barDataSet.setDrawValues(false);
        // With fewer than three bars, 80 percent of each slot is left empty so one or two bars
        // stay narrow; with three or more, 40 percent is left empty. For example, two points give
        // 80 and three give 40.
        if (listChartData.size() < 3) {
            barDataSet.setBarSpacePercent(80f);
        } else {
            barDataSet.setBarSpacePercent(40f);
        }
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();

        dataSets.add(barDataSet);

        BarData data = new BarData(xVals, dataSets);

        data.setValueTextSize(10f);
        barChart.setData(data);
        barChart.invalidate();
        // The progress dialog shown by getChartData is hidden once the bars are drawn.
        Utils.HideProgress(HomeActivity.DIALOG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCompare:
                // The compare screen opens only with a network connection. It receives the shown
                // month's bounds as "from" and "to" extras.
                if(Utils.isNetworkAvailable(getActivity())){
                    Intent intent = new Intent(getActivity(), CompareActivity.class);
                    intent.putExtra("from", fromDate);
                    intent.putExtra("to", toDate);
                    startActivity(intent);
                }else{
                    Utils.ShowToast(getActivity(),getString(R.string.error_internet));
                }

                break;
            case R.id.ivHomeRefresh:
                // Zooming by a factor of zero on both axes is clamped to the chart's smallest
                // scale, which undoes any zoom on whichever chart is visible.
                if(barChart.getVisibility() == View.VISIBLE ){
                    barChart.zoom(0.0F,0.0F,0.0F,0.0F);
                }
                if(lineChart.getVisibility() == View.VISIBLE){
                    lineChart.zoom(0.0F,0.0F,0.0F,0.0F);
                }
                break;
            case R.id.tvConsDetailMonth:
                // The month picker pops up over the activity, and its callback reloads the data.
                pickerPopWin.showPopWin(getActivity());
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context is saved before the super call and is used for the no-data toast in
        // getChartData's failure path.
        mContext = context;
        super.onAttach(context);
    }


    /**
     * Sets fromDate to the first day of cal's month and toDate to the first day of the next month,
     * updates the month label and the activity title, and starts getChartData when the network is
     * up. cal is changed in place and ends on the month's last day. For a 30-day month: day 1
     * gives fromDate, day 30 plus one gives the next month's first day for toDate, then cal steps
     * back to day 30.
     */
    public void getCurrnetMothDates(Calendar cal) {
        // The line chart is emptied first so the old month's line is gone while the new data
        // loads. The bar chart gets replaced when data arrives.
        if (lineChart != null) {
            lineChart.clear();
            lineChart.invalidate();
        }
        tvDateSelect.setText(Utils.getMonthName(cal));
        ((HomeActivity) getActivity()).setTitleName(Utils.getMonthNameFull(cal) + " Summary");
        // Setting the day to 1 keeps the month and year. getActualMaximum then gives 28 to 31 for
        // that particular month.
        cal.set(Calendar.DATE,1);
        Date firstDateOfPreviousMonth = cal.getTime();
        fromDate = Utils.getFormetedDate(firstDateOfPreviousMonth);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        // toDate is exclusive, so it is the day after the month's last day.
        cal.add(Calendar.DATE, 1);
        Date lastDateOfPreviousMonth = cal.getTime();
        toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);
        cal.add(Calendar.DATE, -1);

        if (Utils.isNetworkAvailable(getActivity())) {
            getChartData();
        } else {
            Utils.HideProgress(HomeActivity.DIALOG);
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }

        // A clone is stepped back one month so cal keeps its date. Because cal is on the month's
        // last day, Calendar clamps the clone's day, for example day 31 becomes 30 in a 30-day
        // month.
        Calendar previous = (Calendar) cal.clone();
        previous.add(Calendar.MONTH, -1);
        btnCompare.setText(getString(R.string.compare) + " " + Utils.getMonthNameFull(previous));

    }

    /**
     * Past months get the actual-value header strings and the current month the default ones,
     * matching how getChartData fills the first row.
     */
    private void changeLables(Calendar calendar) {
        if (!Utils.isCurrentMonth(calendar)) {
            tvAmountLable.setText(getString(R.string.home_header_amount_actual));
            tvConsumtionLable.setText(getString(R.string.home_header_consumption_actual));
        } else {
            tvAmountLable.setText(getString(R.string.home_header_amount));
            tvConsumtionLable.setText(getString(R.string.home_header_consumption));
        }
    }



    /**
     * Shows notifications in a title-less dialog with a transparent window background.
     * getNotificationList fills the list asynchronously, and Done dismisses the dialog.
     */
    public void OpenDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The title feature is removed before setContentView, because Android requires window
        // features to be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notification_alert_dialog);
        RecyclerView mRecyclerView = (RecyclerView)dialog.findViewById(R.id.alert_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView tvDone = (TextView) dialog.findViewById(R.id.tvDone);
        getNotificationList(mRecyclerView);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Fetches notifications, turns each one into a NotificationModel in mainDataList, and sets a
     * new alertAdapter on the given list. It uses the same shared progress dialog as the chart
     * load, with the same create-only-if-hidden rule.
     */
    private void getNotificationList(final RecyclerView mRecyclerView){
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        String url = "https://meter.example:8090/api/notifications/";
        Ion.with(this).load(url).setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                if (result != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(result.toString());
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotificationModel model = new NotificationModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                model.setId(jsonObject.getInt("id"));
                                model.setSensorId(jsonObject.getInt("sensorid"));
                                model.setDiscription(jsonObject.getString("description"));
                                // recorddate is multiplied by 1000 before the helpers format it,
                                // so 1,700 becomes 1,700,000. The same value feeds the title, the
                                // subtitle and the date strings.
                                model.setTitle(Utils.getDateFromMilisecond(jsonObject.getLong("recorddate") * 1000));
                                model.setSubTitle(Utils.getDateFromMilisecondSubtitle(jsonObject.getLong("recorddate") * 1000));
                                model.setDate(Utils.getDateFromMilisecondDate(jsonObject.getLong("recorddate") * 1000));
                                model.setIsRead(jsonObject.getBoolean("read"));
                                mainDataList.add(model);
                            }
                            // The adapter is set only after every item has parsed. A missing field
                            // throws to the catch, which hides the progress and leaves the list
                            // empty.
                            alertAdapter adapter = new alertAdapter(getActivity(), mainDataList);
                            mRecyclerView.setAdapter(adapter);
                            Utils.HideProgress(HomeActivity.DIALOG);


                        } else {
                            Utils.HideProgress(HomeActivity.DIALOG);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                    }
                } else {
                    Utils.HideProgress(HomeActivity.DIALOG);
                    Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                }

            }
        });

    }

    @Override
    public void onDestroyView() {
        // All requests on the default Ion instance are cancelled before the views go away, so
        // pending loads stop once the views they would fill are being torn down.
        Ion.getDefault(getActivity()).cancelAll();
        super.onDestroyView();
    }
}
