/*
 * Maps CityEntity objects to and from rows of the city table through the shared DBOpenHelper,
 * handed out as a lazily created singleton. Both query methods turn cursor rows into entities
 * through readCity, and the located flag is stored as the integer 1 or 0.
 */
package net.fenvaro.weather.widgetweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.widgetweather.entity.CityEntity;

/**
 * Data access for the city table. A city's dayWeather is not stored here; the callers attach it.
 */
public class CityDao {

	private static CityDao dao = null;

	private DBOpenHelper helper;

	/**
	 * The context of the first call builds the instance; later calls get that same instance and
	 * their context is not used.
	 */
	public static CityDao getInstance(Context context) {
		if (dao == null) {
			dao = new CityDao(context);
		}
		return dao;
	}

	private CityDao(Context context) {
		helper = DBOpenHelper.getInstance(context);
	}

	/**
	 * Every saved city in the order saved. The list is empty when none is saved.
	 */
	public List<CityEntity> queryCity() {
		List<CityEntity> citys = new ArrayList<CityEntity>();

		SQLiteDatabase db = helper.getReadableDatabase();
		// Passing null columns selects every column, which readCity needs; sorting by the
		// autoincrement id gives oldest first.
		Cursor c = db.query("city", null, null, null, null, null, "id");
		if (c != null) {
			while (c.moveToNext()) {
				citys.add(readCity(c));
			}
			c.close();
		}

		return citys;
	}

	/**
	 * The city with the given id, or null when there is none.
	 */
	public CityEntity queryCityByID(int cityID) {
		CityEntity city = null;

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("city", null, "id=?", new String[]{String.valueOf(cityID)},
				null, null, null);
		if (c != null) {
			// id is the primary key, so at most one row matches and only the first is read.
			if (c.moveToNext())
				city = readCity(c);
			c.close();
		}

		return city;
	}

	/**
	 * Returns the new row id; -1 when the insert failed.
	 */
	public int saveCity(CityEntity city) {
		ContentValues values = new ContentValues();
		values.put("cityName", city.getCityName());
		values.put("regionName", city.getRegionName());
		values.put("countryName", city.getCountryName());
		values.put("cityLatitude", city.getCityLatitude());
		values.put("cityLongitude", city.getCityLongitude());
		// readCity turns only 1 back into true, so any other stored value reads as not located.
		values.put("located", city.isLocated() ? 1 : 0);
		values.put("lastUpdateInfo", city.getLastUpdateInfo());

		SQLiteDatabase db = helper.getWritableDatabase();
		// The row id from insert is a long and is narrowed to int here.
		return (int) db.insert("city", "", values);
	}

	public void deleteCity(int cityID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("city", "id=?", new String[]{String.valueOf(cityID)});
	}

	public void updateInfo(int cityID, String lastUpdateInfo) {
		ContentValues values = new ContentValues();
		values.put("lastUpdateInfo", lastUpdateInfo);

		SQLiteDatabase db = helper.getWritableDatabase();
		// When no row has this id, nothing changes and no error is raised.
		db.update("city", values, "id=?", new String[]{String.valueOf(cityID)});
	}

	/**
	 * Columns are looked up by name, so their order in the table does not matter; the cursor must
	 * already sit on a row.
	 */
	private CityEntity readCity(Cursor c) {
		CityEntity city = new CityEntity();
		city.setId(c.getInt(c.getColumnIndex("id")));
		city.setCityName(c.getString(c.getColumnIndex("cityName")));
		city.setRegionName(c.getString(c.getColumnIndex("regionName")));
		city.setCountryName(c.getString(c.getColumnIndex("countryName")));
		city.setCityLatitude(c.getString(c.getColumnIndex("cityLatitude")));
		city.setCityLongitude(c.getString(c.getColumnIndex("cityLongitude")));
		city.setIsLocated(c.getInt(c.getColumnIndex("located")) == 1);
		city.setLastUpdateInfo(c.getString(c.getColumnIndex("lastUpdateInfo")));
		return city;
	}
}
