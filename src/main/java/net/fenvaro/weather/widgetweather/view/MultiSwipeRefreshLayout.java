/*
 * Lets a pull-to-refresh layout watch several scrolling children: setSwipeableChildren resolves
 * their ids once, and canChildScrollUp, which SwipeRefreshLayout consults before starting a pull,
 * reports true while any of them can still scroll up.
 */
package net.fenvaro.weather.widgetweather.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull starts only when none of the views set through
 * setSwipeableChildren can scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	private View[] swipeableChildren;

	public MultiSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call after the children are inflated; an id that is not found leaves a null entry, which
	 * canChildScrollUp skips.
	 */
	public void setSwipeableChildren(int... ids) {
		swipeableChildren = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			swipeableChildren[i] = findViewById(ids[i]);
		}
	}

	@Override
	public boolean canChildScrollUp() {
		if (swipeableChildren == null || swipeableChildren.length == 0) {
			return super.canChildScrollUp();
		}
		for (View v : swipeableChildren) {
			if (v != null && v.canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}
}
