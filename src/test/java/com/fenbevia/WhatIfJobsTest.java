/*
 * Exercises the what-if screens hosted by TODActivity (improve PF, TOD shift, reduce billing
 * demand, roof-top solar and contact), each reached through the home screen's drawer the way a
 * user reaches it. The TODActivity is built from the intent that home started, and its controller
 * is kept so tests can recreate it as a rotation would. Gauges, bars and charts react to drawing
 * and touch, so the helpers draw frames into a bitmap and send MotionEvents with real screen
 * coordinates. Amounts are read back from text views and checked against one another, so the tests
 * check relations between the shown figures rather than fixed numbers.
 */
package com.fenbevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbevia.datePicker.LoopView;
import com.fenbevia.fragment.ContactUsFragment;
import com.fenbevia.fragment.TabBarFragment;
import com.fenbevia.valuebar.ValueBar;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: what-if screens in TODActivity (improve PF, TOD shift, reduce billing demand, contact, roof-top). */
public class WhatIfJobsTest extends JobTestBase {

    /**
     * Kept between calls to open() within one test, so later entries reuse the same home screen
     * and drawer.
     */
    private HomeActivity home;
    /**
     * Controller of the TODActivity opened last; the recreate tests use it.
     */
    private ActivityController<TODActivity> controller;

    /** Draws the window as the display would, so slides, view animations and onDraw run. */
    private void frames(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Each side is at least 1, because createBitmap rejects zero sizes and the decor view has
        // none before layout.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // Twenty steps of 50 ms advance the main looper by one second in all, with a draw after
        // each step, so timed animations move and onDraw runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bm));
        }
    }

    /**
     * Waits for home to start an activity and requires that it is TODActivity.
     */
    private Intent started() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(home)) != null);
        assertEquals(TODActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Drawer "what if", then the entry; opens the TODActivity it started. */
    private TODActivity open(int entry) {
        if (home == null) home = startHome();
        // Every entry except billing insight sits under the what-if submenu, which has to be
        // tapped first.
        if (entry != R.id.tvBillingInsight) tapDrawer(home, R.id.tvBillingWhat);
        tapDrawer(home, entry);
        // Billing insight shows inside home and starts no TODActivity, so there is nothing to
        // build and null is returned.
        if (entry == R.id.tvBillingInsight) return null;
        controller = Robolectric.buildActivity(TODActivity.class, started()).setup();
        frames(controller.get());
        return controller.get();
    }

    /** What the app prints while the action runs; it prints each request's URL. */
    private static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing action cannot
        // leave later output captured.
        System.setOut(new PrintStream(seen, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return seen.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long amount(Activity a, int id) {
        // Strips commas, letters and spaces, then rounds. For example, "1,234.56 Rs" becomes
        // 1234.56 and then 1235. A minus sign survives, so losses read as negative.
        return Math.round(Double.parseDouble(text(a, id).replaceAll("[,a-zA-Z ]", "")));
    }

    /** A finger at (x, y) in the view, with raw screen coordinates as a real touch has. */
    private static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
        // Shifting the event by the view's screen position makes getX and getY view-relative,
        // while the raw coordinates stay at the screen position given to obtain.
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
    }

    /** Drags from (x0, y0) to (x, y), letting a frame draw before the finger lifts. */
    private void drag(Activity a, View v, float x0, float y0, float x, float y) {
        touch(v, ACTION_DOWN, x0, y0);
        touch(v, ACTION_MOVE, x, y);
        // Drawing frames between the move and the lift lets animations and listeners react to the
        // move before release.
        frames(a);
        touch(v, ACTION_UP, x, y);
    }

    private void pickMonth(Activity a, Calendar month) {
        a.findViewById(R.id.txt_month).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        View v = pop.getContentView();
        ((LoopView) v.findViewById(R.id.picker_year)).setCurrentPosition(month.get(Calendar.YEAR) - 2014);
        ((LoopView) v.findViewById(R.id.picker_month)).setCurrentPosition(month.get(Calendar.MONTH));
        v.findViewById(R.id.btn_confirm).performClick();
    }

    private static Calendar month(int add) {
        // Offsets count from the current month: -1 is last month, which the screens show by
        // default, as the roof-top test checks.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, add);
        return c;
    }

    private static void assertInfo(String message) {
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // Every what-if screen that opens with guidance shows it in a dialog titled "Info".
        assertEquals("Info", shadowOf(info).getTitle().toString());
        assertEquals(message, shadowOf(info).getMessage().toString());
    }

    /** The saving shown is what the server's bill for the what-if saves on the month's bill. */
    private void assertSaving(Activity a, String label, long bill) {
        waitFor(() -> label.equals(text(a, R.id.tvAmount)));
        // Settling after the label changes lets the amount fields update before they are read.
        settle();
        // The saving must equal the month's bill minus the what-if bill; for example, a bill of
        // 5000 with a what-if bill of 4200 must show 800.
        assertEquals(bill - amount(a, R.id.tvBillAmount), amount(a, R.id.tvSavedAmount));
        // The label ends in "Saved" exactly when the saving is positive, so "Amount Lost" goes
        // with zero or a negative figure.
        assertEquals(label.endsWith("Saved"), amount(a, R.id.tvSavedAmount) > 0);
    }

    @Test
    public void improvePfShowsBillGaugeAndPieAndNeedleReleaseShowsSavingOrLoss() {
        TODActivity a = open(R.id.tvBilling_improve);
        assertInfo("Move the needle to know your PF Rebate/Penalty");
        waitFor(() -> !text(a, R.id.tvBillAmount).isEmpty());
        long bill = amount(a, R.id.tvBillAmount);
        // The total is the sum of the two penalty lines, and the low-PF penalty must be present at
        // first.
        assertEquals(amount(a, R.id.tvLowPenalty) + amount(a, R.id.tvMDpenalty), amount(a, R.id.tvTotalAmount));
        assertTrue(amount(a, R.id.tvLowPenalty) > 0);
        PieChart pie = (PieChart) a.findViewById(R.id.pie_chart);
        float sum = 0;
        for (Entry e : pie.getData().getDataSet().getYVals()) sum += e.getVal();
        // The pie slices add up to the bill, within 1 to allow for rounding.
        assertEquals(bill, sum, 1);
        // Highlighting x index 1 of data set 0 selects the penalty slice, which opens the detail
        // panel.
        pie.highlightValue(1, 0);
        assertEquals("Penalty charges", text(a, R.id.tvSelected));
        assertTrue(a.findViewById(R.id.layDetail).isShown());
        a.findViewById(R.id.ivClose).performClick();
        assertTrue(a.findViewById(R.id.layChart).isShown());

        View gauge = a.findViewById(R.id.halfpie_chart);
        assertTrue(gauge.isShown());
        float w = gauge.getWidth(), h = gauge.getHeight();
        // Dragging the needle from top centre to the right edge at mid-height must produce a
        // saving and clear the low-PF penalty.
        drag(a, gauge, w / 2, 10, w - 5, h / 2);
        assertSaving(a, "Amount Saved", bill);
        assertEquals(0, amount(a, R.id.tvLowPenalty));
        // The same drag toward the left edge must produce a loss.
        drag(a, gauge, w / 2, 10, 5, h / 2);
        assertSaving(a, "Amount Lost", bill);
    }

    @Test
    public void todShiftShowsBreakdownAndBarsAndDraggedBarShowsUnitsAndSaving() {
        TODActivity a = open(R.id.tvBilling_tod);
        assertInfo("Move each TOD bar up/down to know your Rebate/Penalty");
        waitFor(() -> !text(a, R.id.tvBillAmount).isEmpty());
        frames(a);
        long bill = amount(a, R.id.tvBillAmount);
        assertEquals(bill, amount(a, R.id.tvTotalAmount));
        // The six bars fall into two groups, even and odd indices, and the percentages in each
        // group add up to 100 within 1.
        int[] ids = {R.id.valueBar1, R.id.valueBar2, R.id.valueBar3, R.id.valueBar4, R.id.valueBar5, R.id.valueBar6};
        float[] sums = new float[2];
        for (int i = 0; i < 6; i++) {
            ValueBar bar = (ValueBar) a.findViewById(ids[i]);
            assertTrue(bar.getHeight() > 0);
            sums[i % 2] += bar.getValue();
        }
        assertEquals(100, sums[0], 1);
        assertEquals(100, sums[1], 1);

        ValueBar night = (ValueBar) a.findViewById(R.id.valueBar1);
        float h = night.getHeight();
        // Touches the bar at its current top: a value of v percent sits h*(1-v/100) from the top.
        // Moving to 0.4h from the top sets 60.
        touch(night, ACTION_DOWN, 10, h * (1 - night.getValue() / 100));
        touch(night, ACTION_MOVE, 10, h * 0.4f);
        touch(night, ACTION_MOVE, 10, h * 0.4f);
        assertEquals(60, night.getValue(), 0);
        String tip = text(a, R.id.tvToolTip);
        assertTrue(tip, tip.endsWith(" kWh"));
        double units = Double.parseDouble(tip.replace(" kWh", ""));
        // The tooltip's kWh is above the month's night units because the bar was raised.
        assertTrue(units > amount(a, R.id.tvNightUnits));
        touch(night, ACTION_UP, 10, h * 0.4f);
        assertSaving(a, "Amount Saved", bill);
        // After release, the night units field takes the tooltip's value and the bar keeps 60.
        assertEquals(units, amount(a, R.id.tvNightUnits), 1);
        assertEquals(60, night.getValue(), 1);

        // the peak bar raised above the month's peak units asks for an increase
        ValueBar peak = (ValueBar) a.findViewById(R.id.valueBar5);
        float hp = peak.getHeight();
        touch(peak, ACTION_DOWN, 10, hp * (1 - peak.getValue() / 100));
        touch(peak, ACTION_MOVE, 10, hp * 0.2f);
        touch(peak, ACTION_MOVE, 10, hp * 0.2f);
        // The app prints the request URL on release, so capturing the output shows which request
        // was sent.
        String url = printed(() -> touch(peak, ACTION_UP, 10, hp * 0.2f));
        assertTrue(url, url.contains("&peakunits=") && url.contains("&type=Inc"));
    }

    @Test
    public void reduceBillingDemandShowsDemandsAndHandleDragSplitsBarsAtNewDemand() {
        TODActivity a = open(R.id.tvReduceBillingDemand);
        assertEquals("Reduce Billing Demand", text(a, R.id.text_title));
        // The billing demand shown is 75% of the contract demand: 150,000 × 0.75 = 112,500.
        assertEquals("150,000", text(a, R.id.tvContractDemand));
        assertEquals("112,500", text(a, R.id.tvBillingDemand));
        BarChart chart = (BarChart) a.findViewById(R.id.barChart);
        waitFor(() -> chart.getData() != null);
        frames(a);
        // One bar per day of last month, the month shown by default.
        assertEquals(month(-1).getActualMaximum(Calendar.DAY_OF_MONTH), chart.getData().getXVals().size());
        // The limit line shows contract demand divided by 1000, so 150,000 reads as 150.
        assertEquals(150f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0);
        View handle = a.findViewById(R.id.rel_drag);
        assertTrue(handle.isShown() && handle.getBottom() < chart.getBottom());

        // lower the billing demand: the contract demand it implies falls below the month's peak
        drag(a, handle, 20, 10, 20, 100);
        waitFor(() -> "Amount Lost".equals(text(a, R.id.tvAmountSavedLable)));
        settle();
        assertTrue(amount(a, R.id.tvSavedValue) < 0);
        long demand = amount(a, R.id.tvBillingDemand);
        assertTrue(demand < 112500);
        // The contract demand implied is billing demand × 100 / 75, within 2 for rounding; for
        // example, 90,000 gives 120,000.
        assertEquals(demand * 100 / 75, amount(a, R.id.tvContractDemand), 2);
        float cd = chart.getAxisLeft().getLimitLines().get(0).getLimit();
        // The limit line follows the change: demand/750 equals contract demand/1000, so 90,000
        // gives 120.
        assertEquals(demand / 750f, cd, 0.1);
        int split = 0;
        for (Object e : chart.getData().getDataSets().get(0).getYVals()) {
            float[] v = ((BarEntry) e).getVals();
            // Each stacked bar is split at the limit: its lower part never exceeds the limit, and
            // an upper part exists only when the lower part equals the limit.
            assertTrue(v[0] <= cd && (v[1] == 0 || v[0] == cd));
            if (v[1] > 0) split++;
        }
        // At least one day must rise above the lowered limit.
        assertTrue(split > 0);
    }

    /** The handle tapped at the chart's top reads the shown month's peak (plus 1 kVA) as the demand. */
    @Test
    public void reduceBillingHandleAtTheTopIsThePickedMonthsPeak() {
        TODActivity a = open(R.id.tvReduceBillingDemand);
        BarChart chart = (BarChart) a.findViewById(R.id.barChart);
        View handle = a.findViewById(R.id.rel_drag);
        waitFor(() -> chart.getData() != null);
        // The finger goes down once; each month below then sends a move and a lift at the same
        // point.
        touch(handle, ACTION_DOWN, 20, 10);
        // each month in turn, so one of them has a lower peak than the month before it
        for (int add : new int[]{-2, -1}) {
            // The old data object is kept, so the wait ends only once the picked month's data has
            // replaced it.
            Object before = chart.getData();
            pickMonth(a, month(add));
            waitFor(() -> chart.getData() != before);
            float peak = 0;
            for (Object e : chart.getData().getDataSets().get(0).getYVals()) {
                float[] v = ((BarEntry) e).getVals();
                peak = Math.max(peak, v[0] + v[1]);
            }
            // The expected demand is (peak + 1) × 1000; for example, a peak of 120.4 gives
            // 121,400.
            long demand = (long) ((peak + 1) * 1000);
            touch(handle, ACTION_MOVE, 20, 10);
            touch(handle, ACTION_UP, 20, 10);
            waitFor(() -> Math.abs(amount(a, R.id.tvBillingDemand) - demand) <= 2);
        }
    }

    @Test
    public void roofTopShowsSolarEstimateForPickedMonthAndBackClosesContactFirst() {
        TODActivity a = open(R.id.tvBilling_rooftop);
        assertEquals("Roof-top Solar", text(a, R.id.text_title));
        // The doubled quote prints a literal apostrophe, giving the month name, an apostrophe and
        // the two-digit year.
        SimpleDateFormat label = new SimpleDateFormat("MMM''yy");
        assertEquals(label.format(month(-1).getTime()), text(a, R.id.txt_month));
        waitFor(() -> !text(a, R.id.tvMsg).isEmpty());
        // The message is built from the other shown fields, so they all have to agree with it.
        assertEquals("A " + text(a, R.id.tvCapacity) + " roof-top system would generate " + amount(a, R.id.tvGeneration)
                + " kWh in this period and save Rs. " + amount(a, R.id.tvSavedValue) + ".", text(a, R.id.tvMsg));
        String consumption = text(a, R.id.tvConsumptionValue);
        pickMonth(a, month(-2));
        // The consumption value changing shows that the picked month's data has arrived.
        waitFor(() -> !consumption.equals(text(a, R.id.tvConsumptionValue)));
        assertEquals(label.format(month(-2).getTime()), text(a, R.id.txt_month));
        assertTrue(text(a, R.id.tvMsg).startsWith("A " + text(a, R.id.tvCapacity)));

        a.findViewById(R.id.month_btn_contact).performClick();
        settle();
        assertEquals("Contact Us", text(a, R.id.text_title));
        // Back first closes the contact view and returns to the roof-top screen without finishing
        // it; only the screen's own back button then finishes it.
        a.onBackPressed();
        settle();
        assertEquals("Roof-top Solar", text(a, R.id.text_title));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void monthlyContactButtonOpensContactUsInTodActivity() {
        open(R.id.tvBillingInsight);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof TabBarFragment);
        TabBarFragment tabs = (TabBarFragment) home.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        waitFor(() -> tabs.monthlyFragment != null && tabs.monthlyFragment.getView() != null);
        tabs.monthlyFragment.getView().findViewById(R.id.month_btn_contact).performClick();
        Intent intent = started();
        // The intent carries index 3, and a TODActivity built from it opens directly on
        // ContactUsFragment.
        assertEquals(3, intent.getIntExtra("index", -1));
        TODActivity a = Robolectric.buildActivity(TODActivity.class, intent).setup().get();
        assertEquals("Contact Us", text(a, R.id.text_title));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactUsFragment);
        a.onBackPressed();
        // Opened this way there is nothing underneath the contact view, so back finishes the
        // screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreatedScreenShowsOneFragmentWhoseBackStepsStillWork() {
        home = startHome();
        tapDrawer(home, R.id.tvBillingWhat);
        tapDrawer(home, R.id.tvBilling_improve);
        ActivityController<TODActivity> c = Robolectric.buildActivity(TODActivity.class, started()).setup();
        // Recreating as a rotation would must leave exactly one child in the container.
        c.recreate();
        TODActivity a = c.get();
        frames(a);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());
        waitFor(() -> !text(a, R.id.tvBillAmount).isEmpty());
        a.findViewById(R.id.layChangeTitle).performClick();
        frames(a);
        // The first back collapses the expanded section, and the second one finishes the screen.
        a.onBackPressed();
        frames(a);
        assertEquals(View.GONE, a.findViewById(R.id.layExpand).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesContactOverlayThenExpandedSectionThenFinishes() {
        TODActivity a = open(R.id.tvBilling_improve);
        waitFor(() -> !text(a, R.id.tvBillAmount).isEmpty());
        a.findViewById(R.id.layChangeTitle).performClick();
        frames(a);
        assertTrue(a.findViewById(R.id.layExpand).isShown());
        a.findViewById(R.id.month_btn_contact).performClick();
        settle();
        assertEquals("Contact Us", text(a, R.id.text_title));
        // Back closes the contact view first, and the expanded section is still open underneath
        // it.
        a.onBackPressed();
        settle();
        assertEquals(app.getString(R.string.consumption_title), text(a, R.id.text_title));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.layExpand).isShown());
        // The next back collapses the section, and the last one finishes the screen.
        a.onBackPressed();
        frames(a);
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.layExpand).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyMonthOrServerDownShowsNaAndNoDataToast() {
        String noData = app.getString(R.string.error_nodata);
        TODActivity pf = open(R.id.tvBilling_improve);
        waitFor(() -> !text(pf, R.id.tvBillAmount).isEmpty());
        ShadowToast.reset();
        // Picking next month yields no data, so the screen shows NA and the no-data view, and the
        // gauge is hidden.
        pickMonth(pf, month(1));
        waitFor(() -> noData.equals(lastToast()));
        assertEquals("NA", text(pf, R.id.tvBillAmount));
        assertTrue(pf.findViewById(R.id.tvNoData).isShown());
        assertFalse(pf.findViewById(R.id.halfpie_chart).isShown());

        server.stop();
        // entries and shown are parallel arrays; 0 marks the demand screen, which has no amount to
        // show, so its drag handle is checked as hidden instead.
        int[] entries = {R.id.tvBilling_improve, R.id.tvBilling_tod, R.id.tvReduceBillingDemand, R.id.tvBilling_rooftop};
        int[] shown = {R.id.tvBillAmount, R.id.tvBillAmount, 0, R.id.tvConsumptionValue};
        for (int i = 0; i < entries.length; i++) {
            ShadowToast.reset();
            TODActivity a = open(entries[i]);
            waitFor(() -> noData.equals(lastToast()));
            if (shown[i] == 0) assertFalse(a.findViewById(R.id.rel_drag).isShown());
            else assertEquals("NA", text(a, shown[i]));
        }
    }

    /** Turned (recreated), each month screen still shows the month it showed. */
    @Test
    public void recreatedMonthScreensKeepTheirMonth() {
        String shown = new SimpleDateFormat("MMM''yy").format(month(-1).getTime());
        for (int entry : new int[]{R.id.tvBilling_improve, R.id.tvBilling_tod, R.id.tvReduceBillingDemand}) {
            open(entry);
            // Each month screen is recreated, and every fragment afterwards must still show last
            // month.
            controller.recreate();
            settle();
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                assertEquals(shown, ((TextView) f.getView().findViewById(R.id.txt_month)).getText().toString());
            }
        }
    }

    /** A request that fails only after the screen was turned (recreated) leaves the turned screen showing no data. */
    @Test
    public void failedRequestAnsweringAfterRecreateShowsNoData() throws Exception {
        String noData = app.getString(R.string.error_nodata);
        home = startHome();
        server.stop();
        for (int entry : new int[]{R.id.tvBilling_improve, R.id.tvBilling_tod, R.id.tvReduceBillingDemand}) {
            tapDrawer(home, R.id.tvBillingWhat);
            tapDrawer(home, entry);
            Intent intent = started();
            ShadowToast.reset();
            // a server that takes the requests and drops them when it closes
            try (ServerSocket down = new ServerSocket(server.port())) {
                Robolectric.buildActivity(TODActivity.class, intent).setup().recreate();
            }
            // The no-data toast must still appear for the recreated screen.
            waitFor(() -> noData.equals(lastToast()));
            settle();
        }
    }
}
