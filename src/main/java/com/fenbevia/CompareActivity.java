/*
 * Shows a billing comparison screen that reads a "from" and "to" range from the launching Intent
 * and hands it to a two-page pager of daily and monthly fragments. Tabs and pager are set up in
 * onPostCreate, after onCreate has found the views. UpdateValue is the public entry point. It
 * turns a Calendar's month into a date range, fetches billing for that range, and writes amount,
 * rebates and penalties into either the "from" or the "to" column. Pending requests are cancelled
 * when the screen is destroyed.
 */
package com.fenbevia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.fragment.CompareDailyFragment;
import com.fenbevia.fragment.CompareMonthlyFragment;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareActivity extends BaseActivity {

    private LinearLayout lnrTool;
    private ComparePagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NestedScrollView scrollView;
    private UserPrefManager userPrefManager;

    private TextView tvAmountFrom, tvAmountTo;
    public TextView tvDateStartBottom;
    private TextView tvRebatesFrom, tvRebatesTo, tvPaneltyFrom, tvPaneltyTo;
    public TextView tvDateEndBottom;

    /**
     * The range read from the Intent extras and passed to the pager adapter. The month lookups
     * below use locals of the same names, so these fields keep the values first read.
     */
    public String fromDate, toDate;
    /**
     * These point at the current page fragments. They are assigned both when getItem builds a page
     * and when instantiateItem returns one, and stay null until the pager has created that page.
     */
    public CompareDailyFragment dailyFragment;
    public CompareMonthlyFragment monthlyFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_compare);
        // initCompo must run here because onPostCreate reads the viewPager, tabLayout, fromDate
        // and toDate that it sets.
        initCompo();

        setTitleName(getString(R.string.compare_title));
    }

    private void initCompo() {
        userPrefManager = UserPrefManager.sharedManager(this);

        // getExtras() is dereferenced directly, so the launching Intent must carry extras; a
        // missing "from" or "to" key only leaves the field null.
        fromDate = getIntent().getExtras().getString("from");
        toDate = getIntent().getExtras().getString("to");

        setToolbar();
        setBackVisible(true);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);

        lnrTool = (LinearLayout) findViewById(R.id.lnr_tool);
        lnrTool.setVisibility(View.VISIBLE);

        tvDateStartBottom = (TextView) findViewById(R.id.tvMonthStartBottom);
        tvDateEndBottom = (TextView) findViewById(R.id.tvMonthEndBottom);

        tvAmountFrom = (TextView) findViewById(R.id.tvAmountFrom);
        tvAmountTo = (TextView) findViewById(R.id.tvAmountTo);

        tvRebatesFrom = (TextView) findViewById(R.id.tvRebatesFrom);
        tvRebatesTo = (TextView) findViewById(R.id.tvRebatesTo);

        tvPaneltyFrom = (TextView) findViewById(R.id.tvPaneltyFrom);
        tvPaneltyTo = (TextView) findViewById(R.id.tvPaneltyTo);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Tab order matches the adapter's page order, because the tab position is used directly as
        // the pager index.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.daily)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.weekly)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     * Fetches billing for one range and fills one column of the comparison: isFrom true writes the
     * "from" views, false writes the "to" views. The result arrives later in the callback, so the
     * method returns before any view changes.
     */
    private void getBilling(String fromDate, String toDate, final boolean isFrom) {
        String url = "https://api.example:8090/api/billing/?sensorid=" + new UtilsPref(CompareActivity.this).getSensorId() + "&fromdate=" + fromDate + "&todate=" + toDate;
        System.out.println("URL " + url);

        // The Authorization header is "token:" followed by the stored token, and the sensor id
        // from UtilsPref goes in the query string.
        Ion.with(this).load(url)
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        System.out.println("response " + result);
                        // A null result means the request or its JSON decoding failed, with e
                        // holding the cause; the chosen column then shows dashes, as it does for
                        // an empty answer.
                        if (result != null) {
                            try {
                                // The Gson array is re-parsed into org.json through its string
                                // form. Only the first element is read, and each value is read as
                                // a long before Utils.getFormatedValue formats it.
                                JSONArray jsonArray = new JSONArray(result.toString());
                                if (jsonArray.length() > 0) {
                                    JSONObject responseObj = jsonArray.getJSONObject(0);
                                    if (isFrom) {
                                        tvAmountFrom.setText(Utils.getFormatedValue(responseObj.getLong("amount")));
                                        tvRebatesFrom.setText(Utils.getFormatedValue(responseObj.getLong("rebates")));
                                        tvPaneltyFrom.setText(Utils.getFormatedValue(responseObj.getLong("penalties")));
                                    } else {
                                        tvAmountTo.setText(Utils.getFormatedValue(responseObj.getLong("amount")));
                                        tvRebatesTo.setText(Utils.getFormatedValue(responseObj.getLong("rebates")));
                                        tvPaneltyTo.setText(Utils.getFormatedValue(responseObj.getLong("penalties")));
                                    }

                                    responseObj.getString("avgkw");

                                } else {
                                    // An empty array means no billing for the range, so all three
                                    // values in the chosen column become "-".
                                    if (isFrom) {
                                        tvAmountFrom.setText("-");
                                        tvRebatesFrom.setText("-");
                                        tvPaneltyFrom.setText("-");
                                    } else {
                                        tvAmountTo.setText("-");
                                        tvRebatesTo.setText("-");
                                        tvPaneltyTo.setText("-");
                                    }
                                }

                            } catch (JSONException e1) {
                                // On a parse error or a missing key, the trace is printed and any
                                // values already written stay; nothing is reset to dashes.
                                e1.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            if (isFrom) {
                                tvAmountFrom.setText("-");
                                tvRebatesFrom.setText("-");
                                tvPaneltyFrom.setText("-");
                            } else {
                                tvAmountTo.setText("-");
                                tvRebatesTo.setText("-");
                                tvPaneltyTo.setText("-");
                            }
                        }
                    }
                });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        // With only two pages, a limit of 2 keeps both fragments alive while switching, so neither
        // is rebuilt on a tab change.
        viewPager.setOffscreenPageLimit(2);
        adapter = new ComparePagerAdapter(getSupportFragmentManager(), fromDate, toDate);

        viewPager.setAdapter(adapter);
        // The page listener moves the tab indicator on a swipe, and the tab listener below moves
        // the pager on a tap, which keeps both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The screen opens on the second page (index 1), not the first.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onBack() {
        // The screen closes without setting a result, and finish() runs before the base handler.
        finish();
        super.onBack();
    }

    @Override
    public void onAlertClick() {
        // Opens the alerts screen with no transition animation, then lets the base class handle
        // the click.
        Intent i = new Intent(this, AlertActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        super.onAlertClick();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Chooses the target column: true fills "from" through getFirstMothDates, and false fills "to"
     * through getLastMothDates. Both use the month that cal falls in.
     */
    public void UpdateValue(Calendar cal, boolean isCheck) {

        if (isCheck) {
            getFirstMothDates(cal);
        } else {
            getLastMothDates(cal);
        }
    }

    /**
     * Builds a range from day 1 of aCalendar's month to day 1 of the next month, then fetches
     * billing into the "from" column. The Calendar passed in is changed in place and ends on that
     * next-month day.
     */
    public void getFirstMothDates(Calendar aCalendar) {

        // set DATE to 1, so first date of the month
        aCalendar.set(Calendar.DATE, 1);

        Date firstDateOfPreviousMonth = aCalendar.getTime();
        String fromDate = Utils.getFormetedDate(firstDateOfPreviousMonth);

        // set actual maximum date of the month
        aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        // Adding one day past the last day rolls into the next month. In a 30-day month, DATE goes
        // 1, then 30, then day 1 of the following month, so toDate is that first day, not day 30.
        aCalendar.add(Calendar.DATE, 1);

        // read it
        Date lastDateOfPreviousMonth = aCalendar.getTime();
        String toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);

        // Without a network the request is skipped and a toast is shown, so the column keeps its
        // previous text.
        if (Utils.isNetworkAvailable(this)) {
            getBilling(fromDate, toDate, true);
        } else {
            Utils.ShowToast(CompareActivity.this, getString(R.string.error_internet));
        }
    }

    /**
     * Uses the same range calculation as getFirstMothDates, but the result goes to the "to"
     * column. The caller's Calendar is moved to the next month's first day as well.
     */
    public void getLastMothDates(Calendar aCalendar) {

        // set DATE to 1, so first date of the month
        aCalendar.set(Calendar.DATE, 1);

        Date firstDateOfPreviousMonth = aCalendar.getTime();
        String fromDate = Utils.getFormetedDate(firstDateOfPreviousMonth);

        // set actual maximum date of the month
        aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        aCalendar.add(Calendar.DATE, 1);
        //read it
        Date lastDateOfPreviousMonth = aCalendar.getTime();
        String toDate = Utils.getFormetedDate(lastDateOfPreviousMonth);

        if (Utils.isNetworkAvailable(this)) {
            getBilling(fromDate, toDate, false);
        } else {
            Utils.ShowToast(CompareActivity.this, getString(R.string.error_internet));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests on the default Ion instance, so the billing calls started here
        // do not carry on after the screen is gone.
        Ion.getDefault(CompareActivity.this).cancelAll();
        super.onDestroy();
    }

    /**
     * Supplies the two comparison pages and records each created fragment in the activity's public
     * fields. It keeps its own copy of the range given at construction.
     */
    public class ComparePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * getCount returns this value, and it must match the two cases in getItem and the two
         * tabs.
         */
        int mNumOfTab = 2;
        private String fromDate, toDate;

        public ComparePagerAdapter(FragmentManager fm, String fDate, String tDate) {
            super(fm);
            this.fromDate = fDate;
            this.toDate = tDate;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 would return null, but getCount keeps the pager to
            // these two.
            Fragment frag = null;
            switch (position) {
                case 0:
                    dailyFragment = new CompareDailyFragment(fromDate, toDate);
                    frag = dailyFragment;
                    break;
                case 1:
                    monthlyFragment = new CompareMonthlyFragment(fromDate, toDate);
                    frag = monthlyFragment;
                    break;

            }
            return frag;
        }

        // Pages the system restores are not built by getItem, so the fields are set here as well.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object frag = super.instantiateItem(container, position);
            // Any position other than 0 is cast to the monthly type, which holds only because
            // getCount is 2.
            if (position == 0) {
                dailyFragment = (CompareDailyFragment) frag;
            } else {
                monthlyFragment = (CompareMonthlyFragment) frag;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return mNumOfTab;
        }
    }

}
