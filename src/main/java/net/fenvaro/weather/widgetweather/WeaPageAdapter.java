package net.fenvaro.weather.widgetweather;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's pages in array order: ten, five, hour.
 */
public class WeaPageAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;

	public WeaPageAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged detach and attach every page, so each page builds
	 * its view again and reloads its data in onActivityCreated.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
