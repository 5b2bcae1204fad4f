/*
 * Hosts two tabs in a pager that cannot be swiped: a contact map for each of two organisations.
 * Taps on the tab bar move the pager, and page changes move the selected tab back. The two child
 * fragments are kept in fields and created lazily, so the adapter hands back the same instances
 * for as long as this fragment lives.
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

import com.fenbevia.R;
import com.fenbevia.digicorp.NonSwipeableViewPager;

public class ContactUsFragment extends Fragment {

    private NonSwipeableViewPager viewPager;
    public ContactUsMap contactUsMap;
    public ContactBescomMap contactBescomMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frg_contact_us, container, false);
        initCompo(rootView);
        return rootView;

    }

    private void initCompo(final View rootView) {

        final TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.tab_layout);

        // onCreateView already runs on the UI thread, so Activity.runOnUiThread runs this block at
        // once. This means viewPager is assigned before the tab listener below can fire.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tab order must match the adapter positions: tab 0 maps to ContactUsMap and
                // tab 1 to ContactBescomMap.
                tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.ecolibrium)));
                tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.bescome)));
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                //Initializing viewPager
                 viewPager = (NonSwipeableViewPager) rootView.findViewById(R.id.pager);
                // A limit of 2 covers both pages, so neither map fragment is torn down when its
                // tab is hidden.
                viewPager.setOffscreenPageLimit(2);
                //Creating our pager adapter
                PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());

                //Adding adapter to pager
                viewPager.setAdapter(adapter);

                //Keeping the selected tab in sync with the page
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions are used directly as page indexes, which relies on both having the
                // same count and order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    //-----------------------------------------------------------------------------

    private class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Must equal the number of tabs added and the number of cases in getItem.
         */
        int mNumOfTab = 2;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            // Any position other than 0 or 1 falls through to default and returns null.
            android.support.v4.app.Fragment frag = null;
            switch (position) {
                case 0:
                    // The adapter calls getItem whenever it needs a fragment for a position. The
                    // cached field ensures the same instance is returned each time instead of a
                    // fresh one.
                    if(contactUsMap==null){
                        contactUsMap=new ContactUsMap();
                    }
                    frag = contactUsMap;
                    break;

                case 1:
                    if(contactBescomMap==null){
                        contactBescomMap=new ContactBescomMap();
                    }
                    frag=contactBescomMap;
                    break;

                default:
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return mNumOfTab;
        }
    }

}
