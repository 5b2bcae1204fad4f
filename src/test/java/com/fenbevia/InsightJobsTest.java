/*
 * Drives the consumption-insight pages of HomeActivity end to end under Robolectric. Each test
 * opens the tab host from the drawer, picks periods on the pages' wheel pickers, taps chart
 * entries to drill down, and checks that the summary figures agree with the chart data and that
 * the pages follow one another. Tab positions are 0 daily, 1 weekly, 2 monthly and 3 yearly.
 * Helpers turn the displayed text back into kWh and rupees so it can be compared with chart sums.
 * openInsights must run first because it sets the home and tabs fields that every helper reads.
 */
package com.fenbevia;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbevia.datePicker.LoopView;
import com.fenbevia.fragment.HomeFragment;
import com.fenbevia.fragment.TabBarFragment;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: consumption insights (Daily, Weekly with week detail, Monthly, Yearly) from the drawer. */
public class InsightJobsTest extends JobTestBase {

    /**
     * The activity under test, set by openInsights and replaced by recreate, so helpers always
     * reach the current instance.
     */
    private HomeActivity home;
    /**
     * The tab host in mainContent; after recreate it still points at the old instance until a test
     * looks the new one up.
     */
    private TabBarFragment tabs;

    /**
     * The monthly page is the one shown first, and its chart data arrives from the backend on
     * another thread, so the wait polls until that chart has data before any pick or read.
     */
    private void openInsights() {
        home = startHome();
        tapDrawer(home, R.id.tvBillingInsight);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof TabBarFragment);
        tabs = (TabBarFragment) home.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        waitFor(() -> tabs.monthlyFragment != null && data(tabs.monthlyFragment, R.id.monthly_chart) != null);
        settle();
    }

    /**
     * Selects the tab by position through the TabLayout, as a tap would, then settles so the newly
     * shown page can finish loading.
     */
    private void tab(int pos) {
        ((TabLayout) view(tabs, R.id.tab_layout)).getTabAt(pos).select();
        settle();
    }

    /**
     * Generic so callers get the view type they assign to without a cast; a fragment with no view
     * yet makes this throw.
     */
    private static <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /**
     * Every page shows its chosen period (day, month or year) in this same view, and pick waits on
     * it.
     */
    private static String label(Fragment f) {
        return text(f, R.id.tvConsDetailMonth);
    }

    private static BarLineChartBase<?> chart(Fragment f, int id) {
        return view(f, id);
    }

    /**
     * Null until the chart has been given data, which the waitFor conditions use to detect a
     * finished load.
     */
    private static ChartData<?> data(Fragment f, int id) {
        return chart(f, id).getData();
    }

    /** An entry's value; a stacked bar's is the sum of its parts. */
    private static double value(ChartData<?> data, int set, int x) {
        // The entry is looked up by x index within the chosen data set.
        Entry e = data.getDataSets().get(set).getEntryForXIndex(x);
        float[] parts = e instanceof BarEntry ? ((BarEntry) e).getVals() : null;
        // A bar built without a stack has no parts and falls back to getVal(); a stacked bar adds
        // its first two parts, so parts {3, 4} give 7.
        return parts != null ? parts[0] + parts[1] : e.getVal();
    }

    /**
     * Needs one entry per x label; on the monthly chart that means twelve.
     */
    private static double sum(ChartData<?> data, int set) {
        double s = 0;
        for (int x = 0; x < data.getXVals().size(); x++) s += value(data, set, x);
        return s;
    }

    /** The consumption a page shows, in kWh. */
    private static double kwh(Fragment f) {
        // Thousands separators are removed first, so "1,234.5" parses as 1234.5; text such as NA
        // would throw, so tests compare it as text instead.
        double v = Double.parseDouble(text(f, R.id.tvConsumptionValue).replace(",", ""));
        // Only MWh is scaled: 1.5 MWh becomes 1500 kWh, and any other unit is taken as kWh.
        return text(f, R.id.tvConsumptionUnit).equals("MWh") ? v * 1000 : v;
    }

    /** The amount a page shows, in rupees. */
    private static double rupees(Fragment f) {
        // Cr. multiplies by 10,000,000 and any other unit by 100,000 (lakh), so 2.5 Lac. gives
        // 250000 rupees.
        double v = Double.parseDouble(text(f, R.id.tvAmountValue).replace(",", ""));
        return v * (text(f, R.id.tvAmountUnit).equals("Cr.") ? 10000000 : 100000);
    }

    /** Picks on the page's date picker (0 leaves a wheel), confirms and waits for the label and data. */
    private void pick(Fragment f, String label, int year, int month, int day) {
        view(f, R.id.tvConsDetailMonth).performClick();
        // Tapping the label opens the picker in a popup window, found as the app's latest one; its
        // year wheel starts at 2014, so a year sits at position year - 2014, e.g. 2023 at 9.
        View v = shadowOf(app).getLatestPopupWindow().getContentView();
        ((LoopView) v.findViewById(R.id.picker_year)).setCurrentPosition(year - 2014);
        // Months and days are 1-based but wheel positions 0-based, so month 3 is position 2 and
        // day 15 is position 14.
        if (month > 0) ((LoopView) v.findViewById(R.id.picker_month)).setCurrentPosition(month - 1);
        if (day > 0) ((LoopView) v.findViewById(R.id.picker_day)).setCurrentPosition(day - 1);
        v.findViewById(R.id.btn_confirm).performClick();
        // The label changing shows the page accepted the choice; settle then lets the reload for
        // the new period finish.
        waitFor(() -> label(f).equals(label));
        settle();
    }

    /**
     * Presses and releases at the right end of the track, inside its padding and at half its
     * height, so the bar jumps to its maximum and tests can read the last day it allows.
     */
    private static void dragToEnd(SeekBar seek) {
        float x = seek.getWidth() - seek.getPaddingRight(), y = seek.getHeight() / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The tests rely on a second highlight of the same entry to open the next, finer page; settle
     * lets that navigation and its load run.
     */
    private void tapTwice(BarLineChartBase<?> c, int x, int set) {
        c.highlightValue(x, set);
        c.highlightValue(x, set);
        settle();
    }

    @Test
    public void monthlyShowsPickedYearAndOpensWeeklyForTappedMonth() {
        openInsights();
        Fragment monthly = tabs.monthlyFragment;
        assertEquals(2, tabs.getCurrentPosition());
        // A year only, so the month and day wheels are left as they are.
        pick(monthly, "2023", 2023, 0, 0);
        ChartData<?> year = data(monthly, R.id.monthly_chart);
        assertEquals(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"), year.getXVals());
        // sets: amount line (right axis), baseline line, consumption bars
        assertEquals(sum(year, 2) / 12, kwh(monthly), 0.05);
        // The summary figures are monthly averages: the consumption bars (set 2) and the amount
        // line (set 0) are each summed over twelve months and divided by 12.
        assertEquals(sum(year, 0) / 12, rupees(monthly), 1000);
        // Picking a year moves the daily and weekly pages into it, each in its own label format.
        assertTrue(label(tabs.dailyFragment).endsWith(" 2023"));
        assertTrue(label(tabs.weeklyFragment).endsWith("'23"));

        double march = value(year, 2, 2);
        // x index 2 in set 2 is the March consumption bar, whose value the weekly page must then
        // show as its total.
        tapTwice(chart(monthly, R.id.monthly_chart), 2, 2);
        waitFor(() -> tabs.getCurrentPosition() == 1 && label(tabs.weeklyFragment).equals("Mar'23"));
        settle();
        assertEquals(march, kwh(tabs.weeklyFragment), 0.05);

        tab(2);
        // Under Robolectric the started activity is only recorded; nextStarted reads that intent
        // from the activity's shadow.
        view(monthly, R.id.month_btn_contact).performClick();
        Intent contact = nextStarted(home);
        assertEquals(TODActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(3, contact.getIntExtra("index", -1));
    }

    @Test
    public void weeklyShowsWeeksOfPickedMonthAndOpensWeekThenDay() {
        openInsights();
        tab(1);
        Fragment weekly = tabs.weeklyFragment, daily = tabs.dailyFragment;
        // Month picked with the day wheel left alone.
        pick(weekly, "Mar'24", 2024, 3, 0);
        ChartData<?> weeks = data(weekly, R.id.combineChart);
        // March 2024 ends on a Sunday, alone in week 6
        assertEquals(Arrays.asList("Week 1", "Week 2", "Week 3", "Week 4", "Week 5", "Week 6"), weeks.getXVals());
        // Unlike the monthly page, the weekly figure is the sum of the weeks, not their average.
        assertEquals(sum(weeks, 0), kwh(weekly), 0.5);
        // Picking a month moves the daily page to its first day, with the seek bar on day 1.
        assertEquals("01 Mar 2024", label(daily));
        assertEquals(1, ((SeekBar) view(daily, R.id.seekBar)).getProgress());

        // x index 2 is Week 3.
        double week3 = value(weeks, 0, 2);
        tapTwice(chart(weekly, R.id.combineChart), 2, 0);
        // The week detail is a child fragment of the weekly page, so it is found through its child
        // fragment manager.
        Fragment detail = weekly.getChildFragmentManager().findFragmentById(R.id.layContainerDetail);
        // Week 3 covers days 10 to 16, and its seven day bars must add up to the week's bar.
        assertEquals("Week 3 (Day 10-16)", text(detail, R.id.tvConsDetailweek));
        assertEquals(Arrays.asList("10", "11", "12", "13", "14", "15", "16"), data(detail, R.id.barChart).getXVals());
        assertEquals(week3, sum(data(detail, R.id.barChart), 0), 0.1);
        // While a detail is shown the activity shows its back button; pressing it pops the child
        // back stack and hides the button.
        assertTrue(home.getBackVisibility());
        home.findViewById(R.id.btn_back).performClick();
        settle();
        assertEquals(0, weekly.getChildFragmentManager().getBackStackEntryCount());
        assertFalse(home.getBackVisibility());

        // The first detail was popped, so the same week is opened again.
        tapTwice(chart(weekly, R.id.combineChart), 2, 0);
        Fragment again = weekly.getChildFragmentManager().findFragmentById(R.id.layContainerDetail);
        // Day index 2 within week 3 is day 12.
        double day12 = value(data(again, R.id.barChart), 0, 2);
        // Tapping a day bar drills down again, to the daily tab on that day, with the seek bar on
        // 12.
        tapTwice(chart(again, R.id.barChart), 2, 0);
        waitFor(() -> tabs.getCurrentPosition() == 0 && label(daily).equals("12 Mar 2024"));
        settle();
        assertEquals(12, ((SeekBar) view(daily, R.id.seekBar)).getProgress());
        assertEquals(day12, kwh(daily), 0.05);
    }

    @Test
    public void dailyShowsHoursOfPickedDayAndFollowsSeekBarAndUnit() {
        openInsights();
        tab(0);
        Fragment daily = tabs.dailyFragment;
        SeekBar seek = view(daily, R.id.seekBar);
        // The daily page opens on today, so these checks use the device clock and
        // Utils.getDateName's format.
        Calendar today = Calendar.getInstance();
        assertEquals(Utils.getDateName(today), label(daily));
        assertEquals(today.get(Calendar.DATE), seek.getProgress());
        pick(daily, "15 Mar 2024", 2024, 3, 15);
        ChartData<?> hours = data(daily, R.id.barChart);
        // One bar per hour.
        assertEquals(24, hours.getXVals().size());
        assertEquals(sum(hours, 0), kwh(daily), 0.05);
        assertEquals(15, seek.getProgress());
        // Picking a day moves the weekly page to its month and the monthly page to its year.
        assertEquals("Mar'24", label(tabs.weeklyFragment));
        assertEquals("2024", label(tabs.monthlyFragment));

        // Kept so a later reload can be shown to change the figure.
        double day15 = kwh(daily);
        // The seek bar spans the picked day's month, so its end is day 31 here.
        dragToEnd(seek);
        assertEquals(31, seek.getProgress());
        waitFor(() -> label(daily).equals("31 Mar 2024"));
        settle();
        // A different day must show a different figure, proving the page reloaded.
        assertNotEquals(day15, kwh(daily), 0.01);
        assertEquals(sum(data(daily, R.id.barChart), 0), kwh(daily), 0.05);

        ((Spinner) view(daily, R.id.spinnerYLegend)).setSelection(1);
        // Spinner position 1 replaces the bars with a line chart, so the wait is for line data to
        // appear.
        waitFor(() -> data(daily, R.id.lineChart) != null);
        settle();
        // The line chart has 24 points and a limit line at 15 on the left axis.
        assertEquals(View.GONE, view(daily, R.id.barChart).getVisibility());
        assertEquals(24, data(daily, R.id.lineChart).getDataSets().get(0).getYVals().size());
        assertEquals(15f, chart(daily, R.id.lineChart).getAxisLeft().getLimitLines().get(0).getLimit(), 0.001);

        // Back from insights returns to the home fragment.
        home.onBackPressed();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof HomeFragment);
    }

    @Test
    public void dailySeekBarSpansTheMonthChosenHereOrOnTheWeeklyTab() {
        openInsights();
        tab(0);
        Fragment daily = tabs.dailyFragment;
        SeekBar seek = view(daily, R.id.seekBar);
        // A leap day; dragging to the end then stays on it, since the seek bar spans that month's
        // 29 days.
        pick(daily, "29 Feb 2024", 2024, 2, 29);
        assertEquals("Feb'24", label(tabs.weeklyFragment));
        dragToEnd(seek);
        assertEquals("29 Feb 2024", label(daily));
        settle();

        tab(1);
        // A month picked on the weekly tab also resets the daily bar's range, so its end is day
        // 30.
        pick(tabs.weeklyFragment, "Apr'24", 2024, 4, 0);
        tab(0);
        dragToEnd(seek);
        assertEquals("30 Apr 2024", label(daily));
    }

    @Test
    public void yearlyShowsEveryYearAndOpensMonthlyForTappedYear() {
        openInsights();
        tab(3);
        Fragment yearly = tabs.yearlyFragment;
        waitFor(() -> data(yearly, R.id.yearly_chart) != null);
        settle();
        ChartData<?> years = data(yearly, R.id.yearly_chart);
        // One x label per year from 2014 through the current year, so index 6 is 2020.
        int n = Calendar.getInstance().get(Calendar.YEAR) - 2014 + 1;
        assertEquals(n, years.getXVals().size());
        assertEquals("2020", years.getXVals().get(6));
        // sets: amount line, consumption bars
        assertEquals(sum(years, 1) / n, kwh(yearly), 20);
        // Both figures are averages over the n years, from the bars (set 1) and the amount line
        // (set 0).
        assertEquals(sum(years, 0) / n, rupees(yearly), 1000);

        double y2020 = value(years, 1, 6);
        // Tapping a year opens the monthly tab on that year, whose twelve consumption bars must
        // add up to the year's bar, within 1.
        tapTwice(chart(yearly, R.id.yearly_chart), 6, 1);
        waitFor(() -> tabs.getCurrentPosition() == 2 && label(tabs.monthlyFragment).equals("2020"));
        settle();
        assertEquals(12, data(tabs.monthlyFragment, R.id.monthly_chart).getXVals().size());
        assertEquals(y2020, sum(data(tabs.monthlyFragment, R.id.monthly_chart), 2), 1);
    }

    @Test
    public void monthlyScaleFollowsEachYearsPeak() throws Exception {
        // The backend's private data field is read by reflection so the tariff can be changed
        // between requests; each later load uses the new rate.
        Field f = server.getClass().getDeclaredField("data");
        f.setAccessible(true);
        JsonObject tariff = ((JsonObject) f.get(server)).getAsJsonObject("tariff");
        openInsights();
        Fragment monthly = tabs.monthlyFragment;
        // A high energy rate takes the year's amounts into crore and the rupee label follows; a
        // low rate for the next year brings it back to lakh.
        tariff.addProperty("energy_rate", 300.0);
        pick(monthly, "2023", 2023, 0, 0);
        assertEquals("(Cr.)", text(monthly, R.id.tvRupeeLabel));
        tariff.addProperty("energy_rate", 7.0);
        pick(monthly, "2022", 2022, 0, 0);
        assertEquals("(Lac.)", text(monthly, R.id.tvRupeeLabel));
        YAxis right = chart(monthly, R.id.monthly_chart).getAxisRight();
        // In lakh mode the right axis formats 500000 rupees as 5, so its ticks read in lakh.
        assertEquals("5", right.getValueFormatter().getFormattedValue(500000f, right));
    }

    @Test
    public void otherUnitsAverageWeeksAgainstTheContractLoad() {
        openInsights();
        tab(1);
        Fragment weekly = tabs.weeklyFragment;
        pick(weekly, "Mar'24", 2024, 3, 0);
        // Week 3's kWh bar, kept to tell when the other unit's data has replaced it.
        double kwhWeek = value(data(weekly, R.id.combineChart), 0, 2);
        ((Spinner) view(weekly, R.id.spinnerYLegend)).setSelection(1);
        // The chart may still hold the kWh data for a while, so the wait requires week 3 to differ
        // from it by more than 1.
        waitFor(() -> data(weekly, R.id.combineChart) != null && Math.abs(value(data(weekly, R.id.combineChart), 0, 2) - kwhWeek) > 1);
        settle();
        ChartData<?> weeks = data(weekly, R.id.combineChart);
        // This unit draws a single set with a limit line at 15.
        assertEquals(1, weeks.getDataSets().size());
        assertEquals(15f, chart(weekly, R.id.combineChart).getAxisLeft().getLimitLines().get(0).getLimit(), 0.001);
        double week3 = value(weeks, 0, 2);
        tapTwice(chart(weekly, R.id.combineChart), 2, 0);
        Fragment detail = weekly.getChildFragmentManager().findFragmentById(R.id.layContainerDetail);
        // A week's value here is the mean of its days, so the detail's seven bars divided by 7
        // match it.
        assertEquals(week3, sum(data(detail, R.id.barChart), 0) / 7, 0.01);
        assertEquals(15f, chart(detail, R.id.barChart).getAxisLeft().getLimitLines().get(0).getLimit(), 0.001);

        // PF draws the baseline: a week's point is the mean of its days' baseline, like its bar
        home.findViewById(R.id.btn_back).performClick();
        ((Spinner) view(weekly, R.id.spinnerYLegend)).setSelection(2);
        // Going back first closes the open detail; spinner position 2 adds a second set, the
        // baseline, so two sets mark the load as done.
        waitFor(() -> data(weekly, R.id.combineChart) != null && data(weekly, R.id.combineChart).getDataSets().size() == 2);
        settle();
        double baseline3 = value(data(weekly, R.id.combineChart), 1, 2);
        tapTwice(chart(weekly, R.id.combineChart), 2, 0);
        Fragment pf = weekly.getChildFragmentManager().findFragmentById(R.id.layContainerDetail);
        // Set 1 in the detail holds the daily baseline; its mean over the seven days equals the
        // week's baseline point.
        assertEquals(sum(data(pf, R.id.barChart), 1) / 7, baseline3, 0.01);
    }

    @Test
    public void refusedCallAndYearWithoutReadingsShowNoData() {
        openInsights();
        tab(1);
        Fragment weekly = tabs.weeklyFragment, monthly = tabs.monthlyFragment;
        assertNotEquals("NA", text(weekly, R.id.tvConsumptionValue));
        UserPrefManager prefs = UserPrefManager.sharedManager(app);
        String token = prefs.getToken();
        // An unaccepted token makes the refresh fail: the page shows NA, toasts the no-data error,
        // closes the progress dialog and clears its chart.
        prefs.setToken("expired");
        view(weekly, R.id.ivHomeRefresh).performClick();
        waitFor(() -> "NA".equals(text(weekly, R.id.tvConsumptionValue)));
        assertEquals(app.getString(R.string.error_nodata), lastToast());
        assertFalse(HomeActivity.DIALOG.isShowing());
        assertNull(data(weekly, R.id.combineChart));

        // The token is restored so the next load can succeed.
        prefs.setToken(token);
        tab(2);
        // A year after the current one has no readings, so the page shows NA and clears the chart
        // rather than keeping the previous year.
        String next = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        pick(monthly, next, Integer.parseInt(next), 0, 0);
        assertEquals("NA", text(monthly, R.id.tvConsumptionValue));
        assertNull(data(monthly, R.id.monthly_chart));
    }

    /** Saves the activity's state and starts it again from that state, as the system does after a rotation. */
    private void recreate() {
        // Saved the way the system does before destroying the activity.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
        // A new activity is built from the same intent and the saved bundle, so its fragments are
        // restored ones; home points to it while tabs still points to the old host.
        home = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get();
        settle();
    }

    @Test
    public void pagesComeBackAfterRotationAndStillFollowEachOther() {
        openInsights();
        tab(1);
        Fragment weekly = tabs.weeklyFragment;
        pick(weekly, "Mar'24", 2024, 3, 0);
        // A week detail is open when the rotation happens.
        tapTwice(chart(weekly, R.id.combineChart), 2, 0);
        recreate();
        // The restored tab host is a new object, so it is looked up again.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabBarFragment) tabs = (TabBarFragment) f;
        }
        // Picking a day on the restored daily page must still move the other restored pages.
        pick(tabs.dailyFragment, "15 Mar 2024", 2024, 3, 15);
        assertEquals("Mar'24", label(tabs.weeklyFragment));
        assertEquals("2024", label(tabs.monthlyFragment));
    }

    @Test
    public void rotationAfterLeavingInsightsShowsHome() {
        openInsights();
        // Insights are left before rotating, so the rebuilt activity must show home rather than
        // bring insights back.
        home.onBackPressed();
        settle();
        recreate();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof HomeFragment);
    }
}
