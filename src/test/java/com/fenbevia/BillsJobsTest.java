/*
 * Robolectric tests that open drawer pages of HomeActivity, drive them with clicks and compare
 * what they show against a local test server. Past Bills is checked against billing JSON fetched
 * directly from that server, and Reports against the toasts its submit replies produce. The two
 * web pages are checked through the shadow WebView's loaded URL and history. The tests use
 * startHome, tapDrawer, settle, waitFor, lastToast, app and server from JobTestBase, passing
 * waitFor a condition that the asynchronous reply makes true.
 */
package com.fenbevia;

import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbevia.datePicker.LoopView;
import com.fenbevia.fragment.HomeFragment;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.UtilsPref;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: past bills, reports, bill payment, issues and grievances, FAQs, all from the drawer. */
public class BillsJobsTest extends JobTestBase {

    /**
     * The shared ending of the success toasts, as in "Bill report for <start> to <end>" followed
     * by this text.
     */
    private static final String SENT = " has been sent to demo@example.com.";

    private HomeActivity open(int drawerItem, String title) {
        HomeActivity home = startHome();
        tapDrawer(home, drawerItem);
        // Checks that the toolbar title switched before waiting for the page to settle.
        assertEquals(title, ((TextView) home.findViewById(R.id.text_title)).getText().toString());
        settle();
        return home;
    }

    private static List<String> texts(View v, List<String> out) {
        // Walks the views depth first, so texts come out in layout order; only shown TextViews are
        // collected, and a view under a hidden parent is not shown either.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String day(Calendar c) {
        // Uses the same dd MMM yyyy pattern as Utils.getDateName (for example 05 Mar 2024), with
        // English month names.
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void pastBillsListTheLastTwelveMonthsAndPdfToastsTheServerMessage() throws Exception {
        HomeActivity home = open(R.id.tvBillAnalysis, "Past Bills");
        // Scroll flags of 0 keep the toolbar pinned on this page.
        assertEquals(0, ((AppBarLayout.LayoutParams) home.getToolbar().getLayoutParams()).getScrollFlags());
        RecyclerView list = home.findViewById(R.id.bill_list);
        // Waits until the bill rows are laid out before reading them.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        Calendar from = Calendar.getInstance();
        // Twelve months including the current one, so the start is eleven months back.
        from.add(Calendar.MONTH, -11);
        Calendar to = Calendar.getInstance();
        // Asks for the first day of the from month through the last day of this month, for example
        // 2023-06-01 to 2024-05-31; %<t reuses the previous argument.
        String q = String.format(Locale.US, "sensorid=%s&fromdate=%tY-%<tm-01&todate=%tY-%<tm-%d", new UtilsPref(app).getSensorId(),
                from, to, to.getActualMaximum(Calendar.DAY_OF_MONTH));
        // NO_PROXY sends the request straight to the local server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/billing/?" + q).openConnection(Proxy.NO_PROXY);
        // Sends the logged-in user's token in the form token:<token>.
        c.setRequestProperty("Authorization", "token:" + UserPrefManager.sharedManager(app).getToken());
        JsonArray bills = JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonArray();
        // The server returns twelve bills and the list shows twelve rows.
        assertEquals(12, bills.size());
        assertEquals(12, list.getAdapter().getItemCount());

        // Row 0 is compared with the first JSON element, which is the current month's bill.
        JsonObject newest = bills.get(0).getAsJsonObject();
        Calendar pay = Calendar.getInstance();
        // The expected payment date is the first day of the month after the bill month.
        pay.set(Calendar.DAY_OF_MONTH, 1);
        pay.add(Calendar.MONTH, 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(new SimpleDateFormat("MMM").format(to.getTime()), ((TextView) row.findViewById(R.id.raw_bill_month)).getText().toString());
        assertEquals(String.valueOf(to.get(Calendar.YEAR)), ((TextView) row.findViewById(R.id.raw_bill_date)).getText().toString());
        assertEquals("Payment Date: " + day(pay), ((TextView) row.findViewById(R.id.raw_bill_fulldate)).getText().toString());
        // Grouping commas are removed before comparing with the raw number text from the JSON.
        assertEquals(newest.get("consumption").getAsString(),
                ((TextView) row.findViewById(R.id.raw_bill_gross)).getText().toString().replace(",", ""));
        assertEquals(newest.get("amount").getAsString(),
                ((TextView) row.findViewById(R.id.raw_bill_net)).getText().toString().replace(",", ""));

        // Tapping PDF asks for the report; its toast names the period from the first to the last
        // day of the current month.
        row.findViewById(R.id.raw_bill_pdf).performClick();
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Moves pay back to the first of the current month, the start of the report.
        pay.add(Calendar.MONTH, -1);
        waitFor(() -> ("Bill report for " + day(pay) + " to " + day(last) + SENT).equals(lastToast()));
    }

    @Test
    public void pastBillsWithTheServerDownShowNoData() {
        HomeActivity home = startHome();
        // Stopping the server before the drawer tap makes the bill request fail.
        server.stop();
        tapDrawer(home, R.id.tvBillAnalysis);
        waitFor(() -> app.getString(R.string.error_nodata).equals(lastToast()));
        // The no-data view is shown instead of bill rows.
        assertTrue(home.findViewById(R.id.tvNodata).isShown());
    }

    private void pickMonth(HomeActivity home, int field, Calendar month) {
        home.findViewById(field).performClick();
        // The month picker is a PopupWindow, and the latest one shown is the one read here.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The year wheel position is the year minus 2014, and the month wheel position is
        // Calendar.MONTH, with 0 for January.
        View v = pop.getContentView();
        ((LoopView) v.findViewById(R.id.picker_year)).setCurrentPosition(month.get(Calendar.YEAR) - 2014);
        ((LoopView) v.findViewById(R.id.picker_month)).setCurrentPosition(month.get(Calendar.MONTH));
        v.findViewById(R.id.btn_confirm).performClick();
        // Runs the main looper so the selection handlers finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(Calendar c) {
        // Uses the same pattern as Utils.getMonthName, for example Mar'24.
        return new SimpleDateFormat("MMM''yy").format(c.getTime());
    }

    @Test
    public void reportsSubmitTheMonthsAndTypePickedAndToastTheServerMessage() {
        HomeActivity home = open(R.id.tvReport, "Reports");
        CheckBox kwh = home.findViewById(R.id.cbKWH);
        CheckBox bill = home.findViewById(R.id.cbBilling);
        Calendar from = Calendar.getInstance();
        // The first day of the month two months back; the to month stays at its default.
        from.add(Calendar.MONTH, -2);
        from.set(Calendar.DAY_OF_MONTH, 1);
        pickMonth(home, R.id.tvFromDate, from);
        assertEquals(label(from), ((TextView) home.findViewById(R.id.tvFromDate)).getText().toString());

        kwh.performClick();
        home.findViewById(R.id.txt_submit).performClick();
        // The period ends on today's date, the default end of the report.
        String period = " report for " + day(from) + " to " + day(Calendar.getInstance()) + SENT;
        waitFor(() -> ("kWh" + period).equals(lastToast()));

        // After kWh, checking Billing unchecks kWh, so only one report type is submitted at a
        // time.
        bill.performClick();
        assertFalse(kwh.isChecked());
        home.findViewById(R.id.txt_submit).performClick();
        waitFor(() -> ("Bill" + period).equals(lastToast()));
    }

    @Test
    public void reportsRefuseNoTypeAndAToMonthBeforeTheFromMonthAndTheServerRefusesTheFuture() {
        HomeActivity home = open(R.id.tvReport, "Reports");
        TextView toDate = home.findViewById(R.id.tvToDate);
        // Submitting with no type checked is refused with a toast.
        home.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please select report type", lastToast());

        Calendar now = Calendar.getInstance();
        // The reset lets the null check below show that picking the current month raises no toast.
        ShadowToast.reset();
        pickMonth(home, R.id.tvToDate, now);
        assertNull(lastToast());
        assertEquals(label(now), toDate.getText().toString());
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        // Picking the previous month for To is refused, and the label keeps the earlier pick.
        pickMonth(home, R.id.tvToDate, before);
        assertEquals("To Date is greater than From Date", lastToast());
        assertEquals(label(now), toDate.getText().toString());

        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // A from month after the to month moves the to month along to the same month.
        pickMonth(home, R.id.tvFromDate, next);
        assertEquals(label(next), toDate.getText().toString());
        ((CheckBox) home.findViewById(R.id.cbBilling)).performClick();
        home.findViewById(R.id.txt_submit).performClick();
        // The server, not the page, refuses a period in the future.
        waitFor(() -> "There is no data for a period in the future.".equals(lastToast()));
    }

    /**
     * Shared check for pages shown in a WebView: the loaded URL, the progress view during loading,
     * links opening in the same view, and Back stepping through the WebView history before leaving
     * the page.
     */
    private void webPage(int drawerItem, String title, String page) {
        HomeActivity home = open(drawerItem, title);
        WebView web = home.findViewById(R.id.abt_webview);
        ShadowWebView shadow = shadowOf(web);
        View progress = home.findViewById(R.id.progress);
        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.endsWith(page));
        WebViewClient client = shadow.getWebViewClient();
        // A shadow WebView loads nothing, so the client's callbacks are called by hand.
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
        // History entries are pushed by hand so that Back has an entry to return to.
        shadow.pushEntryToHistory(url);

        String link = url + "#next";
        // true means the link is handled inside this WebView, which loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(link);

        // The first Back goes back in the WebView history and keeps the page open.
        home.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(url, web.getOriginalUrl());
        assertEquals(title, ((TextView) home.findViewById(R.id.text_title)).getText().toString());

        // With only the first page left in history, the second Back returns to HomeFragment.
        home.onBackPressed();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof HomeFragment);
    }

    @Test
    public void billPaymentLoadsThePayPageAndBackStepsThroughItsHistory() {
        // Matched by suffix, so the pay page's host is not checked.
        webPage(R.id.tvBillPayment, "Bill Payment", "/en/pay-bill/");
    }

    @Test
    public void issuesLoadTheGrievancePortalAndBackStepsThroughItsHistory() {
        // A full URL also passes, because endsWith on the whole string matches.
        webPage(R.id.tvIsuue, "Issues & Grievances", "https://www.grievance-portal.example/index.php");
    }

    @Test
    public void faqsShowSixQuestionsAndOneAnswerAtATime() {
        HomeActivity home = open(R.id.txt_faqs, "FAQs");
        RecyclerView list = home.findViewById(R.id.recyclerView);
        List<String> shown = texts(list, new ArrayList<>());
        // Six collapsed question rows, whose texts follow the strings faqs1 to faqs6 in order.
        assertEquals(6, shown.size());
        for (int i = 1; i <= 6; i++) {
            assertEquals(app.getString(app.getResources().getIdentifier("faqs" + i, "string", app.getPackageName())), shown.get(i - 1));
        }
        // Expanding the first question puts its answer right under it, giving seven texts.
        list.getChildAt(0).performClick();
        settle();
        shown = texts(list, new ArrayList<>());
        assertEquals(7, shown.size());
        assertEquals(app.getString(R.string.ans1), shown.get(1));

        // With the answer at index 1, child 3 is the third question. Expanding it collapses the
        // first, so there are still seven texts, with ans3 after faqs3.
        list.getChildAt(3).performClick();
        settle();
        shown = texts(list, new ArrayList<>());
        assertEquals(7, shown.size());
        assertEquals(app.getString(R.string.faqs3), shown.get(2));
        assertEquals(app.getString(R.string.ans3), shown.get(3));
    }
}
