/*
 * Lists the current city's hourly forecast in a RecyclerView. When a city is available,
 * onActivityCreated sets up the list and hands queryDataThread to the ThreadExecutorUtil executor.
 * That worker reads the city's day from SystemUtil.citys, keeps its sunrise and sunset, and loads
 * the day's hours through HourWeatherDao. It then posts initData to the UI thread, which builds
 * the adapter and scrolls near the current hour. The worker writes sunrise, sunset and
 * hourWeathers before the post, and initData reads them after it.
 */
package net.fenvaro.weather.widgetweather.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.WeatherActivity;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.db.HourWeatherDao;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.entity.HourWeather;
import net.fenvaro.weather.widgetweather.util.SystemUtil;
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;
import net.fenvaro.weather.widgetweather.view.RecyclerItemDivider;

public class HourFragment extends Fragment {
	private RecyclerView hourList;
	
	/**
	 * Index into SystemUtil.citys, read from the activity before the worker starts; the worker
	 * uses it to get both ids.
	 */
	private int position = 0;
	
	private String sunrise,sunset;
	
	private HourWeather[] hourWeathers;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hour_fragment, container, false);
		
		hourList = (RecyclerView) v.findViewById(R.id.hourList);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The list's own size does not depend on adapter contents, so item changes need no
		// relayout of the list itself.
		hourList.setHasFixedSize(true);
		hourList.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		RecyclerItemDivider divider = new RecyclerItemDivider(getActivity(), R.drawable.item_divider_line);
		hourList.addItemDecoration(divider);
		
		WeatherActivity act = (WeatherActivity) getActivity();
		position = act.getCurCityPosition();
		// A negative index or an empty or null city list starts no query, so the list stays empty.
		if (position >= 0 && SystemUtil.citys!=null && SystemUtil.citys.size() > 0) {
			ThreadExecutorUtil.getInstance().execute(queryDataThread);
		}
	}
	
	Runnable queryDataThread = new Runnable() {
		
		@Override
		public void run() {
			DayWeatherDao.getInstance(getActivity());
			
			int cityID = SystemUtil.citys.get(position).getId();
			DayWeather day = SystemUtil.citys.get(position).getDayWeather();
			// A city with no stored day has no hours to list.
			if (day == null) {
				return;
			}
			sunrise = day.getSunrise();
			sunset = day.getSunset();
			
			Log.e("queryDataThread", cityID+"=="+day.getId());
			// Rows are matched on the city's id and the stored day's id.
			hourWeathers = HourWeatherDao.getInstance(getActivity()).query24HoursWeather(cityID, day.getId());
			// With no rows no adapter is set, so the list stays empty. A fragment that has left
			// its activity by now has none to post to.
			FragmentActivity activity = getActivity();
			if (activity != null && hourWeathers != null && hourWeathers.length > 0) {
				activity.runOnUiThread(initData);
			}
		}
	};
	
	Runnable initData = new Runnable() {
		
		@Override
		public void run() {
			HourWeatherAdapter adapter = new HourWeatherAdapter(getActivity(), hourWeathers, sunrise, sunset);
			hourList.setAdapter(adapter);

			// Scrolls to row hour - 1 so the previous hour shows at the top. At 00:xx that would
			// be -1, so it is clamped to 0; at 14:xx it is row 13.
			Time t = new Time();
			t.setToNow();
			((LinearLayoutManager)hourList.getLayoutManager()).scrollToPositionWithOffset(
					t.hour - 1 < 0 ? 0 : t.hour - 1 , 0);
		}
	};
}
