package net.fenvaro.weather.widgetweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.fenvaro.weather.widgetweather.entity.DayWeather;

/**
 * Data access for the day_weather table. A city's current day is its first stored day, the row
 * with the lowest id, whose id its hour rows carry. Today is the device's local date, yyyy-MM-dd.
 */
public class DayWeatherDao {

	private static DayWeatherDao dao = null;

	private DBOpenHelper helper;

	/**
	 * The instance is created on the first call. The context passed on any later call is ignored.
	 */
	public static DayWeatherDao getInstance(Context context) {
		if (dao == null) {
			dao = new DayWeatherDao(context);
		}
		return dao;
	}

	private DayWeatherDao(Context context) {
		helper = DBOpenHelper.getInstance(context);
	}

	/**
	 * Returns the new row id; -1 when the insert failed. The hours are not stored here.
	 */
	public int saveDayWeather(DayWeather day) {
		ContentValues values = new ContentValues();
		values.put("cityID", day.getCityID());
		values.put("date", day.getDate());
		values.put("week", day.getWeek());
		values.put("maxtempC", day.getMaxtempC());
		values.put("maxtempF", day.getMaxtempF());
		values.put("mintempC", day.getMintempC());
		values.put("mintempF", day.getMintempF());
		values.put("uvIndex", day.getUvIndex());
		values.put("sunrise", day.getSunrise());
		values.put("sunset", day.getSunset());
		values.put("tempC", day.getTempC());
		values.put("tempF", day.getTempF());
		values.put("feelsLikeC", day.getFeelsLikeC());
		values.put("feelsLikeF", day.getFeelsLikeF());
		values.put("humidity", day.getHumidity());
		values.put("pressure", day.getPressure());
		values.put("weatherCode", day.getWeatherCode());
		values.put("winddir16point", day.getWinddir16point());
		values.put("windspeedkmph", day.getWindspeedkmph());
		values.put("windspeedmiles", day.getWindspeedmiles());
		values.put("weatherDesc", day.getWeatherDesc());
		values.put("chanceofrain", day.getChanceofrain());

		SQLiteDatabase db = helper.getWritableDatabase();
		return (int) db.insert("day_weather", "", values);
	}

	public void deleteDayWeaByCity(int cityID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("day_weather", "cityID=?", new String[]{String.valueOf(cityID)});
	}

	/**
	 * The city's first stored day, or null when it has none.
	 */
	public DayWeather getCurDayWeatherForCity(int cityID) {
		DayWeather[] days = queryDays("cityID=?", new String[]{String.valueOf(cityID)}, "id", "1");
		return days.length > 0 ? days[0] : null;
	}

	/**
	 * The city's row dated today, or null when there is none.
	 */
	public DayWeather queryTodayWeather(int cityID) {
		DayWeather[] days = queryDays("cityID=? and date=?", new String[]{String.valueOf(cityID), today()}, "id", "1");
		return days.length > 0 ? days[0] : null;
	}

	/**
	 * The same row as queryTodayWeather; it holds what the widget shows.
	 */
	public DayWeather queryTodayWidgetWeather(int cityID) {
		return queryTodayWeather(cityID);
	}

	/**
	 * Up to three stored days dated after today, in date order.
	 */
	public DayWeather[] query3Days(int cityID) {
		return queryDays("cityID=? and date>?", new String[]{String.valueOf(cityID), today()}, "date", "3");
	}

	/**
	 * Every stored day of the city in date order; empty when it has none.
	 */
	public DayWeather[] queryTenWeather(int cityID) {
		return queryDays("cityID=?", new String[]{String.valueOf(cityID)}, "date", null);
	}

	private String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	private DayWeather[] queryDays(String selection, String[] selectionArgs, String orderBy, String limit) {
		DayWeather[] days = new DayWeather[0];

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("day_weather", null, selection, selectionArgs, null, null, orderBy, limit);
		if (c != null) {
			days = new DayWeather[c.getCount()];
			for (int index = 0; c.moveToNext(); index++) {
				DayWeather day = new DayWeather();
				day.setId(c.getInt(c.getColumnIndex("id")));
				day.setCityID(c.getInt(c.getColumnIndex("cityID")));
				day.setDate(c.getString(c.getColumnIndex("date")));
				day.setWeek(c.getInt(c.getColumnIndex("week")));
				day.setMaxtempC(c.getInt(c.getColumnIndex("maxtempC")));
				day.setMaxtempF(c.getInt(c.getColumnIndex("maxtempF")));
				day.setMintempC(c.getInt(c.getColumnIndex("mintempC")));
				day.setMintempF(c.getInt(c.getColumnIndex("mintempF")));
				day.setUvIndex(c.getInt(c.getColumnIndex("uvIndex")));
				day.setSunrise(c.getString(c.getColumnIndex("sunrise")));
				day.setSunset(c.getString(c.getColumnIndex("sunset")));
				day.setTempC(c.getInt(c.getColumnIndex("tempC")));
				day.setTempF(c.getInt(c.getColumnIndex("tempF")));
				day.setFeelsLikeC(c.getInt(c.getColumnIndex("feelsLikeC")));
				day.setFeelsLikeF(c.getInt(c.getColumnIndex("feelsLikeF")));
				day.setHumidity(c.getInt(c.getColumnIndex("humidity")));
				day.setPressure(c.getInt(c.getColumnIndex("pressure")));
				day.setWeatherCode(c.getInt(c.getColumnIndex("weatherCode")));
				day.setWinddir16point(c.getString(c.getColumnIndex("winddir16point")));
				day.setWindspeedkmph(c.getInt(c.getColumnIndex("windspeedkmph")));
				day.setWindspeedmiles(c.getInt(c.getColumnIndex("windspeedmiles")));
				day.setWeatherDesc(c.getString(c.getColumnIndex("weatherDesc")));
				day.setChanceofrain(c.getInt(c.getColumnIndex("chanceofrain")));
				days[index] = day;
			}
			c.close();
		}

		return days;
	}
}
