/*
 * Shows the settings screen and turns each relevant preference change into a signal: a broadcast
 * for the notification switch and the temperature unit, and a service start for the update
 * interval and the Wi-Fi rule. The listener is registered only between onResume and onPause, so
 * changes are passed on only while this screen is in front.
 */
package net.fenvaro.weather.widgetweather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.fenvaro.weather.widgetweather.util.PreferenceVal;

/**
 * The settings screen over the "weather_settings" preferences that PreferenceVal reads. Changes
 * are passed on to WeatherService and UpdateWeatherService.
 */
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource so that the preferences read and write this
        // file.
        getPreferenceManager().setSharedPreferencesName("weather_settings");
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PreferenceVal.SHOW_NOTIFY_KEY.equals(key)) {
            // The default of true applies only when the key has no stored value.
            sendBroadcast(new Intent(sharedPreferences.getBoolean(key, true)
                    ? WeatherService.OPEN_NOTIFY_ACTION : WeatherService.CLOSE_NOTIFY_ACTION));
        } else if (PreferenceVal.TEMP_UNIT_KEY.equals(key)) {
            sendBroadcast(new Intent(WeatherService.NOTIFY_CHANGE));
        } else if (PreferenceVal.UPDATE_INTERVAL_KEY.equals(key) || PreferenceVal.AUTO_WIFI_ONLY_KEY.equals(key)) {
            // Restarting the service makes onStartCommand recompute the alarm from the new values.
            startService(new Intent(this, UpdateWeatherService.class));
        }
    }
}
