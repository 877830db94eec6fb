package net.fenvaro.weather.widgetweather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of the app, weather.db, with the tables city, day_weather and hour_weather.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static DBOpenHelper helper = null;

	private DBOpenHelper(Context context) {
		super(context, "weather.db", null, 1);
	}

	/**
	 * The instance is created on the first call, on the application context. Synchronized because
	 * the worker threads and the UI thread all reach it.
	 */
	public static synchronized DBOpenHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DBOpenHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY AUTOINCREMENT, cityName TEXT, regionName TEXT,"
				+ " countryName TEXT, cityLatitude TEXT, cityLongitude TEXT, located INTEGER, lastUpdateInfo TEXT)");
		db.execSQL("CREATE TABLE day_weather (id INTEGER PRIMARY KEY AUTOINCREMENT, cityID INTEGER, date TEXT,"
				+ " week INTEGER, maxtempC INTEGER, maxtempF INTEGER, mintempC INTEGER, mintempF INTEGER,"
				+ " uvIndex INTEGER, sunrise TEXT, sunset TEXT, tempC INTEGER, tempF INTEGER, feelsLikeC INTEGER,"
				+ " feelsLikeF INTEGER, humidity INTEGER, pressure INTEGER, weatherCode INTEGER,"
				+ " winddir16point TEXT, windspeedkmph INTEGER, windspeedmiles INTEGER, weatherDesc TEXT,"
				+ " chanceofrain INTEGER)");
		db.execSQL("CREATE TABLE hour_weather (id INTEGER PRIMARY KEY AUTOINCREMENT, dayID INTEGER, cityID INTEGER,"
				+ " tempC INTEGER, tempF INTEGER, time INTEGER, humidity INTEGER, chanceofrain INTEGER,"
				+ " weatherCode INTEGER, winddir16point TEXT, windspeedkmph INTEGER, windspeedmiles INTEGER,"
				+ " weatherDesc TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only version.
	}
}
