/*
 * Holds one city as it is read from or written to the city table, plus its current day in memory.
 * It is Serializable so that LocationActivity can pass it back in a Bundle, and the non-transient
 * dayWeather travels with it.
 */
package net.fenvaro.weather.widgetweather.entity;

import java.io.Serializable;

/**
 * One saved city, a row of the city table. dayWeather is kept in memory only.
 */
public class CityEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until the city is saved; callers set it from the row id that CityDao.saveCity returns.
	 */
	private int id;
	private String cityName;
	private String regionName;
	private String countryName;
	/**
	 * Kept as text, as stored in the table, and passed unchanged with the longitude to
	 * loadAllForData.
	 */
	private String cityLatitude;
	private String cityLongitude;
	private boolean located;  // the located city
	private String lastUpdateInfo;  // yyyy-MM-dd hh:mm a, Locale.US
	private DayWeather dayWeather;  // current day, in memory only

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public String getCityLatitude() {
		return cityLatitude;
	}
	public void setCityLatitude(String cityLatitude) {
		this.cityLatitude = cityLatitude;
	}
	public String getCityLongitude() {
		return cityLongitude;
	}
	public void setCityLongitude(String cityLongitude) {
		this.cityLongitude = cityLongitude;
	}
	public boolean isLocated() {
		return located;
	}
	public void setIsLocated(boolean located) {
		this.located = located;
	}
	public String getLastUpdateInfo() {
		return lastUpdateInfo;
	}
	public void setLastUpdateInfo(String lastUpdateInfo) {
		this.lastUpdateInfo = lastUpdateInfo;
	}
	public DayWeather getDayWeather() {
		return dayWeather;
	}
	public void setDayWeather(DayWeather dayWeather) {
		this.dayWeather = dayWeather;
	}
}
