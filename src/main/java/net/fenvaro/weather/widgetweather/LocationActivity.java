/*
 * Lets the user search for a city by name, then add one of the results along with its forecast.
 * searchCity runs LocationHttp.getAddress on a ThreadExecutorUtil thread and posts the list to
 * mHandler, which fills the adapter; mCitys then backs each item click. addCity shows a progress
 * dialog, loads the forecast, saves the city and its days, and posts the city back, so the handler
 * can dismiss the dialog and finish with the result. Worker results reach the views only through
 * mHandler messages.
 */
package net.fenvaro.weather.widgetweather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
import net.fenvaro.weather.widgetweather.http.HttpApiFactory;
import net.fenvaro.weather.widgetweather.http.LocationHttp;
import net.fenvaro.weather.widgetweather.util.SystemUtil;
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;

/**
 * Searches cities by name; the picked city is fetched, saved and handed back to
 * CityManagerActivity with result code 101 under "bundle" / "newCity".
 */
public class LocationActivity extends AppCompatActivity {
    private EditText mCityEdit;
    private AddCityAdapter mAdapter;
    /**
     * The last successful search result; adapter positions index into it, so it must change
     * together with the adapter's data.
     */
    private List<CityEntity> mCitys;
    /**
     * Created anew on each addCity; both weather messages dismiss it.
     */
    private ProgressDialog processDia;
    private final int MSG_SEARCH_FAIL = 1;
    private final int MSG_SEARCH_SUC = 2;
    private final int MSG_UPDATE_WEATHER_SUC = 4;
    private final int MSG_UPDATE_WEATHER_FAIL = 5;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views, while the
     * worker runnables only send messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_FAIL:
                    Toast.makeText(getApplicationContext(), R.string.location_no_city, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_SEARCH_SUC:
                    // Kept so a later item click can look up the city by its adapter position.
                    mCitys = (List<CityEntity>) msg.obj;
                    mAdapter.setData(mCitys);
                    mAdapter.notifyDataSetChanged();
                    break;

                case MSG_UPDATE_WEATHER_SUC:
                    processDia.dismiss();
                    Bundle bundle = new Bundle();
                    // By the time this message is sent, addCity has set the city's new row id and
                    // attached its current day.
                    bundle.putSerializable("newCity", (CityEntity) msg.obj);
                    Intent intent = new Intent();
                    intent.putExtra("bundle", bundle);
                    // setResult must come before finish for the caller to receive the result.
                    setResult(101, intent);
                    finish();
                    break;

                case MSG_UPDATE_WEATHER_FAIL:
                    processDia.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.update_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        SystemUtil.initStatusBar(this);
        mCityEdit = (EditText) findViewById(R.id.cityEdit);
        RecyclerView cityList = (RecyclerView) findViewById(R.id.cityList);
        cityList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddCityAdapter();
        mAdapter.setOnItemClickListener(new AddCityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Rows exist only after MSG_SEARCH_SUC has set mCitys, so the position always
                // indexes the list the adapter shows.
                addCity(mCitys.get(position));
            }
        });
        cityList.setAdapter(mAdapter);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCity();
            }
        });
    }

    private void searchCity() {
        // Trimmed, so input made only of spaces counts as empty and starts no search.
        final String word = mCityEdit.getText().toString().trim();
        if (word.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.location_empty_word, Toast.LENGTH_SHORT).show();
        } else if (!SystemUtil.NetWorkIsConnect(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.open_gprs, Toast.LENGTH_SHORT).show();
        } else {
            // The network call runs off the main thread; a null or empty result becomes the
            // no-city toast instead of an empty list.
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<CityEntity> list = new LocationHttp(getApplicationContext()).getAddress(word);
                    if (list == null || list.isEmpty()) {
                        mHandler.sendEmptyMessage(MSG_SEARCH_FAIL);
                    } else {
                        mHandler.obtainMessage(MSG_SEARCH_SUC, list).sendToTarget();
                    }
                }
            });
        }
    }

    private void addCity(final CityEntity city) {
        processDia = new ProgressDialog(this);
        // Touches outside do not dismiss the dialog, so it normally stays up until a weather
        // message arrives.
        processDia.setCanceledOnTouchOutside(false);
        processDia.setMessage(getResources().getString(R.string.update_weather_process));
        processDia.show();
        ThreadExecutorUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stored the same way as CityManagerActivity's updateWeather stores a located city.
                List<DayWeather> weathers = HttpApiFactory.createHttp(getApplicationContext())
                        .loadAllForData(city.getCityLatitude(), city.getCityLongitude());
                // Stays 0 when the forecast is null or empty, so the city is never saved and the
                // check below reports failure; a failed insert returns -1 and fails the same
                // check.
                int cityID = 0;
                if (weathers != null && weathers.size() > 0) {
                    // The last-update text is stamped before the insert, so the new row already
                    // carries it.
                    city.setLastUpdateInfo(new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date()));
                    cityID = CityDao.getInstance(getApplicationContext()).saveCity(city);
                }
                if (cityID <= 0) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_FAIL);
                    return;
                }
                DayWeatherDao dayDao = DayWeatherDao.getInstance(getApplicationContext());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                // The in-memory city gets its row id so the city handed back matches the saved
                // row.
                city.setId(cityID);
                for (int i = 0; i < weathers.size(); i++) {
                    DayWeather day = weathers.get(i);
                    // Every day points at the new city row before it is saved.
                    day.setCityID(cityID);
                    try {
                        cal.setTime(dateFormat.parse(day.getDate()));
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives
                        // 0 to 6; on a parse failure the day keeps whatever week it already had.
                        day.setWeek(cal.get(Calendar.DAY_OF_WEEK) - 1);
                    } catch (ParseException e) {

                    }
                    int dayID = dayDao.saveDayWeather(day);
                    // Only the first day, the current one, has its hours stored under its new day
                    // id and is attached to the city.
                    if (i == 0) {
                        new HourWeatherDao(getApplicationContext()).saveHourWeather(cityID, dayID, day.getHoursWeather());
                        day.setId(dayID);
                        city.setDayWeather(day);
                    }
                }
                // Reached only when the city row was saved; the day inserts are not checked.
                mHandler.obtainMessage(MSG_UPDATE_WEATHER_SUC, city).sendToTarget();
            }
        });
    }
}
