/*
 * Shows the current city's daily details (feels-like temperature, UV index, rain chance, wind,
 * pressure, humidity, sunrise and sunset), each as a "label：value" line. onCreateView finds the
 * nine text views. onActivityCreated runs after it, reads the city index from WeatherActivity,
 * takes that city's DayWeather from SystemUtil.citys and fills the views. Temperature and wind
 * units follow the PreferenceVal settings. Everything runs on the main thread from in-memory data,
 * with no database query.
 */
package net.fenvaro.weather.widgetweather.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.WeatherActivity;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.util.PreferenceVal;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

public class FiveFragment extends Fragment {
	private TextView feelTempTxt,uvIndexTxt,rainTxt;
	
	private TextView windSpeedTxt,windDirectTxt,pressureTxt,humTxt;
	private TextView sunriseTxt,sunsetTxt;
	
	/**
	 * Index into SystemUtil.citys, taken from the activity.
	 */
	private int position = 0;
	/**
	 * Stays null when the guard in onActivityCreated fails, and then every view keeps its layout
	 * text.
	 */
	private DayWeather today = null;
	
	/**
	 * Returns a new fragment with no arguments; the city is chosen later from the activity, not by
	 * this call.
	 */
	public static FiveFragment getInstance(){
		FiveFragment fragment = new FiveFragment();
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.five_fragment, container, false);
		
		feelTempTxt = (TextView) v.findViewById(R.id.feelTempTxt);
		uvIndexTxt = (TextView) v.findViewById(R.id.uvIndexTxt);
		rainTxt = (TextView) v.findViewById(R.id.rainTxt);
		windSpeedTxt = (TextView) v.findViewById(R.id.windSpeedTxt);
		windDirectTxt = (TextView) v.findViewById(R.id.windDirectTxt);
		pressureTxt = (TextView) v.findViewById(R.id.pressureTxt);
		humTxt = (TextView) v.findViewById(R.id.humTxt);
		sunriseTxt = (TextView) v.findViewById(R.id.sunriseTxt);
		sunsetTxt = (TextView) v.findViewById(R.id.sunsetTxt);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		WeatherActivity act = (WeatherActivity) getActivity();
		position = act.getCurCityPosition();
		// A negative position or an empty or null city list skips the fill.
		if (position >= 0 && SystemUtil.citys!=null && SystemUtil.citys.size() > 0) {
			today = SystemUtil.citys.get(position).getDayWeather();
			
			initData();
		}
	}
	
	private void initData(){
		if (today != null) {
			// One builder is cleared with setLength(0) before each line, so no text carries into
			// the next view.
			StringBuilder sb = new StringBuilder();
			sb.append(getResources().getString(R.string.five_feel_temp)).append("：");
			// Celsius or Fahrenheit value by preference; for example, 18 with Celsius shows
			// "<label>：18℃".
			if (PreferenceVal.isTempC()) {
				sb.append(today.getFeelsLikeC()).append("℃");
			} else {
				sb.append(today.getFeelsLikeF()).append("℉");
			}
			feelTempTxt.setText(sb.toString());
			sb.setLength(0);
			sb.append(getResources().getString(R.string.five_uvindex)).append("：").append(today.getUvIndex());
			uvIndexTxt.setText(sb.toString());
			sb.setLength(0);
			// A rain chance of 40 shows "<label>：40%".
			sb.append(getResources().getString(R.string.five_chance_rain)).append("：").append(today.getChanceofrain()).append("%");
			rainTxt.setText(sb.toString());
			
			sb.setLength(0);
			sb.append(getResources().getString(R.string.five_wind_speed)).append("：");
			// Picks the km/h or mph field to match the unit suffix appended after it.
			if (PreferenceVal.isKmph()) {
				sb.append(today.getWindspeedkmph()).append(" km/h");
			} else {
				sb.append(today.getWindspeedmiles()).append(" mph");
			}
			windSpeedTxt.setText(sb.toString());
			
			sb.setLength(0);
			sb.append(getResources().getString(R.string.five_wind_direct)).append("：").append(today.getWinddir16point());
			windDirectTxt.setText(sb.toString());
			sb.setLength(0);
			// The raw pressure goes through PreferenceVal.getPressureInfo, which supplies the
			// displayed text.
			sb.append(getResources().getString(R.string.five_pressure)).append("：").append(PreferenceVal.getPressureInfo(today.getPressure()));
			pressureTxt.setText(sb.toString());
			sb.setLength(0);
			sb.append(getResources().getString(R.string.five_humidity)).append("：").append(today.getHumidity()).append("%");
			humTxt.setText(sb.toString());
			sb.setLength(0);
			sb.append(getResources().getString(R.string.five_sunrise)).append("：").append(today.getSunrise());
			sunriseTxt.setText(sb.toString());
			sb.setLength(0);
			sb.append(getResources().getString(R.string.five_sunset)).append("：").append(today.getSunset());
			sunsetTxt.setText(sb.toString());
			sb.setLength(0);
		}
	}
}
