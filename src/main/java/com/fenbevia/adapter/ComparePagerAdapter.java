/*
 * Supplies the two pages of a comparison pager: daily at position 0 and monthly at position 1.
 * Both pages are built with the same from and to dates given to the constructor. Other positions
 * yield null, but the fixed count of two keeps the pager from requesting them.
 */
package com.fenbevia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenbevia.fragment.CompareDailyFragment;
import com.fenbevia.fragment.CompareMonthlyFragment;

public class ComparePagerAdapter extends FragmentStatePagerAdapter{
    int mNumOfTab =2;
    private String fromDate,toDate;

    public ComparePagerAdapter(FragmentManager fm,String fDate,String tDate) {
        super(fm);
        fromDate =fDate;
        toDate =tDate;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                 fragment = new CompareDailyFragment(fromDate,toDate);
                break;
            case 1:
                 fragment = new CompareMonthlyFragment(fromDate,toDate);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return  mNumOfTab;
    }
}
