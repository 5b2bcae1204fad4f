/*
 * Shows one month's electricity bill for the stored sensor and lets the user drag three usage bars
 * to see how moving units between night, off-peak and peak hours changes the bill. On creation the
 * fragment reads a Calendar and a scroll flag from its arguments, derives a from/to date range for
 * that month and fetches billing JSON with Ion. The callback fills the amount labels, animates the
 * saving figure, computes usage percentages and redraws the value bars and the charge pie chart.
 * Releasing a dragged actual-usage bar requests the bill again with the changed unit count, and
 * that response is rendered the same way. The month picker, refresh icon, expand arrow and pie
 * taps all feed back into this fetch-and-render path, which shares the float fields, the date
 * range and the progress dialog held in HomeActivity.DIALOG.
 */
package com.fenbevia.fragment;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.TODActivity;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.valuebar.ValueBar;
import com.fenbevia.valuebar.ValueBarSelectionListener;
import com.fenbevia.valuebar.colors.BlueToRedFormatter;
import com.fenbevia.valuebar.colors.RedToGreenFormatter;
import com.fenbevia.view.MyYAxisPercentage;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements click, touch, value-bar and chart-selection callbacks, and registers itself as the
 * listener wherever it wires those views.
 */
public class TODFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, ValueBarSelectionListener,OnChartValueSelectedListener {

    /**
     * Labels filled from the billing response; tvSavedAmountLable holds the caption that switches
     * between saved and lost, and txtCotact opens the contact screen.
     */
    private TextView tvBillAmount, tvSavedAmount, tvEnergyAmount, tvFuelAmount, tvEleAmount, tvFixCharges, tvPanelties, tvRebate, tvPeakAmount, tvOffPick, tvNight, tvTotalAmount ,txtCotact,tvSavedAmountLable;
    private TextView tvMonth;
    private TextView tvTilt;

    private View rootView;
    /**
     * Month picker built in intCompo; its callback mutates calendar and fetches again.
     */
    private DatePickerPopWin pickerPopWin;
    private Calendar calendar;
    private ScrollView scrollView;
    private LinearLayout layBars;

    private BarChart barChart;

    /**
     * Billing figures from the last response. They hold the raw unit counts and charges as
     * returned, totalUnit and totalUnitIdel as sums of the three bands, and the per* fields as
     * whole-number percentages of those sums. onTouch reads totalUnit and the raw unit counts long
     * after the response arrives, so they must stay in step with what the bars show.
     */
    private float energyCharges, offPeak, peakIdel, fixCharges, fuelCharges, peakCharges, nightTimeIdel, rebate, panelties, nightTime, totalUnit, peak, totalUnitIdel, offPeakIdel, eleCharges, perOffPeak, perNightTime, perPeak, perOffPeakIdel, perNightTimeIdel, perPeakIdel;
    /**
     * Six bars, paired per hour band. Even indices 0, 2 and 4 show the actual night, off-peak and
     * peak shares and can be dragged; odd indices 1, 3 and 5 show the matching ideal shares and
     * are fixed.
     */
    private ValueBar[] mValueBars = new ValueBar[6];
    private PieChart pieChart;
    private UserPrefManager userPrefManager;

    /**
     * Whole-number fixed, penalty and other variable charges, in the same order as mParties, so
     * index i labels pie slice i.
     */
    private int[] chargeValues = new int[3];


    /**
     * Pie slice and legend labels. setPieData and onValueSelected index this array by slice, so
     * its order must match chargeValues.
     */
    protected String[] mParties = new String[]{
            "Fixed charges", "Penalty charges", "Variable charges"
    };
    /**
     * Bar chart x labels, in the same night, off-peak, peak order as the value-bar pairs.
     */
    protected String[] mHours = new String[]{
            "Night Time", "Off-Peak Hrs", "Peak Hrs"
    };
    /**
     * Query range for the billing request, written by getCurrnetMothDates. That method must run
     * before either fetch so the URL carries the selected month's range.
     */
    private String fromDate, toDate;
    private Typeface tf;
    /**
     * layChart and layDetail take turns: a pie tap shows the detail and hides the chart, while
     * close and collapse reverse that.
     */
    private LinearLayout layChart, layDetail;
    public ImageView ivClose, ivExpandArrow, ivRefreshPie;
    public RelativeLayout layExpand, layDetailTitle;
    /**
     * Detail block shown after a pie tap, with a colour swatch and the name of the selected slice.
     * The tooltip card carries the live kWh figure during a drag.
     */
    private View viewSelected;
    private TextView tvSelected, tvToolTip;
    private CardView cardToolTip;
    /**
     * Pie slice colours; onValueSelected indexes this list with the tapped slice index. The list
     * is only appended to, so indices 0 to 2 keep the first three colours added.
     */
    private ArrayList<Integer> colors = new ArrayList<>();

    /**
     * Inflates the layout, wires every view and starts the first fetch through intCompo, then
     * shows the usage hint dialog. The dialog appears every time the view is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_tod, container, false);
        intCompo(rootView);
        showAlert();
        return rootView;
    }

    /**
     * Looks up the views, attaches listeners and starts the initial fetch. The order matters:
     * layExpand is found before getCurrnetMothDates reads its visibility, fromDate and toDate are
     * set before getBilling builds its URL, and initBarChart fills mValueBars before the async
     * callback can touch them.
     */
    private void intCompo(View rootView) {
        // The shared preference manager supplies the auth token for both fetches.
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        layBars = (LinearLayout) rootView.findViewById(R.id.layBars);
        tvTilt = (TextView) rootView.findViewById(R.id.tvTilt);
        tvBillAmount = (TextView) rootView.findViewById(R.id.tvBillAmount);
        tvSavedAmount = (TextView) rootView.findViewById(R.id.tvSavedAmount);
        tvSavedAmountLable = (TextView) rootView.findViewById(R.id.tvAmount);
        tvEnergyAmount = (TextView) rootView.findViewById(R.id.tvEnergyAmount);
        tvFuelAmount = (TextView) rootView.findViewById(R.id.tvFuelAmount);
        tvEleAmount = (TextView) rootView.findViewById(R.id.tvElectricityAmount);
        tvFixCharges = (TextView) rootView.findViewById(R.id.tvFixCharges);
        tvPanelties = (TextView) rootView.findViewById(R.id.tvPanlties);
        tvRebate = (TextView) rootView.findViewById(R.id.tvRebates);
        tvPeakAmount = (TextView) rootView.findViewById(R.id.tvPeakAmount);
        tvOffPick = (TextView) rootView.findViewById(R.id.tvOffPick);
        tvNight = (TextView) rootView.findViewById(R.id.tvNightUnits);
        tvTotalAmount = (TextView) rootView.findViewById(R.id.tvTotalAmount);
        txtCotact = (TextView) rootView.findViewById(R.id.month_btn_contact);

        tvMonth = (TextView) rootView.findViewById(R.id.txt_month);
        // Underlines the month label so it reads as a tappable link to the picker.
        tvMonth.setPaintFlags(tvMonth.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvMonth.setOnClickListener(this);

        barChart = (BarChart) rootView.findViewById(R.id.monthly_chart);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollMain);
        pieChart = (PieChart) rootView.findViewById(R.id.pie_chart);
        layChart = (LinearLayout) rootView.findViewById(R.id.layChart);
        ivExpandArrow = (ImageView) rootView.findViewById(R.id.ivExpandChangeDetail);
        ivExpandArrow.setOnClickListener(this);
        ivRefreshPie = (ImageView) rootView.findViewById(R.id.ivHomeRefresh);
        ivRefreshPie.setOnClickListener(this);
        ivClose = (ImageView) rootView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        layDetail = (LinearLayout) rootView.findViewById(R.id.layDetail);
        layExpand = (RelativeLayout) rootView.findViewById(R.id.layExpand);
        layDetailTitle = (RelativeLayout) rootView.findViewById(R.id.layChangeTitle);
        layDetailTitle.setOnClickListener(this);
        txtCotact.setOnClickListener(this);
        viewSelected = rootView.findViewById(R.id.viewSelected);
        tvSelected = (TextView) rootView.findViewById(R.id.tvSelected);
        tvToolTip = (TextView) rootView.findViewById(R.id.tvToolTip);
        cardToolTip = (CardView) rootView.findViewById(R.id.cardToolTip);
        // Starts the tooltip card fully transparent; onTouch fades it in while a bar is dragged
        // and out again on release.
        cardToolTip.animate().alpha(0.0f).setDuration(10);
        // Precondition: the arguments must carry a Calendar under "val". The picker later mutates
        // this same instance, so the month shown and the query range come from one object.
        calendar = (Calendar) getArguments().getSerializable("val");
        tvMonth.setText(Utils.getMonthName(calendar));
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(),new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // Clears every field, including time of day, so only the picked year and month
                // remain.
                calendar.clear();
                System.out.println("MONTH " + month);
                // The picker reports months counting from 1 while Calendar counts from 0, so a
                // picked 3 becomes Calendar index 2; the day is pinned to 1.
                calendar.set(year, month - 1, 1);
                tvMonth.setText(Utils.getMonthName(calendar));
                // Recomputes the range and collapses an open detail panel before the new fetch.
                getCurrnetMothDates(calendar);
                if (Utils.isNetworkAvailable(getActivity())) {
                    getBilling();
                } else {
                    Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }
            }
        }).dateChose(Utils.getFormetedDate(calendar.getTime())).build();
        getCurrnetMothDates(calendar);
        // Hides the day column, so only month and year are picked; the callback forces the day to
        // 1.
        pickerPopWin.hideDay(true);
        initBarChart(rootView);
        // Without a network only a toast is shown and no request is made.
        if (Utils.isNetworkAvailable(getActivity())) {
            getBilling();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }

    /**
     * Builds a cancelable info dialog explaining that the draggable bars drive the rebate/penalty
     * figures; the OK button only dismisses it.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Info");
        builder.setMessage("Move each TOD bar up/down to know your Rebate/Penalty")
                .setCancelable(true)
                .setPositiveButton("OK, GOT IT",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Collects the six value bars and configures the static bar chart. It has no touch and no
     * legend, and its left axis is fixed from 0 to 100 with a percentage formatter so the bars
     * read as shares.
     */
    private void initBarChart(final View rootView) {
        mValueBars[0] = (ValueBar) rootView.findViewById(R.id.valueBar1);
        mValueBars[1] = (ValueBar) rootView.findViewById(R.id.valueBar2);
        mValueBars[2] = (ValueBar) rootView.findViewById(R.id.valueBar3);
        mValueBars[3] = (ValueBar) rootView.findViewById(R.id.valueBar4);
        mValueBars[4] = (ValueBar) rootView.findViewById(R.id.valueBar5);
        mValueBars[5] = (ValueBar) rootView.findViewById(R.id.valueBar6);
        // Only the first bar reports selection events to this fragment, and both of those
        // callbacks are empty; live feedback comes from onTouch.
        mValueBars[0].setValueBarSelectionListener(this);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setTouchEnabled(false);
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setGridBackgroundColor(Color.WHITE);
        barChart.setDescription("");

        barChart.setMaxVisibleValueCount(10);
        barChart.setPinchZoom(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

        YAxisValueFormatter custom = new MyYAxisPercentage();
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        leftAxis.setAxisMinValue(0f);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setAxisLineColor(Color.WHITE);

        Legend l = barChart.getLegend();
        l.setEnabled(false);

        // When the "scroll" argument is true, waits 200 ms and then smooth-scrolls the root to its
        // bottom. The cast requires the inflated root view to be a ScrollView.
        boolean scroll = getArguments().getBoolean("scroll");
        if (scroll) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) rootView).smoothScrollTo(0, rootView.getBottom());
                }
            }, 200);
        }
        // Draws the chart's x labels now, so the axis is visible before any response arrives.
        setBarChartData(3, 100);
    }

    /**
     * Fetches the month's bill for the stored sensor and renders it. It reuses the shared progress
     * dialog in HomeActivity.DIALOG, creating a new one only when none exists or the existing one
     * is not showing, and hides it at the end of the callback.
     */
    private void getBilling() {
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }

        // The sensor id comes from UtilsPref and the date range from getCurrnetMothDates; the
        // token header is read from UserPrefManager on each call.
        String url = "https://api.example:8090/api/billing/?sensorid=" + new UtilsPref(getActivity()).getSensorId() + "&fromdate=" + fromDate + "&todate=" + toDate;
        System.out.println("URL " + url);
        // Ion runs the request off the main thread and calls back with either a parsed JsonArray,
        // or null plus an exception. Only the first element of a non-empty array is used.
        Ion.with(getActivity()).load(url).setHeader("Authorization", "token:" + userPrefManager.getToken()).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                System.out.println("response " + result);
                if (result != null) {
                    try {
                        // Re-parses Gson's array with org.json so the opt* getters, which return
                        // defaults instead of throwing, can read each field.
                        JSONArray jsonArray = new JSONArray(result.toString());
                        if (jsonArray.length() > 0) {
                            // Rupee icons are restored on every successful response, because the
                            // empty and failed paths strip them.
                            tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                            tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            tvBillAmount.setText(Utils.getFormatedValue(jsonObject.optLong("amount")));


                            // optDouble yields NaN for a missing or non-numeric key, and
                            // BigDecimal.valueOf rejects NaN with a NumberFormatException. The
                            // generic catch below then stops rendering midway, leaving the fields
                            // set up to that point.
                            energyCharges = BigDecimal.valueOf(jsonObject.optDouble("energycharges")).floatValue();
                            fuelCharges = BigDecimal.valueOf(jsonObject.optDouble("fuelcharges")).floatValue();
                            eleCharges = BigDecimal.valueOf(jsonObject.optDouble("elecharges")).floatValue();
                            fixCharges = BigDecimal.valueOf(jsonObject.optDouble("fixcharges")).floatValue();
                            panelties = BigDecimal.valueOf(jsonObject.optDouble("penalties")).floatValue();
                            rebate = BigDecimal.valueOf(jsonObject.optDouble("rebates")).floatValue();

                            peakCharges = BigDecimal.valueOf(jsonObject.optDouble("peakcharges")).floatValue();
                            nightTime = BigDecimal.valueOf(jsonObject.optDouble("nightunits")).floatValue();
                            offPeak = BigDecimal.valueOf(jsonObject.optDouble("offpeakunits")).floatValue();
                            peak = BigDecimal.valueOf(jsonObject.optDouble("peakunits")).floatValue();
                            // The totals feed calculatUnitToPercentage and the tooltip; for
                            // example, 200 night, 500 off-peak and 300 peak units give 1000.
                            totalUnit = nightTime + offPeak + peak;

                            nightTimeIdel = BigDecimal.valueOf(jsonObject.optDouble("idealNightUnits")).floatValue();
                            offPeakIdel = BigDecimal.valueOf(jsonObject.optDouble("idealOffPeakUnits")).floatValue();
                            peakIdel = BigDecimal.valueOf(jsonObject.optDouble("idealPeakUnits")).floatValue();
                            totalUnitIdel = nightTimeIdel + offPeakIdel + peakIdel;
                            // Must come after both totals, since the percentages divide by them.
                            calculatUnitToPercentage();
                            tvEnergyAmount.setText(Utils.getFormatedValue(energyCharges));
                            tvFuelAmount.setText(Utils.getFormatedValue(fuelCharges));
                            tvEleAmount.setText(Utils.getFormatedValue(eleCharges));
                            tvFixCharges.setText(Utils.getFormatedValue(fixCharges));
                            tvPanelties.setText(Utils.getFormatedValue(panelties));
                            tvRebate.setText(Utils.getFormatedValue(rebate));

                            tvPeakAmount.setText(Utils.getFormatedValue(peakCharges));
                            // The off-peak and night labels show unit counts, while the peak label
                            // above shows a charge.
                            tvOffPick.setText(Utils.getFormatedValue(offPeak));
                            tvNight.setText(Utils.getFormatedValue(nightTime));

                            // The total shown is computed here rather than read from "amount":
                            // energy + fuel + electricity + fixed + penalties - rebate, for
                            // example 1000 + 50 + 20 + 100 + 30 - 40 = 1160.
                            tvTotalAmount.setText(Utils.getFormatedValue(((energyCharges + fuelCharges + eleCharges + fixCharges + panelties) - rebate)));

                            ValueAnimator animator = new ValueAnimator();
                            // optInt truncates the saving to whole units and gives 0 when the key
                            // is absent. A positive value turns the label green with a saved
                            // caption and a negative one red with a lost caption; zero leaves
                            // colour and caption as they were.
                            int amt = jsonObject.optInt("saving");
                            if (amt > 0) {
                                tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.bar_green));
                                tvSavedAmountLable.setText("Amount Saved");
                            } else if (amt < 0) {
                                tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.bar_red));
                                tvSavedAmountLable.setText("Amount Lost");
                            }
                            // Counts the saving up from 0 over 1.5 s. The custom evaluator keeps
                            // the values Integer, so the listener's Long.parseLong of toString
                            // gets plain digits; for -300 at fraction 0.5 it yields -150.
                            animator.setObjectValues(0, amt);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    tvSavedAmount.setText(Utils.getFormatedValue(Long.parseLong(animation.getAnimatedValue().toString())));
                                }
                            });
                            animator.setEvaluator(new TypeEvaluator<Integer>() {
                                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                                    return Math.round(startValue + (endValue - startValue) * fraction);
                                }
                            });
                            animator.setDuration(1500);
                            animator.start();


                            // Pie inputs are read again as truncated ints, so 100.9 becomes 100
                            // and the slices can differ slightly from the float labels above.
                            chargeValues[0] = jsonObject.optInt("fixcharges");
                            chargeValues[1] = jsonObject.optInt("penalties");
                            chargeValues[2] = jsonObject.optInt("othervariablecharges");
                            // Order: bar chart labels first, then the pie, which reads
                            // chargeValues, then the value bars, which read the per* fields just
                            // computed.
                            setBarChartData(3, 100);
                            initPieChart();
                            setBarValue();
                        } else {

                            // An empty array means no bill for the range. Amounts become NA, the
                            // rupee icons and month title are cleared, all six bars drop to 0 at
                            // once, both charts are emptied, and the bar row stays hidden until
                            // setBarValue shows it again.
                            tvBillAmount.setText("NA");
                            tvSavedAmount.setText("NA");
                            tvTilt.setText("");
                            tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
                            mValueBars[0].animate(0f, 0f, 0);
                            mValueBars[2].animate(0f, 0f, 0);
                            mValueBars[4].animate(0f, 0f, 0);
                            mValueBars[1].animate(0f, 0f, 0);
                            mValueBars[3].animate(0f, 0f, 0);
                            mValueBars[5].animate(0f, 0f, 0);
                            pieChart.clear();
                            barChart.clear();
                            pieChart.setTouchEnabled(false);
                            layBars.setVisibility(View.GONE);
                            // Guards the toast because getActivity returns null once the fragment
                            // is detached, which can happen while the request is running.
                            if (getActivity() != null)
                                Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                        }
                    } catch (JSONException e1) {
                        // Parse and rendering errors are only logged; the labels keep whatever was
                        // already set before the failure.
                        e1.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    // A null result means the request or the JSON conversion failed; the screen
                    // resets the same way as for an empty array.
                    tvBillAmount.setText("NA");
                    tvSavedAmount.setText("NA");
                    tvTilt.setText("");
                    tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // The colour reset is guarded here as well, since this path can run after the
                    // fragment is detached.
                    if (getActivity() != null)
                        tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
                    mValueBars[0].animate(0f, 0f, 0);
                    mValueBars[2].animate(0f, 0f, 0);
                    mValueBars[4].animate(0f, 0f, 0);
                    mValueBars[1].animate(0f, 0f, 0);
                    mValueBars[3].animate(0f, 0f, 0);
                    mValueBars[5].animate(0f, 0f, 0);
                    pieChart.clear();
                    barChart.clear();
                    pieChart.setTouchEnabled(false);
                    layBars.setVisibility(View.GONE);
                    if (getActivity() != null)
                        Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                }
                // Runs after every branch, including after a caught exception, so a completed
                // request closes the dialog.
                Utils.HideProgress(HomeActivity.DIALOG);
            }
        });
    }

    /**
     * Same request and rendering as getBilling, with extra query parameters appended. onTouch
     * passes a units string beginning with "&", such as "&nightunits=250&type=Inc", so the server
     * returns the bill recomputed for the dragged band. Unlike getBilling, an empty array here
     * resets the screen without a toast.
     */
    private void updateBilling(String units) {
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        String url = "https://api.example:8090/api/billing/?sensorid=" + new UtilsPref(getActivity()).getSensorId() + "&fromdate=" + fromDate + "&todate=" + toDate + units;
        System.out.println("URL " + url);
        Ion.with(getActivity()).load(url).setHeader("Authorization", "token:" + userPrefManager.getToken()).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                System.out.println("response " + result);
                if (result != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(result.toString());
                        // The rendering below mirrors getBilling step for step, so a change to one
                        // normally needs the same change in the other.
                        if (jsonArray.length() > 0) {
                            tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                            tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            tvBillAmount.setText(Utils.getFormatedValue(jsonObject.optLong("amount")));

                            energyCharges = BigDecimal.valueOf(jsonObject.optDouble("energycharges")).floatValue();
                            fuelCharges = BigDecimal.valueOf(jsonObject.optDouble("fuelcharges")).floatValue();
                            eleCharges = BigDecimal.valueOf(jsonObject.optDouble("elecharges")).floatValue();
                            fixCharges = BigDecimal.valueOf(jsonObject.optDouble("fixcharges")).floatValue();
                            panelties = BigDecimal.valueOf(jsonObject.optDouble("penalties")).floatValue();
                            rebate = BigDecimal.valueOf(jsonObject.optDouble("rebates")).floatValue();

                            peakCharges = BigDecimal.valueOf(jsonObject.optDouble("peakcharges")).floatValue();
                            nightTime = BigDecimal.valueOf(jsonObject.optDouble("nightunits")).floatValue();
                            offPeak = BigDecimal.valueOf(jsonObject.optDouble("offpeakunits")).floatValue();
                            peak = BigDecimal.valueOf(jsonObject.optDouble("peakunits")).floatValue();
                            totalUnit = nightTime + offPeak + peak;

                            nightTimeIdel = BigDecimal.valueOf(jsonObject.optDouble("idealNightUnits")).floatValue();
                            offPeakIdel = BigDecimal.valueOf(jsonObject.optDouble("idealOffPeakUnits")).floatValue();
                            peakIdel = BigDecimal.valueOf(jsonObject.optDouble("idealPeakUnits")).floatValue();
                            totalUnitIdel = nightTimeIdel + offPeakIdel + peakIdel;
                            calculatUnitToPercentage();
                            tvEnergyAmount.setText(Utils.getFormatedValue(energyCharges));
                            tvFuelAmount.setText(Utils.getFormatedValue(fuelCharges));
                            tvEleAmount.setText(Utils.getFormatedValue(eleCharges));
                            tvFixCharges.setText(Utils.getFormatedValue(fixCharges));
                            tvPanelties.setText(Utils.getFormatedValue(panelties));
                            tvRebate.setText(Utils.getFormatedValue(rebate));

                            tvPeakAmount.setText(Utils.getFormatedValue(peakCharges));
                            tvOffPick.setText(Utils.getFormatedValue(offPeak));
                            tvNight.setText(Utils.getFormatedValue(nightTime));

                            tvTotalAmount.setText(Utils.getFormatedValue(((energyCharges + fuelCharges + eleCharges + fixCharges + panelties) - rebate)));
                            ValueAnimator animator = new ValueAnimator();
                            int amt = jsonObject.optInt("saving");
                            if (amt > 0) {
                                tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.bar_green));
                                tvSavedAmountLable.setText("Amount Saved");
                            } else if (amt < 0) {
                                tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.bar_red));
                                tvSavedAmountLable.setText("Amount Lost");
                            }
                            animator.setObjectValues(0, amt);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    tvSavedAmount.setText(Utils.getFormatedValue(Long.parseLong(animation.getAnimatedValue().toString())));
                                }
                            });
                            animator.setEvaluator(new TypeEvaluator<Integer>() {
                                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                                    return Math.round(startValue + (endValue - startValue) * fraction);
                                }
                            });
                            animator.setDuration(1500);
                            animator.start();


                            chargeValues[0] = jsonObject.optInt("fixcharges");
                            chargeValues[1] = jsonObject.optInt("penalties");
                            chargeValues[2] = jsonObject.optInt("othervariablecharges");
                            setBarChartData(3, 100);
                            initPieChart();
                            // The new percentages re-run the bar animations from 0, so the dragged
                            // bar moves to the share the server returns.
                            setBarValue();
                        } else {

                            tvBillAmount.setText("NA");
                            tvSavedAmount.setText("NA");
                            tvTilt.setText("");
                            tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
                            mValueBars[0].animate(0f, 0f, 0);
                            mValueBars[2].animate(0f, 0f, 0);
                            mValueBars[4].animate(0f, 0f, 0);
                            mValueBars[1].animate(0f, 0f, 0);
                            mValueBars[3].animate(0f, 0f, 0);
                            mValueBars[5].animate(0f, 0f, 0);
                            pieChart.clear();
                            barChart.clear();
                            pieChart.setTouchEnabled(false);
                            layBars.setVisibility(View.GONE);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    tvBillAmount.setText("NA");
                    tvSavedAmount.setText("NA");
                    tvTilt.setText("");
                    tvBillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvSavedAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    if (getActivity() != null)
                        tvSavedAmount.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
                    mValueBars[0].animate(0f, 0f, 0);
                    mValueBars[2].animate(0f, 0f, 0);
                    mValueBars[4].animate(0f, 0f, 0);
                    mValueBars[1].animate(0f, 0f, 0);
                    mValueBars[3].animate(0f, 0f, 0);
                    mValueBars[5].animate(0f, 0f, 0);
                    pieChart.clear();
                    barChart.clear();
                    pieChart.setTouchEnabled(false);
                    layBars.setVisibility(View.GONE);
                    if (getActivity() != null)
                        Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                }
                Utils.HideProgress(HomeActivity.DIALOG);
            }
        });
    }

    /**
     * Turns the three actual and three ideal unit counts into whole percentages of their totals.
     * With 200, 500 and 300 actual units the shares are 20, 50 and 30. Three equal bands round to
     * 33 each, so the shares can sum to 99 or 101 rather than 100. A zero total with zero parts
     * makes each division 0/0, which is NaN, and Math.round(float) turns that into 0.
     */
    private void calculatUnitToPercentage() {
        perNightTime = Math.round(((nightTime * 100) / totalUnit));
        perNightTimeIdel = Math.round(((nightTimeIdel * 100) / totalUnitIdel));
        perOffPeak = Math.round(((offPeak * 100) / totalUnit));
        perOffPeakIdel = Math.round(((offPeakIdel * 100) / totalUnitIdel));
        perPeak = Math.round(((peak * 100) / totalUnit));
        perPeakIdel = Math.round(((peakIdel * 100) / totalUnitIdel));
        System.out.println("nightTime " + nightTime + "  offPeak " + offPeak + "  peak " + peak);
        System.out.println("perNightTime " + perNightTime + "  perOffPeak " + perOffPeak + "  perPeak " + perPeak);
    }


    /**
     * Sets the bar chart's x labels to the first count entries of mHours and installs a single
     * data set with 35% bar spacing, then redraws. count must not exceed the three entries of
     * mHours.
     */
    private void setBarChartData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            xVals.add(mHours[i]);
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < count; i++) {
            float mult = (range + 1);
            float val = (float) (Math.random() * mult);
        }

        BarDataSet set1 = new BarDataSet(yVals1, "DataSet");

        set1.setBarSpacePercent(35f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        barChart.setData(data);
        barChart.invalidate();
    }

    /**
     * Styles all six bars, sizes them after layout, and splits them into draggable actual bars and
     * fixed ideal bars. It then animates each bar from 0 to its percentage over 1.5 s.
     */
    private void setBarValue() {

        for (ValueBar valueBar : mValueBars) {
            valueBar.setInterval(1f);
            valueBar.setValueTextSize(14f);
            valueBar.setMinMaxTextSize(16f);
            valueBar.setValueTextTypeface(tf);
            valueBar.setBorderWidth(4f);
            valueBar.setBorderColor(Color.parseColor("#D91F243B"));
            valueBar.setMinMaxTextTypeface(tf);
            valueBar.setColorFormatter(new RedToGreenFormatter());
            valueBar.setOverlayColor(Color.BLACK);
        }


        // Shows the bar row again after an empty or failed response hid it.
        layBars.setVisibility(View.VISIBLE);
        // Size the ideal bars after layout, scaled by their percentage.
        mValueBars[1].post(new Runnable() {
            @Override
            public void run() {
                // Actual bars get a fixed 35 dp width, converted to px by screen density, and wrap
                // their content height.
                LinearLayout.LayoutParams actualParms = new LinearLayout.LayoutParams((int) (35 * Utils.getScreenDensity(getActivity())), ViewGroup.LayoutParams.WRAP_CONTENT);
                actualParms.gravity = Gravity.BOTTOM;

                mValueBars[0].setLayoutParams(actualParms);
                mValueBars[2].setLayoutParams(actualParms);
                mValueBars[4].setLayoutParams(actualParms);

                LinearLayout.LayoutParams actualParms1 = new LinearLayout.LayoutParams((int) (35 * Utils.getScreenDensity(getActivity())), (int) ((((perPeak + 6) * 222) * Utils.getScreenDensity(getActivity())) / 100));
                actualParms1.gravity = Gravity.BOTTOM;


                // Ideal bar height is (percent + 6) × 222 / 100 dp, converted to px by density. A
                // 20% ideal night share at density 2 gives 26 × 222 × 2 / 100 = 115 px, and the +6
                // keeps a 0% bar about 13 dp tall.
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) (35 * Utils.getScreenDensity(getActivity())), (int) ((((perNightTimeIdel + 6) * 222) * Utils.getScreenDensity(getActivity())) / 100));
                parms.gravity = Gravity.BOTTOM;
                mValueBars[1].setLayoutParams(parms);

                LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams((int) (35 * Utils.getScreenDensity(getActivity())), (int) ((((perOffPeakIdel + 6) * 222) * Utils.getScreenDensity(getActivity())) / 100));
                parms1.gravity = Gravity.BOTTOM;
                mValueBars[3].setLayoutParams(parms1);

                LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams((int) (35 * Utils.getScreenDensity(getActivity())), (int) ((((perPeakIdel + 6) * 222) * Utils.getScreenDensity(getActivity())) / 100));
                parms2.gravity = Gravity.BOTTOM;
                mValueBars[5].setLayoutParams(parms2);


            }
        });
        // Only the actual bars send touches to onTouch and draw a border. The ideal bars ignore
        // touch and use the blue-to-red colour scale.
        mValueBars[0].setOnTouchListener(this);
        mValueBars[0].setDrawBorder(true);
        mValueBars[2].setOnTouchListener(this);
        mValueBars[2].setDrawBorder(true);
        mValueBars[4].setOnTouchListener(this);
        mValueBars[4].setDrawBorder(true);
        mValueBars[1].setTouchEnabled(false);
        mValueBars[1].setDrawBorder(false);
        mValueBars[3].setTouchEnabled(false);
        mValueBars[3].setDrawBorder(false);
        mValueBars[5].setTouchEnabled(false);
        mValueBars[5].setDrawBorder(false);
        mValueBars[1].setColorFormatter(new BlueToRedFormatter());
        mValueBars[3].setColorFormatter(new BlueToRedFormatter());
        mValueBars[5].setColorFormatter(new BlueToRedFormatter());

        mValueBars[0].animate(0f, perNightTime, 1500);
        mValueBars[2].animate(0f, perOffPeak, 1500);
        mValueBars[4].animate(0f, perPeak, 1500);
        mValueBars[1].animate(0f, perNightTimeIdel, 1500);
        mValueBars[3].animate(0f, perOffPeakIdel, 1500);
        mValueBars[5].animate(0f, perPeakIdel, 1500);
        mValueBars[1].setMinMax(0f, perNightTimeIdel);
        mValueBars[3].setMinMax(0f, perOffPeakIdel);
        mValueBars[5].setMinMax(0f, perPeakIdel);
        Log.e("perNightTimeIdel", "=" + perNightTimeIdel);
        System.out.println("perPeak " + perPeak);
        Log.e("perOffPeakIdel", "=" + perOffPeakIdel);
        Log.e("perPeakIdel", "=" + perPeakIdel);
    }

    /**
     * Configures the charge pie: percent values, a transparent 60% hole holding the overall total,
     * and fixed rotation with tap highlighting, so a tap reaches onValueSelected. It then loads
     * the three slices.
     */
    private void initPieChart() {
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setEnabled(true);
        pieChart.setOnChartValueSelectedListener(this);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setCenterText(generateCenterSpannableText());

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(60f);
        pieChart.setTransparentCircleRadius(60f);
        pieChart.setDrawCenterText(true);

        pieChart.setTouchEnabled(true);
        // Rotation is fixed at 180 degrees and disabled, so slices stay in place for tapping.
        pieChart.setRotationAngle(180);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setDrawSliceText(false);

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTypeface(tf);
        l.setYOffset(2f);
        l.setYEntrySpace(2f);
        l.setTextSize(12f);
        l.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));

        setPieData(2, 100);
    }

    /**
     * Builds the hole text: the formatted sum of chargeValues, enlarged 1.5×, bold and black,
     * followed by a gray caption on the next line. The spans split at the formatted number's
     * length; if it has 5 characters, the large style covers 0 to 5 and the gray style 5 to the
     * end.
     */
    private SpannableString generateCenterSpannableText() {
        int all = chargeValues[0] + chargeValues[1] + chargeValues[2];
        String main = Utils.getFormatedValue(all) + "\n Overall charges";
        SpannableString s = new SpannableString(main);

        s.setSpan(new RelativeSizeSpan(1.5f), 0, Utils.getFormatedValue(all).length(), 0);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, Utils.getFormatedValue(all).length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, Utils.getFormatedValue(all).length(), 0);

        s.setSpan(new ForegroundColorSpan(Color.GRAY), Utils.getFormatedValue(all).length(), main.length(), 0);
        s.setSpan(new RelativeSizeSpan(1f), Utils.getFormatedValue(all).length(), main.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), main.length(), s.length(), 0);
        return s;
    }

    /**
     * Builds one pie entry per charge, using its index as the slice index, with labels from
     * mParties and fixed slice colours. Because percent values are on, PercentFormatter shows
     * shares: 100, 50 and 50 display as 50%, 25% and 25%.
     */
    private void setPieData(int count, float range) {

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        for (int i = 0; i < chargeValues.length; i++) {
            yVals1.add(new Entry(chargeValues[i], i));
        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < chargeValues.length; i++)
            xVals.add(mParties[i % mParties.length]);

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(2f);

        // The first three colours follow the order of chargeValues: fixed, penalty, variable.
        colors.add(getActivity().getResources().getColor(R.color.home_chart_blue));
        colors.add(getActivity().getResources().getColor(R.color.bar_red));
        colors.add(getActivity().getResources().getColor(R.color.bar_blank));
        colors.add(ColorTemplate.getHoloBlue());


        dataSet.setColors(colors);
        dataSet.setSelectionShift(2f);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setDrawValues(true);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);

        pieChart.invalidate();
    }

    /**
     * Both value-bar callbacks are left empty; dragging is handled in onTouch.
     */
    @Override
    public void onSelectionUpdate(float val, float maxval, float minval, ValueBar bar) {

    }

    @Override
    public void onValueSelected(float val, float maxval, float minval, ValueBar bar) {
    }

    /**
     * Dispatches clicks by view id. Refresh fetches again, the month label opens the picker,
     * contact pushes ContactUsFragment, the title or arrow toggles the detail panel, and close
     * swaps the pie chart back in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHomeRefresh:
                if (Utils.isNetworkAvailable(getActivity())) {
                    getBilling();
                } else {
                    Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }
                break;

            case R.id.txt_month:
                pickerPopWin.showPopWin(getActivity());
                break;
            case R.id.month_btn_contact:
                ((TODActivity) getActivity()).setTitleName("Contact Us");
                // The host must be a TODActivity for the title cast above. The contact screen is
                // added over R.id.container on the back stack, so onBackClick can pop it.
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, contactUsFragment).addToBackStack(null).commit();
                break;
            case R.id.layChangeTitle:
            case R.id.ivExpandChangeDetail:
                // The panel's current visibility decides the direction, and the arrow icon is
                // switched to match the new state.
                if (layExpand.getVisibility() == View.VISIBLE) {
                    ivExpandArrow.setImageResource(R.drawable.expand_icon);
                    collapse(layExpand);
                } else {
                    ivExpandArrow.setImageResource(R.drawable.collapse_icon);
                    expand(layExpand);
                }
                break;
            case R.id.ivClose:
                // Acts only when a pie tap has replaced the chart with the detail view.
                if (layChart.getVisibility() == View.GONE) {

                    layChart.setVisibility(View.VISIBLE);
                    layDetail.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Returns a pseudo-random int from 0 to 179 inclusive, using a new Random on each call.
     */
    public static int randInt() {

        Random rand = new Random();

        int randomNum = rand.nextInt(180) + 0;

        return randomNum;
    }

    /**
     * Handles drags on the three actual bars. While a finger is down or moving, the tooltip shows
     * the bar's value as kWh of totalUnit. On release the new unit count goes to updateBilling,
     * marked Inc or Dec by comparing it with the band's current units. Returning false lets the
     * ValueBar's own touch handling still receive each event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // Stops the enclosing scroll view from taking a vertical drag on a bar as a scroll.
        if ((v == mValueBars[0] || v == mValueBars[2] || v == mValueBars[4])) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                // The 10 ms fade makes the tooltip appear almost at once.
                cardToolTip.animate().alpha(1.0f).setDuration(10);
                if (v == mValueBars[0]) {
                    // The bar value is a percentage of the current total, so with 1000 units and
                    // the bar at 25 the tooltip reads 250 kWh. The ###.## pattern drops grouping
                    // and keeps at most two decimals.
                    float unitValue = (totalUnit * mValueBars[0].getValue()) / 100;
                    tvToolTip.setText(new DecimalFormat("###.##").format(unitValue) + " kWh");
                } else if (v == mValueBars[2]) {
                    float unitValue = (totalUnit * mValueBars[2].getValue()) / 100;
                    tvToolTip.setText(new DecimalFormat("###.##").format(unitValue) + " kWh");
                } else if (v == mValueBars[4]) {
                    float unitValue = (totalUnit * mValueBars[4].getValue()) / 100;
                    tvToolTip.setText(new DecimalFormat("###.##").format(unitValue) + " kWh");
                }
                break;
            // Release is the only point that triggers a network call, so one drag sends one
            // request rather than one per move event.
            case MotionEvent.ACTION_UP:
                if (Utils.isNetworkAvailable(getActivity())) {
                    if (v == mValueBars[0]) {
                        float unit = (totalUnit * mValueBars[0].getValue()) / 100;
                        // Compared with the night units from the last response: 250 against 200
                        // gives "&type=Inc", and an equal value counts as Dec.
                        String variation = (unit > nightTime ? "&type=Inc" : "&type=Dec");
                        updateBilling("&nightunits=" + new DecimalFormat("###.##").format(unit) + variation);
                    } else if (v == mValueBars[2]) {
                        float unit = (totalUnit * mValueBars[2].getValue()) / 100;

                        String variation = (unit > offPeak ? "&type=Inc" : "&type=Dec");
                        updateBilling("&offpeakunits=" + new DecimalFormat("###.##").format(unit) + variation);
                    } else if (v == mValueBars[4]) {
                        float unit = (totalUnit * mValueBars[4].getValue()) / 100;
                        String variation = (unit > peak ? "&type=Inc" : "&type=Dec");
                        updateBilling("&peakunits=" + new DecimalFormat("###.##").format(unit) + variation);
                    }
                } else {
                    Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }
                // The tooltip fades out on release whether or not a request was sent.
                cardToolTip.animate().alpha(0.0f).setDuration(10);
                break;
        }
        return false;
    }

    /**
     * Pie tap handler: hides the chart, shows the detail block, and colours and names it after the
     * tapped slice, whose x index runs from 0 to 2 as set in setPieData.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        layChart.setVisibility(View.GONE);
        layDetail.setVisibility(View.VISIBLE);
        viewSelected.setBackgroundColor(colors.get(e.getXIndex()));
        tvSelected.setText(mParties[e.getXIndex()]);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Animates v open from 1 px to its measured height, ending at WRAP_CONTENT so later content
     * changes still resize it, then scrolls the page toward the bottom.
     */
    public void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Starting at 1 px keeps the first frame collapsed once the view becomes visible.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime reaches exactly 1 on the final frame, which switches the height
                // to WRAP_CONTENT.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration grows with the height in dp
        a.setDuration((int) (((targetHeight) / v.getContext().getResources().getDisplayMetrics().density)) + 200);
        // For a 600 px panel at density 2, the duration set above works out to 300 + 200 = 500 ms.
        v.startAnimation(a);

        // After 400 ms, scrolls from the current offset to 20 px above the root's bottom over 1 s.
        // A ValueAnimator is used because ScrollView.smoothScrollTo takes no duration.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ValueAnimator realSmoothScrollAnimation =
                        ValueAnimator.ofInt(scrollView.getScrollY(), rootView.getBottom() - 20);

                realSmoothScrollAnimation.setDuration(1000);

                realSmoothScrollAnimation.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                final int scrollTo = (Integer) animation.getAnimatedValue();
                                scrollView.scrollTo(0, scrollTo);
                            }
                        });
                realSmoothScrollAnimation.start();
            }
        }, 400);
    }

    /**
     * Shrinks v linearly from its measured height. On the last frame it hides v and puts the pie
     * chart back in place of the detail block.
     */
    public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height is not reset on the last frame; v is simply hidden, and expand
                // measures and sets the height again before showing it.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    layChart.setVisibility(View.VISIBLE);
                    layDetail.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration grows with the height in dp
        a.setDuration((int) ((initialHeight) / v.getContext().getResources().getDisplayMetrics().density) + 200);
        v.startAnimation(a);
    }


    /**
     * Pops one back-stack entry, such as the contact screen, and returns true. When the stack is
     * empty it returns false and leaves back handling to the caller.
     */
    public boolean onBackClick() {
        boolean isPopBack = false;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            isPopBack = true;
        } else {
            isPopBack = false;
        }
        return isPopBack;
    }

    /**
     * Sets the title from Utils.isCurrentMont and derives the request range from a clone, leaving
     * the shared calendar untouched. fromDate is day 1 of the month and toDate is day 1 of the
     * next month; from the last month of a year, add rolls into the next year. An open detail
     * panel is collapsed so the new month starts on the chart view.
     */
    public void getCurrnetMothDates(Calendar cal) {
        tvTilt.setText(Utils.isCurrentMont(cal));
        Calendar aCalendar = (Calendar) cal.clone();
        // set DATE to 1, so first date of the month
        aCalendar.set(Calendar.DATE, 1);
        Date firstDateOfPreviousMonth = aCalendar.getTime();
        fromDate = Utils.getFormetedDate(firstDateOfPreviousMonth);
        // move to the first date of the next month
        aCalendar.add(Calendar.MONTH, 1);
        Date lastDateOfPreviousMonth = aCalendar.getTime();
        toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);

        if (layExpand.getVisibility() == View.VISIBLE) {
            ivExpandArrow.setImageResource(R.drawable.expand_icon);
            collapse(layExpand);
        }
    }

}
