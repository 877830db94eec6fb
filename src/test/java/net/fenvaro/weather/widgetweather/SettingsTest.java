/*
 * Walks the settings screen as a user does and checks that the changes reach the main screen. The
 * main activity opens SettingActivity for a result, list preferences are picked through their
 * dialogs and switches are tapped. The result is then fed back to the main activity. It must
 * redraw temperature, pressure and wind speed in the new units and stop its background animation.
 * The notification must go as soon as its switch is turned off.
 */
package net.fenvaro.weather.widgetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.fenvaro.weather.widgetweather.entity.DayWeather;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

    /** Taps the preference's row in the settings list, as the user does. */
    private static void tap(SettingActivity s, String key) {
        ListView list = s.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by identity against the Preference object; performItemClick with a null view
            // is enough for the list to pass the click to the preference.
            if (list.getItemAtPosition(i) == s.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Taps a list preference's row, then, once its dialog shows, the choice at index. */
    private void choose(SettingActivity s, String key, int index) throws InterruptedException {
        tap(s, key);
        // Queued work runs first, so the dialog is up before the latest dialog is read.
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
    }

    @Test
    public void changedSettingsShowOnMainScreenAndNotificationCloses() throws Exception {
        DayWeather today = saveCity("London", "51.517", "-0.106", "2000-01-01 10:00 AM").getDayWeather();
        WeatherActivity main = Robolectric.setupActivity(WeatherActivity.class);
        settle();
        advance(3000);
        ViewGroup animLayer = (ViewGroup) main.findViewById(R.id.bgLayout);
        assertTrue(animLayer.getChildCount() > 0);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(0));

        main.findViewById(R.id.settingBtn).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(201, next.requestCode);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();
        // Index 1 of the temperature and wind lists gives ℉ and mph, and index 4 of pressure gives
        // Pa, as the checks below expect.
        choose(s, "tempUnit", 1);
        choose(s, "pressureUnit", 4);
        choose(s, "windSpeedUnit", 1);
        tap(s, "is_show_anim");
        tap(s, "is_show_notify");
        settle();
        // Turning the notification switch off removes the notification at once, before leaving
        // settings.
        assertNull(shadowOf(nm).getNotification(0));

        s.onBackPressed();
        // The settings activity's result code and intent are handed to the main activity by hand,
        // the way the system would deliver them.
        shadowOf(main).receiveResult(next.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        settle();
        assertTrue(text(main, R.id.tempTxt).endsWith("℉"));
        // With animation off, the background layer is emptied.
        assertEquals(0, animLayer.getChildCount());
        View pages = main.findViewById(R.id.viewPager);
        assertTrue(text(pages, R.id.pressureTxt).endsWith(" Pa"));
        assertEquals(app.getString(R.string.five_wind_speed) + "：" + today.getWindspeedmiles() + " mph",
                text(pages, R.id.windSpeedTxt));
    }
}
