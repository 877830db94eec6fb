/*
 * Drives the background parts of the app end to end. These are the service that posts the ongoing
 * weather notification and re-arms a once-a-minute alarm, the automatic-update service that
 * fetches due cities and schedules its next run, and the home-screen widget. Each test stores a
 * city, changes settings in the "weather_settings" preferences, starts a service or sends a
 * broadcast, and then reads the outcome from Robolectric's shadows for notifications, alarms,
 * broadcasts and widget views. Times are checked against windows taken before and after the call,
 * because the code reads the clock itself.
 */
package net.fenvaro.weather.widgetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.fenvaro.weather.widgetweather.Log.LogUtil;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;
import net.fenvaro.weather.widgetweather.widget.WeatherWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class ServicesTest extends AppTestBase {

    private SharedPreferences settings() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("weather_settings", 0);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** Lets the framework clock (Time.setToNow) catch up with the wall clock the test compares. */
    private static void syncClock() throws InterruptedException {
        // How far the framework clock is ahead of the wall clock; only a positive lead needs
        // waiting out.
        long lead = SystemClock.uptimeMillis() - System.currentTimeMillis();
        if (lead > 0) {
            // Sleeping one millisecond past the lead lets the wall clock pass the framework clock,
            // so the time set next does not move it backward.
            Thread.sleep(lead + 1);
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void ongoingNotificationShowsTodayAndNextThreeDays() throws Exception {
        CityEntity city = saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        DayWeather today = city.getDayWeather();
        // Start id 1 with a plain intent, as the system would start the service.
        weatherService.onStartCommand(new Intent(app, WeatherService.class), 0, 1);
        settle();
        // The notification is posted under id 0 and must carry FLAG_ONGOING_EVENT.
        Notification n = shadowOf(notifications()).getNotification(0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into real views so their texts can be read.
        View small = n.contentView.apply(app, null);
        assertEquals("London", text(small, R.id.notifyCity));
        assertEquals(today.getWeatherDesc(), text(small, R.id.notifyDesc));
        assertEquals(today.getTempC() + "°", text(small, R.id.notifyTemp));
        assertNotNull(((ImageView) small.findViewById(R.id.notifyIcon)).getDrawable());

        View big = n.bigContentView.apply(app, null);
        assertEquals("London", text(big, R.id.notifyCity));
        DayWeather[] days = DayWeatherDao.getInstance(app).queryTenWeather(city.getId());
        String[] weeks = app.getResources().getStringArray(R.array.week);
        int[][] slots = {{R.id.secNotifyWeek, R.id.secNotifyMinMax}, {R.id.thrNotifyWeek, R.id.thrNotifyMinMax},
                {R.id.fourNotifyWeek, R.id.fourNotifyMinMax}};
        // Slot i of the big view matches days[i] from the ten-day query; weeks is indexed by
        // DAY_OF_WEEK - 1, so a Monday (2) reads weeks[1].
        for (int i = 1; i <= 3; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, i);
            assertEquals(weeks[day.get(Calendar.DAY_OF_WEEK) - 1], text(big, slots[i - 1][0]));
            assertEquals(days[i].getMintempC() + "°~" + days[i].getMaxtempC() + "°", text(big, slots[i - 1][1]));
        }
        // Tapping the notification must start WeatherActivity through an activity PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(WeatherActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void notificationSettingHidesAndShowsIt() throws Exception {
        saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        // With the flag false the service posts nothing; the broadcast below then makes it show
        // the notification again.
        settings().edit().putBoolean("is_show_notify", false).commit();
        weatherService.onStartCommand(new Intent(app, WeatherService.class), 0, 1);
        settle();
        assertNull(shadowOf(notifications()).getNotification(0));

        settings().edit().putBoolean("is_show_notify", true).commit();
        app.sendBroadcast(new Intent(WeatherService.OPEN_NOTIFY_ACTION));
        settle();
        assertNotNull(shadowOf(notifications()).getNotification(0));
    }

    @Test
    public void minuteTickSetsNextMinuteAlarmAndClock() throws Exception {
        WeatherActivity a = Robolectric.setupActivity(WeatherActivity.class);
        settle();
        advance(3000);
        TextView clock = (TextView) a.findViewById(R.id.timeTxt);
        // Cleared so the check below proves the service wrote the time, not the activity earlier.
        clock.setText("");
        syncClock();
        long now = System.currentTimeMillis();
        weatherService.onStartCommand(new Intent(app, WeatherService.class), 0, 1);
        // late is how long onStartCommand took; it widens the allowed window by that much.
        long late = System.currentTimeMillis() - now;
        settle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The next whole minute, up to a second late (the code ignores milliseconds).
        long sinceMinute = alarm.triggerAtTime - (now - now % 60000 + 60000);
        // With now = 125,300 ms the target is 180,000, so triggerAtTime may lie from 180,000 up to
        // just under 181,000 + late.
        assertTrue(sinceMinute >= 0 && sinceMinute < 1000 + late);
        // The alarm restarts WeatherService itself, which is what keeps the minute chain going.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(WeatherService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The time text must show the current minute.
        assertClockNow(clock.getText().toString());

        // Killed and restarted under START_STICKY, a fresh instance gets no intent: the chain goes on.
        Robolectric.buildService(WeatherService.class).create().get().onStartCommand(null, 0, 2);
        assertEquals(WeatherService.class.getName(), shadowOf(alarms().getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    /**
     * Collects broadcast actions in send order so contains() can check them.
     */
    private static List<String> actions(List<Intent> intents) {
        List<String> actions = new ArrayList<>();
        for (Intent i : intents) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void automaticUpdateRefreshesCitiesAndSchedulesNext() throws Exception {
        CityEntity city = saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        long before = System.currentTimeMillis();
        // Interval "1", with the last automatic update two hours back (7,200,000 ms), makes the
        // city due.
        settings().edit().putString("update_interval", "1").putLong("auto_update_time", before - 2 * 3600000L).commit();
        int fetched = server.weatherRequests();
        // create() then startCommand() runs the service's onCreate and onStartCommand as a system
        // start would.
        Robolectric.buildService(UpdateWeatherService.class).create().startCommand(0, 1);
        settle();
        long after = System.currentTimeMillis();

        assertEquals(fetched + 1, server.weatherRequests());
        // A fresh fetch stores new day rows, so the current row's id changes.
        assertNotEquals(city.getDayWeather().getId(),
                DayWeatherDao.getInstance(app).getCurDayWeatherForCity(city.getId()).getId());
        // The saved update time must fall between the clock readings taken around the run.
        long saved = settings().getLong("auto_update_time", 0);
        assertTrue(saved >= before && saved <= after);
        List<String> sent = actions(shadowOf(app).getBroadcastIntents());
        assertTrue(sent.contains(WeatherService.NOTIFY_CHANGE));
        assertTrue(sent.contains(WeatherService.UPDATE_WHEN_OPEN));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The next run is one hour (3,600,000 ms) after that time, so its trigger lies in the same
        // window shifted by an hour.
        assertTrue(alarm.triggerAtTime >= before + 3600000 && alarm.triggerAtTime <= after + 3600000);
        assertEquals(UpdateWeatherService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void automaticUpdateWaitsForWifiAndStopsWhenNever() throws Exception {
        saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM");
        int fetched = server.weatherRequests();
        // Wi-Fi only with Wi-Fi off: nothing is fetched, but an alarm is still set for a later
        // try.
        settings().edit().putString("update_interval", "1").putBoolean("auto_only_wifi", true).commit();
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        Robolectric.buildService(UpdateWeatherService.class).create().startCommand(0, 1);
        settle();
        assertEquals(fetched, server.weatherRequests());
        assertNotNull(alarms().getNextScheduledAlarm());

        // Interval "-1" stops updates: no fetch, and no alarm scheduled.
        settings().edit().putString("update_interval", "-1").putBoolean("auto_only_wifi", false).commit();
        Robolectric.buildService(UpdateWeatherService.class).create().startCommand(0, 2);
        settle();
        assertEquals(fetched, server.weatherRequests());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void widgetShowsCurrentCityOpensAppAndLogsBroadcasts() throws Exception {
        DayWeather today = saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM").getDayWeather();
        ActivityController<WeatherActivity> main = Robolectric.buildActivity(WeatherActivity.class).setup();
        settle();
        advance(3000);
        main.pause().stop().destroy();
        // The widget's time text is compared with the wall clock, so the framework clock is synced
        // first.
        syncClock();

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Robolectric creates the widget and inflates its layout; the texts read below show the
        // provider has filled it.
        int id = shadowOf(manager).createWidget(WeatherWidget.class, R.layout.weather_widget);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("London", text(widget, R.id.cityTxt));
        assertEquals(today.getTempC() + "℃", text(widget, R.id.tempTxt));
        assertEquals(today.getWeatherDesc(), text(widget, R.id.descTxt));
        assertNotNull(((ImageView) widget.findViewById(R.id.icon)).getDrawable());
        assertClockNow(text(widget, R.id.timeTxt));
        // A click on the widget's main layout must start WeatherActivity.
        widget.findViewById(R.id.mainLayout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), opened.getComponent().getClassName());

        // The log goes to external storage, which exists on a device with storage mounted.
        Field root = LogUtil.class.getDeclaredField("ROOT_PATH");
        // ROOT_PATH is a private static field, hence setAccessible and get(null).
        root.setAccessible(true);
        // The directory is created so that writing the log does not fail on a missing folder.
        new File((String) root.get(null)).mkdirs();
        File log = new File((String) root.get(null), "WeatherLog/log.txt");
        // Only text appended after this length counts, so entries written earlier do not matter.
        int logged = (int) log.length();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WeatherWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        settle();
        String added = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring(logged);
        // The newest entry must end with ": ", the received action and a CRLF line end.
        assertTrue(added, added.endsWith(": " + AppWidgetManager.ACTION_APPWIDGET_UPDATE + "\r\n"));
    }
}
