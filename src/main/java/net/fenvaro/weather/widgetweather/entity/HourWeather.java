/*
 * Serializable holder for one hour of forecast data, filled and read through plain getters and
 * setters. HourWeatherDao writes its temperature, time, humidity, rain, weather code, wind and
 * description fields to the database. When reading a day back, it sets only time, weather code,
 * description, humidity and both temperatures. The DAO takes dayID and cityID as separate
 * arguments and does not read them from the object.
 */
package net.fenvaro.weather.widgetweather.entity;

import java.io.Serializable;

public class HourWeather implements Serializable{
	
	 /**
	  * Fixed so that instances serialized by one build can be read by another build with
	  * compatible fields.
	  */
	 private static final long serialVersionUID = 1L;
	 
	 private int id;
	 private int dayID;  //天编号
	 private int cityID;  //所属城市

    private int tempC;

    private int tempF;

    /**
     * Hour of the day. HourWeatherAdapter shows it as "HH:00" and multiplies it by 3600 to compare
     * it with sunrise and sunset.
     */
    private int time;

    private int humidity;

    private int weatherCode;

    private String winddir16point;

    private int windspeedkmph;

    private int windspeedmiles;

    private int chanceofrain;
    
    private String weatherDesc;
    
	/**
	 * Returns the class constant, not instance state.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public int getId() {
		return id;
	}
	public int getDayID() {
		return dayID;
	}
	public int getCityID() {
		return cityID;
	}
	public int getTempC() {
		return tempC;
	}
	public int getTempF() {
		return tempF;
	}
	public int getTime() {
		return time;
	}
	public int getHumidity() {
		return humidity;
	}
	public int getWeatherCode() {
		return weatherCode;
	}
	public String getWinddir16point() {
		return winddir16point;
	}
	public int getWindspeedkmph() {
		return windspeedkmph;
	}
	public int getWindspeedmiles() {
		return windspeedmiles;
	}
	public int getChanceofrain() {
		return chanceofrain;
	}
	public String getWeatherDesc() {
		return weatherDesc;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setDayID(int dayID) {
		this.dayID = dayID;
	}
	public void setCityID(int cityID) {
		this.cityID = cityID;
	}
	public void setTempC(int tempC) {
		this.tempC = tempC;
	}
	public void setTempF(int tempF) {
		this.tempF = tempF;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}
	public void setWeatherCode(int weatherCode) {
		this.weatherCode = weatherCode;
	}
	public void setWinddir16point(String winddir16point) {
		this.winddir16point = winddir16point;
	}
	public void setWindspeedkmph(int windspeedkmph) {
		this.windspeedkmph = windspeedkmph;
	}
	public void setWindspeedmiles(int windspeedmiles) {
		this.windspeedmiles = windspeedmiles;
	}
	public void setChanceofrain(int chanceofrain) {
		this.chanceofrain = chanceofrain;
	}
	public void setWeatherDesc(String weatherDesc) {
		this.weatherDesc = weatherDesc;
	}
}
