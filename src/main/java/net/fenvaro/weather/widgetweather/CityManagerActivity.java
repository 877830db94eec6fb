/*
 * Lets the user manage a list of up to ten weather cities, shown in a drag-sortable list, with a
 * placeholder row for the device-located city. The shared SystemUtil.citys list is copied into the
 * local citys list. Reordering, deleting, adding from LocationActivity and locating all edit that
 * local copy, and swapCitysData writes its named entries back when the screen is left. Locating
 * runs in this order: a permission check, a network-provider fix in toLocation, geocoding in
 * locationListener, and then either re-marking an existing row or a background forecast fetch in
 * updateWeather that saves through the DAOs. Background results reach the UI as mHandler messages,
 * which dismiss the shared processDia and show a toast.
 */
package net.fenvaro.weather.widgetweather;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import net.fenvaro.weather.widgetweather.util.SystemUtil;
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Permission results for request code 101 arrive in onRequestPermissionsResult, which resumes the
 * locate flow.
 */
public class CityManagerActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private DragSortListView mCitys;
    private CityAdapter mAdapter;
    /**
     * Working list behind the adapter. It may hold one placeholder entry with id 0, isLocated true
     * and a null name, which the code treats as the not-yet-located row. onDestroy sets it to
     * null.
     */
    private List<CityEntity> citys;
    private LocationManager locationManager;
    /**
     * Progress dialog created on first use by toLocation, then reused by toUpdateWeather and
     * dismissed by the handler messages.
     */
    private ProgressDialog processDia;
    /**
     * Written by the location callback and read and cleared on the executor thread, hence
     * volatile. A non-null value means a place was resolved but its weather is not saved yet, so
     * locateCity() retries only the weather update.
     */
    private volatile CityEntity locateCity;
    private final int MSG_LOCATION_FAIL = 1;
    private final int MSG_LOCATION_SUC = 2;
    private final int MSG_UPDATE_WEATHER_SUC = 4;
    private final int MSG_UPDATE_WEATHER_FAIL = 5;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread building the
     * activity, the main thread; every case below touches views or dialogs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCATION_FAIL:
                    processDia.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.location_fail, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_LOCATION_SUC:
                    processDia.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.location_suc, Toast.LENGTH_SHORT).show();
                    break;

                // Rows or located flags may have changed, so both the list and the count in the
                // title are refreshed.
                case MSG_UPDATE_WEATHER_SUC:
                    mAdapter.notifyDataSetChanged();
                    notifyTitle();
                    processDia.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.update_suc, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_UPDATE_WEATHER_FAIL:
                    processDia.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.update_fail, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    //当前点击的那个
    private int mSelectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citymanager);
        SystemUtil.initStatusBar(this);
        initView();
        initData();
    }

    private void initView() {
        mCitys = (DragSortListView) findViewById(R.id.citys);
        findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap counts every row, the placeholder included. For example, the placeholder
                // plus nine cities gives ten rows, and adding is refused.
                if (citys != null && citys.size() >= 10) {
                    Toast.makeText(getApplicationContext(), R.string.max_city_number, Toast.LENGTH_SHORT).show();
                } else {
                    // Request code 101. onActivityResult accepts only result code 101 with a
                    // "bundle" extra.
                    startActivityForResult(new Intent(CityManagerActivity.this, LocationActivity.class), 101);
                }
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.cityMgrTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The statusBar view is hidden on versions below API 19 (KitKat).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusBar).setVisibility(View.GONE);
        }
    }

    private void initData() {
        // Drags start from the dragBtn handle inside a row, and a tap on cityDel is the remove
        // action; the same controller handles both floating and touch events.
        DragSortController controller = new DragSortController(mCitys);
        controller.setDragHandleId(R.id.dragBtn);
        controller.setClickRemoveId(R.id.cityDel);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        controller.setBackgroundColor(Color.parseColor("#ededed"));
        mCitys.setFloatViewManager(controller);
        mCitys.setOnTouchListener(controller);
        mCitys.setDragEnabled(true);
        mCitys.setDropListener(onDrop);
        mCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null name marks the placeholder, so tapping it starts locating for that row.
                // Tapping a named city publishes the list and returns that city's index to the
                // caller.
                if (citys.get(position).getCityName() == null) {
                    mSelectPosition = position;
                    locateCity();
                } else {
                    swapCitysData();
                    // After swapCitysData the placeholder is not in SystemUtil.citys, so indices
                    // below it shift down by one. For example, tapping row 3 under the placeholder
                    // returns 2.
                    int currentPosition = SystemUtil.citys.indexOf(citys.get(position));
                    Intent intent = new Intent();
                    intent.putExtra("currentPosition", currentPosition);
                    // Result code 101 with a currentPosition extra, which sets this exit apart
                    // from onBackPressed, which sends 101 with no data.
                    setResult(101, intent);
                    finish();
                }
            }
        });
        // A placeholder is put in front of the saved cities only when none of them is marked
        // located. For example, saved [A(located), B] gives [A, B], and saved [A, B] gives
        // [placeholder, A, B].
        if (SystemUtil.citys != null && SystemUtil.citys.size() >= 0) {
            citys = new ArrayList<>(SystemUtil.citys.size());
            boolean hasLocated = false;
            for (CityEntity city : SystemUtil.citys) {
                if (city.isLocated() && !hasLocated) {
                    hasLocated = true;
                }
            }
            if (!hasLocated) {
                CityEntity city = new CityEntity();
                city.setId(0);
                city.setIsLocated(true);
                city.setCityName(null);
                citys = new ArrayList<>(SystemUtil.citys.size() + 1);
                citys.add(city);
            } else {
                citys = new ArrayList<>(SystemUtil.citys.size());
            }
            citys.addAll(SystemUtil.citys);
        } else {
            // With no shared list, the screen starts with the placeholder alone.
            citys = new ArrayList<>(1);
            CityEntity city = new CityEntity();
            city.setId(0);
            city.setIsLocated(true);
            city.setCityName(null);
            citys.add(city);
        }
        mAdapter = new CityAdapter(citys);
        mCitys.setAdapter(mAdapter);
        // Removing the located row starts a fresh locate for it instead of deleting. Any other row
        // asks for confirmation first.
        mAdapter.setOnRemoveListener(new CityAdapter.OnRemoveListener() {
            @Override
            public void onRemove(int position) {
                if (citys.get(position).isLocated()) {
                    mSelectPosition = position;
                    locateCity();
                } else {
                    removeCity(position);
                }
            }
        });
        notifyTitle();
        // With no saved cities, locating starts at once without waiting for a tap.
        if (SystemUtil.citys == null || SystemUtil.citys.size() <= 0) {
            locateCity();
        }
    }

    /**
     * The count includes the placeholder. For example, the placeholder plus two cities shows
     * "(3/10)".
     */
    private void notifyTitle() {
        TextView titleTxtView = (TextView) findViewById(R.id.cityMgrTitle);
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.citymgr_title)).append(" (")
                .append(citys == null ? 0 : citys.size()).append("/10").append(")");
        titleTxtView.setText(sb.toString());
    }

    //定位
    private void locateCity() {
        // The permission result comes back through onRequestPermissionsResult, which repeats the
        // same branch below. When locateCity is already set, the fix is skipped and only the
        // weather fetch is retried.
        if (ActivityCompat.checkSelfPermission(CityManagerActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(CityManagerActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        } else {
            if (locateCity == null) {
                toLocation();
            } else {
                toUpdateWeather();
            }
        }
    }

    /**
     * 开始定位
     */
    private void toLocation() {
        // Without a connection only a toast is shown; no dialog opens and no request is made.
        if (!SystemUtil.NetWorkIsConnect(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.open_gprs, Toast.LENGTH_SHORT).show();
        } else {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider is used. When it is off, the location settings screen is
            // opened and the manager reference is dropped, so the dismiss listener and onDestroy
            // have nothing to remove.
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager = null;
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                Toast.makeText(getApplicationContext(), R.string.open_high_accuracy, Toast.LENGTH_SHORT).show();
            } else {
                // The back key can cancel the dialog, but a touch outside it cannot.
                if (processDia == null) {
                    processDia = new ProgressDialog(this);
                    processDia.setCancelable(true);
                    processDia.setCanceledOnTouchOutside(false);
                }
                // Cancelling the dialog stops the pending location request. This listener is set
                // at each start, since toUpdateWeather replaces it.
                processDia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (locationManager != null) {
                            locationManager.removeUpdates(locationListener);
                            locationManager = null;
                        }
                    }
                });
                processDia.setMessage(getResources().getString(R.string.location_process_msg));
                processDia.show();
                try {
                    // A 10 ms minimum time and 0 m minimum distance ask for the earliest fix. The
                    // listener unregisters itself after its first callback, so only one fix is
                    // used.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10L, 0F, locationListener);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Log.e("Location", "==");
                }
            }
        }
    }

    /**
     * 开始更新天气
     */
    private void toUpdateWeather() {
        // Reached from a resolved location or a retry, so the dialog left open by locating is
        // closed here.
        if (!SystemUtil.NetWorkIsConnect(getApplicationContext())) {
            processDia.dismiss();
            Toast.makeText(getApplicationContext(), R.string.open_gprs, Toast.LENGTH_SHORT).show();
        } else {
            // The empty listener replaces the one from toLocation, so cancelling during the fetch
            // no longer touches the location manager; the background run still goes on.
            processDia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            processDia.setMessage(getResources().getString(R.string.update_weather_process));
            processDia.show();
            // Runs updateWeather on the shared executor, off the main thread.
            ThreadExecutorUtil.getInstance().execute(updateWeather);
        }
    }

    //异步更新天气
    Runnable updateWeather = new Runnable() {
        // One run at a time: a retry started after the dialog was cancelled waits here, then finds
        // locateCity cleared if the earlier run saved it.
        @Override
        public synchronized void run() {
            // A local copy, so clearing the field further down does not affect the entity this run
            // is saving.
            final CityEntity locateCity = CityManagerActivity.this.locateCity;
            if (locateCity == null) {
                return;
            }
            IHttpApi http = HttpApiFactory.createHttp(getApplicationContext());
            //线上等操作
            List<DayWeather> weathers = http.loadAllForData(locateCity.getCityLatitude(), locateCity.getCityLongitude());
            if (weathers != null && weathers.size() > 0) {
                CityDao cityDao = CityDao.getInstance(getApplicationContext());
                // The stamp uses a 12-hour clock with an AM/PM marker, formatted in Locale.US.
                locateCity.setLastUpdateInfo(new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date()));
                // A non-positive id is treated as a failed save, and no day or hour rows are
                // written.
                int cityID = cityDao.saveCity(locateCity);
                if (cityID <= 0) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_FAIL);
                } else {
                    DayWeatherDao dayDao = DayWeatherDao.getInstance(getApplicationContext());
                    // Dates are parsed in the default locale. A day whose date fails to parse
                    // keeps its week unset but is still saved.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();
                    locateCity.setId(cityID);
                    for (int i = 0; i < weathers.size(); i++) {
                        DayWeather day = weathers.get(i);
                        day.setCityID(cityID);
                        try {
                            Date date = dateFormat.parse(day.getDate());
                            cal.setTime(date);
                            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1
                            // gives 0 to 6. For example, a Wednesday gives 4 - 1 = 3.
                            int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
                            day.setWeek(week);
                        } catch (ParseException e) {

                        }
                        int dayID = dayDao.saveDayWeather(day);
                        // The first entry is treated as today: its hourly rows are saved under its
                        // new id, and it becomes the city's current weather.
                        if (i == 0) {
                            //保存当天
                            HourWeatherDao hourDao = new HourWeatherDao(getApplicationContext());
                            List<HourWeather> hours = day.getHoursWeather();
                            hourDao.saveHourWeather(cityID, dayID, hours);
                            day.setId(dayID);
                            locateCity.setDayWeather(day);
                        }
                    }
                    // The rows belong to the UI thread, so the city is placed there, before the
                    // success message. It fills the placeholder row that was tapped; if the tapped
                    // row was a real city, the new one is appended instead. A closed screen has no
                    // rows left to fill.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (citys != null) {
                                if (citys.get(mSelectPosition).getCityName() == null) {
                                    citys.set(mSelectPosition, locateCity);
                                } else {
                                    citys.add(locateCity);
                                }
                            }
                        }
                    });
                    // Cleared once saved, so the next locate request starts with a fresh fix
                    // instead of a retry.
                    CityManagerActivity.this.locateCity = null;
                    mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_SUC);
                }
                weathers.clear();
            } else {
                mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_FAIL);
            }
        }
    };

    /**
     * 排序监听
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Remove, then insert at the target index. For example, with [A, B, C], moving from 0
            // to 2 gives [B, C] and then [B, C, A]. The placeholder can be moved too.
            CityEntity city = citys.remove(from);
            citys.add(to, city);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 删除
     *
     * @param position 选中的是哪一个
     */
    private void removeCity(final int position) {
        // position is captured when the dialog opens and used only when OK is pressed.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dialog_tip);
        dialog.setMessage(R.string.dialog_remove_msg);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCityData(position);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private void deleteCityData(int position) {
        // A local dialog that hides the shared field. All the work below runs synchronously on the
        // main thread.
        final ProgressDialog processDia = new ProgressDialog(this);
        processDia.setCanceledOnTouchOutside(false);
        processDia.show();
        //删除数据库
        int cityID = citys.get(position).getId();
        HourWeatherDao hourDao = new HourWeatherDao(getApplicationContext());
        hourDao.deleteHourWeather(cityID);
        DayWeatherDao dayDao = DayWeatherDao.getInstance(getApplicationContext());
        dayDao.deleteDayWeaByCity(cityID);
        CityDao cityDao = CityDao.getInstance(getApplicationContext());
        cityDao.deleteCity(cityID);
        citys.remove(position);
        mAdapter.notifyDataSetChanged();
        notifyTitle();
        processDia.dismiss();
        Toast.makeText(getApplicationContext(), R.string.delete_suc, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registered from the main thread without a looper argument, so these callbacks run on the
     * main thread.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                Geocoder geocoder = new Geocoder(CityManagerActivity.this, Locale.US);
                try {
                    // At most one address, named in Locale.US.
                    List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                    if (list != null && list.size() > 0 && list.get(0).getLocality() != null) {
                        Address address = list.get(0);
                        // The fix matches the city already in the selected row, so nothing changes
                        // and only the success toast is shown.
                        if (citys != null && citys.get(mSelectPosition) != null && address != null && address.getLocality() != null
                                && address.getLocality().equals(citys.get(mSelectPosition).getCityName())) {
                            mHandler.sendEmptyMessage(MSG_LOCATION_SUC);
                        } else {
                            //判断是否点击之前先已经保存了
                            boolean isCityExist = false;
                            int existingPosition = 0;
                            if (citys != null && citys.size() > 0) {
                                for (int i = 0; i < citys.size(); i++) {
                                    if (address.getLocality().equals(citys.get(i).getCityName())) {
                                        isCityExist = true;
                                        existingPosition = i;
                                        break;
                                    }
                                }
                            }
                            // The located flag moves to the existing row and no new forecast is
                            // fetched. For example, with the placeholder selected at 0 and a match
                            // at 2, row 0 loses the flag and row 2 gains it; the update message
                            // then refreshes the list.
                            if (isCityExist) {
                                citys.get(mSelectPosition).setIsLocated(false);
                                citys.get(existingPosition).setIsLocated(true);
                                mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_SUC);
                            } else {
                                // Coordinates are stored as strings. toUpdateWeather reuses the
                                // open dialog with the update message.
                                locateCity = new CityEntity();
                                locateCity.setCityLatitude(String.valueOf(latitude));
                                locateCity.setCityLongitude(String.valueOf(longitude));
                                locateCity.setCityName(address.getLocality());
                                locateCity.setRegionName(address.getAdminArea());
                                locateCity.setCountryName(address.getCountryName());
                                locateCity.setIsLocated(true);
                                toUpdateWeather();
                            }
                        }
                    } else {
                        // An empty geocoder result, an address with no locality (which names the
                        // city) or an IOException counts as a location failure.
                        mHandler.sendEmptyMessage(MSG_LOCATION_FAIL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_LOCATION_FAIL);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_LOCATION_FAIL);
            }
            //移除定位
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

        // Provider status changes are ignored; a disabled provider is handled before the request
        // in toLocation.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Refills the shared list in place when it exists, so holders of the same list object see the
     * new contents. Rows are copied in their on-screen order, skipping any row whose name is null,
     * such as the placeholder.
     */
    private void swapCitysData() {
        if (SystemUtil.citys != null) {
            SystemUtil.citys.clear();
        } else {
            SystemUtil.citys = new ArrayList<>();
        }
        if (citys != null && citys.size() >= 0) {
            for (CityEntity city : citys) {
                if (city.getCityName() != null) {
                    SystemUtil.citys.add(city);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // Only one permission is requested, so its result is at index 0. An interrupted
            // request delivers no result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (locateCity == null) {
                    toLocation();
                } else {
                    toUpdateWeather();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.deny_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == 101 && data != null) {
            if (data.getBundleExtra("bundle") != null) {
                CityEntity city = (CityEntity) data.getBundleExtra("bundle").getSerializable("newCity");
                citys.add(city);
                mAdapter.notifyDataSetChanged();
                notifyTitle();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        swapCitysData();
        setResult(101);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (citys != null && citys.size() >= 0) {
            citys.clear();
            citys = null;
        }
        // A pending location request would otherwise outlive the screen.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
    }
}
