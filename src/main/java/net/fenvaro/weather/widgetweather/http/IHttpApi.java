/*
 * Fetches weather for a latitude/longitude pair, as raw JSON or as a parsed list.
 */
package net.fenvaro.weather.widgetweather.http;

import java.util.List;

public interface IHttpApi {

	String loadAllForJson(final String latitude, final String longitude);

	List loadAllForData(String latitude, String longitude);
}
