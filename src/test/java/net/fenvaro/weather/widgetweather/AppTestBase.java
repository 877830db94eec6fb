package net.fenvaro.weather.widgetweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fenvaro.weather.widgetweather.db.CityDao;
import net.fenvaro.weather.widgetweather.db.DBOpenHelper;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.db.HourWeatherDao;
import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.http.HttpApiFactory;
import net.fenvaro.weather.widgetweather.util.PreferenceVal;
import net.fenvaro.weather.widgetweather.util.SystemUtil;
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;
import net.fenvaro.weather.widgetweather.widget.WeatherWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.weatherapi.WeatherApiServer;

/**
 * Starts the weather stand-in, points the app's API address setting at it, and resets the static
 * state that outlives a Robolectric test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected WeatherApiServer server;
    protected WeatherService weatherService;
    /** What the app's background threads threw; on a device each of these ends the app. */
    protected final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler hostHandler;
    private final List<Thread> heldWorkers = new CopyOnWriteArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        for (Class<?> c : new Class<?>[]{DBOpenHelper.class, CityDao.class, DayWeatherDao.class,
                HourWeatherDao.class, WeatherWidget.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        PreferenceVal.sp = null;
        SystemUtil.citys = null;
        WeatherActivity.appContext = null;
        ThreadExecutorUtil.shutdown();
        app = RuntimeEnvironment.getApplication();
        // The framework's clock (Time.setToNow, alarms) starts at 1970 here: set it to now, as on
        // a device, so that it agrees with the app's java.util.Date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = WeatherApiServer.start();
        pointApiAt(server.baseUrl());
        // The host runs WeatherService and hands its binder to whoever binds it.
        weatherService = Robolectric.buildService(WeatherService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), weatherService.onBind(null));
    }

    @After
    public void tearDownServer() throws InterruptedException {
        server.stop();
        // A worker hands on what it threw only as it ends, after its pool reports done.
        for (Thread worker : heldWorkers) {
            worker.join(30000);
        }
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        org.junit.Assert.assertEquals("background crashes", "[]", crashes.toString());
    }

    /**
     * Keeps every worker of the app's pool busy until the returned gate opens, so that the tasks
     * the app hands it meanwhile wait, as on a slow device.
     */
    protected CountDownLatch holdPool() {
        CountDownLatch gate = new CountDownLatch(1);
        ExecutorService pool = ThreadExecutorUtil.getInstance();
        for (int i = 0; i < 5; i++) {
            pool.execute(() -> {
                heldWorkers.add(Thread.currentThread());
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        return gate;
    }

    protected void pointApiAt(String url) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("api.worldweatheronline.URL", url);
    }

    /**
     * Runs the main looper and the app's worker pool until both are idle. The pool is shut down
     * and awaited (the app asks ThreadExecutorUtil for a fresh one each time), since a task handed
     * to a new worker shows in neither its queue nor its active count.
     */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadExecutorUtil.getInstance();
            ThreadExecutorUtil.shutdown();
            pool.awaitTermination(30, TimeUnit.SECONDS);
            if (pool.getCompletedTaskCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Starts the launcher activity and lets its start animations and data load finish. */
    protected WeatherActivity launch() throws InterruptedException {
        WeatherActivity a = Robolectric.setupActivity(WeatherActivity.class);
        settle();
        advance(3000);
        return a;
    }

    /** Advances the main looper's clock, so animations and delayed messages run. */
    protected void advance(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Saves a city with its forecast from the stand-in, the way the city manager stores one. */
    @SuppressWarnings("unchecked")
    protected CityEntity saveCity(String name, String lat, String lon, String lastUpdate)
            throws java.text.ParseException {
        CityEntity city = new CityEntity();
        city.setCityName(name);
        city.setCityLatitude(lat);
        city.setCityLongitude(lon);
        city.setLastUpdateInfo(lastUpdate);
        int cityID = CityDao.getInstance(app).saveCity(city);
        city.setId(cityID);
        List<DayWeather> days = HttpApiFactory.createHttp(app).loadAllForData(lat, lon);
        for (int i = 0; i < days.size(); i++) {
            DayWeather day = days.get(i);
            day.setCityID(cityID);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(day.getDate()));
            day.setWeek(cal.get(java.util.Calendar.DAY_OF_WEEK) - 1);
            int dayID = DayWeatherDao.getInstance(app).saveDayWeather(day);
            if (i == 0) {
                HourWeatherDao.getInstance(app).saveHourWeather(cityID, dayID, day.getHoursWeather());
                day.setId(dayID);
                city.setDayWeather(day);
            }
        }
        return city;
    }

    /**
     * The clock text is now, give or take the minute turning over while the test ran (advance()
     * moves the framework's clock ahead of the wall clock by a few seconds).
     */
    protected static void assertClockNow(String shown) {
        long now = System.currentTimeMillis();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("HH:mm");
        java.util.List<String> near = java.util.Arrays.asList(f.format(new java.util.Date(now - 60000)),
                f.format(new java.util.Date(now)), f.format(new java.util.Date(now + 60000)));
        org.junit.Assert.assertTrue(shown + " is not now", near.contains(shown));
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
