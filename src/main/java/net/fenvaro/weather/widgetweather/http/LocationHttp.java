/*
 * Looks up places that match a search word through a JSON search endpoint and turns each result
 * into a CityEntity with city, region, country and coordinates. The context constructor fixes the
 * endpoint's base address and key from manifest meta-data. getAddress then puts the encoded word
 * in place of the $q placeholder, makes a blocking request and parses the reply. Failures are
 * swallowed, and null is returned instead.
 */
package net.fenvaro.weather.widgetweather.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This get address of city when have key work;
 */
public class LocationHttp {

	/**
	 * Template with a $q placeholder and a trailing key= that the constructor completes.
	 * num_of_results=5 asks for at most five matches.
	 */
	private String WORLDWEATHER = "https://api.worldweatheronline.com/premium/v1/search.ashx?query=$q&format=json&num_of_results=5&key=";

	public LocationHttp() {

	}

	public LocationHttp(Context applicationContext) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = applicationContext.getPackageManager()
					.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {

		}

		// The address and the key are read once from the manifest meta-data and stay fixed for this
		// instance.
		WORLDWEATHER = WORLDWEATHER.replace("https://api.worldweatheronline.com/", appInfo.metaData.getString("api.worldweatheronline.URL"));
		WORLDWEATHER += appInfo.metaData.getString("api.worldweatheronline.API_KEY");
	}

	public List<CityEntity> getAddress(String word) {
		String jsonString = null;

		HttpURLConnection urlConnection = null;

		try {
			// The word is URL-encoded as UTF-8 so spaces and non-ASCII names survive in the query;
			// 'New York' becomes New+York.
			URL url = new URL(WORLDWEATHER.replace("$q", URLEncoder.encode(word, "UTF-8")));

			urlConnection = (HttpURLConnection) url.openConnection();

			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());

			jsonString = SystemUtil.readStream(in);

		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} finally {
			urlConnection.disconnect();
		}

		// Stays null when nothing was read or the result array is empty. Because the list is
		// created before the loop, a JSONException partway through returns the entries parsed so
		// far.
		List<CityEntity> list = null;
		if (jsonString != null && !jsonString.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject jsonWea = jsonObject.getJSONObject("search_api");
				if (jsonWea != null) {
					JSONArray result = jsonWea.getJSONArray("result");
					if (result != null) {
						int length = result.length();
						if (length > 0) {
							list = new ArrayList<CityEntity>(length);
							for (int i = 0; i < length; i++) {
								CityEntity cityEntity = new CityEntity();
								JSONObject msg = result.getJSONObject(i);

								// Only the first element of each name array is used.
								JSONArray areaName = msg.getJSONArray("areaName");
								cityEntity.setCityName(areaName.getJSONObject(0).getString("value"));

								JSONArray region = msg.getJSONArray("region");
								cityEntity.setRegionName(region.getJSONObject(0).getString("value"));

								JSONArray country = msg.getJSONArray("country");
								cityEntity.setCountryName(country.getJSONObject(0).getString("value"));

								cityEntity.setCityLatitude(msg.getString("latitude"));
								cityEntity.setCityLongitude(msg.getString("longitude"));

								list.add(cityEntity);
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return list;
	}
}
