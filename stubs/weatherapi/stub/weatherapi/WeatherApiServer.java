// Stand-in for the WorldWeatherOnline premium v1 API (weather.ashx and search.ashx), which can't be
// had here. It runs in-process on 127.0.0.1 and answers from its own city table and from a forecast
// computed from the coordinates and the date, with the fields WorldWeatherHttp and LocationHttp read.
package stub.weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves two JSON endpoints from a JDK HttpServer bound to the loopback address on a free port,
 * which baseUrl reports, and counts each weather request for weatherRequests. Search answers only
 * from the fixed city table. Weather reads a "lat,lon" pair and builds num_of_days daily entries
 * of 24 hourly records each. Every hour's values come from a hash of the coordinates, the day and
 * a slot, so a given place and date always get the same forecast, unlike the live service.
 */
public class WeatherApiServer {

	// name, region, country, latitude, longitude
	private static final String[][] CITIES = {
			{"London", "City of London, Greater London", "United Kingdom", "51.517", "-0.106"},
			{"Paris", "Ile-de-France", "France", "48.867", "2.333"},
			{"Parma", "Emilia-Romagna", "Italy", "44.800", "10.333"},
			{"Berlin", "Berlin", "Germany", "52.517", "13.400"},
			{"Madrid", "Madrid", "Spain", "40.400", "-3.683"},
			{"Reykjavik", "Capital Region", "Iceland", "64.150", "-21.950"},
			{"New York", "New York", "United States of America", "40.714", "-74.006"},
			{"San Francisco", "California", "United States of America", "37.775", "-122.418"},
			{"Santiago", "Region Metropolitana", "Chile", "-33.450", "-70.667"},
			{"Buenos Aires", "Distrito Federal", "Argentina", "-34.603", "-58.382"},
			{"Cape Town", "Western Cape", "South Africa", "-33.917", "18.417"},
			{"Tokyo", "Tokyo", "Japan", "35.690", "139.692"},
			{"Beijing", "Beijing", "China", "39.929", "116.388"},
			{"Singapore", "Singapore", "Singapore", "1.293", "103.856"},
			{"Sydney", "New South Wales", "Australia", "-33.883", "151.217"},
	};

	// Wetness levels 0..9 as weather codes and their descriptions; the snow ones below 2 degrees.
	private static final int[] RAIN = {113, 116, 122, 143, 176, 296, 302, 308, 200, 389};
	private static final int[] SNOW = {113, 116, 122, 143, 326, 326, 332, 338, 395, 395};
	private static final String[] RAIN_DESC = {"Sunny", "Partly cloudy", "Overcast", "Mist",
			"Patchy rain possible", "Light rain", "Moderate rain", "Heavy rain",
			"Thundery outbreaks possible", "Moderate or heavy rain with thunder"};
	private static final String[] SNOW_DESC = {"Sunny", "Partly cloudy", "Overcast", "Mist",
			"Light snow", "Light snow", "Moderate snow", "Heavy snow",
			"Moderate or heavy snow with thunder", "Moderate or heavy snow with thunder"};
	private static final int[] LEVEL_LIMITS = {30, 50, 62, 68, 76, 84, 90, 94, 97, 100};
	private static final int[] RAIN_CHANCE = {0, 5, 15, 10, 55, 75, 85, 95, 65, 90};
	private static final String[] DIRS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

	private final HttpServer server;
	private final AtomicInteger weatherRequests = new AtomicInteger();

	private WeatherApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/premium/v1/weather.ashx", ex -> {
			weatherRequests.incrementAndGet();
			reply(ex, weather(params(ex)));
		});
		server.createContext("/premium/v1/search.ashx", ex -> reply(ex, search(params(ex))));
	}

	public static WeatherApiServer start() throws IOException {
		WeatherApiServer s = new WeatherApiServer();
		s.server.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public int weatherRequests() {
		return weatherRequests.get();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return map;
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String error(String msg) {
		return obj("data", obj("error", arr(obj("msg", msg)))).toString();
	}

	private static int number(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String search(Map<String, String> p) {
		String word = p.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
		if (p.getOrDefault("key", "").isEmpty()) {
			return error("API key has not been provided.");
		}
		if (word.isEmpty()) {
			return error("Parameter query is missing.");
		}
		int max = number(p.get("num_of_results"), 10);
		List<StringBuilder> results = new ArrayList<>();
		for (String[] c : CITIES) {
			// Matching is only a case-insensitive prefix test on the fifteen city names, so far
			// fewer queries find a place than on the real search.
			if (results.size() < max && c[0].toLowerCase(Locale.ROOT).startsWith(word)) {
				results.add(obj("areaName", arr(obj("value", c[0])), "region", arr(obj("value", c[1])),
						"country", arr(obj("value", c[2])), "latitude", c[3], "longitude", c[4]));
			}
		}
		if (results.isEmpty()) {
			return error("Unable to find any matching weather location to the query submitted!");
		}
		return obj("search_api", obj("result", arr(results.toArray(new StringBuilder[0])))).toString();
	}

	private static String weather(Map<String, String> p) {
		// Any non-empty key passes here, while the real service checks the key itself and rejects
		// one it doesn't know.
		if (p.getOrDefault("key", "").isEmpty()) {
			return error("API key has not been provided.");
		}
		double lat, lon;
		try {
			// Only a "lat,lon" pair is read. A place name, which the real weather API also takes
			// in q, ends in the not-found error here.
			String[] q = p.getOrDefault("q", "").split(",");
			lat = Double.parseDouble(q[0]);
			lon = Double.parseDouble(q[1]);
		} catch (RuntimeException e) {
			return error("Unable to find any matching weather location to the query submitted!");
		}
		int days = number(p.get("num_of_days"), 1);
		LocalDate today = LocalDate.now();
		StringBuilder current = null;
		StringBuilder[] weather = new StringBuilder[Math.max(days, 0)];
		for (int d = 0; d < weather.length; d++) {
			LocalDate date = today.plusDays(d);
			StringBuilder[] hourly = new StringBuilder[24];
			int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
			for (int h = 0; h < 24; h++) {
				Hour hour = new Hour(lat, lon, date, h);
				max = Math.max(max, hour.tempC);
				min = Math.min(min, hour.tempC);
				hourly[h] = obj("time", String.valueOf(h * 100), "tempC", hour.tempC, "tempF", f(hour.tempC),
						"weatherCode", hour.code, "weatherDesc", arr(obj("value", hour.desc)),
						"humidity", hour.humidity, "chanceofrain", hour.chanceOfRain,
						"winddir16Point", hour.dir, "windspeedKmph", hour.kmph, "windspeedMiles", hour.miles,
						"pressure", hour.pressure, "FeelsLikeC", hour.feelsC, "FeelsLikeF", f(hour.feelsC));
				if (d == 0 && h == LocalTime.now().getHour()) {
					current = obj("temp_C", hour.tempC, "temp_F", f(hour.tempC),
							"weatherCode", hour.code, "weatherDesc", arr(obj("value", hour.desc)),
							"humidity", hour.humidity, "pressure", hour.pressure,
							"winddir16Point", hour.dir, "windspeedKmph", hour.kmph, "windspeedMiles", hour.miles,
							"FeelsLikeC", hour.feelsC, "FeelsLikeF", f(hour.feelsC));
				}
			}
			int uv = Math.max(1, Math.min(11, Math.round(max / 3f) - new Hour(lat, lon, date, 12).level / 2));
			weather[d] = obj("date", date.toString(), "maxtempC", max, "maxtempF", f(max),
					"mintempC", min, "mintempF", f(min), "uvIndex", uv,
					"astronomy", arr(sun(lat, date)), "hourly", arr(hourly));
		}
		return obj("data", obj("current_condition", current == null ? arr() : arr(current),
				"weather", arr(weather))).toString();
	}

	private static int f(int c) {
		return Math.round(c * 9 / 5f + 32);
	}

	// Day length from latitude and the sun's declination on that day, centred on 12:00 local time.
	private static StringBuilder sun(double lat, LocalDate date) {
		double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
		double x = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
		double halfDayMinutes = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, x)))) * 4;
		int rise = (int) Math.max(0, Math.round(720 - halfDayMinutes));
		int set = (int) Math.min(1439, Math.round(720 + halfDayMinutes));
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
		return obj("sunrise", LocalTime.of(rise / 60, rise % 60).format(fmt),
				"sunset", LocalTime.of(set / 60, set % 60).format(fmt));
	}

	// One hour's weather: temperature from latitude, season (by hemisphere), a daily swing and
	// a per-day offset; the weather level changes every three hours.
	private static class Hour {
		final int tempC, level, code, humidity, chanceOfRain, kmph, miles, pressure, feelsC;
		final String dir, desc;

		Hour(double lat, double lon, LocalDate date, int h) {
			long day = date.toEpochDay();
			double a = Math.abs(lat);
			double season = Math.signum(lat) * 0.15 * a * Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0);
			double mean = 27 - 0.3 * a + season + hash(lat, lon, day, -1) % 7 - 3;
			tempC = (int) Math.round(mean + 4 * Math.cos(2 * Math.PI * (h - 15) / 24.0));
			int r = (int) (hash(lat, lon, day, 100 + h / 3) % 100);
			int l = 0;
			while (r >= LEVEL_LIMITS[l]) {
				l++;
			}
			level = l;
			code = tempC < 2 ? SNOW[l] : RAIN[l];
			desc = tempC < 2 ? SNOW_DESC[l] : RAIN_DESC[l];
			long jitter = hash(lat, lon, day, 200 + h);
			humidity = (int) Math.min(100, 45 + 5 * l + jitter % 10);
			chanceOfRain = RAIN_CHANCE[l];
			kmph = (int) (4 + 2 * l + jitter % 13);
			miles = Math.round(kmph / 1.609f);
			pressure = 1022 - 3 * l;
			feelsC = tempC < 15 ? tempC - kmph / 10 : tempC + (humidity > 70 ? 1 : 0);
			dir = DIRS[(int) (hash(lat, lon, day, 300 + h / 6) % 16)];
		}
	}

	private static long hash(double lat, double lon, long day, int slot) {
		long h = Math.round(lat * 1000) * 0x9E3779B97F4A7C15L ^ Math.round(lon * 1000) * 0xC2B2AE3D27D4EB4FL
				^ day * 0x165667B19E3779F9L ^ slot * 0x27D4EB2F165667C5L;
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		h *= 0xc4ceb9fe1a85ec53L;
		h ^= h >>> 33;
		return h & Long.MAX_VALUE;
	}

	// Minimal JSON: objects and arrays are built as StringBuilders and go in as they are; every
	// other value is written as a string, as the real API writes its numbers.
	private static StringBuilder obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':')
					.append(kv[i + 1] instanceof StringBuilder ? kv[i + 1] : quote(kv[i + 1]));
		}
		return sb.append('}');
	}

	private static StringBuilder arr(StringBuilder... items) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < items.length; i++) {
			sb.append(i == 0 ? "" : ",").append(items[i]);
		}
		return sb.append(']');
	}

	private static String quote(Object value) {
		return '"' + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
