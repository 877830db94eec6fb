/*
 * Collects helpers used across the app, plus two pieces of shared static state: the screen size
 * recorded by initStatusBar and a city list emptied by destroy. Weather codes map to drawable ids
 * through two parallel if-else chains. One chain returns small icons and can switch to a night
 * variant; the other returns large city icons and always uses the day image. Day or night comes
 * from comparing the current clock time with sunrise and sunset strings in "hh:mm AM" or "hh:mm
 * PM" form, each turned into seconds past midnight by getTime. Other helpers check the network and
 * Wi-Fi state and read a stream into one string.
 */
package net.fenvaro.weather.widgetweather.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.entity.CityEntity;

public class SystemUtil {

    /**
     * Screen size in pixels. Only initStatusBar sets these, so they stay 0 until it has run.
     */
    public static int WIDTH;
    public static int HEIGHT;

    /**
     * Shared city list; destroy empties it and sets it to null.
     */
    public static  List<CityEntity> citys;

    /**
     * Records the display size first, on every API level. On API 19 and above it then sets
     * FLAG_TRANSLUCENT_STATUS on the window and uses SystemBarTintManager to tint the status bar
     * with the transparent color.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void initStatusBar(Activity activity) {

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;

        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final boolean on = true;
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(android.R.color.transparent);// 通知栏所需颜色
        }
    }

    /**
     * Returns true as soon as the system reports any active network, without checking its
     * connected state. A null context gives false.
     */
    public static boolean NetWorkIsConnect(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when a WifiManager exists and reports WIFI_STATE_ENABLED. A null context
     * throws NullPointerException.
     */
    public static boolean isWifiConnect(Context context) {
        boolean b = false;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null
                && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            b = true;
        }
        return b;
    }

    /**
     * Lets the sunrise and sunset strings decide day or night, with isday fixed to true.
     */
    public static int getWeatherIcon(int weatherCode, String sunrise, String sunset){
        return getRealWeatherIcon(weatherCode, sunrise, sunset, true);
    }

    /**
     * Passes null times, for which isDay returns true, so isday alone picks the day or night icon.
     */
    public static int getWeatherIcon(int weatherCode, boolean isday){
        return getRealWeatherIcon(weatherCode, null, null, isday);
    }

    /**
     * Tests the codes in order and takes the first match; any code not listed keeps icon17. Only
     * 113, 116 and 119 consult isday and the times. For example, 113 at 9 PM with sunset "07:30
     * PM" compares 75600 > 70200, so it is night and the result is icon02.
     */
    public static int getRealWeatherIcon(int weatherCode, String sunrise, String sunset, boolean isday){
        int iconID = R.mipmap.icon17;
        if(395 == weatherCode || 392 == weatherCode){//大雪
            iconID = R.mipmap.icon20;
        } else if(389 == weatherCode || 386 == weatherCode){//雷雨
            iconID = R.mipmap.icon06;
        } else if(314 == weatherCode || 311 == weatherCode || 320 == weatherCode || 317 == weatherCode
                || 377 == weatherCode || 374 == weatherCode || 365 == weatherCode || 362 == weatherCode || 350 == weatherCode || 182 == weatherCode){//冰雹
            iconID = R.mipmap.icon22;
        } else if(371 == weatherCode || 332 == weatherCode || 329 == weatherCode){//中雪
            iconID = R.mipmap.icon14;
        } else if(368 == weatherCode || 326 == weatherCode || 323 == weatherCode){//小雪
            iconID = R.mipmap.icon13;
        } else if(179 == weatherCode){//小雪
            iconID = R.mipmap.icon13;
        } else if(359 == weatherCode){//大雨
            iconID = R.mipmap.icon12;
        } else if(356 == weatherCode){//中雨
            iconID = R.mipmap.icon11;
        } else if(353 == weatherCode){//小雨
            iconID = R.mipmap.icon10;
        } else if(338 == weatherCode || 335 == weatherCode){//中雪
            iconID = R.mipmap.icon15;
        } else if(308 == weatherCode || 305 == weatherCode){//大雨
            iconID = R.mipmap.icon12;
        } else if(302 == weatherCode || 299 == weatherCode){//中雨
            iconID = R.mipmap.icon11;
        } else if(296 == weatherCode || 293 == weatherCode || 284 == weatherCode || 281 == weatherCode || 266 == weatherCode || 263 == weatherCode || 185 == weatherCode){//小雨
            iconID = R.mipmap.icon10;
        } else if(176 == weatherCode){//小雨
            iconID = R.mipmap.icon10;
        } else if(260 == weatherCode || 248 == weatherCode || 143 == weatherCode){//雾霾
            iconID = R.mipmap.icon05;
        } else if(230 == weatherCode || 227 == weatherCode){//雪
            iconID = R.mipmap.icon15;
        } else if(200 == weatherCode){//雷雨天气
            iconID = R.mipmap.icon21;
        } else if(122 == weatherCode){//阴天
            iconID = R.mipmap.icon05;
        } else if(119 == weatherCode || 116 == weatherCode){//多云
            if (isday && isDay(sunrise, sunset)){//day
                iconID =  R.mipmap.icon03;
            }else{//night
                iconID = R.mipmap.icon04;
            }
        } else if(113 == weatherCode){//晴天
            if (isday && isDay(sunrise, sunset)){//day
                iconID =  R.mipmap.icon01;
            }else{//night
                iconID = R.mipmap.icon02;
            }
        }
        return iconID;
    }

    /**
     * Uses the same code groups in the same order as getRealWeatherIcon, but with weather_max
     * icons. Codes 113, 116 and 119 always take their day image, and the fallback is
     * weather_max_icon17.
     */
    public static int getCityWeatherIcon(int weatherCode){
        int iconID = R.mipmap.weather_max_icon17;
        if(395 == weatherCode || 392 == weatherCode){//大雪
            iconID = R.mipmap.weather_max_icon20;
        } else if(389 == weatherCode || 386 == weatherCode){//雷雨
            iconID = R.mipmap.weather_max_icon06;
        } else if(314 == weatherCode || 311 == weatherCode || 320 == weatherCode || 317 == weatherCode
                || 377 == weatherCode || 374 == weatherCode || 365 == weatherCode || 362 == weatherCode || 350 == weatherCode || 182 == weatherCode){//冰雹
            iconID = R.mipmap.weather_max_icon22;
        } else if(371 == weatherCode || 332 == weatherCode || 329 == weatherCode){//中雪
            iconID = R.mipmap.weather_max_icon14;
        } else if(368 == weatherCode || 326 == weatherCode || 323 == weatherCode){//小雪
            iconID = R.mipmap.weather_max_icon13;
        } else if(179 == weatherCode){//小雪
            iconID = R.mipmap.weather_max_icon13;
        } else if(359 == weatherCode){//大雨
            iconID = R.mipmap.weather_max_icon12;
        } else if(356 == weatherCode){//中雨
            iconID = R.mipmap.weather_max_icon11;
        } else if(353 == weatherCode){//小雨
            iconID = R.mipmap.weather_max_icon10;
        } else if(338 == weatherCode || 335 == weatherCode){//中雪
            iconID = R.mipmap.weather_max_icon15;
        } else if(308 == weatherCode || 305 == weatherCode){//大雨
            iconID = R.mipmap.weather_max_icon12;
        } else if(302 == weatherCode || 299 == weatherCode){//中雨
            iconID = R.mipmap.weather_max_icon11;
        } else if(296 == weatherCode || 293 == weatherCode || 284 == weatherCode || 281 == weatherCode || 266 == weatherCode || 263 == weatherCode || 185 == weatherCode){//小雨
            iconID = R.mipmap.weather_max_icon10;
        } else if(176 == weatherCode){//小雨
            iconID = R.mipmap.weather_max_icon10;
        } else if(260 == weatherCode || 248 == weatherCode || 143 == weatherCode){//雾霾
            iconID = R.mipmap.weather_max_icon05;
        } else if(230 == weatherCode || 227 == weatherCode){//雪
            iconID = R.mipmap.weather_max_icon15;
        } else if(200 == weatherCode){//雷雨天气
            iconID = R.mipmap.weather_max_icon21;
        } else if(122 == weatherCode){//阴天
            iconID = R.mipmap.weather_max_icon05;
        } else if(119 == weatherCode || 116 == weatherCode){//多云
            iconID =  R.mipmap.weather_max_icon03;
        } else if(113 == weatherCode){//晴天
            iconID =  R.mipmap.weather_max_icon01;
        }
        return iconID;
    }

    /**
     * Missing or empty times count as day. Otherwise the current time must fall between sunrise
     * and sunset, inclusive. For example, now "06:10 AM" against sunrise "06:15 AM" compares 22200
     * < 22500, so the result is night.
     */
    public static boolean isDay(String sunrise, String sunset) {
        if(sunrise==null||sunset==null||sunrise.isEmpty()||sunset.isEmpty())
            return true;

        // The US locale keeps the marker as "AM" or "PM", which is what getTime searches for.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
        String now = df.format(new Date());

        int nowT = getTime(now);
        int riseT = getTime(sunrise);
        int setT = getTime(sunset);
        if(nowT < riseT || nowT > setT) {
            return false;
        }
        return true;
    }

    /**
     * Turns "hh:mm AM" or "hh:mm PM" into seconds past midnight. 12 AM counts as hour 0, and PM
     * hours other than 12 get 12 added. So "12:30 AM" gives 1800, "12:30 PM" gives 45000, and
     * "07:45 PM" gives 19*3600 + 45*60 = 71100.
     */
    public static int getTime(String time){
        int secondsPastSinceMidnight = 0;
        // contains matches the marker anywhere in the text, and AM is checked first. Text with
        // neither marker yields 0. A marker with no colon or non-numeric parts throws
        // ArrayIndexOutOfBoundsException or NumberFormatException.
        if(time.contains("AM")) {
            String[] timeInfo = time.split(" AM")[0].split(":");
            int hh = Integer.parseInt(timeInfo[0]);
            int min = Integer.parseInt(timeInfo[1]);
            if(hh==12)
                secondsPastSinceMidnight = min*60;
            else
                secondsPastSinceMidnight = hh*3600 + min*60;
        } else if(time.contains("PM")) {
            String[] timeInfo = time.split(" PM")[0].split(":");
            int hh = Integer.parseInt(timeInfo[0]);
            int min = Integer.parseInt(timeInfo[1]);
            if(hh==12)
                secondsPastSinceMidnight = hh*3600 + min*60;
            else
                secondsPastSinceMidnight = (hh+12)*3600 + min*60;
        }
        return secondsPastSinceMidnight;
    }

    /**
     * Joins every line with its line break removed, decoding with the platform default charset. On
     * an IOException it prints the trace and returns what was read so far. Closing the stream is
     * left to the caller.
     */
    public static String readStream(InputStream in){
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Clears the list before dropping the reference, so any other holder of the same list also
     * sees it empty.
     */
    public static void destroy(){
        if(citys != null){
            citys.clear();
            citys = null;
        }

    }
}
