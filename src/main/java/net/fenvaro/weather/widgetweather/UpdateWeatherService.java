/*
 * Runs the periodic forecast refresh. Each start reads the interval; zero or less cancels the
 * alarm and stops the service. Otherwise, when the last automatic update time plus the interval
 * has passed and the network rule allows, it queues updateThread on ThreadExecutorUtil. In both
 * cases it sets an RTC_WAKEUP alarm that starts the service again. updateThread reloads each city
 * from the API, replaces its stored days and hours, and saves the update time in PreferenceVal,
 * which the next start measures from.
 */
package net.fenvaro.weather.widgetweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;

/**
 * Automatic updates: refreshes every saved city once the interval set in the preferences has
 * passed, and sets an alarm that starts this service again when the next update is due.
 */
public class UpdateWeatherService extends Service {

    /**
     * Set on the main thread just before updateThread is queued and saved by it, so the next
     * interval counts from when the update started rather than when it finished.
     */
    private long updateTime;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PreferenceVal is initialised here so that onStartCommand and updateThread can read and
        // save values.
        PreferenceVal.init(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Each start builds an equal PendingIntent with the same request code and intent, so set
        // replaces the earlier alarm and cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, UpdateWeatherService.class), 0);
        int interval = PreferenceVal.getUpdateIntervalTimes();
        if (interval <= 0) {
            alarmManager.cancel(pendingIntent);
            stopSelf();
            return START_NOT_STICKY;
        }
        // The interval is in hours: 3 gives 3 × 3,600,000 = 10,800,000 ms, and the long literal
        // keeps the product from overflowing int.
        long intervalTime = interval * 60L * 60 * 1000;
        long now = System.currentTimeMillis();
        // When the update is not yet due, the alarm stays at last update plus interval, so an
        // early start does not shift the schedule.
        long next = PreferenceVal.getAutoUpdateTime() + intervalTime;
        if (now >= next) {
            // Due: the next update is one interval from now, whether or not the network allows
            // this one.
            next = now + intervalTime;
            boolean network = PreferenceVal.isAutoWifiOnly() ? SystemUtil.isWifiConnect(getApplicationContext())
                    : SystemUtil.NetWorkIsConnect(getApplicationContext());
            if (network) {
                updateTime = now;
                ThreadExecutorUtil.getInstance().execute(updateThread);
            }
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the executor thread. Replaces every saved city's stored days and hours as
     * WeatherService.updateThread does, but for every city, with no 30-minute rule.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            Context context = getApplicationContext();
            List<CityEntity> citys = SystemUtil.citys;
            // The list is empty while the app is closed, so the cities come from the database.
            if (citys == null || citys.size() <= 0) {
                citys = CityDao.getInstance(context).queryCity();
            }
            if (citys != null && citys.size() > 0) {
                IHttpApi http = HttpApiFactory.createHttp(context);
                CityDao cityDao = CityDao.getInstance(context);
                DayWeatherDao dayDao = DayWeatherDao.getInstance(context);
                HourWeatherDao hourDao = HourWeatherDao.getInstance(context);
                SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                Time time = new Time();
                time.setToNow();
                for (int j = 0; j < citys.size(); j++) {
                    CityEntity city = citys.get(j);
                    List<DayWeather> weathers = http.loadAllForData(city.getCityLatitude(), city.getCityLongitude());
                    // A failed load skips the city and leaves its stored days, hours and update
                    // info as they were.
                    if (weathers == null || weathers.size() <= 0) {
                        continue;
                    }
                    int cityID = city.getId();
                    // Old days and hours are deleted only after a new forecast is in hand.
                    dayDao.deleteDayWeaByCity(cityID);
                    hourDao.deleteHourWeather(cityID);
                    for (int i = 0; i < weathers.size(); i++) {
                        DayWeather day = weathers.get(i);
                        day.setCityID(cityID);
                        try {
                            cal.setTime(dayDateFormat.parse(day.getDate()));
                            // 0 (Sunday) to 6, the index into R.array.week.
                            day.setWeek(cal.get(Calendar.DAY_OF_WEEK) - 1);
                        } catch (ParseException e) {
                        }
                        int dayID = dayDao.saveDayWeather(day);
                        if (i == 0) {
                            // The current day's hours are stored under its new id.
                            List<HourWeather> hours = day.getHoursWeather();
                            hourDao.saveHourWeather(cityID, dayID, hours);
                            day.setId(dayID);
                            // time.hour runs from 0 to 23 and indexes the hour list; at 14 the
                            // list needs at least 15 entries, or the day keeps the forecast's
                            // value. The row is already saved, so only the in-memory day gets this
                            // value.
                            if (hours != null && hours.size() > time.hour) {
                                day.setChanceofrain(hours.get(time.hour).getChanceofrain());
                            }
                            city.setDayWeather(day);
                        }
                    }
                    String updateInfo = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date());
                    city.setLastUpdateInfo(updateInfo);
                    // The same text goes to the in-memory city and to its row.
                    cityDao.updateInfo(cityID, updateInfo);
                }
                // Saved even if every city failed to load, so the next try waits a full interval.
                PreferenceVal.saveAutoUpdateTime(updateTime);
                // Both broadcasts go out once, after all the cities are done.
                sendBroadcast(new Intent(WeatherService.NOTIFY_CHANGE));
                sendBroadcast(new Intent(WeatherService.UPDATE_WHEN_OPEN));
            } else {
                // With no cities the time is still saved, so the schedule moves on.
                PreferenceVal.saveAutoUpdateTime(updateTime);
            }
        }
    };
}
