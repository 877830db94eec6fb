/*
 * Holds one forecast day: the values saved to and read back from the day_weather table, field by
 * field, plus the day's hour list, which lives only in memory. Callers fill in cityID and week
 * after the API returns the day and then save it. The first day of a forecast gets its row id back
 * and becomes its city's current day.
 */
package net.fenvaro.weather.widgetweather.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One day of a city's forecast, a row of the day_weather table. hoursWeather is kept in memory only.
 */
public class DayWeather implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until the day is saved; in the callers shown it is set from saveDayWeather's returned row
	 * id only for the first day.
	 */
	private int id;
	/**
	 * The city row id; it is set before saving so that deletes and queries by city find the row.
	 */
	private int cityID;
	private String date;  // yyyy-MM-dd
	/**
	 * Callers derive it from date; if the date fails to parse, the value already in the object is
	 * kept.
	 */
	private int week;  // 0 = Sunday to 6, an index into R.array.week
	/**
	 * Each temperature and wind speed is stored in both units side by side, and readers pick the
	 * one they need.
	 */
	private int maxtempC;
	private int maxtempF;
	private int mintempC;
	private int mintempF;
	private int uvIndex;
	private String sunrise;  // hh:mm AM
	private String sunset;  // hh:mm PM
	private int tempC;
	private int tempF;
	private int feelsLikeC;
	private int feelsLikeF;
	private int humidity;
	private int pressure;
	private int weatherCode;
	private String winddir16point;
	private int windspeedkmph;
	private int windspeedmiles;
	private String weatherDesc;
	/**
	 * Holds the forecast's value when saved; UpdateWeatherService may then overwrite it in memory
	 * with the current hour's value.
	 */
	private int chanceofrain;
	private List<HourWeather> hoursWeather;  // in memory only; HourWeatherDao stores the hours

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCityID() {
		return cityID;
	}
	public void setCityID(int cityID) {
		this.cityID = cityID;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public int getMaxtempC() {
		return maxtempC;
	}
	public void setMaxtempC(int maxtempC) {
		this.maxtempC = maxtempC;
	}
	public int getMaxtempF() {
		return maxtempF;
	}
	public void setMaxtempF(int maxtempF) {
		this.maxtempF = maxtempF;
	}
	public int getMintempC() {
		return mintempC;
	}
	public void setMintempC(int mintempC) {
		this.mintempC = mintempC;
	}
	public int getMintempF() {
		return mintempF;
	}
	public void setMintempF(int mintempF) {
		this.mintempF = mintempF;
	}
	public int getUvIndex() {
		return uvIndex;
	}
	public void setUvIndex(int uvIndex) {
		this.uvIndex = uvIndex;
	}
	public String getSunrise() {
		return sunrise;
	}
	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}
	public String getSunset() {
		return sunset;
	}
	public void setSunset(String sunset) {
		this.sunset = sunset;
	}
	public int getTempC() {
		return tempC;
	}
	public void setTempC(int tempC) {
		this.tempC = tempC;
	}
	public int getTempF() {
		return tempF;
	}
	public void setTempF(int tempF) {
		this.tempF = tempF;
	}
	public int getFeelsLikeC() {
		return feelsLikeC;
	}
	public void setFeelsLikeC(int feelsLikeC) {
		this.feelsLikeC = feelsLikeC;
	}
	public int getFeelsLikeF() {
		return feelsLikeF;
	}
	public void setFeelsLikeF(int feelsLikeF) {
		this.feelsLikeF = feelsLikeF;
	}
	public int getHumidity() {
		return humidity;
	}
	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}
	public int getPressure() {
		return pressure;
	}
	public void setPressure(int pressure) {
		this.pressure = pressure;
	}
	public int getWeatherCode() {
		return weatherCode;
	}
	public void setWeatherCode(int weatherCode) {
		this.weatherCode = weatherCode;
	}
	public String getWinddir16point() {
		return winddir16point;
	}
	public void setWinddir16point(String winddir16point) {
		this.winddir16point = winddir16point;
	}
	public int getWindspeedkmph() {
		return windspeedkmph;
	}
	public void setWindspeedkmph(int windspeedkmph) {
		this.windspeedkmph = windspeedkmph;
	}
	public int getWindspeedmiles() {
		return windspeedmiles;
	}
	public void setWindspeedmiles(int windspeedmiles) {
		this.windspeedmiles = windspeedmiles;
	}
	public String getWeatherDesc() {
		return weatherDesc;
	}
	public void setWeatherDesc(String weatherDesc) {
		this.weatherDesc = weatherDesc;
	}
	public int getChanceofrain() {
		return chanceofrain;
	}
	public void setChanceofrain(int chanceofrain) {
		this.chanceofrain = chanceofrain;
	}
	public List<HourWeather> getHoursWeather() {
		return hoursWeather;
	}
	public void setHoursWeather(List<HourWeather> hoursWeather) {
		this.hoursWeather = hoursWeather;
	}
}
