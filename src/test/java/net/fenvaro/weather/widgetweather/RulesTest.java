/*
 * Checks core rules and data paths against the app's own helpers. These cover clock-string
 * parsing, the day/night test and icon choice in SystemUtil, and pressure formatting by the stored
 * unit. They also cover how the HTTP layer turns forecast JSON into DayWeather objects and which
 * stored rows the DAO queries return. The forecast test compares parsed objects with the raw JSON
 * of the same response. The storage test saves two cities, so a query that ignored the city id
 * would return the wrong row. Helpers at the end build dates and clock strings in the same formats
 * the code parses.
 */
package net.fenvaro.weather.widgetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fenvaro.weather.widgetweather.db.CityDao;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.db.HourWeatherDao;
import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.entity.HourWeather;
import net.fenvaro.weather.widgetweather.http.HttpApiFactory;
import net.fenvaro.weather.widgetweather.http.IHttpApi;
import net.fenvaro.weather.widgetweather.util.PreferenceVal;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the screens rest on: times, day/night, icons, units, parsing and the stored rows. */
public class RulesTest extends AppTestBase {

    @Test
    public void timesDayOrNightAndIcons() {
        // Seconds since midnight: 12 AM counts as hour 0, so 0 * 3600 + 30 * 60 = 1800.
        assertEquals(1800, SystemUtil.getTime("12:30 AM"));
        // 12 PM stays hour 12: 12 * 3600 + 1800 = 45000.
        assertEquals(45000, SystemUtil.getTime("12:30 PM"));
        // PM adds twelve hours: (6 + 12) * 3600 + 45 * 60 = 64800 + 2700 = 67500.
        assertEquals(67500, SystemUtil.getTime("06:45 PM"));
        assertEquals(24300, SystemUtil.getTime("06:45 AM"));
        // A 24-hour string with no AM/PM marker is expected to give 0, not 67500.
        assertEquals(0, SystemUtil.getTime("18:45"));

        String allDay = "12:00 AM", allDayEnd = "11:59 PM";
        // A window an hour ahead of now never holds now, even across midnight.
        String rise = clock(60), set = clock(120);
        // A null or empty bound makes isDay return true, so a missing sunrise or sunset counts as
        // day.
        assertTrue(SystemUtil.isDay(null, set));
        assertTrue(SystemUtil.isDay("", ""));
        // From 12:00 AM to 11:59 PM covers every minute, so this holds whenever the test runs.
        assertTrue(SystemUtil.isDay(allDay, allDayEnd));
        assertFalse(SystemUtil.isDay(rise, set));
        String now = clock(0);
        boolean atNow = SystemUtil.isDay(now, now);
        // The inclusive-ends check is made only if the minute did not change between building now
        // and this line; otherwise the result is ignored.
        if (now.equals(clock(0))) {
            assertTrue("ends are inclusive", atNow);
        }

        // Both overloads are checked, the boolean one and the one that works out day from the rise
        // and set strings, and their paired results must agree: 113 gives icon01 by day and icon02
        // by night, 116 at night gives icon04.
        assertEquals(R.mipmap.icon01, SystemUtil.getWeatherIcon(113, true));
        assertEquals(R.mipmap.icon02, SystemUtil.getWeatherIcon(113, false));
        assertEquals(R.mipmap.icon04, SystemUtil.getWeatherIcon(116, false));
        assertEquals(R.mipmap.icon01, SystemUtil.getWeatherIcon(113, allDay, allDayEnd));
        assertEquals(R.mipmap.icon02, SystemUtil.getWeatherIcon(113, rise, set));
        assertEquals(R.mipmap.icon04, SystemUtil.getWeatherIcon(116, rise, set));
        // Code 200 is expected to give icon21 through both overloads, whatever the time of day.
        assertEquals(R.mipmap.icon21, SystemUtil.getWeatherIcon(200, true));
        assertEquals(R.mipmap.icon21, SystemUtil.getWeatherIcon(200, rise, set));
        // Code 999 is expected to fall through to icon17.
        assertEquals(R.mipmap.icon17, SystemUtil.getWeatherIcon(999, true));
        assertEquals(R.mipmap.weather_max_icon01, SystemUtil.getCityWeatherIcon(113));
    }

    @Test
    public void pressureInChosenUnit() {
        // With no pressureUnit stored yet, the value comes out in hPa.
        PreferenceVal.init(app);
        assertEquals("1013 hPa", PreferenceVal.getPressureInfo(1013));
        String[] shown = {"1 atm", "1.01 bar", "1013 hPa", "101.3 kPa", "101300 Pa"};
        // Stored unit strings "1" to "5" pick shown[unit - 1]; for example "4" expects 1013 hPa as
        // 101.3 kPa and "5" as 101300 Pa.
        for (int unit = 1; unit <= 5; unit++) {
            // commit() writes synchronously, so getPressureInfo reads the new unit on the next
            // line.
            app.getSharedPreferences("weather_settings", Context.MODE_PRIVATE).edit()
                    .putString("pressureUnit", String.valueOf(unit)).commit();
            assertEquals(shown[unit - 1], PreferenceVal.getPressureInfo(1013));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void forecastFirstDayTakesHoursAndCurrentLaterDaysTheMiddleHour() throws Exception {
        IHttpApi http = HttpApiFactory.createHttp(app);
        String raw;
        List<DayWeather> days;
        do { // fetch again if the stand-in's hour turned over in between
            raw = http.loadAllForJson("51.517", "-0.106");
            days = http.loadAllForData("51.517", "-0.106");
        } while (!raw.equals(http.loadAllForJson("51.517", "-0.106")));

        // Expected values are read from the raw JSON of the same response the list was parsed
        // from.
        JSONObject data = new JSONObject(raw).getJSONObject("data");
        JSONArray weather = data.getJSONArray("weather");
        // There is one DayWeather per entry in data.weather, in the same order, as the date checks
        // below show.
        assertEquals(weather.length(), days.size());
        JSONObject cur = data.getJSONArray("current_condition").getJSONObject(0);
        JSONArray hourly = weather.getJSONObject(0).getJSONArray("hourly");
        DayWeather first = days.get(0);
        assertEquals(weather.getJSONObject(0).getString("date"), first.getDate());
        // The first day carries all 24 hourly rows, and its headline values come from
        // current_condition, not from an hourly slot.
        assertEquals(24, first.getHoursWeather().size());
        assertEquals(cur.getInt("temp_C"), first.getTempC());
        assertEquals(cur.getInt("weatherCode"), first.getWeatherCode());
        assertEquals(cur.getInt("pressure"), first.getPressure());
        assertEquals(cur.getInt("FeelsLikeC"), first.getFeelsLikeC());
        assertEquals(cur.getJSONArray("weatherDesc").getJSONObject(0).getString("value"),
                first.getWeatherDesc());
        // Hour rows are indexed by hour, so index 13 holds time 13 and hourly[13]'s temperature.
        HourWeather h13 = first.getHoursWeather().get(13);
        assertEquals(13, h13.getTime());
        assertEquals(hourly.getJSONObject(13).getInt("tempC"), h13.getTempC());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The first day's chance of rain comes from the hourly entry for the current hour of day,
        // for example index 15 at 3 PM.
        assertEquals(hourly.getJSONObject(hour).getInt("chanceofrain"), first.getChanceofrain());

        for (int i = 1; i < days.size(); i++) {
            DayWeather d = days.get(i);
            // Later days take their values from hourly[12], the middle of the 24 slots, and keep
            // no hour rows.
            JSONObject mid = weather.getJSONObject(i).getJSONArray("hourly").getJSONObject(12);
            assertEquals(weather.getJSONObject(i).getString("date"), d.getDate());
            assertNull(d.getHoursWeather());
            assertEquals(mid.getInt("tempC"), d.getTempC());
            assertEquals(mid.getInt("weatherCode"), d.getWeatherCode());
            assertEquals(mid.getInt("pressure"), d.getPressure());
            assertEquals(mid.getJSONArray("weatherDesc").getJSONObject(0).getString("value"),
                    d.getWeatherDesc());
        }
    }

    @Test
    public void errorBodyOrNoServerGivesNoForecast() {
        // Empties the API key in the app's manifest meta-data; the fetch still reaches the server
        // once, but the result is null instead of a list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("api.worldweatheronline.API_KEY", "");
        assertNull(HttpApiFactory.createHttp(app).loadAllForData("51.517", "-0.106"));
        assertEquals(1, server.weatherRequests());
        // Port 1 on the loopback address, where the fetch fails, so loadAllForData returns null
        // here too.
        pointApiAt("http://127.0.0.1:1/");
        assertNull(HttpApiFactory.createHttp(app).loadAllForData("51.517", "-0.106"));
    }

    @Test
    public void storedDaysCurrentTodayNextThreeAndDeletingOneCity() {
        CityDao cities = CityDao.getInstance(app);
        DayWeatherDao dayDao = DayWeatherDao.getInstance(app);
        HourWeatherDao hourDao = HourWeatherDao.getInstance(app);
        int other = cities.saveCity(city("Paris"));
        int city = cities.saveCity(city("London"));
        // The other city's row comes first, so a query that ignores the city shows it.
        int otherDay = dayDao.saveDayWeather(day(other, 0));
        int[] ids = new int[6];
        // Offsets are saved out of date order, so the ordered queries below prove they sort by
        // date rather than by insertion.
        int[] offsets = {-1, 0, 3, 1, 2, 4};
        for (int i = 0; i < offsets.length; i++) {
            ids[i] = dayDao.saveDayWeather(day(city, offsets[i]));
        }
        hourDao.saveHourWeather(other, otherDay, hours());
        hourDao.saveHourWeather(city, ids[0], hours());

        // The current row is ids[0], dated yesterday, rather than today's row.
        DayWeather current = dayDao.getCurDayWeatherForCity(city);
        assertEquals(ids[0], current.getId());
        assertEquals(date(-1), current.getDate());
        // queryTodayWeather matches today's date string, so it picks ids[1] whatever the insert
        // order.
        assertEquals(ids[1], dayDao.queryTodayWeather(city).getId());
        // Saved as 3, 1, 2, the next three days come back as 1, 2, 3; yesterday, today and day 4
        // are left out.
        assertEquals(Arrays.asList(date(1), date(2), date(3)), dates(dayDao.query3Days(city)));
        assertEquals(Arrays.asList(date(-1), date(0), date(1), date(2), date(3), date(4)),
                dates(dayDao.queryTenWeather(city)));

        // Day rows, then hour rows, then the city row are removed, for London only.
        dayDao.deleteDayWeaByCity(city);
        hourDao.deleteHourWeather(city);
        cities.deleteCity(city);
        assertNull(cities.queryCityByID(city));
        assertNull(dayDao.getCurDayWeatherForCity(city));
        assertNull(dayDao.queryTodayWeather(city));
        assertEquals(0, dayDao.queryTenWeather(city).length);
        // The hour rows saved under yesterday's London row are gone, while Paris keeps both of its
        // rows below.
        assertEquals(0, hourDao.query24HoursWeather(city, ids[0]).length);
        assertEquals("Paris", cities.queryCityByID(other).getCityName());
        assertEquals(otherDay, dayDao.getCurDayWeatherForCity(other).getId());
        assertEquals(otherDay, dayDao.queryTodayWeather(other).getId());
        assertEquals(2, hourDao.query24HoursWeather(other, otherDay).length);
    }

    /**
     * Formats a wall-clock time in the "hh:mm a" shape that getTime and isDay read; 60000L keeps
     * the multiplication in long.
     */
    private static String clock(int minutesAhead) {
        return new SimpleDateFormat("hh:mm a", Locale.US)
                .format(new Date(System.currentTimeMillis() + minutesAhead * 60000L));
    }

    /**
     * Builds a yyyy-MM-dd date in the default time zone, the same shape as the forecast dates;
     * negative offsets go back in time.
     */
    private static String date(int daysFromToday) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    private static CityEntity city(String name) {
        CityEntity c = new CityEntity();
        c.setCityName(name);
        return c;
    }

    /**
     * Only city id and date are set, which is all the DAO queries here filter and sort on.
     */
    private static DayWeather day(int cityID, int daysFromToday) {
        DayWeather d = new DayWeather();
        d.setCityID(cityID);
        d.setDate(date(daysFromToday));
        return d;
    }

    /**
     * Two hour rows, times 0 and 1, which is why Paris later counts 2.
     */
    private static List<HourWeather> hours() {
        List<HourWeather> list = new ArrayList<HourWeather>();
        for (int t = 0; t < 2; t++) {
            HourWeather h = new HourWeather();
            h.setTime(t);
            list.add(h);
        }
        return list;
    }

    private static List<String> dates(DayWeather[] days) {
        List<String> list = new ArrayList<String>();
        for (DayWeather d : days) {
            list.add(d.getDate());
        }
        return list;
    }
}
