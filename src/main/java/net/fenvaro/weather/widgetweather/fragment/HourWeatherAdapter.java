/*
 * Binds an array of HourWeather rows to hour_item views in a RecyclerView. The constructor turns
 * the sunrise and sunset strings into numbers with SystemUtil.getTime and records the current hour
 * once. onBindViewHolder prints each row's hour as "HH:00" and picks a day or night icon by
 * comparing the hour in seconds with those two numbers. It also shows the temperature in the
 * preferred unit and greys hours earlier than the recorded one. ViewHolder caches the row's four
 * child views.
 */
package net.fenvaro.weather.widgetweather.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.entity.HourWeather;
import net.fenvaro.weather.widgetweather.util.PreferenceVal;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

public class HourWeatherAdapter extends RecyclerView.Adapter<HourWeatherAdapter.ViewHolder>{
	private HourWeather[] hourWeathers;
	/**
	 * One builder shared by all bindings and emptied after each use, so binding must stay on one
	 * thread.
	 */
	private StringBuilder sb = null;
	
	/**
	 * Both bounds stay 24 when their string is null or empty. With sunsetTime 24, every hour from
	 * 1 gives at least 3600 and fails the upper test, so those rows take the night icon.
	 */
	private int sunriseTime = 24;
	private int sunsetTime = 24;
	
	private Context mContext;
	private Animation anim;
	
	/**
	 * Captured once, so the grey/white split does not move while this adapter lives, even as the
	 * clock advances.
	 */
	private int hour = 0;
	
	/**
	 * Leaves the array null, so getItemCount returns 0 and binding never runs.
	 */
	public HourWeatherAdapter(){}

	public HourWeatherAdapter(Context context,HourWeather[] _hourWeathers, String _sunrise, String _sunset) {
		hourWeathers = _hourWeathers;
		sb = new StringBuilder();

		mContext = context;
		
		if (_sunrise != null && !_sunrise.isEmpty()) {
			sunriseTime = SystemUtil.getTime(_sunrise);
		}
		if (_sunset != null && ! _sunset.isEmpty()) {
			sunsetTime = SystemUtil.getTime(_sunset);
		}
		
		Time t = new Time();
		t.setToNow();
		
		hour = t.hour;
	}
	
	@Override
	public HourWeatherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hour_item, parent, false);
	    ViewHolder vh = new ViewHolder(v);
	    
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The displayed hour is the stored clock hour. For example, 8 gives "08:00" and 23
		// gives "23:00".
		int time = hourWeathers[position].getTime();
		if (time < 10) {
			sb.append("0");
		}
		sb.append(time).append(":00");
		holder.getTimeTxt().setText(sb.toString());
		sb.setLength(0);

		// Both bounds are inclusive. With sunriseTime 21600 and sunsetTime 68400, hour 7 gives
		// 25200 and takes the day icon, while hour 20 gives 72000 and takes the night icon.
		if (time * 60 * 60 >= sunriseTime && time * 60 * 60<= sunsetTime) {
			holder.getIcon().setImageResource(SystemUtil.getWeatherIcon(hourWeathers[position].getWeatherCode(), true));
		} else {
			holder.getIcon().setImageResource(SystemUtil.getWeatherIcon(hourWeathers[position].getWeatherCode(), false));
		}
		// The animation is reloaded and replayed on every bind, including when a recycled row
		// scrolls back into view.
		anim = AnimationUtils.loadAnimation(mContext, R.anim.scale);
		holder.getIcon().startAnimation(anim);
		
		holder.getDescTxt().setText(hourWeathers[position].getWeatherDesc());
		if (PreferenceVal.isTempC()) {
			holder.getTempTxt().setText(hourWeathers[position].getTempC()+"℃");
		}else {
			holder.getTempTxt().setText(hourWeathers[position].getTempF()+"℉");
		}
		
		int color = 0;
		// At 14:xx, rows for hours 0 to 13 get the muted color and hours from 14 on get white. The
		// color is set on every bind because recycled views keep their old color.
		if (time < hour) {
			color = mContext.getResources().getColor(R.color.main_ten_item_date_text);
		} else {
			color = mContext.getResources().getColor(android.R.color.white);
		}
		holder.getTimeTxt().setTextColor(color);
		holder.getDescTxt().setTextColor(color);
		holder.getTempTxt().setTextColor(color);
	}

	@Override
	public int getItemCount() {
		// A null array counts as no rows.
		return hourWeathers==null?0:hourWeathers.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeTxt;
        private final ImageView icon;
        private final TextView descTxt;
        private final TextView tempTxt;
	

        public ViewHolder(View v) {
            super(v);
            timeTxt = (TextView) v.findViewById(R.id.timeTxt);
            icon = (ImageView) v.findViewById(R.id.icon);
            descTxt = (TextView) v.findViewById(R.id.descTxt);
            tempTxt = (TextView) v.findViewById(R.id.tempTxt);
        }

		public TextView getTimeTxt() {
			return timeTxt;
		}

		public ImageView getIcon() {
			return icon;
		}

		public TextView getDescTxt() {
			return descTxt;
		}

		public TextView getTempTxt() {
			return tempTxt;
		}
    }
	
}
