/*
 * Wraps one "weather_settings" SharedPreferences store and exposes typed getters and setters over
 * its keys. The store is created lazily, either from a passed Context or from
 * WeatherActivity.appContext. Unit settings are stored as numeric strings and parsed on every
 * read; a parse failure falls back to a default code. Several reads also copy the stored value
 * into the matching public static field, and those fields act as defaults when a key is missing or
 * no store can be opened. Call init or getInstance(Context) early so later context-free calls find
 * a store; until then they return defaults and writes are dropped.
 */
package net.fenvaro.weather.widgetweather.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;

import net.fenvaro.weather.widgetweather.WeatherActivity;

public class PreferenceVal {
    /**
     * Most methods reassign this from getInstance(), but nothing in this class sets it back to
     * null once a store exists.
     */
    public static SharedPreferences sp = null;
    public static final String AUTO_UPDATE_TIME_KEY = "auto_update_time";
    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    public static long updateInterval = 1000 * 60 * 30;
    public static final String PRESSURE_UNIT_KEY = "pressureUnit";
    public static final String WIND_UNIT_KEY = "windSpeedUnit";
    public static final String TEMP_UNIT_KEY = "tempUnit";
    public static final String AUTO_WIFI_ONLY_KEY = "auto_only_wifi";
    public static final String MANUAL_WIFI_ONLY_KEY = "manual_only_wifi";
    public static final String USE_24HOUR_KEY = "use_24hour";
    public static final String SHOW_ANIM_KEY = "is_show_anim";
    public static final String UPDATE_INTERVAL_KEY = "update_interval";
    public static final String UPDATE_ON_STARTUP_KEY = "update_startup";
    public static final String SHOW_NOTIFY_KEY = "is_show_notify";

    public static boolean AUTO_WIFI_ONLY = false;
    public static boolean MANUAL_WIFI_ONLY = false;

    /**
     * Used as the stored-string default in getUpdateIntervalTimes, so with no saved interval that
     * method returns this -1.
     */
    public static int UPDATE_INTERVAL = -1;
    public static boolean UPDATE_ON_STARTUP = false;
    /**
     * A value of 1 makes isTempC and isKmph return true. PRESSURE_UNIT codes 1 to 5 pick atm, bar,
     * hPa, kPa or Pa in getPressureInfo.
     */
    public static int TEMP_UNIT = 1;
    public static int WIND_UNIT = 1;
    public static int PRESSURE_UNIT = 3;
    public static boolean USE_24HOUR = true;
    public static boolean SHOW_ANIM = true;
    public static boolean SHOW_NOTIFY = true;

    /**
     * Context-free accessor that falls back to WeatherActivity.appContext when no store exists
     * yet. It returns null if neither is available, and each context-free getter and setter below
     * checks for that.
     */
    public static synchronized SharedPreferences getInstance() {
        if (sp == null && WeatherActivity.appContext != null) {
            return getInstance(WeatherActivity.appContext);
        }
        return sp;
    }

    /**
     * Synchronized so two threads cannot both see sp as null and build it twice. The first Context
     * given wins and later ones are ignored. A null context while no store exists throws
     * NullPointerException.
     */
    public static synchronized SharedPreferences getInstance(Context c) {

        if (sp == null) {
            sp = c.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
        }

        return sp;
    }

    public static void init(Context c) {
        sp = getInstance(c);
    }

    /**
     * Reads the temperature unit with "1" as the default, and unparseable text is also treated as
     * 1. So "1", a missing value, bad text or no store all give true, while any other integer such
     * as "2" gives false.
     */
    public static boolean isTempC() {
        sp = getInstance();
        if (sp != null) {
            String tmpUnit = sp.getString(TEMP_UNIT_KEY, "1");
            try {
                TEMP_UNIT = Integer.parseInt(tmpUnit);
            } catch (NumberFormatException e) {
                TEMP_UNIT = 1;
            }
            if (TEMP_UNIT == 1) {

                return true;
            } else {
                return false;
            }
        }
        return true;
    }
    /**
     * Same parsing as isTempC, applied to the wind unit: "1", a missing value, bad text or no
     * store give true, and any other integer gives false.
     */
    public static boolean isKmph() {
        sp = getInstance();
        if (sp != null) {
            String tmpUnit = sp.getString(WIND_UNIT_KEY, "1");
            try {
                WIND_UNIT = Integer.parseInt(tmpUnit);
            } catch (NumberFormatException e) {
                WIND_UNIT = 1;
            }
            if (WIND_UNIT == 1) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Treats the input as hPa and converts it to the chosen unit. For 1013: unit 1 gives 1013 *
     * 0.0009869 = 0.99973, shown as "1 atm"; unit 2 gives "1.01 bar"; unit 4 gives "101.3 kPa";
     * unit 5 gives "101300 Pa".
     */
    public static String getPressureInfo(int pPressure) {
        String mPressureInfo = null;
        sp = getInstance();
        if(null == sp) {
            return (String.valueOf(pPressure) + " hPa");
        } else {
            String tmpUnit = sp.getString(PRESSURE_UNIT_KEY, "3");
            try {
                PRESSURE_UNIT = Integer.parseInt(tmpUnit);
            } catch (NumberFormatException e) {
                PRESSURE_UNIT = 3;
            }
            // The # digits drop trailing zeros, so whole values print with no decimal point.
            DecimalFormat df = new DecimalFormat("#.##");
            // A stored code outside 1 to 5 matches no case, so null is returned.
            switch(PRESSURE_UNIT) {
                case 3:
                    mPressureInfo = String.valueOf(pPressure) + " hPa";
                    break;
                case 1:
                    double atm = pPressure* 0.0009869;
                    mPressureInfo = df.format(atm) + " atm";
                    break;
                case 5:
                    double pascal = pPressure * 100;
                    mPressureInfo = df.format(pascal) + " Pa";
                    break;
                case 4:
                    double kpa = pPressure * 0.1;
                    mPressureInfo = df.format(kpa) + " kPa";
                    break;
                case 2:
                    double bar = pPressure* 0.001;
                    mPressureInfo = df.format(bar) + " bar";
                    break;
            }
            return mPressureInfo;
        }
    }

    /**
     * commit writes synchronously and its boolean result is ignored. Nothing is saved when no
     * store is available.
     */
    public static void saveAutoUpdateTime(long time){
        sp = getInstance();
        if(sp!=null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(AUTO_UPDATE_TIME_KEY, time);
            editor.commit();
        }
    }

    /**
     * Returns 0 both when no time was ever saved and when there is no store.
     */
    public static long getAutoUpdateTime(){
        sp = getInstance();
        if(sp!=null)
            return sp.getLong(AUTO_UPDATE_TIME_KEY, 0);
        return 0;
    }

    /**
     * Without a store this returns true, not the cached SHOW_ANIM. With a store, the read value
     * overwrites SHOW_ANIM, which is also the default for a missing key.
     */
    public static boolean isShowAnim(){
        sp = getInstance();
        if(sp==null)
            return true;
        else
            SHOW_ANIM = sp.getBoolean(SHOW_ANIM_KEY, SHOW_ANIM);
        return SHOW_ANIM;
    }

    /**
     * Unlike isShowAnim, this falls back to the cached SHOW_NOTIFY when there is no store.
     */
    public static boolean isShowNotify(){
        sp = getInstance();
        if(sp==null)
            return SHOW_NOTIFY;
        else
            SHOW_NOTIFY = sp.getBoolean(SHOW_NOTIFY_KEY, SHOW_NOTIFY);
        return SHOW_NOTIFY;
    }

    /**
     * The interval is kept as a string. The method returns -1 when there is no store, when the
     * text does not parse, or when nothing is saved while UPDATE_INTERVAL is still -1.
     */
    public static int getUpdateIntervalTimes(){
        sp = getInstance();
        if(sp==null)
            return -1;
        else{
            String intervalTime = sp.getString(UPDATE_INTERVAL_KEY, String.valueOf(UPDATE_INTERVAL));
            int time = -1;
            try {
                time = Integer.parseInt(intervalTime);
            } catch (Exception e){}
            return time;
        }
    }

    /**
     * Stored as an int under the literal key that getCurFragmentPos reads back.
     */
    public static void saveCurFragmentPos(int pos){
        sp = getInstance();
        if(sp!=null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("cur_fragment_pos", pos);
            editor.commit();
        }
    }

    public static void saveCurCityID(int id){
        sp = getInstance();
        if(sp!=null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("cur_city_id", id);
            editor.commit();
        }
    }

    /**
     * Takes a Context so it can run before WeatherActivity.appContext is set. Returns -1 when no
     * city id was saved.
     */
    public static int getCurCityID(Context context){
        SharedPreferences smp = getInstance(context);
        if(smp==null)
            return -1;
        else
            return smp.getInt("cur_city_id", -1);
    }

    /**
     * Returns 0 when nothing was saved or when there is no store.
     */
    public static int getCurFragmentPos(){
        sp = getInstance();
        if(sp==null)
            return 0;
        else
            return sp.getInt("cur_fragment_pos", 0);
    }

    /**
     * This and the boolean getters after it use the matching static field both as the missing-key
     * default and as the result when there is no store. They never update that field.
     */
    public static boolean isUse24hour(){
        sp = getInstance();
        if(sp==null)
            return USE_24HOUR;
        else {
            return sp.getBoolean(USE_24HOUR_KEY, USE_24HOUR);
        }
    }

    public static boolean isAutoWifiOnly(){
        sp = getInstance();
        if(sp==null)
            return AUTO_WIFI_ONLY;
        else {
            return sp.getBoolean(AUTO_WIFI_ONLY_KEY, AUTO_WIFI_ONLY);
        }
    }

    public static boolean isManualWifiOnly(){
        sp = getInstance();
        if(sp==null)
            return MANUAL_WIFI_ONLY;
        else {
            return sp.getBoolean(MANUAL_WIFI_ONLY_KEY, MANUAL_WIFI_ONLY);
        }
    }

    public static boolean isUpdateOnStartup(){
        sp = getInstance();
        if(sp==null)
            return UPDATE_ON_STARTUP;
        else {
            return sp.getBoolean(UPDATE_ON_STARTUP_KEY, UPDATE_ON_STARTUP);
        }
    }
}
