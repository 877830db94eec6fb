/*
 * Fetches a ten-day forecast for a coordinate pair from a JSON weather endpoint and parses it into
 * DayWeather objects. The context constructor completes the request template from manifest
 * meta-data. loadAllForData calls loadAllForJson for the raw body and walks data.weather. The
 * first day gets an hourly HourWeather list and takes its summary fields from
 * data.current_condition; each later day takes them from one middle hourly entry. Network and
 * parse failures are logged and become null or a shorter list rather than exceptions.
 */
package net.fenvaro.weather.widgetweather.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.entity.HourWeather;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldWeatherHttp implements IHttpApi {
	/**
	 * Public, mutable request template. $q becomes 'lat,long', the prefix is swapped for the
	 * configured address and the key is appended; num_of_days=10 asks for ten days.
	 */
	public String allAPI = "https://api.worldweatheronline.com/premium/v1/weather.ashx?q=$q&format=json&num_of_days=10&showlocaltime=no&mca=no&fx=yes&tp=1&key=";

	public WorldWeatherHttp() {

	}

	public WorldWeatherHttp(Context applicationContext) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = applicationContext.getPackageManager()
					.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {

		}

		// The address and the key are read once from the manifest meta-data and stay fixed for this
		// instance.
		allAPI = allAPI.replace("https://api.worldweatheronline.com/", appInfo.metaData.getString("api.worldweatheronline.URL"));
		allAPI += appInfo.metaData.getString("api.worldweatheronline.API_KEY");

	}
	@Override
	public String loadAllForJson(String latitude,String longitude) {
		String jsonString = null;

		InputStream in = null;
		try {
			// Coordinates go in unencoded as 'latitude,longitude', so 51.5 and -0.12 give
			// q=51.5,-0.12.
			URL url = new URL(allAPI.replace("$q", latitude+","+longitude));
			URLConnection urlConnection = url.openConnection();
			urlConnection.setDoInput(true);
			// Six-second connect and read limits stop a stalled request from blocking the caller
			// without end. A timeout arrives as an IOException and yields null.
			urlConnection.setConnectTimeout(6000);
			urlConnection.setReadTimeout(6000);
			urlConnection.connect();
			in = new BufferedInputStream(urlConnection.getInputStream());
			jsonString = SystemUtil.readStream(in);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("loadAllForJson", "==IOException");
			e.printStackTrace();
		} finally {
			// Null is returned on any failure. A body that was read is still returned even if
			// closing the stream fails.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return jsonString;
	}

	@Override
	public List loadAllForData(String latitude,String longitude) {
		// The json data is "data"
		Log.e("loadAllData", "==start json");
		String jsonString = loadAllForJson(latitude,longitude);
		// Remains null when the body is missing or empty, so callers must handle null as well as
		// an empty list.
		List list = null;
		if (jsonString != null && !jsonString.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject jsonWea = jsonObject.getJSONObject("data");
				JSONArray jsonArray = jsonWea.getJSONArray("weather");
				if (jsonArray == null) {
					return null;
				}

				Log.e("loadAllData", "==start parser weather");

				int weaLength = jsonArray.length();
				// Sized to the day count. If a JSONException occurs partway through, the days
				// parsed so far are returned.
				list = new ArrayList<DayWeather>(weaLength);
				for (int i = 0; i < weaLength; i++) {
					DayWeather dayWeather = new DayWeather();

					JSONObject jsonWeaObject = jsonArray.getJSONObject(i);
					dayWeather.setDate(jsonWeaObject.getString("date"));//时间
					dayWeather.setMaxtempC(jsonWeaObject.getInt("maxtempC"));//最高温
					dayWeather.setMaxtempF(jsonWeaObject.getInt("maxtempF"));//最高温
					dayWeather.setMintempC(jsonWeaObject.getInt("mintempC"));//最低温
					dayWeather.setMintempF(jsonWeaObject.getInt("mintempF"));//最低温
					dayWeather.setUvIndex(jsonWeaObject.getInt("uvIndex"));//UV强度
					//日出日落
					JSONArray astronomyArray = jsonWeaObject.getJSONArray("astronomy");
					// Sunrise and sunset come from the first astronomy entry only.
					JSONObject dayAstronomy = astronomyArray.getJSONObject(0);
					dayWeather.setSunrise(dayAstronomy.getString("sunrise"));//日出
					dayWeather.setSunset(dayAstronomy.getString("sunset"));//日落

					JSONArray jsonHourArray = jsonWeaObject.getJSONArray("hourly");
					int hourLength = jsonHourArray.length();
					JSONObject hourObject = null;
					// Only index 0 receives the hourly breakdown and the live current conditions.
					// Every other day is summarised from a single hourly entry in the else branch.
					if (i==0){
						List<HourWeather> hoursWeather = new ArrayList<HourWeather>(hourLength);
						// Device local time. Its hour picks which hourly entry supplies the day's
						// chance of rain: with 24 entries at 15:xx, entry j=15 is used. If there
						// are no more entries than the hour value, no chance of rain is set.
						Time mTime = new Time();
						mTime.setToNow();
						for (int j = 0;j < hourLength;j++){
							hourObject = jsonHourArray.getJSONObject(j);

							HourWeather hourWeather = new HourWeather();
							hourWeather.setTempC(hourObject.getInt("tempC"));
							hourWeather.setTempF(hourObject.getInt("tempF"));
							// Integer division by 100 drops the last two digits, so 1300 becomes
							// 13 and 0 stays 0.
							hourWeather.setTime(hourObject.getInt("time")/100);//时间
							hourWeather.setWeatherCode(hourObject.getInt("weatherCode"));
							hourWeather.setHumidity(hourObject.getInt("humidity"));//湿度
							hourWeather.setChanceofrain(hourObject.getInt("chanceofrain"));//降水
							if (j == mTime.hour)
								dayWeather.setChanceofrain(hourWeather.getChanceofrain());//降水
							hourWeather.setWinddir16point(hourObject.getString("winddir16Point"));//风速方向
							hourWeather.setWindspeedkmph(hourObject.getInt("windspeedKmph"));//风速
							hourWeather.setWindspeedmiles(hourObject.getInt("windspeedMiles"));//风速
							JSONArray weaDescArray = hourObject
									.getJSONArray("weatherDesc");
							JSONObject weaDescObject = weaDescArray.getJSONObject(0);
							hourWeather.setWeatherDesc(weaDescObject.getString("value"));//天气描述

							hoursWeather.add(hourWeather);
						}
						dayWeather.setHoursWeather(hoursWeather);

						//获取现在
						JSONArray jsonCurrentCondition = jsonWea.getJSONArray("current_condition");
						JSONObject currentConditionObject = jsonCurrentCondition.getJSONObject(0);

						dayWeather.setHumidity(currentConditionObject.getInt("humidity"));//湿度
						dayWeather.setPressure(currentConditionObject.getInt("pressure"));//气压
						dayWeather.setTempC(currentConditionObject.getInt("temp_C"));//温度
						dayWeather.setTempF(currentConditionObject.getInt("temp_F"));//温度
						dayWeather.setFeelsLikeF(currentConditionObject.getInt("FeelsLikeF"));//体感温度
						dayWeather.setFeelsLikeC(currentConditionObject.getInt("FeelsLikeC"));//体感温度
						dayWeather.setWeatherCode(currentConditionObject.getInt("weatherCode"));
						dayWeather.setWinddir16point(currentConditionObject.getString("winddir16Point"));
						dayWeather.setWindspeedkmph(currentConditionObject.getInt("windspeedKmph"));//风速
						dayWeather.setWindspeedmiles(currentConditionObject.getInt("windspeedMiles"));//风速
						JSONArray weaDescArray = currentConditionObject
								.getJSONArray("weatherDesc");
						JSONObject weaDescObject = weaDescArray.getJSONObject(0);
						dayWeather.setWeatherDesc(weaDescObject.getString("value"));//天气描述

					}else {
						// The middle hourly entry, found by integer division (index 12 when there
						// are 24 entries), represents the whole day.
						hourObject = jsonHourArray.getJSONObject(hourLength/2);
						dayWeather.setHumidity(hourObject.getInt("humidity"));//湿度
						dayWeather.setPressure(hourObject.getInt("pressure"));//气压
						dayWeather.setTempC(hourObject.getInt("tempC"));//温度
						dayWeather.setTempF(hourObject.getInt("tempF"));//温度
						dayWeather.setFeelsLikeC(hourObject.getInt("FeelsLikeC"));//体感温度
						dayWeather.setFeelsLikeF(hourObject.getInt("FeelsLikeF"));//体感温度
						dayWeather.setWeatherCode(hourObject.getInt("weatherCode"));
						dayWeather.setWinddir16point(hourObject.getString("winddir16Point"));
						dayWeather.setWindspeedkmph(hourObject.getInt("windspeedKmph"));//风速
						dayWeather.setWindspeedmiles(hourObject.getInt("windspeedMiles"));//风速
						JSONArray weaDescArray = hourObject
								.getJSONArray("weatherDesc");
						JSONObject weaDescObject = weaDescArray.getJSONObject(0);
						dayWeather.setWeatherDesc(weaDescObject.getString("value"));//天气描述
					}


					list.add(dayWeather);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.e("loadAllData", "==end");

		}

		return list;
	}
}
