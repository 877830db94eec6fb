/*
 * Stores and reads hourly forecast rows in the hour_weather table, each row keyed by a city id and
 * a day id. saveHourWeather inserts one row per HourWeather. The two query methods read rows back
 * for one hour or for a whole day, and the two deleteHourWeather overloads remove rows by city, or
 * by city and day. The transaction methods share the db field: call beginTransaction first, then
 * setTransactionSuccessful after the writes, then endTransaction. Ending without the success mark
 * rolls the transaction back, and both later calls do nothing if beginTransaction never ran.
 */
package net.fenvaro.weather.widgetweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.fenvaro.weather.widgetweather.entity.HourWeather;

public class HourWeatherDao {

	/**
	 * Shared instance, built on the first getInstance call and returned by every later one.
	 */
	private static HourWeatherDao dao = null;

	private DBOpenHelper helper;
	/**
	 * Set only by beginTransaction. The other methods use their own local database variable of the
	 * same name.
	 */
	private SQLiteDatabase db;

	private HourWeatherDao(){}

	/**
	 * Only the first caller's context reaches the helper; later contexts are ignored.
	 */
	public static HourWeatherDao getInstance(Context context) {
		if (dao == null) {
			dao = new HourWeatherDao(context);
		}
		return dao;
	}

	/**
	 * Calling this directly makes a separate instance outside the shared one.
	 */
	public HourWeatherDao(Context context) {
		helper = DBOpenHelper.getInstance(context);
	}

	public boolean saveHourWeather(int cityID, int dayID, List<HourWeather> hours) {
		boolean result = false;
		if (hours != null && hours.size() > 0) {
			// One ContentValues serves every row, and each pass overwrites all twelve keys, so
			// nothing carries over from the previous hour.
			ContentValues values = new ContentValues();
			SQLiteDatabase db = helper.getWritableDatabase();

			for (HourWeather hour : hours) {
				values.put("dayID", dayID);
				values.put("cityID", cityID);
				values.put("tempC", hour.getTempC());
				values.put("tempF", hour.getTempF());
				values.put("time", hour.getTime());
				values.put("humidity", hour.getHumidity());
				values.put("chanceofrain", hour.getChanceofrain());
				values.put("weatherCode", hour.getWeatherCode());
				values.put("winddir16point", hour.getWinddir16point());
				values.put("windspeedkmph", hour.getWindspeedkmph());
				values.put("windspeedmiles", hour.getWindspeedmiles());
				values.put("weatherDesc", hour.getWeatherDesc());

				db.insert("hour_weather", "", values);
			}
			// True means the list had rows; the return value of insert is not checked.
			result = true;
		}

		return result;
	}

	/**
	 * 根据时间，返回对应的降水为率
	 */
	public int queryChanceOfRainForHour(int cityID, int dayID, int time) {
		// Stays 0 when no row matches, which looks the same as a stored 0.
		int rate = 0;

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("hour_weather", new String[]{"chanceofrain"}, "dayID = ? and cityID = ? and time=?",
				new String[]{String.valueOf(dayID), String.valueOf(cityID), String.valueOf(time)},
				null, null, null);
		if (c != null) {
			if (c.moveToNext())
				rate = c.getInt(c.getColumnIndex("chanceofrain"));
			c.close();
		}

		return rate;
	}

	/**
	 * The array has one slot per matching row and is filled in cursor order with at most 24 rows;
	 * with no rows it has length 0. Only the six queried columns are set, so wind, rain chance and
	 * the ids keep their defaults.
	 */
	public HourWeather[] query24HoursWeather(int cityID, int dayID) {
		HourWeather[] hourWeathers = null;

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("hour_weather", new String[]{"time", "weatherCode","weatherDesc","humidity","tempC","tempF"}, "dayID = ? and cityID = ?",
				new String[]{String.valueOf(dayID), String.valueOf(cityID)},
				null, null, null);
		if (c != null) {

			hourWeathers = new HourWeather[c.getCount()];

			// With 30 matching rows, slots 24 to 29 stay null.
			for (int index = 0; index < 24; index++) {
				if (c.moveToNext()) {
					HourWeather hourWeather = new HourWeather();
					hourWeather.setTime(c.getInt(c.getColumnIndex("time")));
					hourWeather.setWeatherCode(c.getInt(c.getColumnIndex("weatherCode")));
					hourWeather.setWeatherDesc(c.getString(c.getColumnIndex("weatherDesc")));
					hourWeather.setHumidity(c.getInt(c.getColumnIndex("humidity")));
					hourWeather.setTempC(c.getInt(c.getColumnIndex("tempC")));
					hourWeather.setTempF(c.getInt(c.getColumnIndex("tempF")));

					hourWeathers[index] = hourWeather;
				} else
					break;
			}
			c.close();
		}

		return hourWeathers;
	}
	
	public void beginTransaction(){
		db=helper.getWritableDatabase();
		db.beginTransaction();
	}
	
	public boolean deleteHourWeather(int cityID){
		SQLiteDatabase db=helper.getWritableDatabase();
		db.delete("hour_weather", "cityID=?",new String[]{String.valueOf(cityID)});
		return true;
	}
	
	public boolean deleteHourWeather(int cityID,int dayID){
		SQLiteDatabase db=helper.getWritableDatabase();
		db.delete("hour_weather", "cityID=? and dayID=?",new String[]{String.valueOf(cityID),String.valueOf(dayID)});
		return true;
	}
	
	public void setTransactionSuccessful(){
		 if(db!=null){
		 	db.setTransactionSuccessful();
		 }
	}
	
	public void endTransaction(){
		if(db!=null){
			db.endTransaction();
		}
	}
	
}
