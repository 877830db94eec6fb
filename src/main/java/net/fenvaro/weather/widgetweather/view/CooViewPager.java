/*
 * A ViewPager whose touch handling can be switched off at runtime through setCanScroll; scrolling
 * is enabled by default.
 */
package net.fenvaro.weather.widgetweather.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CooViewPager extends ViewPager {
	public CooViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CooViewPager(Context context) {
		super(context);
	}
	boolean canScroll = true;
	public void setCanScroll(boolean _canScroll) {
		canScroll = _canScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When disabled, every touch is reported as handled without reaching the pager or its
		// child pages.
		return canScroll ?  super.dispatchTouchEvent(ev) : true;
	}

}
