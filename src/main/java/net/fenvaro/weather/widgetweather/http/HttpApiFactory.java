/*
 * Returns an IHttpApi chosen by the compile-time constant CURRENT_API. Only WORLD_WEATHER_API is
 * handled; any other value yields null.
 */
package net.fenvaro.weather.widgetweather.http;

import android.content.Context;

public final class HttpApiFactory {

	public static final int WORLD_WEATHER_API = 1;

	public static final int CURRENT_API = WORLD_WEATHER_API;

	public static IHttpApi createHttp(Context applicationContext) {
		IHttpApi httpApi = null;

		switch (CURRENT_API) {
		case WORLD_WEATHER_API:
			httpApi = new WorldWeatherHttp(applicationContext);
			break;
		default:
			break;
		}
		return httpApi;
	}
}
