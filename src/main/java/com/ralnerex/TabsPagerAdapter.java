/*
 * Maps each pager index to a new fragment: 0 writers, 1 favourites, and any other index updates.
 * getCount keeps the pager at three pages.
 */
package com.ralnerex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages in the order of MainActivity's tabs: writers, favourites, updates.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new WritersFragment();
		case 1:
			return new FavFragment();
		default:
			return new UpdatesFragment();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}

}
