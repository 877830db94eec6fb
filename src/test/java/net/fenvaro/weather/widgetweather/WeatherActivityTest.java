/*
 * Exercises the main weather screen through its user paths. These are the first start with no
 * city, the stored city's current weather, the three forecast pages and their tabs, and
 * pull-to-refresh in each branch. They also cover the city popup, update on startup, the close
 * sequence and the ad banner. Cities are saved with a last-update time in the year 2000, so
 * refreshes treat them as due. Fetches are counted on the test server to tell when the network was
 * used. Each check reads views, toasts and started activities through Robolectric.
 */
package net.fenvaro.weather.widgetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.fenvaro.android.xmlparser.PromotionExitActivity;
import net.fenvaro.weather.widgetweather.db.CityDao;
import net.fenvaro.weather.widgetweather.db.DBOpenHelper;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.util.PreferenceVal;
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class WeatherActivityTest extends AppTestBase {


    @Test
    public void firstStartShowsDateToastAndOpensCityManager() throws Exception {
        WeatherActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.settingBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.closeBtn).getVisibility());
        // The date uses yyyy-MM-dd in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(a, R.id.dateTxt));
        // With no city saved, the screen shows a toast and sends the user on to the city manager
        // with request code 101.
        assertEquals(app.getString(R.string.no_cities), latestToast());
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CityManagerActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
    }

    @Test
    public void savedCityShowsCurrentWeather() throws Exception {
        DayWeather today = saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM").getDayWeather();
        WeatherActivity a = launch();
        assertEquals("London", text(a, R.id.cityBtn));
        assertEquals(today.getTempC() + "℃", text(a, R.id.tempTxt));
        assertEquals(today.getWeatherDesc(), text(a, R.id.descTxt));
        assertClockNow(text(a, R.id.timeTxt));
        // The weather icon is set as the view's background, not as an image.
        assertNotNull(a.findViewById(R.id.icon).getBackground());
        // Background animation is on by default, so the layer has children.
        assertTrue(((ViewGroup) a.findViewById(R.id.bgLayout)).getChildCount() > 0);
    }

    @Test
    public void forecastPagesFollowTabsAndSwipes() throws Exception {
        DayWeather today = saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM").getDayWeather();
        WeatherActivity a = launch();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        // The screen opens on page 1, the five-day details; page 0 is the ten-day list and page 2
        // the hourly list.
        assertEquals(1, pager.getCurrentItem());
        // The labels use a full-width colon and the default units: ℃, km/h and hPa.
        assertEquals(app.getString(R.string.five_feel_temp) + "：" + today.getFeelsLikeC() + "℃",
                text(a, R.id.feelTempTxt));
        assertEquals(app.getString(R.string.five_wind_speed) + "：" + today.getWindspeedkmph() + " km/h",
                text(a, R.id.windSpeedTxt));
        assertEquals(app.getString(R.string.five_pressure) + "：" + today.getPressure() + " hPa",
                text(a, R.id.pressureTxt));
        assertEquals(app.getString(R.string.five_sunset) + "：" + today.getSunset(), text(a, R.id.sunsetTxt));

        // Tapping a tab moves the pager, and only the selected tab keeps a background.
        a.findViewById(R.id.tenTxt).performClick();
        settle();
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(a.findViewById(R.id.tenTxt).getBackground());
        assertNull(a.findViewById(R.id.fiveTxt).getBackground());
        RecyclerView ten = (RecyclerView) a.findViewById(R.id.tenList);
        assertEquals(10, ten.getAdapter().getItemCount());
        View first = ten.findViewHolderForAdapterPosition(0).itemView;
        String[] weeks = app.getResources().getStringArray(R.array.week);
        // The first row is today: weeks is indexed by DAY_OF_WEEK - 1, and the date is shown as
        // MM-dd.
        assertEquals(weeks[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], text(first, R.id.weekTxt));
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), text(first, R.id.dateTxt));
        assertEquals(today.getMintempC() + "℃~" + today.getMaxtempC() + "℃", text(first, R.id.tempTxt));

        // setCurrentItem stands for a swipe; the tab highlight follows the page.
        pager.setCurrentItem(2);
        settle();
        assertNotNull(a.findViewById(R.id.hourTxt).getBackground());
        assertNull(a.findViewById(R.id.tenTxt).getBackground());
        RecyclerView hours = (RecyclerView) a.findViewById(R.id.hourList);
        assertEquals(24, hours.getAdapter().getItemCount());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        LinearLayoutManager lm = (LinearLayoutManager) hours.getLayoutManager();
        // The hour list scrolls so the previous hour comes first: at 15:00 row 14 is first, and at
        // 00:00 it stays at 0.
        assertEquals(Math.max(hour - 1, 0), lm.findFirstVisibleItemPosition());
        // The row labelled with the current hour shows that hour's forecast in white; the one
        // before it is dimmed.
        View now = hours.findViewHolderForAdapterPosition(hour).itemView;
        assertEquals(String.format("%02d:00", hour), text(now, R.id.timeTxt));
        assertEquals(today.getHoursWeather().get(hour).getTempC() + "℃", text(now, R.id.tempTxt));
        assertEquals(app.getResources().getColor(android.R.color.white),
                ((TextView) now.findViewById(R.id.timeTxt)).getCurrentTextColor());
        // Hour 0 has no earlier row to check.
        if (hour >= 1) {
            TextView before = (TextView) hours.findViewHolderForAdapterPosition(hour - 1).itemView
                    .findViewById(R.id.timeTxt);
            assertEquals(app.getResources().getColor(R.color.main_ten_item_date_text), before.getCurrentTextColor());
        }
    }

    @Test
    public void pagesStillLoadingWhenTheScreenTurnsDoNotCrash() throws Exception {
        saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        ActivityController<WeatherActivity> screen = Robolectric.buildActivity(WeatherActivity.class).setup();
        settle();
        advance(3000);
        screen.get().findViewById(R.id.settingBtn).performClick();
        Intent settings = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // Back from settings the pages load again; their queries wait in the app's pool while the
        // screen turns and is built anew. What they throw then fails the test as it ends.
        ExecutorService pool = ThreadExecutorUtil.getInstance();
        CountDownLatch gate = holdPool();
        // The settings result arrives, then 100 ms of main-looper time let the reload start before
        // the screen is rebuilt.
        shadowOf(screen.get()).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // recreate() destroys the activity and builds a new one while the queries are still held.
        screen.recreate();
        settle();
        // Releasing the latch lets the held queries finish after the old screen is gone.
        gate.countDown();
        pool.awaitTermination(30, TimeUnit.SECONDS);
        advance(3000);
        // The rebuilt screen still shows the stored city.
        assertEquals("London", text(screen.get(), R.id.cityBtn));
    }

    /** A pull on the main screen: the layout shows its spinner and calls its listener. */
    private void pullDown(WeatherActivity a) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) a.findViewById(R.id.swiperefresh);
        // setRefreshing(true) shows the spinner without calling the listener, so the private
        // listener is read by reflection and called directly, as a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    @Test
    public void pullToRefreshFetchesADueCityAgain() throws Exception {
        CityEntity city = saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        // An older stored forecast, unlike the one the stand-in gives now.
        ContentValues older = new ContentValues();
        older.put("tempC", -40);
        older.put("weatherDesc", "Stored earlier");
        // Rewrites the stored row in place so the screen first shows values that the next fetch
        // will replace.
        DBOpenHelper.getInstance(app).getWritableDatabase().update("day_weather", older, "id = ?",
                new String[]{String.valueOf(city.getDayWeather().getId())});
        WeatherActivity a = launch();
        assertEquals("Stored earlier", text(a, R.id.descTxt));
        int requests = server.weatherRequests();
        pullDown(a);
        // The pull makes one new request, since the stored update time is old.
        assertEquals(requests + 1, server.weatherRequests());
        assertEquals(app.getString(R.string.update_suc), latestToast());
        DayWeather stored = DayWeatherDao.getInstance(app).getCurDayWeatherForCity(city.getId());
        // The refresh stores new day rows rather than updating the old one, so the current id
        // changes; ten days end up stored for the city.
        assertNotEquals(city.getDayWeather().getId(), stored.getId());
        assertEquals(stored.getTempC() + "℃", text(a, R.id.tempTxt));
        assertEquals(stored.getWeatherDesc(), text(a, R.id.descTxt));
        assertEquals(10, DayWeatherDao.getInstance(app).queryTenWeather(city.getId()).length);
        // The spinner is switched off when the refresh ends.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swiperefresh)).isRefreshing());
    }

    @Test
    public void cityWithNoStoredWeatherShowsItsNameAndPullFetchesIt() throws Exception {
        CityEntity city = new CityEntity();
        city.setCityName("London");
        city.setCityLatitude("51.517");
        city.setCityLongitude("-0.106");
        city.setLastUpdateInfo("2000-01-01 10:00 AM");
        // The city is saved with no day rows, so there is no weather to show yet.
        city.setId(CityDao.getInstance(app).saveCity(city));
        WeatherActivity a = launch();
        assertEquals("London", text(a, R.id.cityBtn));
        // Without a stored day the temperature text stays empty, while the name still shows.
        assertEquals("", text(a, R.id.tempTxt));
        pullDown(a);
        assertEquals(app.getString(R.string.update_suc), latestToast());
        DayWeather stored = DayWeatherDao.getInstance(app).getCurDayWeatherForCity(city.getId());
        assertEquals(stored.getTempC() + "℃", text(a, R.id.tempTxt));
    }

    @Test
    public void pullToRefreshBranches() throws Exception {
        saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        WeatherActivity a = launch();
        // A failed fetch.
        pointApiAt("http://127.0.0.1:1/");
        pullDown(a);
        assertEquals(app.getString(R.string.update_fail), latestToast());
        // Fetched a moment ago: inside 30 minutes nothing is fetched, success comes after 2 s.
        pointApiAt(server.baseUrl());
        // This pull succeeds and stamps the city as just updated.
        pullDown(a);
        int requests = server.weatherRequests();
        // Within the 30 minutes the second pull does not fetch; the success toast appears only
        // after the 2000 ms delay, hence the reset before advancing.
        pullDown(a);
        assertEquals(requests, server.weatherRequests());
        ShadowToast.reset();
        advance(2000);
        assertEquals(app.getString(R.string.update_suc), latestToast());
        // Wi-Fi only without Wi-Fi, then no network at all.
        app.getSharedPreferences("weather_settings", 0).edit().putBoolean("manual_only_wifi", true).commit();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Manual refresh limited to Wi-Fi, with Wi-Fi off, shows the no-Wi-Fi toast.
        ShadowToast.reset();
        pullDown(a);
        assertEquals(app.getString(R.string.refresh_no_wifi), latestToast());
        // With no active network at all the same toast shows, and still no request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        pullDown(a);
        assertEquals(app.getString(R.string.refresh_no_wifi), latestToast());
        assertEquals(requests, server.weatherRequests());
    }

    @Test
    public void pickingAnotherCityShowsItEverywhere() throws Exception {
        saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        DayWeather tokyo = saveCity("Tokyo", "35.690", "139.692", "2000-01-01 10:00 AM").getDayWeather();
        WeatherActivity a = launch();
        a.findViewById(R.id.cityBtn).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.cityList);
        // The popup is not laid out in the test, so the list is measured and laid out by hand at
        // the popup's size to give rows real heights.
        list.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, popup.getWidth(), popup.getHeight());
        // Three rows: London, Tokyo and the Add entry.
        assertEquals(3, list.getAdapter().getItemCount());
        // The current city's row takes no room, so "Add" is inside the popup, one row per city.
        assertEquals(0, list.findViewHolderForAdapterPosition(0).itemView.getHeight());
        View add = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(app.getString(R.string.add), text(add, R.id.cityTxt));
        assertTrue(add.getBottom() <= popup.getHeight());
        // Picking Tokyo closes the popup and reloads the screen with Tokyo's weather.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cityTxt).performClick();
        settle();
        assertFalse(popup.isShowing());
        assertEquals("Tokyo", text(a, R.id.cityBtn));
        assertEquals(tokyo.getTempC() + "℃", text(a, R.id.tempTxt));
        assertEquals(app.getString(R.string.five_feel_temp) + "：" + tokyo.getFeelsLikeC() + "℃",
                text(a, R.id.feelTempTxt));
        // The selected page stays at position 1 after the switch.
        assertEquals(1, PreferenceVal.getCurFragmentPos());
        // The ongoing notification follows the new current city.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("Tokyo", text(n.contentView.apply(app, null), R.id.notifyCity));
    }

    @Test
    public void updateOnStartupFetchesDueCitiesAndReloads() throws Exception {
        CityEntity city = saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        // Update on startup together with manual Wi-Fi only; these two settings decide whether
        // launch() fetches.
        app.getSharedPreferences("weather_settings", 0).edit().putBoolean("update_startup", true)
                .putBoolean("manual_only_wifi", true).commit();
        // Wi-Fi only without Wi-Fi: the toast, the spinner ends, nothing is fetched.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        WeatherActivity refused = launch();
        assertEquals(app.getString(R.string.refresh_no_wifi), latestToast());
        assertFalse(((SwipeRefreshLayout) refused.findViewById(R.id.swiperefresh)).isRefreshing());
        // The count stays at 1, so the refused start made no request.
        assertEquals(1, server.weatherRequests());
        wifi.setWifiEnabled(true);
        WeatherActivity a = launch();
        // With Wi-Fi on, the launch fetches once more and stores new rows.
        assertEquals(2, server.weatherRequests());
        assertEquals(app.getString(R.string.update_suc), latestToast());
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swiperefresh)).isRefreshing());
        assertNotEquals(city.getDayWeather().getId(),
                DayWeatherDao.getInstance(app).getCurDayWeatherForCity(city.getId()).getId());
    }

    @Test
    public void closeRunsThePromotionExitThenTheExitAnimationThenCloses() throws Exception {
        WeatherActivity a = launch();
        // Drops the city manager start from the first launch, since no city is saved.
        shadowOf(a).getNextStartedActivityForResult();
        a.findViewById(R.id.closeBtn).performClick();
        ShadowActivity.IntentForResult exit = shadowOf(a).getNextStartedActivityForResult();
        // The close button first starts the promotion exit screen for a result with request code
        // 102.
        assertEquals(102, exit.requestCode);
        PromotionExitActivity promotion = Robolectric.buildActivity(PromotionExitActivity.class,
                exit.intent).setup().get();
        // The promotion screen finishes at once here, while the main screen waits for its result.
        assertTrue(promotion.isFinishing());
        assertFalse(a.isFinishing());
        // Only the result code is passed back.
        shadowOf(a).receiveResult(exit.intent, shadowOf(promotion).getResultCode(), null);
        // 3 s of main-looper time let the exit animation run.
        advance(3000);
        // The exit step is asked once only.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // After the animation the main layout is hidden and the activity finishes.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mainLayout).getVisibility());
        assertTrue(a.isFinishing());
    }

    @Test
    public void adsBannerAndSettingsWithoutInterstitial() throws Exception {
        WeatherActivity a = launch();
        LinearLayout bar = (LinearLayout) a.findViewById(R.id.adview);
        // The banner container holds a single AdView.
        assertEquals(1, bar.getChildCount());
        assertTrue(bar.getChildAt(0) instanceof AdView);
        // Drops the city manager start from the first launch.
        shadowOf(a).getNextStartedActivityForResult();
        a.findViewById(R.id.settingBtn).performClick();
        // The settings button starts SettingActivity directly with request code 201, with no
        // interstitial in between.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(201, next.requestCode);
    }
}
