/*
 * Shows one week of readings as a stacked bar chart, with each bar split at a per-day baseline and
 * the baseline drawn as a line over the bars. onCreateView inflates the layout, and intCompo reads
 * amount, consumption, date, unit, list, listBaseline and pos from the fragment arguments.
 * intCompo then fills the header texts, builds a one-item unit spinner, styles the chart and calls
 * setData, which turns the two lists into bar, line and label data. Taps work in two steps:
 * onValueSelected remembers the tapped day's date, and onNothingSelected hands that date to the
 * OnDaySelectListener. The listener comes from the constructor or, after the system re-creates the
 * fragment, from the parent fragment in onAttach.
 */
package com.fenbevia.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.fenbevia.R;
import com.fenbevia.adapter.PowerUnitAdapter;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnDaySelectListener;
import com.fenbevia.model.ChartDataModel;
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

public class WeeklyDetailFragment extends Fragment implements View.OnClickListener, OnChartValueSelectedListener {
    private View rootView;
    private TextView tvAmount, tvConsumption, tvTilt, txtWeek, tvBaselineLegend, tvAmountUnit, tvConsumptionUnit;
    private String strDate;
    private CombinedChart barChart;
    private String[] weekDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private List<ChartDataModel> detailList;
    private List<ChartDataModel> detailListBaseline;
    private OnDaySelectListener mListner;
    /**
     * Holds the spinner's labels; intCompo adds exactly one, so the spinner always shows a single
     * unit.
     */
    private List<String> arrayList;
    private String readingTypeId;
    private Spinner spinner;
    private String unit;
    /**
     * Stays false until the spinner's first selection callback has run, so that callback leaves
     * unit as it came from the arguments.
     */
    private boolean call_flag = false;
    /**
     * Date string of the last bar tapped. It starts empty, so a deselection before any tap does
     * nothing.
     */
    private String dailyDate = "";

    /**
     * The listener is kept only in this field, never in the arguments; a re-created fragment takes
     * it again from its parent in onAttach. The lists are placeholders until intCompo replaces them
     * from the arguments.
     */
    public WeeklyDetailFragment(OnDaySelectListener listner) {
        detailList = new ArrayList<>();
        detailListBaseline = new ArrayList<>();
        arrayList = new ArrayList<>();
        readingTypeId = "2001";
        mListner = listner;
    }

    /**
     * Used when the system re-creates the fragment.
     */
    public WeeklyDetailFragment() {
        this(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only when no listener was passed in, as after re-creation through the no-argument
        // constructor. If the parent fragment does not implement OnDaySelectListener the cast
        // throws ClassCastException, and a fragment with no parent gets null.
        if (mListner == null) {
            mListner = (OnDaySelectListener) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_weekly_detail, container, false);
        // intCompo dereferences getArguments() directly, so arguments must be set before the
        // fragment is shown.
        intCompo(rootView);
        return rootView;
    }

    private void intCompo(View rootView) {
        tvBaselineLegend = (TextView) rootView.findViewById(R.id.tvBaselineLegend);
        // Appends a second legend line: "(Avg.90 days)" when the stored baseline-days preference
        // is empty, otherwise the stored text in parentheses, so a stored "30 days" gives "(30
        // days)".
        tvBaselineLegend.append(new UtilsPref(getActivity()).getBaselineDays().equalsIgnoreCase("") ? "\n(Avg.90 days)" : "\n(" + new UtilsPref(getActivity()).getBaselineDays() + ")");

        txtWeek = (TextView) rootView.findViewById(R.id.tvConsDetailweek);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmountValue);
        tvConsumption = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        tvConsumptionUnit = (TextView) rootView.findViewById(R.id.tvConsumptionUnit);

        spinner = (Spinner) rootView.findViewById(R.id.spinnerYLegend);
        tvAmount.setText(getArguments().getString("amount"));
        // The check ignores case, so "na" also drops the currency icon; any other amount text gets
        // the rupee drawable on its left.
        if (tvAmount.getText().toString().equalsIgnoreCase("NA")) {
            tvAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            tvAmount.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.rupee_icon), null, null, null);

        }
        tvConsumption.setText(getArguments().getString("consumption"));
        // The unit label is shown only beside a real consumption value and is hidden for "NA".
        if (tvConsumption.getText().toString().equalsIgnoreCase("NA")) {
            tvConsumptionUnit.setVisibility(View.GONE);
        } else {
            tvConsumptionUnit.setVisibility(View.VISIBLE);
        }
        strDate = getArguments().getString("date");
        System.out.println(" strDate  " + strDate);
        unit = getArguments().getString("unit");
        // These replace the constructor's empty placeholder lists; setData and onValueSelected
        // read the fields.
        detailList = getArguments().getParcelableArrayList("list");
        detailListBaseline = getArguments().getParcelableArrayList("listBaseline");
        List<String> array = Arrays.asList(getResources().getStringArray(R.array.unit_items_pf));
        // The single label is the unit_items_pf entry at index pos, so pos 1 picks the second
        // entry. A pos outside the array throws.
        arrayList.add(array.get(getArguments().getInt("pos")));
        PowerUnitAdapter adapter = new PowerUnitAdapter(getContext(), arrayList);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the initial layout, not from the user
                if (parent.getCount() > 0) {
                    if (call_flag) {
                        // Only the field changes here. The marker and axis formatter keep the unit
                        // they were built with until setData runs again.
                        unit = arrayList.get(position);
                    }
                }
                call_flag = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        barChart = (CombinedChart) rootView.findViewById(R.id.barChart);
        // Bar taps and deselections come back to onValueSelected and onNothingSelected in this
        // fragment.
        barChart.setOnChartValueSelectedListener(this);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(30);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setDragDecelerationEnabled(true);
        // mTf must be set before setData runs, because setData applies it to the bar data and its
        // values.
        mTf = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.roboto_regular));
        XAxis xAxis = barChart.getXAxis();
        xAxis.setTypeface(mTf);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        // The axis starts at zero so bars rise from 0 rather than from the lowest value.
        leftAxis.setStartAtZero(true);

        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setAxisLineColor(Color.WHITE);
        barChart.getLegend().setEnabled(false);

        Calendar cal = Calendar.getInstance();
        // The list must not be empty. The first entry's date sets the week number, and the day
        // range runs from the first entry's day to the last one's, e.g. "(Day 8-14)". getDate()
        // must return a string that Date(String) can parse.
        Date date = new Date(detailList.get(0).getDate());
        cal.setTime(date);
        Calendar last = Calendar.getInstance();
        last.setTime(new Date(detailList.get(detailList.size() - 1).getDate()));
        // WEEK_OF_MONTH follows the default calendar's first day of week and minimal days. For
        // example, a first entry on the 8th in the month's second week and a last entry on the
        // 14th give "Week 2 (Day 8-14)".
        txtWeek.setText("Week " + cal.get(Calendar.WEEK_OF_MONTH) + " (Day " + cal.get(Calendar.DATE) + "-" + last.get(Calendar.DATE) + ")");
        txtWeek.setOnClickListener(this);
        // setData needs barChart, mTf, unit and both lists, all of which are set above.
        setData();
        barChart.getLegend().setEnabled(false);
    }

    private Typeface mTf;

    private void setData() {
        // The marker is rebuilt on each setData call and captures the unit and list as they are at
        // that moment.
        DailyCompairMarkerView mv = new DailyCompairMarkerView(getActivity(),
                R.layout.marker_home_chart, strDate, barChart, unit, true, detailList);
        barChart.setMarkerView(mv);
        // The comparison ignores case: "PF" and "pf" both get MyYAxisValueFormatter, and every
        // other unit gets the daily formatter.
        if (unit.equalsIgnoreCase("PF")) {
            MyYAxisValueFormatter valueFormatter = new MyYAxisValueFormatter(" ");
            barChart.getAxisLeft().setValueFormatter(valueFormatter);
        } else {
            MyYAxisValueFormatterDaily valueFormatter = new MyYAxisValueFormatterDaily(" ");
            barChart.getAxisLeft().setValueFormatter(valueFormatter);
        }

        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i < detailList.size(); i++) {

            Calendar cal = Calendar.getInstance();
            Date date = new Date(detailList.get(i).getDate());
            cal.setTime(date);
            // The x label is the day of month, one per list entry, and label i lines up with bar
            // i.
            xVals.add(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

            // The baseline is used only when it has exactly one value per day. Otherwise each bar
            // gets a zero top segment, and the line data set stays empty.
            if (detailListBaseline.size() > 0 && detailListBaseline.size() == detailList.size()) {
                float bL = (float) detailListBaseline.get(i).getValue();
                float val = (float) detailList.get(i).getValue();

                // stacked bar: the part up to the baseline and the excess above it
                float val2 = 0.0f;

                // Splits the value at the baseline: a value of 12 over a baseline of 9 gives {9,
                // 3}, a value of 9 gives {9, 0}, and a value of 7 gives {7, 0}.
                if (val >= bL) {
                    val2 = (val - bL);
                    val = bL;
                }

                if (val >= bL) {
                    val = bL;
                }

                // Places the baseline point at the same x index as its bar, so the line runs
                // across the bar tops' baseline heights.
                entries.add(new Entry(bL, i));

                yVals1.add(new BarEntry(new float[]{val, val2}, i));
            } else {
                float val = (float) detailList.get(i).getValue();
                float val2 = 0.0f;
                yVals1.add(new BarEntry(new float[]{val, val2}, i));
            }

        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(entries, "Line DataSet");
        set1.setColor(getActivity().getResources().getColor(R.color.bar_red));
        set1.setLineWidth(1.5f);
        set1.setCircleColor(getActivity().getResources().getColor(R.color.bar_red));
        set1.setCircleSize(3f);
        set1.setFillColor(Color.WHITE);
        set1.setDrawCubic(false);
        set1.setDrawValues(false);

        // With highlighting off, taps resolve to the bars, whose x index onValueSelected uses.
        set1.setHighlightEnabled(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);


        LineData lineData = new LineData();
        lineData.addDataSet(set1);


        BarDataSet set2 = new BarDataSet(yVals1, "Bar DataSet");
        set2.setColor(getActivity().getResources().getColor(R.color.bar_chart_green));
        set2.setValueTextColor(getActivity().getResources().getColor(R.color.bar_chart_text_color));
        set2.setValueTextSize(10f);
        set2.setDrawValues(false);
        // 60 percent of each x slot is left as gap, which keeps the bars narrow.
        set2.setBarSpacePercent(60f);
        set2.setValueTypeface(mTf);
        int[] colors = Utils.getColors(getActivity());
        set2.setColors(colors);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set2);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(mTf);
        // The combined data gets the same x labels, so bars and line share positions.
        CombinedData combinedData = new CombinedData(xVals);
        combinedData.setData(data);

        // pos 1 draws a dashed limit line at the stored contact-load preference divided by 10000,
        // so a stored 50000 sits at 5.0, and the baseline line is not added. Any other pos clears
        // the limit lines and adds the baseline line.
        if (getArguments().getInt("pos") == 1) {
            float contactLoad = new UtilsPref(getActivity()).getContactLoad() / 10000.0f;
            LimitLine ll1 = new LimitLine(contactLoad, "");
            ll1.setLineWidth(2f);
            ll1.enableDashedLine(5f, 5f, 0);
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            ll1.setTextSize(12f);
            barChart.getAxisLeft().addLimitLine(ll1);

        } else {
            barChart.getAxisLeft().removeAllLimitLines();

            combinedData.setData(lineData);
        }
        barChart.setData(combinedData);
        // Forces a redraw with the new data.
        barChart.invalidate();
    }

    /**
     * The week title is registered for clicks, and the clicks arrive here with no effect.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // The entry's x index is its list position from setData, so this picks the tapped day's
        // date. Nothing reaches the listener until a deselection follows.
        dailyDate = detailList.get(e.getXIndex()).getDate();
    }

    @Override
    public void onNothingSelected() {
        // nothing was selected before, so there is no day to open
        if (dailyDate == null || dailyDate.isEmpty()) {
            return;
        }
        // Opens the remembered day with 0 as the second argument. dailyDate is not cleared, so
        // each later deselection sends the same day again.
        Calendar cal = Calendar.getInstance();
        Date date = new Date(dailyDate);
        cal.setTime(date);
        mListner.onDaySelect(cal, 0);
    }
}
