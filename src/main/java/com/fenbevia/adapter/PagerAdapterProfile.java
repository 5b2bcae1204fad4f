/*
 * Supplies three profile pages to a view pager (company, user, billing), each created with the
 * same OnProfileUpdate listener. A reference to each page is kept so callers can reach the live
 * fragment through the getters. The references are set both when getItem creates a page and in
 * instantiateItem, which also sees pages the FragmentManager restores from saved state. A getter
 * returns null until its page has been instantiated.
 */
package com.fenbevia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenbevia.fragment.ProfileBillFragment;
import com.fenbevia.fragment.ProfileCompanyFragment;
import com.fenbevia.fragment.ProfileUserFragment;
import com.fenbevia.interfaces.OnProfileUpdate;

public class PagerAdapterProfile extends FragmentStatePagerAdapter
 {

 	/**
 	 * Page count; getItem only handles positions 0 to 2, so this must stay in step with it.
 	 */
 	int    mNumOfTab=3;
 	private ProfileCompanyFragment comFragment;
	private ProfileUserFragment userFragment;
	private ProfileBillFragment billingFragment;
	private OnProfileUpdate mListner;

	public PagerAdapterProfile(FragmentManager fm,OnProfileUpdate mListner) {
		super(fm);
		this.mListner=mListner;
	}

 	@Override
 	public Fragment getItem(int position) {

		switch (position) 
		{
		case 0:
			comFragment=new ProfileCompanyFragment(mListner);
			return comFragment;
		case 1:
			userFragment=new ProfileUserFragment(mListner);
			return userFragment;
		case 2:
			billingFragment=new ProfileBillFragment(mListner);
			return billingFragment;

		 // Any position outside 0 to 2 yields no fragment.
		 default:
		 	return null;
		}
 	}
 	
 	/**
 	 * Pages the system restores are not built by getItem, so the stored ones are set here as well.
 	 */
 	@Override
 	public Object instantiateItem(ViewGroup container, int position) {
 		Object fragment = super.instantiateItem(container, position);
 		switch (position)
 		{
 		case 0:
 			// Each cast relies on the page at that position being of the type getItem creates
 			// there.
 			comFragment=(ProfileCompanyFragment) fragment;
 			break;
 		case 1:
 			userFragment=(ProfileUserFragment) fragment;
 			break;
 		case 2:
 			billingFragment=(ProfileBillFragment) fragment;
 			break;
 		}
 		return fragment;
 	}

 	public ProfileCompanyFragment getCompanyeFragment(){
 		return comFragment;
 	}

 	public ProfileUserFragment getUserFragment(){
		return userFragment;
	 }

	public ProfileBillFragment getBillingFragment(){
		return billingFragment;
	}
 	@Override
 	public int getCount() {
 		return mNumOfTab;
 	}


 }
