package net.fenvaro.weather.widgetweather;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Usage statistics, alone in its class: the Umeng SDK serves only the first app of a JVM. */
public class UsageStatisticsTest extends AppTestBase {

    @Test
    public void resumeAndPauseReachUsageStatistics() throws Exception {
        long before = System.currentTimeMillis();
        ActivityController<WeatherActivity> c = Robolectric.buildActivity(WeatherActivity.class).setup();
        long start = umengTime("session_start_time", before);
        assertTrue(start >= before);
        c.pause();
        assertTrue(umengTime("session_end_time", start) >= start);
    }

    /** A time the Umeng SDK keeps, waiting up to 5 s for it to reach at least the given time. */
    private long umengTime(String key, long atLeast) throws InterruptedException {
        SharedPreferences umeng = app.getSharedPreferences("umeng_general_config", 0);
        long time = 0;
        for (int i = 0; i < 500 && time < atLeast; i++) {
            Thread.sleep(10);
            time = umeng.getLong(key, 0);
        }
        return time;
    }
}
