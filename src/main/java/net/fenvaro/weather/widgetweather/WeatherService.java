/*
 * Runs a sticky background service that re-arms an exact alarm for each minute boundary, and on
 * each tick broadcasts TIME_CHANGE, refreshes the home-screen widget through mHandler and, on the
 * first tick, posts an ongoing weather notification. Control enters through onStartCommand for
 * alarm ticks, through the receiver for open, close and refresh requests, and through the binder
 * stub for remote calls. createNotify reads the static city list in SystemUtil and fills it from
 * the database when empty, and updateThread iterates that same list. updateWeather checks
 * connectivity and then hands updateThread to a shared executor, which refreshes stale cities in
 * the database and then broadcasts UPDATE_WHEN_OPEN.
 */
package net.fenvaro.weather.widgetweather;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.lang.ref.WeakReference;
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
import net.fenvaro.weather.widgetweather.widget.WeatherWidget;

public class WeatherService extends Service {

    /**
     * The first three actions are received by the receiver below; TIME_CHANGE and UPDATE_WHEN_OPEN
     * are only sent by this service.
     */
    public static final String OPEN_NOTIFY_ACTION = "WIDGET_OPEN_NOTIFY_ACTION";
    public static final String CLOSE_NOTIFY_ACTION = "WIDGET_CLOSE_NOTIFY_ACTION";
    public static final String NOTIFY_CHANGE = "WIDGET_NOTIFY_CHANGE";
    public static final String TIME_CHANGE = "WIDGET_TIME_CHANGE";
    public static final String UPDATE_WHEN_OPEN = "WIDGET_UPDATE_WHEN_OPEN";


    private final IBinder mBinder = new ServiceStub(this);
    private WeatherWidget widget = WeatherWidget.getInstance();
    /**
     * Message code handled by mHandler; it is unrelated to the notification ID 0 used with the
     * NotificationManager.
     */
    private final int NOTIFY_WIDGET = 1;
    private NotificationManager mNotificationManager;

    /**
     * Created with no Looper argument while the service is constructed, so it is bound to the main
     * thread; widget refreshes and the success toast are routed through it from other threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_WIDGET:
                    widget.notifyChange(getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    };


    private boolean hasThread = false;
    private Time mTime = null;
    private AlarmManager alarmManager = null;
    /**
     * Registered in onCreate and unregistered in onDestroy. OPEN and NOTIFY_CHANGE rebuild the
     * notification, and createNotify still checks the user preference. CLOSE cancels ID 0, the
     * same ID that createNotify posts under.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(OPEN_NOTIFY_ACTION)) {
                createNotify();
            } else if (action.equals(CLOSE_NOTIFY_ACTION)) {
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(0);
                }
            } else if (action.equals(NOTIFY_CHANGE)) {
                notifyChange();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(OPEN_NOTIFY_ACTION);
        filter.addAction(CLOSE_NOTIFY_ACTION);
        filter.addAction(NOTIFY_CHANGE);
        registerReceiver(receiver, filter);
        // onStartCommand uses this manager without a null check, relying on onCreate having run
        // first in the service lifecycle.
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PreferenceVal.init(getApplicationContext());
    }

    private PendingIntent pendingIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mTime == null) {
            mTime = new Time();
        }
        mTime.setToNow();
        // Delay to the next whole minute from the seconds field alone. At 10:15:45 this gives (60
        // - 45) * 1000 = 15000 ms, so the alarm fires near 10:16:00. Milliseconds inside the
        // current second are ignored.
        long unit = (60 - mTime.second) * 1000;
        // With START_STICKY a restart can deliver a null intent to a fresh instance, so the alarm
        // then targets this service directly. Request code 0 and flags 0 make an identical intent
        // resolve to the same PendingIntent.
        pendingIntent = PendingIntent.getService(this, 0,
                intent != null ? intent : new Intent(this, WeatherService.class), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The alarm restarts this service with the same intent, so onStartCommand runs again
            // and schedules the next minute. This chain of alarms keeps the minute ticks going.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + unit, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + unit, pendingIntent);
        }
        sendBroadcast(new Intent(TIME_CHANGE));
        mHandler.sendEmptyMessage(NOTIFY_WIDGET);
        // Only the first tick builds the notification; after that, rebuilds come from the receiver
        // or from notifyChange.
        if (!hasNotification) {
            createNotify();
        }
        return START_STICKY;
    }


    private Notification status;
    private NotificationCompat.Builder builder;
    private boolean hasNotification = false;

    private void createNotify() {
        // Set before the early returns, so a call that finds no cities or no weather for today
        // still stops onStartCommand from retrying.
        hasNotification = true;
        // The static list is shared with updateThread; when it is empty, the database copy is
        // loaded and stored back so both paths see the same list.
        List<CityEntity> citys = SystemUtil.citys;
        if (citys == null || citys.size() <= 0) {
            CityDao cityDao = CityDao.getInstance(getApplicationContext());
            citys = cityDao.queryCity();
            if (citys == null || citys.size() <= 0) {
                return;
            }
        }
        SystemUtil.citys = citys;
        int position = PreferenceVal.getCurFragmentPos();
        // The stored page index can point past the list after cities are removed; for example,
        // with 2 cities and a stored index of 3, the notification falls back to city 0.
        if (position >= SystemUtil.citys.size()) {
            position = 0;
        }
        if (PreferenceVal.isShowNotify()) {
            DayWeatherDao dayDao = DayWeatherDao.getInstance(getApplicationContext());
            // Without a row for today nothing is posted, and any notification already shown keeps
            // its old content.
            DayWeather dayWeather = dayDao.queryTodayWeather(SystemUtil.citys.get(position).getId());
            if (dayWeather != null) {
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_layout);
                views.setTextViewText(R.id.notifyCity, SystemUtil.citys.get(position).getCityName());
                views.setTextViewText(R.id.notifyDesc, dayWeather.getWeatherDesc());
                views.setTextViewText(R.id.notifyTemp, dayWeather.getTempC() + "°");
                views.setImageViewResource(R.id.notifyIcon, SystemUtil.getWeatherIcon(dayWeather.getWeatherCode(), dayWeather.getSunrise(), dayWeather.getSunset()));

                // The builder is created once and reused; each call builds a fresh Notification
                // and then replaces its content view with the custom layout.
                if (builder == null) {
                    builder = new NotificationCompat.Builder(getApplicationContext()).setContentTitle("").setContentText("").setContentInfo("").setAutoCancel(false).setSmallIcon(R.mipmap.smallicon_weather).setPriority(Notification.PRIORITY_DEFAULT).setStyle(new NotificationCompat.BigTextStyle());
                }
                status = builder.build();
                status.contentView = views;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//Android 4.1及更高版本，显示扩展Notification
                    RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.big_notify_layout);
                    bigViews.setTextViewText(R.id.notifyCity, SystemUtil.citys.get(position).getCityName());
                    bigViews.setTextViewText(R.id.notifyDesc, dayWeather.getWeatherDesc());
                    bigViews.setTextViewText(R.id.notifyTemp, dayWeather.getTempC() + "°");
                    bigViews.setImageViewResource(R.id.notifyIcon, SystemUtil.getWeatherIcon(dayWeather.getWeatherCode(), dayWeather.getSunrise(), dayWeather.getSunset()));

                    // The expanded layout's three forecast slots are filled only when at least
                    // three entries are returned. Each entry may be null and leaves its slot
                    // untouched.
                    DayWeather[] weathers = dayDao.query3Days(SystemUtil.citys.get(position).getId());
                    if (weathers != null && weathers.length >= 3) {
                        String[] weeks = getResources().getStringArray(R.array.week);
                        DayWeather wea = weathers[0];
                        if (wea != null) {
                            // Null sunrise and sunset are passed for forecast days, unlike the
                            // current-day icon above.
                            bigViews.setImageViewResource(R.id.secNotifyIcon, SystemUtil.getWeatherIcon(wea.getWeatherCode(), null, null));
                            // getWeek indexes the week string array. updateThread stores
                            // DAY_OF_WEEK - 1, which gives 0 for Sunday through 6 for Saturday.
                            bigViews.setTextViewText(R.id.secNotifyWeek, weeks[wea.getWeek()]);
                            bigViews.setTextViewText(R.id.secNotifyMinMax, wea.getMintempC() + "°~" + wea.getMaxtempC() + "°");
                        }
                        wea = weathers[1];
                        if (wea != null) {
                            bigViews.setImageViewResource(R.id.thrNotifyIcon, SystemUtil.getWeatherIcon(wea.getWeatherCode(), null, null));
                            bigViews.setTextViewText(R.id.thrNotifyWeek, weeks[wea.getWeek()]);
                            bigViews.setTextViewText(R.id.thrNotifyMinMax, wea.getMintempC() + "°~" + wea.getMaxtempC() + "°");
                        }
                        wea = weathers[2];
                        if (wea != null) {
                            bigViews.setImageViewResource(R.id.fourNotifyIcon, SystemUtil.getWeatherIcon(wea.getWeatherCode(), null, null));
                            bigViews.setTextViewText(R.id.fourNotifyWeek, weeks[wea.getWeek()]);
                            bigViews.setTextViewText(R.id.fourNotifyMinMax, wea.getMintempC() + "°~" + wea.getMaxtempC() + "°");
                        }
                    }
                    status.bigContentView = bigViews;
                }
                // Ongoing and no-clear flags keep the notification from being swiped or cleared
                // away; only a CLOSE broadcast removes it.
                status.flags = status.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                status.icon = R.mipmap.icon_weather;
                Intent notifyIntent = new Intent(this, WeatherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with flags 0 means every rebuild reuses the same PendingIntent
                // for opening WeatherActivity.
                status.contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                // Posting under ID 0 replaces any earlier weather notification rather than adding
                // another.
                mNotificationManager.notify(0, status);
            }
        }
    }

    /**
     * Rebuilds the notification on the calling thread, then asks the main thread to refresh the
     * widget.
     */
    private void notifyChange() {
        createNotify();
        mHandler.sendEmptyMessage(NOTIFY_WIDGET);
    }


    /**
     * Runs on the executor thread. For each city whose last update is older than
     * PreferenceVal.updateInterval, it fetches new data, replaces that city's stored day and hour
     * rows, and stamps a new update time. It returns without any broadcast when the city list is
     * empty.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            if (SystemUtil.citys != null && SystemUtil.citys.size() > 0) {
                IHttpApi http = HttpApiFactory.createHttp(getApplicationContext());
                Calendar cal = Calendar.getInstance();
                List<CityEntity> citys = SystemUtil.citys;
                CityDao cityDao = CityDao.getInstance(getApplicationContext());
                int count = 0;
                for (int j = 0; j < citys.size(); j++) {
                    CityEntity city = citys.get(j);
                    Log.e("update when open", city.getCityName() + "==" + city.getLastUpdateInfo());
                    String cityDate = city.getLastUpdateInfo();
                    // Same pattern as the stamp written below, so each run can read the previous
                    // run's time back; 'hh' with 'a' is a 12-hour clock with an AM/PM marker.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                    long lastUpdateTime = 0;
                    try {
                        // If parsing fails, lastUpdateTime stays 0, disTime becomes the whole
                        // epoch time, and the city counts as stale.
                        Date date = dateFormat.parse(cityDate);
                        lastUpdateTime = date.getTime();
                    } catch (ParseException e) {
                    }
                    long curTime = new Date().getTime();
                    long disTime = curTime - lastUpdateTime;
                    if (disTime >= PreferenceVal.updateInterval) {
                        // Counts attempted fetches, not successful ones, so the success toast
                        // appears even if every fetch returned nothing.
                        count ++;
                        List<DayWeather> weathers = http.loadAllForData(city.getCityLatitude(), city.getCityLongitude());
                        if (weathers != null && weathers.size() > 0) {
                            int cityID = city.getId();
                            DayWeather cachedDayWeather = city.getDayWeather();
                            // Rows are replaced only when the city already has cached day weather.
                            // Otherwise the fetched list is dropped and the update stamp stays
                            // unchanged, so the city is tried again on the next run.
                            if (cachedDayWeather != null) {
                                int dayID = cachedDayWeather.getId();
                                DayWeatherDao dayDao = DayWeatherDao.getInstance(getApplicationContext());
                                // Old rows are deleted before the new ones are saved. The hour
                                // rows are keyed by the old cached day ID, which is read before
                                // dayID is reassigned in the loop.
                                dayDao.deleteDayWeaByCity(cityID);
                                HourWeatherDao hourDao = new HourWeatherDao(getApplicationContext());
                                hourDao.deleteHourWeather(cityID, dayID);
                                SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                for (int i = 0; i < weathers.size(); i++) {
                                    DayWeather day = weathers.get(i);
                                    day.setCityID(cityID);
                                    try {
                                        Date date = dayDateFormat.parse(day.getDate());
                                        cal.setTime(date);
                                        // Calendar numbers Sunday as 1, so subtracting 1 gives the
                                        // 0-based index that createNotify uses into the week
                                        // array. A date that fails to parse keeps whatever week
                                        // value the object already had.
                                        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
                                        day.setWeek(week);
                                    } catch (ParseException e) {
                                    }
                                    dayID = dayDao.saveDayWeather(day);
                                    // Only the first entry, today, has its hourly rows saved and
                                    // becomes the city's cached day weather, using the ID returned
                                    // by saveDayWeather.
                                    if (i == 0) {
                                        List<HourWeather> hours = day.getHoursWeather();
                                        hourDao.saveHourWeather(cityID, dayID, hours);
                                        day.setId(dayID);
                                        if (hours != null) {
                                            Time time = new Time();
                                            time.setToNow();
                                            // Picks the hourly entry for the current hour; at
                                            // 14:xx it needs at least 15 entries and copies the
                                            // chance of rain from index 14.
                                            if (hours.size() > time.hour) {
                                                day.setChanceofrain(hours.get(time.hour).getChanceofrain());
                                            }
                                        }
                                        city.setDayWeather(day);
                                    }
                                }
                                weathers.clear();
                                // Written both to the in-memory city and to the database, so the
                                // staleness check sees it in the shared list and after a reload.
                                String updateInfo = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date());
                                city.setLastUpdateInfo(updateInfo);
                                cityDao.updateInfo(cityID, updateInfo);
                            }
                        }
                    }
                }
                if (count > 0) {
                    // Posted through mHandler so the toast is shown on the main thread rather than
                    // the executor thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.update_suc, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Sent after every pass that had cities, whether or not any city was refreshed.
                sendBroadcast(new Intent(UPDATE_WHEN_OPEN));
            }
        }
    };

    /**
     * With the manual Wi-Fi-only preference on, Wi-Fi is required; otherwise any network
     * connection is enough. When the check fails, a toast is shown and UPDATE_WHEN_OPEN is still
     * broadcast before returning, so the update thread is never started.
     */
    private void updateWeather() {
        if (PreferenceVal.isManualWifiOnly()) {
            if (!SystemUtil.isWifiConnect(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), R.string.refresh_no_wifi, Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent(UPDATE_WHEN_OPEN));
                return;
            }
        } else if (!SystemUtil.NetWorkIsConnect(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.open_gprs, Toast.LENGTH_SHORT).show();
            sendBroadcast(new Intent(UPDATE_WHEN_OPEN));
            return;
        }
        ThreadExecutorUtil.getInstance().execute(updateThread);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * The binder that onBind returns. It holds the service only through a WeakReference, so binder
     * references held by clients do not keep the service instance reachable. Incoming calls run on
     * a Binder thread and forward to the service methods there.
     */
    static class ServiceStub extends IWeatherService.Stub {
        WeakReference<WeatherService> mService = null;

        ServiceStub(WeatherService service) {
            mService = new WeakReference<WeatherService>(service);
        }

        @Override
        public void createNotify() throws RemoteException {
            mService.get().createNotify();
        }

        @Override
        public void notifyChange() throws RemoteException {

        }

        @Override
        public void updateWeather() throws RemoteException {
            mService.get().updateWeather();
        }
    }
}
