package net.fenvaro.weather.widgetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.fenvaro.weather.widgetweather.entity.DayWeather;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class WeatherActivityTest extends AppTestBase {

    private WeatherActivity launch() throws InterruptedException {
        WeatherActivity a = Robolectric.setupActivity(WeatherActivity.class);
        settle();
        advance(3000);
        return a;
    }

    @Test
    public void firstStartShowsDateToastAndOpensCityManager() throws Exception {
        WeatherActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.settingBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.closeBtn).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(a, R.id.dateTxt));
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
        assertNotNull(a.findViewById(R.id.icon).getBackground());
        assertTrue(((ViewGroup) a.findViewById(R.id.bgLayout)).getChildCount() > 0);
    }
}
