/*
 * Renders the home-screen weather widget for the current city and asks WeatherService to refresh
 * its data. onUpdate keeps the widget ids, draws from stored data at once, then starts the service
 * with the isWidget flag. onReceive starts the service for every broadcast it gets, so an update
 * broadcast, which the base class routes to onUpdate, starts it twice. notifyChange redraws from
 * the stored city and weather rows using the last saved ids. Nothing is drawn when no city is
 * chosen or no weather for today is stored.
 */
package net.fenvaro.weather.widgetweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.widget.RemoteViews;

import net.fenvaro.weather.widgetweather.Log.LogUtil;
import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.WeatherActivity;
import net.fenvaro.weather.widgetweather.WeatherService;
import net.fenvaro.weather.widgetweather.db.CityDao;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.util.PreferenceVal;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

public class WeatherWidget extends AppWidgetProvider {

	private static WeatherWidget instance = null;
	
	/**
	 * Lazily created shared object for notifyChange callers; it is separate from the instances the
	 * system builds for broadcasts, so its saved ids stay null unless onUpdate ran on it.
	 */
	public static WeatherWidget getInstance() {
		if (instance == null) {
			instance = new WeatherWidget();
		}
		return instance;
	}
	
	/**
	 * Ids from the latest onUpdate on this object; null makes displayWidget update every widget of
	 * this provider class instead.
	 */
	private int[] mAppWidgetIds = null;
	private Time mTime = null;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mAppWidgetIds = appWidgetIds;
		displayWidget(context, appWidgetIds);
		
		Intent intent = new Intent(context, WeatherService.class);
		intent.putExtra("isWidget", true);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		LogUtil.saveLog(intent.getAction());
		Intent mIntent = new Intent(context, WeatherService.class);
		mIntent.putExtra("isWidget", true);
		context.startService(mIntent);
	}
	
	private void displayWidget(Context context, int[] appWidgetIds) {
		int cityID = PreferenceVal.getCurCityID(context);
		// An id of zero or below means no city is set, and the widget is left as it was.
		if (cityID > 0) {
			DayWeather dayWeather = DayWeatherDao.getInstance(context)
					.queryTodayWidgetWeather(cityID);
			if (dayWeather != null) {
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.weather_widget);
				views.setTextViewText(R.id.descTxt, dayWeather.getWeatherDesc());
				StringBuilder sb = new StringBuilder();
				if (PreferenceVal.isTempC()) {
					sb.append(dayWeather.getTempC()).append("℃");
				} else {
					sb.append(dayWeather.getTempF()).append("℉");
				}
				views.setTextViewText(R.id.tempTxt, sb.toString());
				// Clears the builder so it can be reused for the time text.
				sb.setLength(0);
				int todayIconRes = SystemUtil.getWeatherIcon(
						dayWeather.getWeatherCode(), dayWeather.getSunrise(),
						dayWeather.getSunset());
				views.setImageViewResource(R.id.icon, todayIconRes);

				if (mTime == null) {
					mTime = new Time();
				}
				mTime.setToNow();
				int hour = mTime.hour;
				int minute = mTime.minute;
				// Zero-pads each part, so 9:05 shows as 09:05.
				sb.append(hour < 10 ? "0" : "").append(hour).append(":");
				sb.append(minute < 10 ? "0" : "").append(minute);
				views.setTextViewText(R.id.timeTxt, sb.toString());
				sb.setLength(0);

				CityEntity cityEntity = CityDao.getInstance(context)
						.queryCityByID(cityID);
				if (cityEntity != null) {
					views.setTextViewText(R.id.cityTxt,
							cityEntity.getCityName());
				}
				// Tapping anywhere on the widget opens WeatherActivity; request code 0 with
				// FLAG_UPDATE_CURRENT reuses one PendingIntent across redraws.
				views.setOnClickPendingIntent(R.id.mainLayout,
						PendingIntent.getActivity(context, 0, new Intent(
								context, WeatherActivity.class),
								PendingIntent.FLAG_UPDATE_CURRENT));
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				if (appWidgetIds != null) {
					appWidgetManager.updateAppWidget(appWidgetIds, views);
				} else {
					appWidgetManager.updateAppWidget(new ComponentName(context,
							getClass()), views);
				}
			}
		}
	}
	
	public void notifyChange(Context context) {
		displayWidget(context, mAppWidgetIds);
	}
}
