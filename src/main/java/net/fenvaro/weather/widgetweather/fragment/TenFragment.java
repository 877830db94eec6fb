/*
 * Lists the current city's multi-day forecast in a RecyclerView. When a city is available,
 * onActivityCreated sets up the list and runs queryDataThread on the ThreadExecutorUtil executor.
 * That worker loads the days through DayWeatherDao.queryTenWeather by city id and posts initData
 * to the UI thread, which wraps the result in a TenWeatherAdapter. The worker writes tenDays
 * before the post, and initData reads it after.
 */
package net.fenvaro.weather.widgetweather.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.WeatherActivity;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.util.SystemUtil;
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;
import net.fenvaro.weather.widgetweather.view.RecyclerItemDivider;

public class TenFragment extends Fragment {
	private RecyclerView tenList;
	
	private DayWeather[] tenDays;
	
	private TenWeatherAdapter mAdapter;
	
	/**
	 * Index into SystemUtil.citys, read from the activity before the worker runs.
	 */
	private int position = 0;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ten_fragment, container, false);
		
		tenList = (RecyclerView) v.findViewById(R.id.tenList);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		tenList.setHasFixedSize(true);
		tenList.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		RecyclerItemDivider divider = new RecyclerItemDivider(getActivity(), R.drawable.item_divider_line);
		tenList.addItemDecoration(divider);
		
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
			DayWeatherDao dao = DayWeatherDao.getInstance(getActivity());
			// Days are looked up by the city's id, taken from the in-memory list at the index
			// chosen by the activity.
			tenDays = dao.queryTenWeather(SystemUtil.citys.get(position).getId());
			// A null result leaves the list without an adapter. An empty array still gets one. A
			// fragment that has left its activity by now has none to post to.
			FragmentActivity activity = getActivity();
			if (activity != null && tenDays != null) {
				activity.runOnUiThread(initData);
			}
		}
	};
	
	Runnable initData = new Runnable() {
		
		@Override
		public void run() {
			// Each posted run replaces any earlier adapter.
			mAdapter = new TenWeatherAdapter(getActivity(), tenDays);
			tenList.setAdapter(mAdapter);
		}
	};
}
