/*
 * Shows one month of demand readings as a stacked bar chart and lets the user drag a handle to try
 * out a billing demand and see the money saved or lost. On creation, the month comes from the
 * "val" argument, and the contract load stored in preferences sets both the limit line and the
 * starting figures. getCurrnetMothDates turns the month into a date range, getChartData fetches
 * the readings, and generateBarData draws them. Each bar is split at the contract demand. Dragging
 * the handle in onTouch turns its position into a value; on touch down or up, updateBilling sends
 * that value and the chart is redrawn. The drag and billing code share the fields max, cd, value
 * and the measured heights.
 */
package com.fenbevia.fragment;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.TODActivity;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.ChartDataModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.HomeMarkerView;
import com.fenbevia.view.MyYAxisValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReduceBillingFragment extends Fragment implements View.OnClickListener, View.OnTouchListener
{

    private View rootView;
    private Context mContext;
    private RelativeLayout relDrag;
    private BarChart barChart;
    /**
     * Readings for the selected month, replaced as a whole on each successful fetch;
     * generateBarData builds the bars from it.
     */
    private List<ChartDataModel> listChartData = new ArrayList<>();
    private ImageButton btnRepfresh;
    private TextView txt_month, txt_contact;
    private TextView tvBillingDemand, tvAmontSaved, tvContractDemand, tvAmountSavedLable;

    private Calendar calendar;
    private Spinner spinner;
    private String unit;
    private List<String> unitValueList;
    private HomeMarkerView mv;
    private DatePickerPopWin pickerPopWin;
    /**
     * Not read or written anywhere in this class.
     */
    private boolean call_flag;
    private String fromDate = "", toDate = "";
    private String readingTypeId = "2008";
    private UserPrefManager userPrefManager;
    private float _xDelta;
    private float _yDelta;
    private float chartY;
    float handleHeight;
    float chartHeight;

    /**
     * Largest reading in the current data; it is the top of the drag scale, so dragging works in
     * the range max down to 0.
     */
    private float max = 0;
    /**
     * Contract load read from preferences in initPageControl; it is assigned but not read again
     * here.
     */
    private float userContractDemand = 0;
    /**
     * Contract demand in chart units, i.e. the stored load divided by 1000. It sets the limit line
     * and the point where each bar is split, and touch down or up replaces it with value * 100 /
     * 75.
     */
    private float cd;
    /**
     * Demand picked by dragging the handle. It starts negative, so a touch down or up does nothing
     * until an ACTION_MOVE has set a positive value.
     */
    private float value = -50;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.frg_reduce_billing, container, false);
        initPageControl();
        return rootView;
    }

    /**
     * Binds the views, reads the month argument and the contract load, and sets up the chart. It
     * then requests data for the month. The call order matters: barChart and cd must be set before
     * initBarChart uses them, and relDrag and calendar before getCurrnetMothDates.
     */
    private void initPageControl()
    {
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        btnRepfresh = (ImageButton) rootView.findViewById(R.id.ivHomeRefresh);
        btnRepfresh.setOnClickListener(this);

        relDrag = (RelativeLayout) rootView.findViewById(R.id.rel_drag);
        // The drag handle stays hidden until a fetch returns readings, so the user cannot drag
        // over an empty chart.
        relDrag.setVisibility(View.INVISIBLE);

        tvBillingDemand = (TextView) rootView.findViewById(R.id.tvBillingDemand);

        tvContractDemand = (TextView) rootView.findViewById(R.id.tvContractDemand);

        txt_month = (TextView) rootView.findViewById(R.id.txt_month);
        // Adds the underline flag to the flags already set, so the month label looks tappable and
        // its other paint flags are kept.
        txt_month.setPaintFlags(txt_month.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_month.setOnClickListener(this);

        tvAmontSaved = (TextView) rootView.findViewById(R.id.tvSavedValue);
        tvAmountSavedLable = (TextView) rootView.findViewById(R.id.tvAmountSavedLable);
        tvAmontSaved.setOnClickListener(this);
        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        // The fragment needs a Calendar under the key "val" in its arguments; without one,
        // getArguments() or the cast below will fail.
        calendar = (Calendar) getArguments().getSerializable("val");
        txt_month.setText(Utils.getMonthName(calendar));
        unitValueList = Arrays.asList(getResources().getStringArray(R.array.unit_items_kva));
        // Defaults to the first entry of the kVA unit array; unitValueList is not read again in
        // this class.
        unit = unitValueList.get(0);
        txt_contact = (TextView) rootView.findViewById(R.id.txt_contact);
        txt_contact.setOnClickListener(this);

        // At this point fromDate and toDate are still empty, so getChartData only shows the
        // progress dialog and returns; the real fetch happens through getCurrnetMothDates at the
        // end of this method.
        if (Utils.isNetworkAvailable(getActivity()))
            getChartData();
        else
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));

        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), new DatePickerPopWin.OnDatePickedListener()
        {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc)
            {
                // Calendar months are zero-based, so the picked month is shifted down by one. The
                // day is pinned to 1, which keeps the set from rolling over into the next month.
                calendar.set(year, month - 1, 1);
                txt_month.setText(Utils.getMonthName(calendar));
                getCurrnetMothDates(calendar);
            }
        }).dateChose(Utils.getFormetedDate(calendar.getTime())).build();
        pickerPopWin.hideDay(true);

        barChart = (BarChart) rootView.findViewById(R.id.barChart);
        relDrag.setOnTouchListener(this);

        // View heights are 0 until layout has run, so the handle and chart heights are read in a
        // posted runnable. onTouch needs them to map drag positions to values.
        rootView.post(new Runnable()
        {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run()
            {
                handleHeight = relDrag.getHeight();
                chartHeight = barChart.getHeight();
                Log.w("Y originalY", "= " + handleHeight);
            }
        });

        float cl = new UtilsPref(getActivity()).getContactLoad();
        System.out.println("cl " + cl);
        userContractDemand = cl;

        // Chart readings are drawn in thousands (the axis formatter adds "k"), so the load is
        // scaled the same way. For example, cl = 200000 gives cd = 200.
        cd = cl / 1000;
        // Billing demand starts at 75% of the contract load: with cl = 200000, bd = 150000. Touch
        // down or up applies the inverse (value * 100 / 75) to get cd from a dragged value.
        float bd = (75 * cl) / 100;

        tvContractDemand.setText(Utils.getFormatedValue((long) cl));
        tvBillingDemand.setText(Utils.getFormatedValue((long) bd));

        initBarChart();
        getCurrnetMothDates(calendar);
    }

    /**
     * Sets up chart styling once. Touch is turned off so the chart does not take drags meant for
     * the handle. The left axis starts at zero and gets an initial limit line at cd;
     * generateBarData later replaces it.
     */
    private void initBarChart()
    {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setDragDecelerationEnabled(true);
        barChart.setTouchEnabled(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setDrawGridLines(false);

        LimitLine ll1 = new LimitLine(cd, "");
        ll1.setLineWidth(2f);
        ll1.setLineColor(getActivity().getResources().getColor(R.color.gray_line));

        MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter("k ");
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.addLimitLine(ll1);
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
     * Fetches the month's readings for the stored sensor and rebuilds the chart. It shares the
     * static HomeActivity.DIALOG with updateBilling: a new progress dialog is shown only when none
     * exists or the current one is hidden, so dialogs do not stack.
     */
    private void getChartData()
    {
        if (HomeActivity.DIALOG != null)
        {
            if (!HomeActivity.DIALOG.isShowing())
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        else
        {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }

        // Returns early when no date range has been set yet, which is the case during the first
        // call from initPageControl.
        if (fromDate.isEmpty() || toDate.isEmpty())
            return;
        Ion.with(getActivity())
                .load(Utils.getUrl(new UtilsPref(getActivity()).getSensorId() + "", readingTypeId, fromDate, toDate, "1440"))
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>()
        {
            @Override
            public void onCompleted(Exception e, JsonArray result)
            {
                System.out.println("response " + result);

                if (result != null)
                {
                    try
                    {
                        // The handle goes back to the left edge on each new result. Its top margin
                        // is kept, so the last dragged height stays.
                        relDrag.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relDrag.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        relDrag.setLayoutParams(layoutParams);

                        listChartData = new ArrayList<>();
                        // Reads the first element's "timeSeries" array. Each entry must have a
                        // long "timeStamp" and a numeric "value"; if either is missing, a
                        // JSONException skips the chart update and only hides the dialog.
                        JSONArray jary = new JSONArray(result.toString()).getJSONObject(0).getJSONArray("timeSeries");
                        for (int i = 0; i < jary.length(); i++)
                        {
                            JSONObject jo = jary.getJSONObject(i);
                            ChartDataModel chartData = new ChartDataModel();
                            chartData.setTime(jo.getLong("timeStamp"));
                            chartData.setValue(jo.getDouble("value"));

                            listChartData.add(chartData);
                        }
                        if (listChartData.size() > 0)
                        {
                            relDrag.setVisibility(View.VISIBLE);
                            generateBarData();
                        }
                        else
                        {
                            // An empty series hides the handle and clears the chart, so readings
                            // from the previous month are not left on screen.
                            Utils.ShowToast(mContext, getString(R.string.error_nodata));
                            relDrag.setVisibility(View.GONE);
                            if (barChart != null)
                            {
                                barChart.clear();
                                barChart.invalidate();
                            }
                        }
                        Utils.HideProgress(HomeActivity.DIALOG);
                    } catch (JSONException e1)
                    {
                        e1.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                    }
                }
                else
                {
                    // A null result (failed request) has the same effect as an empty series. The
                    // toast is only shown while the fragment is still attached.
                    Utils.HideProgress(HomeActivity.DIALOG);
                    if (getActivity() != null)
                        Utils.ShowToast(mContext, getString(R.string.error_nodata));
                    relDrag.setVisibility(View.GONE);
                    if (barChart != null)
                    {
                        barChart.clear();
                        barChart.clearValues();
                        barChart.invalidate();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Month label opens the picker; the picker callback then refetches data for the chosen
            // month.
            case R.id.txt_month:
                pickerPopWin.showPopWin(getActivity());
                break;
            case R.id.txt_contact:
                ((TODActivity) getActivity()).setTitleName("Contact Us");
                Fragment contactUsFragment = new ContactUsFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, contactUsFragment).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        // Saved here so callbacks can show toasts through mContext without calling getActivity()
        // again.
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Lets the host activity hand the back press to this fragment. Returns true only if there was
     * a back stack entry to pop, such as the contact screen.
     */
    public boolean onBackClick()
    {
        boolean isControlled = false;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getActivity().getSupportFragmentManager().popBackStack();
            isControlled = true;
        }
        return isControlled;
    }

    /**
     * Sends the dragged billing demand (in full units, i.e. value * 1000) with the current date
     * range, and shows the saving from the first element of the response. On success it also
     * redraws the bars using the cd that onTouch just changed.
     */
    private void updateBilling(final float value)
    {
        if (HomeActivity.DIALOG != null)
        {
            if (!HomeActivity.DIALOG.isShowing())
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        else
        {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }

        String url = "https://billing-host.example:8090/api/billing/?sensorid=" + new UtilsPref(getActivity()).getSensorId() + "&fromdate=" + fromDate + "&todate=" + toDate + "&billingdemand=" + value;
        System.out.println("URL " + url);
        Ion.with(getActivity())
                .load(url)
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray().setCallback(new FutureCallback<JsonArray>()
        {
            @Override
            public void onCompleted(Exception e, JsonArray result)
            {
                System.out.println("response " + result);

                if (result != null)
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(result.toString());
                        if (jsonArray.length() > 0)
                        {
                            tvAmontSaved.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);

                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            // The label shows the requested demand cut to an int, not a figure
                            // from the response.
                            tvBillingDemand.setText(Utils.getFormatedValue((int) value));

                            // optInt returns 0 when "saving" is missing. At 0 neither branch runs,
                            // so the colour and label from the previous result stay.
                            int amt = jsonObject.optInt("saving");
                            if (amt > 0)
                            {
                                tvAmontSaved.setTextColor(getActivity().getResources().getColor(R.color.bar_green));
                                tvAmountSavedLable.setText("Amount Saved");
                            }
                            else if (amt < 0)
                            {
                                tvAmontSaved.setTextColor(getActivity().getResources().getColor(R.color.bar_red));
                                tvAmountSavedLable.setText("Amount Lost");
                            }


                            // Counts the saving up from 0 to amt over 1.5 s. The integer evaluator
                            // rounds each step: for amt = 1200 at fraction 0.5 it gives 600.
                            // Because the value is always a whole number, the text can be parsed
                            // as a long on each update.
                            ValueAnimator animator = new ValueAnimator();
                            animator.setObjectValues(0, amt);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                            {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation)
                                {
                                    tvAmontSaved.setText(Utils.getFormatedValue(Long.parseLong(animation.getAnimatedValue().toString())));
                                }
                            });
                            animator.setEvaluator(new TypeEvaluator<Integer>()
                            {
                                @Override
                                public Integer evaluate(float fraction, Integer startValue, Integer endValue)
                                {
                                    return Math.round(startValue + (endValue - startValue) * fraction);
                                }
                            });
                            animator.setDuration(1500);
                            animator.start();


                            generateBarData();
                        }
                        else
                        {
                            // An empty response array clears the rupee icon and shows "NA" in
                            // place of an amount.
                            tvAmontSaved.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            tvAmontSaved.setText("NA");
                        }
                    } catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    if (getActivity() != null)
                        Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                }
                // Hides the shared dialog on every path, including parse errors, since the catch
                // blocks above only log.
                Utils.HideProgress(HomeActivity.DIALOG);
            }
        });
    }

    /**
     * Builds stacked bars from listChartData and puts them on the chart. It also resets max,
     * replaces the limit line at the current cd, and updates the contract demand text.
     */
    private BarData generateBarData()
    {
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();

        ArrayList<String> xVals = new ArrayList<String>();
        max = 0;
        for (int i = 0; i < listChartData.size(); i++)
        {
            xVals.add(Utils.getDate(listChartData.get(i).getTime()));
            float y1 = (float) listChartData.get(i).getValue();
            // max is recomputed from the raw readings, before splitting, so it is the tallest full
            // bar; onTouch uses it as the top of the drag scale.
            if (max < y1)
                max = y1;

            // split each bar into the part up to the contract demand and the excess above it
            float y2 = 0;
            if (y1 >= cd)
            {
                // With cd = 200, a reading of 260 becomes the stack {200, 60}; a reading of 150
                // stays {150, 0}.
                y2 = y1 - cd;
                y1 = cd;
            }

            if (y1 >= cd)
            {
                y1 = cd;
            }
            barEntries.add(new BarEntry(new float[]{y1, y2}, i));
        }

        // Second pass: any entry whose excess plus cd, cut to an int, equals max is redrawn as {0,
        // max}, so the whole bar is drawn in the second segment's colour.
        for (int i = 0; i < barEntries.size(); i++)
        {
            if ((int) (barEntries.get(i).getVals()[1] + cd) == max)
            {
                barEntries.get(i).setVals(new float[]{0, max});
            }
        }

        BarData barData = new BarData();
        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        barDataSet.setBarSpacePercent(40f);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Replaces the single colour set just above with the colour list from Utils, which gives
        // the two stacked segments their own colours.
        barDataSet.setColors(Utils.getColors(getActivity()));
        barData.addDataSet(barDataSet);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);

        // Old limit lines are removed first, because cd may have changed after a drag and each
        // call would otherwise add another line.
        barChart.getAxisLeft().removeAllLimitLines();
        LimitLine ll1 = new LimitLine(cd, "");
        ll1.setLineWidth(2f);
        // The chart-scale cd is converted back to full units for display: cd = 134.67 shows as
        // 134670 after the cast to long.
        float cdValue = cd * 1000;
        tvContractDemand.setText(Utils.getFormatedValue((long) cdValue));
        ll1.setLineColor(getActivity().getResources().getColor(R.color.gray_line));
        barChart.getAxisLeft().addLimitLine(ll1);


        barChart.setData(data);
        barChart.invalidate();

        // The chart's position on screen is only known after layout, so chartY is read in a posted
        // runnable.
        barChart.post(new Runnable()
        {
            @Override
            public void run()
            {
                int[] local = new int[2];
                Rect rectf = new Rect();
                barChart.getLocalVisibleRect(rectf);
                barChart.getLocationOnScreen(local);
                chartY = local[1];
            }
        });
        return barData;
    }

    /**
     * Drags the handle vertically and turns its height into a demand value. Returning true
     * consumes each event, so MOVE and UP events keep coming to this view. The chart's own touch
     * handling is off.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:

                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)
                        view.getLayoutParams();
                // Stores the offset between the finger and the handle's margins, so the handle
                // does not jump to the finger when the drag starts.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;

                // If a value is already set, a touch down also recomputes cd from it and sends a
                // billing update, the same as a touch up.
                if (value > 0)
                {
                    cd = value * 100 / 75;
                    if (Utils.isNetworkAvailable(getActivity()))
                        updateBilling(value * 1000);
                    else
                        Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }

                Log.e("Down value", "= " + value);
                break;

            case MotionEvent.ACTION_UP:

                if (value > 0)
                {
                    // Worked case: a dragged value of 101 gives cd = 101 * 100 / 75 ≈ 134.67 and
                    // sends 101000 to updateBilling.
                    cd = value * 100 / 75;
                    if (Utils.isNetworkAvailable(getActivity()))
                        updateBilling(value * 1000);
                    else
                        Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                // Only raw Y values above 0 move the handle; the handle stays pinned to the left
                // edge and moves only vertically.
                if (Y > 0)
                {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = (int) (Y - _yDelta);
                    view.setLayoutParams(layoutParams);

                    // map the handle's vertical position onto a demand value between max and 0
                    value = max - ((Y - _yDelta) * max / (chartHeight - handleHeight - (25 * Utils.getScreenDensity(getActivity()))));
                    // Values in the top half of the scale get 1 added: the 100 above becomes 101.
                    if (value >= max / 2)
                        value = value + 1;
                }
                break;
        }
        rootView.invalidate();
        return true;
    }

    /**
     * Sets fromDate to day 1 of the given month and toDate to day 1 of the next month, then
     * fetches the readings. Adding a month also rolls December over to January of the next year.
     * The calendar is cloned so the caller's (the fragment's calendar) is not changed.
     */
    public void getCurrnetMothDates(Calendar cal)
    {
        cal = (Calendar) cal.clone();
        cal.set(Calendar.DATE, 1);
        Date firstDateOfPreviousMonth = cal.getTime();

        fromDate = Utils.getFormetedDate(firstDateOfPreviousMonth);
        cal.add(Calendar.MONTH, 1);
        Date lastDateOfPreviousMonth = cal.getTime();
        toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);
        if (Utils.isNetworkAvailable(getActivity()))
        {
            getChartData();
        }
        else
        {
            // Without a network the handle is hidden, so the user cannot drag against a range that
            // has no data.
            relDrag.setVisibility(View.GONE);
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }

    }

}
