/*
 * Backs a ViewPager with a fixed list of fragments, one page per entry, and the list size is the
 * page count. FragmentPagerAdapter keeps the fragments it has created in the manager and detaches
 * them, rather than destroying them, when they leave.
 */
package com.garbevan.box.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One pager page per fragment of the list, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragments;

	public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list's own instance. FragmentPagerAdapter asks for it only when the manager
		// holds no fragment for this position yet.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/**
	 * Every page counts as changed, so notifyDataSetChanged detaches and attaches the fragments
	 * again. Their views are then created anew and load their box again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
