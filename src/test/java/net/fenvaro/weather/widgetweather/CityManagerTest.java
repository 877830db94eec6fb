/*
 * Robolectric tests of the city manager, the main screen's city popup and the city search screen,
 * run against the WeatherApiServer from AppTestBase and checked through rows, result intents,
 * toasts, weather request counts and stored rows. A location fix takes three steps: answer sets
 * what the shadowed Geocoder returns, deliver hands a Location to the shadow LocationManager, and
 * settle lets the app's listener run and fetch. Rows are read only after advance lets the ListView
 * catch up, and drags are replayed by calling the list's drop listener. managerRequest and
 * managerScreen keep the last manager opened, for returning its result or ending its lifecycle.
 */
package net.fenvaro.weather.widgetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import net.fenvaro.weather.widgetweather.db.CityDao;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.db.HourWeatherDao;
import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Swaps in AnsweringGeocoder for every Geocoder built during these tests, so a fix resolves to
 * whatever answer holds.
 */
@Config(shadows = CityManagerTest.AnsweringGeocoder.class)
public class CityManagerTest extends AppTestBase {
    /**
     * The only permission the manager is expected to request; grant and the permission results
     * reuse it.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The host's geocoder. The app builds a new Geocoder at each fix, and ShadowGeocoder keeps its
     * answer per instance, so the answer is held here for every instance.
     */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static, so it outlives a single test; each test that delivers a fix sets it first,
         * through answer or directly.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and max, so an empty list means the place has no address.
            return answer;
        }
    }

    /**
     * Intent of the manager last opened from the popup; receiveResult needs it to route the result
     * back to WeatherActivity's pending request.
     */
    private Intent managerRequest;
    /**
     * Kept so a test can pause, stop and destroy the manager while a fix is still awaited.
     */
    private ActivityController<CityManagerActivity> managerScreen;

    private CityEntity saved(String name, String lat, String lon) throws Exception {
        // Every city gets the same fixed last-update text, so only name and coordinates vary.
        return saveCity(name, lat, lon, "2000-01-01 10:00 AM");
    }

    private String title(int rows) {
        // rows includes the locate row, so two saved cities give (3/10) and nine give (10/10).
        return app.getString(R.string.citymgr_title) + " (" + rows + "/10)";
    }


    /** The main screen's city button, then the popup's last row, "add". */
    private CityManagerActivity openFromPopup(WeatherActivity w) throws InterruptedException {
        w.findViewById(R.id.cityBtn).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView();
        // Measuring and laying the list out at 400 by 1000 px binds its rows, since
        // findViewHolderForAdapterPosition finds only holders that a layout has created.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);
        // The last adapter position is the add row, checked by its text before the click.
        TextView add = (TextView) list.findViewHolderForAdapterPosition(
                list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.cityTxt);
        assertEquals(app.getString(R.string.add), add.getText().toString());
        add.performClick();
        // The add row starts CityManagerActivity for a result with request code 101; that intent
        // is then used to build a real manager screen.
        ShadowActivity.IntentForResult next = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(CityManagerActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
        managerRequest = next.intent;
        return manager(next.intent);
    }

    private CityManagerActivity manager(Intent intent) throws InterruptedException {
        // setup runs create, start and resume; settle then lets the manager's load on the pool and
        // main looper finish.
        managerScreen = Robolectric.buildActivity(CityManagerActivity.class, intent).setup();
        settle();
        return managerScreen.get();
    }

    private View row(CityManagerActivity m, int position) throws InterruptedException {
        // Runs pending main-looper work first, so the ListView's children match the adapter's
        // latest data after a drop, delete or fix.
        advance(100);
        ListView list = (ListView) m.findViewById(R.id.citys);
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible one; while the list sits at the top the two match.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String t(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String rowName(CityManagerActivity m, int position) throws InterruptedException {
        return t(row(m, position), R.id.cityName);
    }

    /** The row shows the city's name and the icon for its current weather code. */
    private void assertCityRow(CityManagerActivity m, int position, String name) throws InterruptedException {
        assertEquals(name, rowName(m, position));
        ImageView icon = (ImageView) row(m, position).findViewById(R.id.cityIcon);
        // City rows hold a CityEntity, whose weather code selects the icon resource compared
        // below.
        CityEntity city = (CityEntity) ((ListView) m.findViewById(R.id.citys)).getItemAtPosition(position);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(SystemUtil.getCityWeatherIcon(city.getDayWeather().getWeatherCode()),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private void tapRow(CityManagerActivity m, int position) throws InterruptedException {
        ListView list = (ListView) m.findViewById(R.id.citys);
        // Fires the list's item click listener as a tap on that row would.
        list.performItemClick(row(m, position), position, 0);
        settle();
    }

    private void drop(CityManagerActivity m, int from, int to) throws Exception {
        DragSortListView list = (DragSortListView) m.findViewById(R.id.citys);
        // The drag gesture is not simulated: the listener the activity gave the list is read from
        // its mDropListener field and called with the finished drag's from and to positions.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(list)).drop(from, to);
    }

    private static List<String> names(List<CityEntity> cities) {
        List<String> names = new ArrayList<>();
        for (CityEntity c : cities) {
            names.add(c.getCityName());
        }
        return names;
    }

    private void fix(String locality, double lat, double lon) throws InterruptedException {
        // Sets the geocoder's answer before delivering, then settle runs the listener and any
        // fetch it starts.
        answer(locality);
        deliver(lat, lon);
        settle();
    }

    /** What the geocoder gives next: a German place of that name, or nothing for null. */
    private static void answer(String locality) {
        // A new list each time, so an earlier answer is replaced rather than added to.
        AnsweringGeocoder.answer = new ArrayList<>();
        if (locality != null) {
            Address a = new Address(Locale.US);
            a.setLocality(locality);
            // The admin area repeats the locality and the country is fixed, so only the place name
            // varies between fixes.
            a.setAdminArea(locality);
            a.setCountryName("Germany");
            AnsweringGeocoder.answer.add(a);
        }
    }

    /** The host hands the fix to the app's listener, which runs once the main looper does. */
    private void deliver(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
        // carries the current time on both clocks.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private void grant(CityManagerActivity m) throws InterruptedException {
        shadowOf(app).grantPermissions(LOCATION);
        // Robolectric records the grant but does not answer the request, so the activity's
        // callback is called with request code 101 as the system would after the dialog.
        m.onRequestPermissionsResult(101, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
    }

    @Test
    public void managerFromPopupListsCitiesAndTapReturnsToThatCity() throws Exception {
        // Saved before launch, so the main screen and the manager both load these two cities.
        saved("London", "51.517", "-0.106");
        saved("Paris", "48.867", "2.333");
        WeatherActivity w = launch();
        CityManagerActivity m = openFromPopup(w);
        assertEquals(title(3), text(m, R.id.cityMgrTitle));
        assertEquals(app.getString(R.string.add_locate_city), rowName(m, 0));
        // Row 0 is the locate row, which shows no weather icon.
        assertEquals(View.GONE, row(m, 0).findViewById(R.id.cityIcon).getVisibility());
        assertCityRow(m, 1, "London");
        assertCityRow(m, 2, "Paris");

        // Tapping a city finishes the manager with result code 101 and that city's index among
        // saved cities.
        tapRow(m, 2);
        assertTrue(m.isFinishing());
        assertEquals(101, shadowOf(m).getResultCode());
        // The locate row heads the list, so list row 2 is saved city 1.
        assertEquals(1, shadowOf(m).getResultIntent().getIntExtra("currentPosition", -1));
        // Handing the result to the main screen switches its city button to Paris.
        shadowOf(w).receiveResult(managerRequest, 101, shadowOf(m).getResultIntent());
        settle();
        assertEquals("Paris", text(w, R.id.cityBtn));

        // With the locate row dragged below London, Paris under it is still saved city 1.
        m = openFromPopup(w);
        // The rows become London, locate, Paris, so row 2 is still Paris.
        drop(m, 0, 1);
        tapRow(m, 2);
        assertEquals(1, shadowOf(m).getResultIntent().getIntExtra("currentPosition", -1));
    }

    @Test
    public void dragAndDeleteFollowThroughToDatabaseAndMainScreen() throws Exception {
        saved("London", "51.517", "-0.106");
        CityEntity paris = saved("Paris", "48.867", "2.333");
        CityEntity berlin = saved("Berlin", "52.517", "13.400");
        WeatherActivity w = launch();
        assertEquals("London", text(w, R.id.cityBtn));
        CityManagerActivity m = openFromPopup(w);

        // Moving row 1 to 3 turns [locate, London, Paris, Berlin] into [locate, Paris, Berlin,
        // London].
        drop(m, 1, 3);
        assertEquals("Paris", rowName(m, 1));
        assertEquals("Berlin", rowName(m, 2));
        assertEquals("London", rowName(m, 3));

        // Row 2 is now Berlin; its delete button asks for confirmation, and the positive button
        // deletes.
        row(m, 2).findViewById(R.id.cityDel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.delete_suc), latestToast());
        // Two cities plus the locate row keep the title at 3 rows, and London moves up into row 2.
        assertEquals(title(3), text(m, R.id.cityMgrTitle));
        assertEquals("London", rowName(m, 2));
        // The database lists London before Paris although the screen shows Paris first; the
        // dragged order appears in SystemUtil.citys once the manager is left.
        assertEquals(Arrays.asList("London", "Paris"), names(CityDao.getInstance(app).queryCity()));
        // Deleting removes Berlin's day and hour weather with it, while Paris keeps its current
        // day and its hourly rows.
        assertNull(DayWeatherDao.getInstance(app).getCurDayWeatherForCity(berlin.getId()));
        assertEquals(0, HourWeatherDao.getInstance(app)
                .query24HoursWeather(berlin.getId(), berlin.getDayWeather().getId()).length);
        assertEquals(paris.getDayWeather().getId(),
                DayWeatherDao.getInstance(app).getCurDayWeatherForCity(paris.getId()).getId());
        assertTrue(HourWeatherDao.getInstance(app)
                .query24HoursWeather(paris.getId(), paris.getDayWeather().getId()).length > 0);

        // Back finishes the manager with a result built from the new order, and the main screen
        // moves from London to Paris, which now heads the list.
        m.findViewById(R.id.backBtn).performClick();
        assertTrue(m.isFinishing());
        assertEquals(Arrays.asList("Paris", "London"), names(SystemUtil.citys));
        shadowOf(w).receiveResult(managerRequest, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        settle();
        assertEquals("Paris", text(w, R.id.cityBtn));
    }

    @Test
    public void firstStartLocatesANewCityAndSavesIt() throws Exception {
        // With no saved cities, the manager asks for location permission as soon as it starts.
        CityManagerActivity m = manager(new Intent(app, CityManagerActivity.class));
        assertEquals(Arrays.asList(LOCATION),
                Arrays.asList(shadowOf(m).getLastRequestedPermission().requestedPermissions));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider off, granting opens the system's location settings instead of
        // waiting for a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        grant(m);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());

        // Once the provider is on, tapping the locate row asks for a fix; Berlin resolves, is
        // fetched once and takes row 0.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        tapRow(m, 0);
        fix("Berlin", 52.517, 13.4);
        assertEquals(1, server.weatherRequests());
        assertCityRow(m, 0, "Berlin");
        assertEquals(Collections.singletonList("Berlin"), names(CityDao.getInstance(app).queryCity()));
    }

    @Test
    public void locateFailuresAndAKnownLocality() throws Exception {
        // Seeds the shared city list with London, so that the later London fix finds it already
        // saved.
        SystemUtil.citys = new ArrayList<>(Collections.singletonList(
                saved("London", "51.517", "-0.106")));
        CityManagerActivity m = manager(new Intent(app, CityManagerActivity.class));
        // Without permission, tapping the locate row requests it instead of locating.
        tapRow(m, 0);
        assertEquals(Arrays.asList(LOCATION),
                Arrays.asList(shadowOf(m).getLastRequestedPermission().requestedPermissions));
        m.onRequestPermissionsResult(101, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.deny_permission), latestToast());
        // An interrupted request delivers no result.
        ShadowToast.reset();
        // An empty results array is treated like a denial and shows the same toast.
        m.onRequestPermissionsResult(101, LOCATION, new int[0]);
        assertEquals(app.getString(R.string.deny_permission), latestToast());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        grant(m);
        // An empty geocoder answer yields the location-failure toast and no city.
        fix(null, 51.5, -0.1);
        assertEquals(app.getString(R.string.location_fail), latestToast());
        // Outside towns the address names no locality.
        tapRow(m, 0);
        ShadowToast.reset();
        // A single Address with no locality set.
        AnsweringGeocoder.answer = new ArrayList<>(Collections.singletonList(new Address(Locale.US)));
        deliver(51.5, -0.1);
        settle();
        assertEquals(app.getString(R.string.location_fail), latestToast());

        // A fix whose locality is already saved starts no fetch and adds no city; the list's
        // second item is the one flagged as located.
        int fetches = server.weatherRequests();
        tapRow(m, 0);
        fix("London", 51.5, -0.1);
        assertEquals(fetches, server.weatherRequests());
        ListView list = (ListView) m.findViewById(R.id.citys);
        assertFalse(((CityEntity) list.getItemAtPosition(0)).isLocated());
        assertTrue(((CityEntity) list.getItemAtPosition(1)).isLocated());
        assertEquals(1, CityDao.getInstance(app).queryCity().size());

        // The user leaves while a fix is awaited: one that comes later fetches and saves nothing.
        tapRow(m, 0);
        // The controller kept by manager() runs pause, stop and destroy in lifecycle order before
        // the fix arrives.
        managerScreen.pause().stop().destroy();
        fix("Berlin", 52.517, 13.4);
        assertEquals(fetches, server.weatherRequests());
        assertEquals(1, CityDao.getInstance(app).queryCity().size());
    }

    @Test
    public void locatedCityFetchCancelledAndRetriedIsSavedOnce() throws Exception {
        CityManagerActivity m = manager(new Intent(app, CityManagerActivity.class));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        grant(m);
        View locateRow = row(m, 0);
        // The fetch for the fix is slow; the user cancels its dialog and taps the locate row again.
        CountDownLatch gate = holdPool();
        answer("Berlin");
        deliver(52.517, 13.4);
        // Only the main looper is idled: settle would shut the held pool down and wait up to 30
        // seconds for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancels the latest dialog, the one shown while the fetch waits, then taps the captured
        // locate row view again.
        ShadowDialog.getLatestDialog().cancel();
        ((ListView) m.findViewById(R.id.citys)).performItemClick(locateRow, 0, 0);
        // Opening the gate lets the queued work run; the city must still be saved once and fill
        // the only row.
        gate.countDown();
        settle();
        assertEquals(Collections.singletonList("Berlin"), names(CityDao.getInstance(app).queryCity()));
        assertEquals(1, ((ListView) m.findViewById(R.id.citys)).getCount());
        assertCityRow(m, 0, "Berlin");
    }

    /**
     * Types the word, presses search, lets the lookup finish, then advances so the result list
     * lays out its rows.
     */
    private void search(LocationActivity l, String word) throws InterruptedException {
        ((EditText) l.findViewById(R.id.cityEdit)).setText(word);
        l.findViewById(R.id.searchBtn).performClick();
        settle();
        advance(100);
    }

    private View result(LocationActivity l, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // callers search first.
        return ((RecyclerView) l.findViewById(R.id.cityList)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void searchedCityIsFetchedSavedAndListedInManager() throws Exception {
        SystemUtil.citys = new ArrayList<>(Collections.singletonList(
                saved("London", "51.517", "-0.106")));
        CityManagerActivity m = manager(new Intent(app, CityManagerActivity.class));
        m.findViewById(R.id.addBtn).performClick();
        ShadowActivity.IntentForResult next = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
        LocationActivity l = Robolectric.buildActivity(LocationActivity.class, next.intent).setup().get();

        // Pa matches Paris then Parma; region and country show in parentheses.
        search(l, "Pa");
        View parma = result(l, 1);
        assertEquals("Paris", t(result(l, 0), R.id.cityName));
        assertEquals("Parma", t(parma, R.id.cityName));
        assertEquals("(Emilia-Romagna)", t(parma, R.id.regionName));
        assertEquals("(Italy)", t(parma, R.id.countryName));

        int fetches = server.weatherRequests();
        // Picking Parma fetches its weather once, saves it after London and finishes the search
        // screen with code 101.
        parma.findViewById(R.id.itemLayout).performClick();
        settle();
        assertEquals(fetches + 1, server.weatherRequests());
        assertTrue(l.isFinishing());
        assertEquals(101, shadowOf(l).getResultCode());
        assertEquals(Arrays.asList("London", "Parma"), names(CityDao.getInstance(app).queryCity()));

        // Delivering that result to the manager lists Parma at row 2, after the locate row and
        // London, and the title counts 3.
        shadowOf(m).receiveResult(next.intent, 101, shadowOf(l).getResultIntent());
        settle();
        assertCityRow(m, 2, "Parma");
        assertEquals(title(3), text(m, R.id.cityMgrTitle));
    }

    @Test
    public void searchAndAddFailuresAndTheTenCityLimit() throws Exception {
        LocationActivity l = Robolectric.setupActivity(LocationActivity.class);
        // A word of only a space counts as empty.
        search(l, " ");
        assertEquals(app.getString(R.string.location_empty_word), latestToast());
        search(l, "zzz");
        assertEquals(app.getString(R.string.location_no_city), latestToast());

        search(l, "Lon");
        // Points the API at loopback port 1 so the fetch for the picked city fails: the screen
        // stays open and nothing is saved.
        pointApiAt("http://127.0.0.1:1/");
        result(l, 0).findViewById(R.id.itemLayout).performClick();
        settle();
        assertEquals(app.getString(R.string.update_fail), latestToast());
        assertFalse(l.isFinishing());
        assertTrue(CityDao.getInstance(app).queryCity().isEmpty());

        pointApiAt(server.baseUrl());
        CityEntity london = saved("London", "51.517", "-0.106");
        // Nine entries, the same London copied, plus the locate row reach the ten-row limit; add
        // then only shows the max-city toast and starts no search screen.
        SystemUtil.citys = new ArrayList<>(Collections.nCopies(9, london));
        CityManagerActivity m = manager(new Intent(app, CityManagerActivity.class));
        assertEquals(title(10), text(m, R.id.cityMgrTitle));
        m.findViewById(R.id.addBtn).performClick();
        assertEquals(app.getString(R.string.max_city_number), latestToast());
        assertNull(shadowOf(m).getNextStartedActivityForResult());
    }
}
