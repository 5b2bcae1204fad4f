/*
 * Hosts the daily, weekly, monthly and yearly pages in a four-page pager tied to a tab bar, and
 * relays selections between them. The inner adapter builds each page once, with this fragment as
 * its listener, and caches it in a public field. Pages call onChildSelect, onDaySelect and
 * onCalenderSelect to switch the shown page and push a year or date to sibling pages. onBack and
 * the weekly tab pop entries off a page's own child back stack.
 */
package com.fenbevia.fragment;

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
import com.fenbevia.digicorp.NonSwipeableViewPager;
import com.fenbevia.interfaces.OnCalnderSelectListener;
import com.fenbevia.interfaces.OnDaySelectListener;
import com.fenbevia.interfaces.OnParentListener;

import java.util.Calendar;

public class TabBarFragment extends Fragment implements OnParentListener, OnDaySelectListener, OnCalnderSelectListener {

    private NonSwipeableViewPager viewPager;

    /**
     * Filled lazily by PagerAdapter.getItem, or by a page the system re-creates when it attaches,
     * and null until then.
     */
    public DailyFragment dailyFragment;
    /**
     * Filled the same way as dailyFragment; the tab listener and onBack also read its child back
     * stack.
     */
    public WeeklyFragment weeklyFragment;
    public MonthlyFragment monthlyFragment;
    public YearlyFragment yearlyFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_tab_bar, container, false);
        initCompo(rootView);
        return rootView;
    }

    private void initCompo(View rootView) {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (NonSwipeableViewPager) rootView.findViewById(R.id.pager);

        // Pages are this fragment's children, so they go with it when it is replaced.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Tabs are added in the same order as the adapter positions, so a tab index and a pager
        // index mean the same page.
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.daily)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.weekly)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.monthly)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.yearly)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Keeps the tab highlight in step when code moves the pager, as onDaySelect does.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With four pages, a limit of four keeps every other page alive from any current page, so
        // all four fields get set and stay usable.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                System.out.println("CURRENT " + tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
                ((HomeActivity)getActivity()).setBackVisible(false);
                switch (tab.getPosition()){
                    case 1:                   //weekly tab
                        // Selecting the weekly tab while its child back stack has entries calls
                        // setVisible on it and pops only the top entry.
                        if(weeklyFragment != null){
                            FragmentManager fm = weeklyFragment.getChildFragmentManager();
                            int count =  fm.getBackStackEntryCount();
                            if (count != 0){
                                weeklyFragment.setVisible();
                                ((HomeActivity)getActivity()).setBackVisible(false);
                                fm.popBackStack();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Opens on the monthly page.
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onChildSelect(String year) {
        // Switches to the monthly page; the year reaches that page only once it has been built.
        viewPager.setCurrentItem(2);

        if(monthlyFragment != null)
            monthlyFragment.setYear(year);
    }

    /**
     * pos is the pager index to show, and only 0 and 1 also get the date; for example, pos 2 just
     * shows the monthly page.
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
     * pos is the page the date came from, and the other pages among daily, weekly and monthly are
     * updated; for example, pos 1 updates daily and monthly. Yearly is never updated, and a pos
     * outside 0–3 does nothing. There are no null checks, so the named pages must already exist.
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


    /**
     * Returns the cached page when it is set, so the callbacks update the same instance that
     * getItem handed out.
     */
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
                        dailyFragment = new DailyFragment(TabBarFragment.this);

                    return dailyFragment;
                case 1:
                    if(weeklyFragment == null)
                        weeklyFragment = new WeeklyFragment(TabBarFragment.this, TabBarFragment.this);

                    return weeklyFragment;
                case 2:                     //month
                    if(monthlyFragment == null)
                        monthlyFragment = new MonthlyFragment(TabBarFragment.this, TabBarFragment.this);

                    return monthlyFragment;
                case 3:                     //year
                    if(yearlyFragment == null)
                        yearlyFragment = new YearlyFragment(TabBarFragment.this, TabBarFragment.this);

                    return yearlyFragment;
            }

            // Reached only for positions outside 0–3, which getCount keeps the pager from asking
            // for.
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTab;
        }
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Only pages 1 and 2 are handled; on 0 or 3, fm stays null and nothing happens. An empty child
     * back stack finishes the activity. Otherwise back is hidden, setVisible is called on the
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
        // Cancels every pending request on the default Ion instance, not only this fragment's,
        // before the view is torn down.
        Ion.getDefault(getActivity()).cancelAll();
        super.onDestroyView();
    }
}
