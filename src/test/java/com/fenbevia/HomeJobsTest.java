/*
 * Robolectric tests for Home: the month summary charts, the no-data and offline cases, the unread
 * notifications popup, the side drawer and What-if menu, and the Compare screen. Expected values
 * come from the data the app shows, such as chart data-set values and text fields, or from the
 * test server, which bill() queries directly with the app's token. Month helpers are built from
 * the current date, so the months and day counts checked change with the day the tests run. One
 * test inserts an Ion middleware that routes the readings path to a local server answering an
 * empty list, and removes it in finally.
 */
package com.fenbevia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.fenbevia.datePicker.LoopView;
import com.fenbevia.fragment.HomeFragment;
import com.fenbevia.fragment.FaqsFragment;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.*;
import java.text.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: Home month summary, unread popup, side drawer and Compare, from Home as the app opens it. */
public class HomeJobsTest extends JobTestBase {

    private static String fmt(String pattern, Calendar c) {
        // Uses the JVM's default locale and time zone, like the app's own labels that these
        // strings are compared to.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static String full(Calendar c) {
        return fmt("MMMM yyyy", c);
    }

    private static Calendar monthsAgo(int n) {
        // Setting the day to 1 before subtracting keeps the month from rolling over: on 31 March,
        // minus one month gives 1 February, not early March. A negative n moves forward, so
        // monthsAgo(-1) is next month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, -n);
        return c;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.text_title);
    }

    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static double number(View root, int id) {
        // Commas are dropped before parsing, so "1,234.5" gives 1234.5; a field showing "NA"
        // throws NumberFormatException.
        return Double.parseDouble(text(root, id).replace(",", ""));
    }

    /**
     * Reads the y values of data set index set in entry order; it throws if the chart has no data.
     */
    private static List<Float> values(BarLineChartBase<?> chart, int set) {
        List<Float> v = new ArrayList<>();
        for (Entry e : chart.getData().getDataSets().get(set).getYVals()) v.add(e.getVal());
        return v;
    }

    private static double sum(List<Float> v) {
        return v.stream().mapToDouble(f -> f).sum();
    }

    /** The marker view a chart shows for its selected entry. */
    private static View marker(BarLineChartBase<?> chart) throws Exception {
        // Chart keeps its marker view in the private field markerView, read by reflection;
        // NoSuchFieldException is thrown if the field is absent.
        Field f = Chart.class.getDeclaredField("markerView");
        f.setAccessible(true);
        return (View) f.get(chart);
    }

    private static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    private BarLineChartBase<?> homeBars(HomeActivity home) {
        // Returns only after the chart holds data, so callers can read values at once.
        BarLineChartBase<?> bars = screen(home).getView().findViewById(R.id.barChart);
        waitFor(() -> bars.getData() != null);
        return bars;
    }

    /** Taps the month label, picks the month in the DatePickerPopWin, confirms. */
    private void pickMonth(View label, Calendar c) {
        // The label must open a PopupWindow, fetched as the latest one shown.
        label.performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((LoopView) pop.getContentView().findViewById(R.id.picker_year)).setCurrentPosition(c.get(Calendar.YEAR) - 2014);
        ((LoopView) pop.getContentView().findViewById(R.id.picker_month)).setCurrentPosition(c.get(Calendar.MONTH));
        // Picker positions were set before confirm: year position is the year minus 2014, so 2016
        // is 2, and month position is zero-based Calendar.MONTH, so January is 0.
        pop.getContentView().findViewById(R.id.btn_confirm).performClick();
    }

    private void homeMonth(HomeActivity home, BarLineChartBase<?> bars, Calendar c) {
        // The old data object is kept so the wait ends only when a new data object replaces it,
        // not when the same object is still shown.
        Object old = bars.getData();
        pickMonth(screen(home).getView().findViewById(R.id.tvConsDetailMonth), c);
        waitFor(() -> bars.getData() != null && bars.getData() != old);
    }

    /**
     * The current month shows projected and actual figures; a past month shows only its total;
     * choosing PF switches to a line chart.
     */
    @Test
    public void homeShowsTheMonthSummaryOfTheServer() throws Exception {
        HomeActivity home = startHome();
        View root = screen(home).getView();
        BarLineChartBase<?> bars = homeBars(home);
        Calendar now = Calendar.getInstance();
        assertEquals(full(now) + " Summary", title(home));
        assertEquals("Compare " + full(monthsAgo(1)), text(root, R.id.btnCompare));
        // This month: projected, and the actual to date, which is the sum of the daily bars so far.
        LinearLayout actual = root.findViewById(R.id.layTop2);
        assertEquals(View.VISIBLE, actual.getVisibility());
        assertEquals(home.getString(R.string.home_header_consumption_actual), ((TextView) actual.getChildAt(0)).getText().toString());
        assertEquals(home.getString(R.string.home_header_amount_actual), ((TextView) actual.getChildAt(2)).getText().toString());
        List<Float> days = values(bars, 0);
        // One bar per day so far, so on the 5th there are five bars.
        assertEquals(now.get(Calendar.DATE), days.size());
        // A tolerance of 0.5 allows for the displayed value being rounded.
        assertEquals(sum(days), number(root, R.id.tvConsumptionValue2), 0.5);
        assertTrue(number(root, R.id.tvConsumptionValue1) > number(root, R.id.tvConsumptionValue2));
        assertEquals(Utils.isCurrentMont(now), text(root, R.id.tvTilt1));

        // Last month: every day is a bar, the last one too, and the total is their sum.
        Calendar prev = monthsAgo(1);
        // getActualMaximum gives the length of that month, for example 30 for a 30-day month,
        // which is the bar count expected.
        int last = prev.getActualMaximum(Calendar.DATE);
        homeMonth(home, bars, prev);
        assertEquals(full(prev) + " Summary", title(home));
        assertEquals(View.GONE, root.findViewById(R.id.layTop2).getVisibility());
        days = values(bars, 0);
        assertEquals(last, days.size());
        // X labels are day numbers as strings, so the last label is the month's length.
        assertEquals(String.valueOf(last), bars.getData().getXVals().get(last - 1));
        assertEquals("kWh", text(root, R.id.tvConsumptionUnit1));
        assertEquals(sum(days), number(root, R.id.tvConsumptionValue1), 0.5);
        assertTrue(text(root, R.id.tvAmountUnit1).matches("Lac|Cr\\."));
        assertEquals(Utils.isCurrentMont(prev), text(root, R.id.tvTilt1));
        // Selects entry last - 1 of data set 0 so the chart fills its marker view with that day.
        bars.highlightValue(last - 1, 0);
        assertEquals(last + " " + full(prev), text(marker(bars), R.id.tvMarkerDate));
        // DecimalFormat "0.00" keeps two decimals, so 12.5 shows as "12.50 kWh".
        assertEquals(new DecimalFormat("0.00").format(days.get(last - 1)) + " kWh", text(marker(bars), R.id.tvMarkerKWH));

        // Another unit (PF): a line chart of that unit's daily values for the month.
        BarLineChartBase<?> line = root.findViewById(R.id.lineChart);
        ((Spinner) root.findViewById(R.id.spinnerYLegend)).setSelection(2);
        // Spinner position 2 must be the PF unit; selecting it hides the bar chart and fills the
        // line chart.
        assertEquals("PF", ((Spinner) root.findViewById(R.id.spinnerYLegend)).getSelectedItem());
        waitFor(() -> line.getData() != null);
        assertEquals(View.GONE, bars.getVisibility());
        List<Float> pf = values(line, 0);
        assertEquals(last, pf.size());
        // Every PF value must lie strictly between 0.5 and 1.
        for (float v : pf) assertTrue(v > 0.5 && v < 1);
    }

    @Test
    public void homeWithoutDataOrNetworkSaysSo() {
        HomeActivity home = startHome();
        View root = screen(home).getView();
        BarLineChartBase<?> bars = homeBars(home);
        // Next month has no readings: NA, an empty chart and the no-data toast.
        Calendar next = monthsAgo(-1);
        // Next month has no readings, so the chart data is cleared and the figures show NA.
        pickMonth(root.findViewById(R.id.tvConsDetailMonth), next);
        waitFor(() -> bars.getData() == null && "NA".equals(text(root, R.id.tvConsumptionValue1)));
        assertEquals(full(next) + " Summary", title(home));
        assertEquals("NA", text(root, R.id.tvAmountValue1));
        assertEquals(home.getString(R.string.error_nodata), lastToast());
        // Offline, Compare does not open and says why.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        root.findViewById(R.id.btnCompare).performClick();
        assertNull(nextStarted(home));
        assertEquals(home.getString(R.string.error_internet), lastToast());
    }

    @Test
    public void homeAnswerWithoutReadingsLeavesNoFiguresOfTheMonthBefore() throws Exception {
        HomeActivity home = startHome();
        View root = screen(home).getView();
        BarLineChartBase<?> bars = homeBars(home);
        // A server that answers the month's readings with an empty list.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", x -> {
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("[]".getBytes());
            x.close();
        });
        empty.start();
        AsyncHttpClient client = Ion.getDefault(app).getHttpClient();
        AsyncHttpClientMiddleware readings = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                // Requests to other paths return null and go on to the rest of the client's
                // middleware, so only readings reach the empty server.
                if (!data.request.getUri().getPath().startsWith("/api/timeseries")) return null;
                return client.getServer().connectSocket("127.0.0.1", empty.getAddress().getPort(), data.connectCallback);
            }
        };
        // The middleware is added to Ion's default client, which the app also uses; it is removed
        // in finally so other tests see the normal server.
        client.insertMiddleware(readings);
        try {
            Calendar prev = monthsAgo(1);
            pickMonth(root.findViewById(R.id.tvConsDetailMonth), prev);
            waitFor(() -> bars.getData() == null && "NA".equals(text(root, R.id.tvConsumptionValue1)));
            assertEquals(full(prev) + " Summary", title(home));
            assertEquals("NA", text(root, R.id.tvAmountValue1));
            assertEquals(home.getString(R.string.error_nodata), lastToast());
            // Compare's months get the same answer: it says so too.
            ShadowToast.reset();
            root.findViewById(R.id.btnCompare).performClick();
            Robolectric.buildActivity(CompareActivity.class, nextStarted(home)).setup();
            waitFor(() -> home.getString(R.string.error_nodata).equals(lastToast()));
        } finally {
            client.getMiddleware().remove(readings);
            empty.stop(0);
        }
    }

    private static Dialog notificationsDialog() {
        // Returns the first showing dialog holding tvDone, or null when none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvDone) != null) return d;
        }
        return null;
    }

    /**
     * The unread popup lists four alerts; Done closes it and Home shown again in the same run does
     * not show it.
     */
    @Test
    public void unreadNotificationsPopUpOnceAndDoneClosesIt() {
        HomeActivity home = startHome();
        Dialog dialog = notificationsDialog();
        RecyclerView list = dialog.findViewById(R.id.alert_list);
        waitFor(() -> list.getAdapter() != null);
        // Four rows are expected in the popup's list.
        assertEquals(4, list.getAdapter().getItemCount());
        dialog.findViewById(R.id.tvDone).performClick();
        assertFalse(dialog.isShowing());
        // Home shown again in the same run (back from a drawer screen) does not pop it up again.
        tapDrawer(home, R.id.txt_faqs);
        waitFor(() -> screen(home) instanceof FaqsFragment);
        home.onBackPressed();
        waitFor(() -> screen(home) instanceof HomeFragment);
        homeBars(home);
        assertNull(notificationsDialog());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturnsHome() {
        HomeActivity home = startHome();
        View drawer = home.drawerFragment.getView();
        assertEquals("Asha", text(drawer, R.id.tvName));
        assertEquals("Acme Foundry", text(drawer, R.id.tvCompName));
        // Selected drawer entries use this colour as background.
        int green = home.getResources().getColor(R.color.bar_chart_green);
        String homeTitle = title(home);
        // ids and titles are parallel arrays; each entry's screen must show the title at the same
        // index.
        int[] ids = {R.id.tvBillingInsight, R.id.tvBillAnalysis, R.id.tvReport, R.id.tvBillPayment, R.id.tvIsuue,
                R.id.contact, R.id.txt_faqs, R.id.layTop};
        String[] titles = {home.getString(R.string.consumption_title), "Past Bills", "Reports", "Bill Payment",
                "Issues & Grievances", "Contact Us", "FAQs", "Profile"};
        for (int i = 0; i < ids.length; i++) {
            tapDrawer(home, ids[i]);
            String t = titles[i];
            // The title is copied into t because the lambda needs an effectively final value.
            waitFor(() -> t.equals(title(home)) && !(screen(home) instanceof HomeFragment));
            // The last entry, layTop, is skipped because only the other entries are checked for
            // the selected colour.
            if (i < ids.length - 1) assertEquals(green, color(drawer.findViewById(ids[i])));
            home.onBackPressed();
            waitFor(() -> screen(home) instanceof HomeFragment);
            assertEquals(homeTitle, title(home));
            // After back, the summary entry is selected again.
            assertEquals(green, color(drawer.findViewById(R.id.tvBillingSummery)));
        }
    }

    @Test
    public void whatIfSubMenuStartsTodActivityWithItsIndexAndBalancingToasts() {
        HomeActivity home = startHome();
        // The What-if entry toggles this sub menu: the first tap shows it, the next hides it.
        View sub = home.drawerFragment.getView().findViewById(R.id.layExpand);
        tapDrawer(home, R.id.tvBillingWhat);
        assertEquals(View.VISIBLE, sub.getVisibility());
        tapDrawer(home, R.id.tvBillingWhat);
        waitFor(() -> sub.getVisibility() == View.GONE);
        int[] ids = {R.id.tvBilling_improve, R.id.tvBilling_tod, R.id.tvReduceBillingDemand, R.id.tvAlternateSource,
                R.id.tvBilling_rooftop};
        // Expected TODActivity page index for each entry; the last two entries both open index 4.
        int[] index = {0, 1, 2, 4, 4};
        for (int i = 0; i < ids.length; i++) {
            tapDrawer(home, R.id.tvBillingWhat);
            tapDrawer(home, ids[i]);
            // A one-element array lets the lambda keep the intent it caught.
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = nextStarted(home)) != null);
            assertEquals(TODActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals(index[i], next[0].getIntExtra("index", -1));
            waitFor(() -> sub.getVisibility() == View.GONE);
        }
        tapDrawer(home, R.id.tvBillingWhat);
        tapDrawer(home, R.id.tvBilling_balance);
        // The toast text is compared exactly as the app shows it.
        waitFor(() -> "Thia page is under construction".equals(lastToast()));
    }

    /** The server's bill for a month, asked for as the app asks. */
    private JSONObject bill(Calendar month) throws Exception {
        // month comes from monthsAgo, so it is the first of a month; end is the first of the next,
        // giving one whole month.
        Calendar end = (Calendar) month.clone();
        end.add(Calendar.MONTH, 1);
        URLConnection c = new URL("http://127.0.0.1:" + server.port() + "/api/billing/?sensorid=1&fromdate="
                + fmt("yyyy-MM-dd", month) + "&todate=" + fmt("yyyy-MM-dd", end)).openConnection();
        // The request carries the app's stored token, so the server answers as it would for the
        // app.
        c.setRequestProperty("Authorization", "token:" + UserPrefManager.sharedManager(app).getToken());
        // The "\\A" delimiter makes Scanner return the whole body as one token; the first object
        // in the JSON array is the bill.
        return new JSONArray(new Scanner(c.getInputStream()).useDelimiter("\\A").next()).getJSONObject(0);
    }

    /**
     * Compare opens with Home's month and the one before, shows them daily and weekly with their
     * bills, and follows a new end month and a refresh.
     */
    @Test
    public void compareOverlaysTwoMonthsAndRefreshShowsTheMonthsItsLabelsName() throws Exception {
        HomeActivity home = startHome();
        BarLineChartBase<?> bars = homeBars(home);
        Calendar shown = monthsAgo(1), before = monthsAgo(2), other = monthsAgo(4);
        homeMonth(home, bars, shown);
        List<Float> shownDays = values(bars, 0);
        assertEquals("Compare " + full(before), text(screen(home).getView(), R.id.btnCompare));

        screen(home).getView().findViewById(R.id.btnCompare).performClick();
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, nextStarted(home)).setup().get();
        View top = compare.getWindow().getDecorView(), daily = compare.dailyFragment.getView();
        BarLineChartBase<?> dailyChart = daily.findViewById(R.id.lineChart);
        BarLineChartBase<?> weekly = compare.monthlyFragment.getView().findViewById(R.id.lineChart);
        waitFor(() -> dailyChart.getData() != null && weekly.getData() != null && !text(top, R.id.tvAmountTo).isEmpty());
        assertEquals("Compare", title(compare));
        // Tab position 1 is selected when Compare opens.
        assertEquals(1, ((TabLayout) compare.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        // The "MMM''yy" pattern gives a short month name, an apostrophe and a two-digit year.
        assertEquals(fmt("MMM''yy", shown), text(daily, R.id.daily_start_month));
        assertEquals(fmt("MMM''yy", before), text(daily, R.id.daily_end_month));
        // Daily: set 1 (green) is the shown month, day by day as on Home; set 0 (blue) the month before.
        assertEquals(shownDays, values(dailyChart, 1));
        List<Float> beforeDays = values(dailyChart, 0);
        assertEquals(before.getActualMaximum(Calendar.DATE), beforeDays.size());
        // Selects x 0 of set 1, so the marker names day 1 of the shown month.
        dailyChart.highlightValue(0, 1);
        assertEquals("1 " + full(shown), text(marker(dailyChart), R.id.tvMarkerDate));
        // Weekly: the same two months summed per week.
        assertEquals("Week 1", weekly.getData().getXVals().get(0));
        // Weekly sums may differ from daily sums by up to 1, allowing for rounding.
        assertEquals(sum(shownDays), sum(values(weekly, 1)), 1);
        assertEquals(sum(beforeDays), sum(values(weekly, 0)), 1);
        // Bill strip: both months as the server bills them.
        JSONObject from = bill(shown);
        assertEquals(full(shown) + " (", text(top, R.id.tvMonthStartBottom));
        assertEquals(Utils.getFormatedValue(from.getLong("amount")), text(top, R.id.tvAmountFrom));
        assertEquals(Utils.getFormatedValue(from.getLong("rebates")), text(top, R.id.tvRebatesFrom));
        assertEquals(Utils.getFormatedValue(from.getLong("penalties")), text(top, R.id.tvPaneltyFrom));
        assertEquals(Utils.getFormatedValue(bill(before).getLong("amount")), text(top, R.id.tvAmountTo));

        // Another compared month from the end label: both tabs and the bill strip follow it.
        pickMonth(daily.findViewById(R.id.daily_end_month), other);
        // The expected amount is read before the pick, so the wait compares against the server's
        // bill for that month.
        String amount = Utils.getFormatedValue(bill(other).getLong("amount"));
        // The wait needs the new month's length, values that differ from before and the new bill
        // amount, so a stale chart cannot pass.
        waitFor(() -> dailyChart.getData() != null && values(dailyChart, 0).size() == other.getActualMaximum(Calendar.DATE)
                && !values(dailyChart, 0).equals(beforeDays) && amount.equals(text(top, R.id.tvAmountTo)));
        assertEquals(fmt("MMM''yy", other), text(compare.monthlyFragment.getView(), R.id.daily_end_month));

        // Refresh: this month and the one before (the month Home showed), both lines refetched;
        // the weekly tab and the bill strip follow, with the bills of the months the strip names.
        String nowAmount = Utils.getFormatedValue(bill(monthsAgo(0)).getLong("amount"));
        String shownAmount = Utils.getFormatedValue(bill(shown).getLong("amount"));
        daily.findViewById(R.id.ivHomeRefresh).performClick();
        waitFor(() -> dailyChart.getData() != null && values(dailyChart, 0).size() == shownDays.size()
                && nowAmount.equals(text(top, R.id.tvAmountFrom)) && shownAmount.equals(text(top, R.id.tvAmountTo)));
        assertEquals(full(Calendar.getInstance()) + " (", text(top, R.id.tvMonthStartBottom));
        assertEquals(full(shown) + " (", text(top, R.id.tvMonthEndBottom));
        assertEquals(fmt("MMM''yy", Calendar.getInstance()), text(daily, R.id.daily_start_month));
        assertEquals(fmt("MMM''yy", shown), text(daily, R.id.daily_end_month));
        assertEquals(fmt("MMM''yy", shown), text(compare.monthlyFragment.getView(), R.id.daily_end_month));
        // After refresh the shown month moves to set 0 and this month's days so far fill set 1.
        assertEquals(shownDays, values(dailyChart, 0));
        assertEquals(Calendar.getInstance().get(Calendar.DATE), values(dailyChart, 1).size());
    }

    /**
     * After recreate, Compare keeps this month and last month, and a pick on the rebuilt daily tab
     * still reaches the weekly tab and the bill strip.
     */
    @Test
    public void compareRebuiltBySystemKeepsItsMonthsAndPicks() throws Exception {
        HomeActivity home = startHome();
        homeBars(home);
        screen(home).getView().findViewById(R.id.btnCompare).performClick();
        ActivityController<CompareActivity> controller = Robolectric.buildActivity(CompareActivity.class, nextStarted(home)).setup();
        settle();
        // Rotation or a restored process: the system rebuilds the activity and its two pages.
        controller.recreate();
        CompareActivity compare = controller.get();
        View daily = compare.dailyFragment.getView();
        assertEquals(fmt("MMM''yy", monthsAgo(0)), text(daily, R.id.daily_start_month));
        assertEquals(fmt("MMM''yy", monthsAgo(1)), text(compare.monthlyFragment.getView(), R.id.daily_end_month));
        // A pick on the rebuilt daily tab reaches the weekly tab and the bill strip.
        Calendar other = monthsAgo(3);
        String amount = Utils.getFormatedValue(bill(other).getLong("amount"));
        pickMonth(daily.findViewById(R.id.daily_end_month), other);
        // The bill strip showing the other month's amount proves the pick reached the rebuilt
        // activity.
        waitFor(() -> amount.equals(text(compare.getWindow().getDecorView(), R.id.tvAmountTo)));
        assertEquals(fmt("MMM''yy", other), text(compare.monthlyFragment.getView(), R.id.daily_end_month));
    }
}
