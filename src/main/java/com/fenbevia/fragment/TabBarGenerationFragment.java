/*
 * Shows a contact button and a message in place of the tabbed pager. The pager and tab bar are
 * hidden, and the pager is given no adapter here. Tapping the button opens TODActivity with a
 * scroll flag and index 3, and setup ends by hiding the home activity's progress dialog. The
 * page-selection callbacks, onBack and getCurrentPosition mirror TabBarFragment, but they act on
 * the pager and on page fields that initCompo does not assign. Leaving the view cancels pending
 * Ion requests.
 */
package com.fenbevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.TODActivity;
import com.fenbevia.digicorp.NonSwipeableViewPager;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnCalnderSelectListener;
import com.fenbevia.interfaces.OnDaySelectListener;
import com.fenbevia.interfaces.OnParentListener;
import com.fenbevia.utill.Utils;

import java.util.Calendar;

public class TabBarGenerationFragment extends Fragment implements OnParentListener, OnDaySelectListener, OnCalnderSelectListener {

    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvContactEco, tvMsg;

    /**
     * Public page fields read by the callbacks below; initCompo leaves them untouched, so they are
     * null unless set elsewhere.
     */
    public DailyGenerationFragment dailyFragment;
    public WeeklyGenerationFragment weeklyFragment;
    public MonthlyGenerationFragment monthlyFragment;
    public YearlyGenerationFragment yearlyFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as TabBarFragment, which also holds the contact button and message
        // views looked up in initCompo.
        View rootView = inflater.inflate(R.layout.frg_tab_bar, container, false);
        initCompo(rootView);
        return rootView;
    }

    private void initCompo(View rootView) {
        tvContactEco = (TextView) rootView.findViewById(R.id.month_btn_contact);
        tvMsg = (TextView) rootView.findViewById(R.id.tvMsg);

        tvContactEco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a scroll flag of true and an index of 3 to TODActivity; what they select
                // is decided by the receiving activity.
                Intent i = new Intent(getActivity(), TODActivity.class);
                i.putExtra("scroll", true);
                i.putExtra("index", 3);
                getActivity().startActivity(i);
            }
        });

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        viewPager = (NonSwipeableViewPager) rootView.findViewById(R.id.pager);

        // GONE removes the pager and tab bar from layout entirely, leaving only the contact button
        // and message visible.
        tvContactEco.setVisibility(View.VISIBLE);
        tvMsg.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);

        // Closes the progress dialog held in HomeActivity.DIALOG once this view has been set up.
        Utils.HideProgress(HomeActivity.DIALOG);
    }

    /**
     * Moves the pager to index 2, and passes the year to the monthly page only when that field is
     * set.
     */
    @Override
    public void onChildSelect(String year) {
        viewPager.setCurrentItem(2);

        if(monthlyFragment != null)
            monthlyFragment.setYear(year);
    }

    /**
     * Returns whatever index the pager reports; no adapter is set on it in initCompo.
     */
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Only pos 0 and 1 forward the date, to the daily and weekly pages and only when those fields
     * are set; any other pos just requests that pager index.
     */
    @Override
    public void onDaySelect(Calendar calendar, int pos) {
        viewPager.setCurrentItem(pos);

        if(pos == 0){
            if(dailyFragment != null)
                dailyFragment.updateDay(calendar);
        } else if(pos == 1){
            if(weeklyFragment != null)
                weeklyFragment.onUpdateDate(calendar);
        }
    }

    /**
     * pos is the page the date came from, and each of daily, weekly and monthly other than that
     * one is updated; pos 3 updates all three. The fields are dereferenced without checks, so the
     * named pages must be assigned first.
     */
    @Override
    public void onCalenderSelect(Calendar calendar, int pos) {
        switch (pos){
            case 0:
                weeklyFragment.onUpdateDate(calendar);
                monthlyFragment.onUpdateDate(calendar);
                break;
            case 1:
                dailyFragment.onUpdateDate(calendar);
                monthlyFragment.onUpdateDate(calendar);
                break;
            case 2:
                dailyFragment.onUpdateDate(calendar);
                weeklyFragment.onUpdateDate(calendar);
                break;
            case 3:
                dailyFragment.onUpdateDate(calendar);
                weeklyFragment.onUpdateDate(calendar);
                monthlyFragment.onUpdateDate(calendar);
                break;
        }
    }


    private class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTab = 4;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    if(dailyFragment == null)
                        dailyFragment = new DailyGenerationFragment(TabBarGenerationFragment.this);

                    return dailyFragment;
                case 1:
                    if(weeklyFragment == null)
                        weeklyFragment = new WeeklyGenerationFragment(TabBarGenerationFragment.this, TabBarGenerationFragment.this);

                    return weeklyFragment;
                case 2:                     //month
                    if(monthlyFragment == null)
                        monthlyFragment = new MonthlyGenerationFragment(TabBarGenerationFragment.this, TabBarGenerationFragment.this);

                    return monthlyFragment;
                case 3:                     //year
                    if(yearlyFragment == null)
                        yearlyFragment = new YearlyGenerationFragment(TabBarGenerationFragment.this, TabBarGenerationFragment.this);

                    return yearlyFragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTab;
        }
    }

    /**
     * Acts only at pager index 1 or 2, reading the weekly or monthly page's child back stack. An
     * empty stack finishes the activity; otherwise back is hidden, setVisible is called on the
     * weekly page and the top entry is popped.
     */
    public void onBack() {
        FragmentManager fm = null;
        if(viewPager.getCurrentItem() == 1)                //weekly fragment
            fm = weeklyFragment.getChildFragmentManager();
        else if(viewPager.getCurrentItem() == 2)              //monthly fragment
            fm = monthlyFragment.getChildFragmentManager();

        if (fm != null) {
            if(fm.getBackStackEntryCount() == 0){            //if zero then currently on main fragment
                getActivity().finish();
            } else {
                ((HomeActivity)getActivity()).setBackVisible(false);
                weeklyFragment.setVisible();
                fm.popBackStack();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels all pending requests of the default Ion instance before the view is torn down.
        Ion.getDefault(getActivity()).cancelAll();
        super.onDestroyView();
    }
}
