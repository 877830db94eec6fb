/*
 * Main weather screen. On create it loads the saved cities and each one's current-day weather on a
 * worker thread while an entry animation plays, and it builds the header, pager and
 * pull-to-refresh only after both have finished. A pull-to-refresh either fetches new forecasts
 * for the shown city on a worker thread and replaces its stored day and hour rows, reporting back
 * through mHandler, or, when the last update is newer than the preference interval, only restamps
 * the update time. The shared SystemUtil.citys list and mCurCityPosition tie together the header,
 * the pager fragments, the city popup, the results from the city and settings screens, and the
 * bound service. A broadcast receiver keeps the clock text current and reloads the header on
 * request.
 */
package net.fenvaro.weather.widgetweather;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.weather.widgetweather.animation.AnimationFactory;
import net.fenvaro.weather.widgetweather.animation.IAnimation;
import net.fenvaro.weather.widgetweather.db.CityDao;
import net.fenvaro.weather.widgetweather.db.DayWeatherDao;
import net.fenvaro.weather.widgetweather.db.HourWeatherDao;
import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.entity.HourWeather;
import net.fenvaro.weather.widgetweather.fragment.FiveFragment;
import net.fenvaro.weather.widgetweather.fragment.HourFragment;
import net.fenvaro.weather.widgetweather.fragment.TenFragment;
import net.fenvaro.weather.widgetweather.http.HttpApiFactory;
import net.fenvaro.weather.widgetweather.http.IHttpApi;
import net.fenvaro.weather.widgetweather.util.PreferenceVal;
import net.fenvaro.weather.widgetweather.util.ServiceUtils;
import net.fenvaro.weather.widgetweather.util.SystemUtil;
import net.fenvaro.weather.widgetweather.util.ThreadExecutorUtil;
import net.fenvaro.weather.widgetweather.view.MultiSwipeRefreshLayout;

/**
 * Handles clicks on the three tab labels, the city button and the two animated buttons through the
 * single onClick switch.
 */
public class WeatherActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * These message codes drive mHandler: the fetch thread posts FAIL or REFRESH, and
	 * refreshWeather posts a delayed SUC when no fetch is needed.
	 */
	private static final int MSG_UPDATE_WEATHER_SUC = 1;
	public final int MSG_UPDATE_WEATHER_FAIL = 2;
	public final int MSG_REFRESH_WEATHER = 3;
	private MultiSwipeRefreshLayout mSwipeRefreshLayout;
	private ViewPager mViewPager;
	private TextView tenTxt, hourTxt, fiveTxt, cityBtn, timeTxt, dateTxt,
			tempTxt, descTxt;
	private ImageView icon;
	private ImageButton settingBtn, closeBtn;
	private RelativeLayout layout;
	private WeaPageAdapter mAdapter;
	/**
	 * Built on the UI thread with the default constructor, so messages sent from worker threads
	 * are handled on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_WEATHER_SUC:
				// The adapter and refresh layout exist only after initView, so a message that
				// arrives earlier skips them instead of failing.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				Toast.makeText(getApplicationContext(), R.string.update_suc,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_UPDATE_WEATHER_FAIL:
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				Toast.makeText(getApplicationContext(), R.string.update_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_REFRESH_WEATHER:
				// A fetched update reloads the header, then ends the same way as a plain success.
				initWeatherData();
				sendEmptyMessage(MSG_UPDATE_WEATHER_SUC);
				break;
			}
		}
	};
	/**
	 * Index into SystemUtil.citys of the city shown in the header and fragments; it is restored
	 * from preferences and clamped by the loader.
	 */
	private int mCurCityPosition = 0;
	/**
	 * Readiness flags: data loaded, and entry animation finished; initView runs only when both are
	 * true.
	 */
	private boolean hasInitData = false;
	private boolean hasInitAnim = false;

	public static Context appContext;

	// screen to open once the interstitial ad closes: 1 settings, 2 city manager
	int showWhat = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		// Sets the static appContext field to this activity.
		appContext = this;
		PromotionSDK.init(null, this,
				"http://promotion.example/toolsgift/");
		SystemUtil.initStatusBar(WeatherActivity.this);
		PreferenceVal.init(getApplicationContext());
		// Read before the loader is queued, because the loader clamps this saved index against the
		// loaded city count.
		mCurCityPosition = PreferenceVal.getCurFragmentPos();
		ThreadExecutorUtil.getInstance().execute(initDataThread);
		startService(new Intent(WeatherActivity.this, WeatherService.class));
		startService(new Intent(WeatherActivity.this,
				UpdateWeatherService.class));
		IntentFilter filter = new IntentFilter();
		filter.addAction("WIDGET_TIME_CHANGE");
		filter.addAction("WIDGET_UPDATE_WHEN_OPEN");
		// Listens for the clock tick and the reload request; onDestroy unregisters it.
		registerReceiver(mReceiver, filter);
		// Starts the chain startAnimation, then startVisibleAnim, whose end sets hasInitAnim.
		startAnimation();
		// 初始化广告实例
		initAd();
	}


	// 广告变量
	InterstitialAd interstitialAd;

	// 广告方法
	public void initAd() {
		AdView mAdView = new AdView(WeatherActivity.this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The banner is placed inside the adview container from the layout, which therefore must
		// be a LinearLayout.
		LinearLayout adview = (LinearLayout) findViewById(R.id.adview);

		adview.addView(mAdView);
		interstitialAd = new InterstitialAd(WeatherActivity.this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// 创建广告请求对象
		AdRequest adRequestScreen = new AdRequest.Builder().build();
		// 加载广告
		interstitialAd.loadAd(adRequestScreen);
		// When the interstitial closes, showWhat picks the screen to open; its request codes 201
		// and 101 route the result in onActivityResult.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if (showWhat == 1) {

					Intent intent = new Intent(getApplicationContext(),
							SettingActivity.class);
					startActivityForResult(intent, 201);

				} else if (showWhat == 2) {
					Intent intent = new Intent(WeatherActivity.this,
							CityManagerActivity.class);
					startActivityForResult(intent, 101);

				}
			}
		});

	}

	/**
	 * Plays the main layout's entry animation and, when it ends, reveals the two corner buttons.
	 */
	private void startAnimation() {
		final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		Animation startAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.mainlayout_start_animation);
		startAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startVisibleAnim();
			}
		});
		mainLayout.startAnimation(startAnim);
	}

	private void startVisibleAnim() {
		// The buttons are found here rather than in initView; onfinish also relies on these fields
		// being set.
		settingBtn = (ImageButton) findViewById(R.id.settingBtn);
		closeBtn = (ImageButton) findViewById(R.id.closeBtn);

		final Animation setAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.close_enter_anim);
		setAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				settingBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		settingBtn.startAnimation(setAnimation);

		final Animation closeAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.set_enter_anim);
		closeAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				closeBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hasInitAnim = true;
				// initView is reachable from here and from the data loader's UI post. Both
				// flags are set on the UI thread, so whichever comes second runs it, once.
				if (hasInitData && hasInitAnim) {
					initView();
				}
			}
		});
		closeBtn.startAnimation(closeAnim);
		// Click handling is attached only once the buttons have been found and their entry
		// animations started.
		settingBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}

	/**
	 * Loads every city from the database and attaches its current-day weather, including the
	 * chance of rain for the current hour, to the shared list.
	 */
	Runnable initDataThread = new Runnable() {
		@Override
		public void run() {
			SystemUtil.citys = CityDao.getInstance(getApplicationContext())
					.queryCity();
			if (SystemUtil.citys != null && SystemUtil.citys.size() > 0) {
				Time mTime = new Time();
				mTime.setToNow();
				int size = SystemUtil.citys.size();
				// Clamps a stale saved index, e.g. a saved position 3 with only 2 cities left
				// becomes 0.
				mCurCityPosition = (mCurCityPosition < size) ? mCurCityPosition
						: 0;
				DayWeatherDao dayDao = DayWeatherDao
						.getInstance(getApplicationContext());
				HourWeatherDao hourDao = HourWeatherDao
						.getInstance(getApplicationContext());
				for (int i = 0; i < size; i++) {
					DayWeather dayWeather = dayDao
							.getCurDayWeatherForCity(SystemUtil.citys.get(i)
									.getId());
					if (dayWeather != null) {
						// Chance of rain is looked up for the current hour of day, e.g. 14 at 2:30
						// pm, among the hour rows of that city and day.
						dayWeather.setChanceofrain(hourDao
								.queryChanceOfRainForHour(SystemUtil.citys
										.get(i).getId(), dayWeather.getId(),
										mTime.hour));
					}
					// A null day is stored as well; initWeatherData then shows the city with an
					// empty header.
					SystemUtil.citys.get(i).setDayWeather(dayWeather);
				}
			} else {
				mCurCityPosition = 0;
			}
			// Views may only be touched on the UI thread, so the flag, its check and initView are
			// posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hasInitData = true;
					if (hasInitAnim && hasInitData) {
						initView();
					}
				}
			});
		}
	};

	/**
	 * Runs once on the UI thread, when both readiness flags are true, and wires every view that
	 * needs loaded data.
	 */
	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.bgLayout);
		fiveTxt = (TextView) findViewById(R.id.fiveTxt);
		tenTxt = (TextView) findViewById(R.id.tenTxt);
		hourTxt = (TextView) findViewById(R.id.hourTxt);
		cityBtn = (TextView) findViewById(R.id.cityBtn);
		timeTxt = (TextView) findViewById(R.id.timeTxt);
		dateTxt = (TextView) findViewById(R.id.dateTxt);
		tempTxt = (TextView) findViewById(R.id.tempTxt);
		descTxt = (TextView) findViewById(R.id.descTxt);
		icon = (ImageView) findViewById(R.id.icon);

		fiveTxt.setOnClickListener(this);
		tenTxt.setOnClickListener(this);
		hourTxt.setOnClickListener(this);
		cityBtn.setOnClickListener(this);
		// This activity's own receiver also gets this broadcast, so the clock text is filled in
		// now that timeTxt exists.
		sendBroadcast(new Intent("WIDGET_TIME_CHANGE"));

		mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.swiperefresh);
		mSwipeRefreshLayout.setSwipeableChildren(R.id.viewPager);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// With three pages, a limit of 2 keeps every fragment alive while swiping between them.
		mViewPager.setOffscreenPageLimit(2);
		// Page order must match the tab indices used in onClick and changeOnPageSelected: 0 ten, 1
		// five, 2 hour.
		Fragment[] fragments = { new TenFragment(), new FiveFragment(),
				new HourFragment() };
		mAdapter = new WeaPageAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(1);
		mViewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						changeOnPageSelected(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Pull-to-refresh is off while the pager is dragging or settling, so a
						// sideways swipe cannot start a refresh.
						enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
					}
				});
		// With no cities the user is sent to the city manager under request code 101.
		if (mCurCityPosition >= 0 && SystemUtil.citys != null
				&& SystemUtil.citys.size() > 0) {
			initWeatherData();
		} else {
			dateTxt.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
			Toast.makeText(getApplicationContext(), R.string.no_cities,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, CityManagerActivity.class);
			startActivityForResult(intent, 101);
		}
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshWeather();
			}
		});
		// Binding leads to onServiceConnected, which builds the notification and may start an
		// update at startup.
		mToken = ServiceUtils.bindToService(this, mConnection);
	}

	/**
	 * Fetches all forecast days for the shown city on a worker thread, replaces its stored rows,
	 * stamps the update time and reports through mHandler.
	 */
	Runnable updateWeatherThread = new Runnable() {
		@Override
		public void run() {
			if (SystemUtil.citys != null
					&& mCurCityPosition < SystemUtil.citys.size()) {
				CityEntity city = SystemUtil.citys.get(mCurCityPosition);
				IHttpApi http = HttpApiFactory
						.createHttp(getApplicationContext());
				// Network call; an empty or null result counts as a failure.
				List<DayWeather> weathers = http.loadAllForData(
						city.getCityLatitude(), city.getCityLongitude());
				if (weathers != null && weathers.size() > 0) {
					int cityID = city.getId();
					// The old day id is read before the delete so the hour rows keyed by city and
					// day can be removed too. A city with no stored day has none to remove.
					int dayID = city.getDayWeather() == null ? 0 : city.getDayWeather().getId();
					DayWeatherDao dayDao = DayWeatherDao
							.getInstance(getApplicationContext());
					dayDao.deleteDayWeaByCity(cityID);
					HourWeatherDao hourDao = new HourWeatherDao(
							getApplicationContext());
					hourDao.deleteHourWeather(cityID, dayID);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					for (int i = 0; i < weathers.size(); i++) {
						DayWeather day = weathers.get(i);
						day.setCityID(cityID);
						try {
							Date date = format.parse(day.getDate());
							cal.setTime(date);
							// DAY_OF_WEEK is 1 for Sunday to 7 for Saturday, so week runs 0 to 6,
							// e.g. a Wednesday gives 4 minus 1, which is 3. A date that fails to
							// parse leaves week unset.
							int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
							day.setWeek(week);
						} catch (ParseException e) {
						}

						// dayID becomes the id of the row just saved; only the first day gets its
						// hour rows stored and becomes the city's current day.
						dayID = dayDao.saveDayWeather(day);
						if (i == 0) {
							List<HourWeather> hours = day.getHoursWeather();
							hourDao.saveHourWeather(cityID, dayID, hours);
							day.setId(dayID);
							city.setDayWeather(day);
						}
					}
					weathers.clear();
					// The stamp uses the same pattern and locale that refreshWeather parses, so
					// the two must change together.
					String updateInfo = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm a", Locale.US)
							.format(new Date());
					city.setLastUpdateInfo(updateInfo);
					CityDao cityDao = CityDao
							.getInstance(getApplicationContext());
					cityDao.updateInfo(cityID, updateInfo);
					// The header reload must run on the UI thread, so it goes through mHandler.
					mHandler.sendEmptyMessage(MSG_REFRESH_WEATHER);

				} else {
					mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_FAIL);
				}
			} else {
				mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_FAIL);
			}
		}
	};

	/**
	 * Guards run in order: any network, at least one city, and the manual Wi-Fi-only setting. Each
	 * failure stops the spinner and shows a message.
	 */
	private void refreshWeather() {
		if (!SystemUtil.NetWorkIsConnect(getApplicationContext())) {
			mSwipeRefreshLayout.setRefreshing(false);
			Toast.makeText(getApplicationContext(), R.string.refresh_no_wifi,
					Toast.LENGTH_SHORT).show();
		} else if (SystemUtil.citys != null && SystemUtil.citys.size() > 0) {
			if (PreferenceVal.isManualWifiOnly()
					&& !SystemUtil.isWifiConnect(getApplicationContext())) {
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(getApplicationContext(),
						R.string.refresh_no_wifi, Toast.LENGTH_SHORT).show();
			} else {
				CityEntity city = SystemUtil.citys.get(mCurCityPosition);
				String date = city.getLastUpdateInfo();
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm a",
						Locale.US);
				// If the stored stamp cannot be parsed, oldTime stays 0, the distance equals the
				// current epoch time, and a fetch always follows.
				long oldTime = 0;
				try {
					oldTime = f.parse(date).getTime();
				} catch (ParseException e) {
				}
				long curTime = new Date().getTime();
				long distance = curTime - oldTime;
				// Distance is in milliseconds, e.g. a stamp 30 minutes old gives 1,800,000, so a
				// fetch starts only if updateInterval is no larger.
				if (distance >= PreferenceVal.updateInterval) {
					ThreadExecutorUtil.getInstance().execute(updateWeatherThread);
				} else {
					// Too soon to fetch: only the stamp is renewed, and success is reported after
					// 2000 ms so the spinner is visible briefly.
					city.setLastUpdateInfo(f.format(new Date()));
					CityDao.getInstance(getApplicationContext()).updateInfo(
							city.getId(), city.getLastUpdateInfo());
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_WEATHER_SUC,
							2000);
				}
			}
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
			Toast.makeText(getApplicationContext(), R.string.refresh_no_city,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void enableDisableSwipeRefresh(boolean isSwipeRefreshEnable) {
		mSwipeRefreshLayout.setEnabled(isSwipeRefreshEnable);
	}

	/**
	 * Fills the date, temperature, description, icon and city name from the shown city's current
	 * day, and replays the background animation if enabled.
	 */
	private void initWeatherData() {
		if (SystemUtil.citys != null && SystemUtil.citys.size() > 0) {
			dateTxt.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
			DayWeather today = SystemUtil.citys.get(mCurCityPosition)
					.getDayWeather();
			// A city with no stored weather yet shows its name over an empty header.
			if (today == null) {
				noWeatherData();
				cityBtn.setText(SystemUtil.citys.get(mCurCityPosition).getCityName());
				return;
			}
			// The unit preference picks Celsius or Fahrenheit; both values come from the same
			// stored day.
			if (PreferenceVal.isTempC()) {
				tempTxt.setText(today.getTempC() + "℃");
			} else {
				tempTxt.setText(today.getTempF() + "℉");
			}
			descTxt.setText(today.getWeatherDesc());
			// The icon depends on the weather code together with sunrise and sunset, so the same
			// code can map to different icons by time of day.
			icon.setBackgroundResource(SystemUtil.getWeatherIcon(
					today.getWeatherCode(), today.getSunrise(),
					today.getSunset()));
			cityBtn.setText(SystemUtil.citys.get(mCurCityPosition).getCityName());
			if (PreferenceVal.isShowAnim()) {
				initAnim(today.getWeatherCode());
			}
		}
	}

	/**
	 * Each view is checked because this can run from a result callback before initView has found
	 * it.
	 */
	private void noWeatherData() {
		if (tempTxt != null) {
			tempTxt.setText("");
		}
		if (descTxt != null) {
			descTxt.setText("");
		}
		if (icon != null) {
			icon.setBackgroundDrawable(null);
		}
		if (cityBtn != null) {
			cityBtn.setText(R.string.add);
		}
		if (PreferenceVal.isShowAnim()) {
			// Passes -1 in place of a weather code.
			initAnim(-1);
		}
	}

	/**
	 * Maps a swiped page to its tab click, which highlights the matching label; setting the
	 * current item to the same page again does no harm.
	 */
	private void changeOnPageSelected(int position) {
		switch (position) {
		case 0: {
			tenTxt.performClick();
			break;
		}
		case 1: {
			fiveTxt.performClick();
			break;
		}
		case 2: {
			hourTxt.performClick();
			break;
		}
		}
	}

	/**
	 * Clears the background layout and adds each animation as a child view; every IAnimation
	 * returned must therefore also be a View.
	 */
	private void initAnim(int weatherCode) {
		layout.removeAllViews();
		List<IAnimation> anims = AnimationFactory.getAnimation(
				getApplicationContext(), weatherCode);
		if (anims != null && anims.size() > 0) {
			for (IAnimation anim : anims) {
				if (anim != null) {
					View v = (View) anim;
					layout.addView(v);
					anim.start();
				}
			}
		}
	}

	/**
	 * Exposes the shown city's index to other code that holds this activity.
	 */
	public int getCurCityPosition() {
		return mCurCityPosition;
	}

	/**
	 * The popup is one city button tall per city, e.g. 3 cities with a 48 px button give a 144 px
	 * list under the button.
	 */
	private void showCityDialog() {
		int size = SystemUtil.citys.size();
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.city_window, mViewPager, false);
		mCityList = (RecyclerView) v.findViewById(R.id.cityList);
		mCityList.setHasFixedSize(true);
		mCityList.setLayoutManager(new LinearLayoutManager(
				getApplicationContext()));
		mCityAdapter = new CityListAdapter(mCurCityPosition);
		mCityAdapter.setOnItemClickListener(itemClick);
		mCityAdapter.setOnCityAddListener(cityAdd);
		mCityList.setAdapter(mCityAdapter);
		mWindow = new PopupWindow(v, cityBtn.getWidth(), cityBtn.getHeight()
				* size);
		// A background drawable together with focusable and outside-touchable lets a touch
		// outside, or back, close the popup.
		mWindow.setBackgroundDrawable(new ColorDrawable());
		mWindow.setAnimationStyle(R.style.windowAnim);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.showAsDropDown(cityBtn);
		if (mCityAdapter != null) {
			mCityAdapter.notifyData();
			mCityAdapter.notifyDataSetChanged();
		}
	}

	private RecyclerView mCityList;
	private CityListAdapter mCityAdapter;
	private PopupWindow mWindow;
	/**
	 * Selecting a different city saves the index, reloads the header and fragments and asks the
	 * service to rebuild its notification; the popup closes in either case.
	 */
	CityListAdapter.OnItemClickListener itemClick = new CityListAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(int position) {
			if (position != mCurCityPosition) {
				mCurCityPosition = position;
				PreferenceVal.saveCurFragmentPos(position);
				initWeatherData();
				mAdapter.notifyDataSetChanged();
				if (mService != null) {
					try {
						mService.createNotify();
					} catch (RemoteException e) {
					}
				}
			}
			mWindow.dismiss();
		}
	};
	CityListAdapter.OnCityAddListener cityAdd = new CityListAdapter.OnCityAddListener() {

		@Override
		public void onCityAdd() {

			// showWhat tells onAdClosed which screen to open once the ad is dismissed. Without a
			// loaded ad, the city manager opens directly.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				// onAdClosed reads showWhat only after the ad is dismissed, so setting it after
				// show() still takes effect.
				showWhat = 2;
			} else {
				Intent intent = new Intent(WeatherActivity.this,
						CityManagerActivity.class);
				startActivityForResult(intent, 101);

			}
			mWindow.dismiss();
		}
	};

	/**
	 * First call runs the exit animations: the settings button's end starts the main layout's
	 * exit, whose end sets hasExit and calls this again, which then takes the default back path.
	 */
	public void onfinish() {
		if (hasExit) {
			super.onBackPressed();
		} else {
			final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
			final Animation mainlayout_exit_animation = AnimationUtils
					.loadAnimation(getApplicationContext(),
							R.anim.mainlayout_exit_animation);

			mainlayout_exit_animation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							hasExit = true;
							mainLayout.setVisibility(View.INVISIBLE);
							onfinish();
						}
					});

			final Animation set_exit_anim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.set_exit_anim);
			set_exit_anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					settingBtn.setVisibility(View.INVISIBLE);
					mainLayout.startAnimation(mainlayout_exit_animation);
				}
			});

			settingBtn.startAnimation(set_exit_anim);
			final Animation close_exit_anim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.close_exit_anim);
			close_exit_anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					closeBtn.setVisibility(View.INVISIBLE);
				}
			});
			closeBtn.startAnimation(close_exit_anim);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity here; it hands control to PromotionSDK.exitWithRate().
		PromotionSDK.exitWithRate();

	}

	/**
	 * Stays null until the service connects, so callers check it first.
	 */
	private IWeatherService mService;
	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IWeatherService.Stub.asInterface(service);
			try {
				mService.createNotify();
			} catch (RemoteException e) {
			}
			// Turns the spinner on while the service is asked to update; the
			// WIDGET_UPDATE_WHEN_OPEN branch of mReceiver is one place that clears it.
			if (PreferenceVal.isUpdateOnStartup()) {
				mSwipeRefreshLayout.setRefreshing(true);
				try {
					mService.updateWeather();
				} catch (RemoteException e) {
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private ServiceUtils.ServiceToken mToken;

	/**
	 * Request codes: 101 is the city manager, 201 settings and 102 the exit screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			if (SystemUtil.citys != null && SystemUtil.citys.size() > 0) {
				int position = mCurCityPosition;
				if (data != null) {
					// The returned index is clamped into range, e.g. currentPosition 5 with 3
					// cities, or -1, both become 0.
					position = data.getIntExtra("currentPosition",
							mCurCityPosition);
				}
				if (position < 0) {
					position = 0;
				}
				if (position >= SystemUtil.citys.size()) {
					position = 0;
				}
				mCurCityPosition = position;
				initWeatherData();
				mAdapter.notifyDataSetChanged();
				sendBroadcast(new Intent("WIDGET_TIME_CHANGE"));
			} else {
				mCurCityPosition = 0;
				noWeatherData();
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 201) {
			// Settings may have toggled the animation: off clears the layout, and on with an empty
			// layout rebuilds it from the stored weather code.
			if (!PreferenceVal.isShowAnim()) {
				layout.removeAllViews();
			} else if (layout.getChildCount() <= 0) {
				if (mCurCityPosition >= 0 && SystemUtil.citys != null
						&& SystemUtil.citys.size() > 0
						&& SystemUtil.citys.size() > mCurCityPosition
						&& SystemUtil.citys.get(mCurCityPosition).getDayWeather() != null) {
					initAnim(SystemUtil.citys.get(mCurCityPosition)
							.getDayWeather().getWeatherCode());
				}
			}
			initWeatherData();
			mAdapter.notifyDataSetChanged();

		} else if (requestCode == 102) {

			onfinish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tenTxt:
			mViewPager.setCurrentItem(0);
			tenTxt.setBackgroundResource(R.mipmap.title_bg_selected);
			fiveTxt.setBackgroundDrawable(null);
			hourTxt.setBackgroundDrawable(null);
			break;
		case R.id.fiveTxt:
			mViewPager.setCurrentItem(1);
			fiveTxt.setBackgroundResource(R.mipmap.title_bg_selected);
			tenTxt.setBackgroundDrawable(null);
			hourTxt.setBackgroundDrawable(null);
			break;
		case R.id.hourTxt:
			mViewPager.setCurrentItem(2);
			hourTxt.setBackgroundResource(R.mipmap.title_bg_selected);
			tenTxt.setBackgroundDrawable(null);
			fiveTxt.setBackgroundDrawable(null);
			break;
		case R.id.cityBtn:
			if (SystemUtil.citys != null && SystemUtil.citys.size() > 0) {
				showCityDialog();
			} else {
				Intent intent = new Intent(this, CityManagerActivity.class);
				startActivityForResult(intent, 101);
			}
			break;
		case R.id.settingBtn:
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				showWhat = 1;
			} else {

				Intent intent = new Intent(getApplicationContext(),
						SettingActivity.class);
				startActivityForResult(intent, 201);
			}
			break;
		case R.id.closeBtn:

			onBackPressed();

			break;
		}
	}

	/**
	 * Reused buffer for the clock text; it is emptied after each tick.
	 */
	private StringBuilder sb = null;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("WIDGET_TIME_CHANGE")) {
				if (mTime == null) {
					mTime = new Time();
				}
				if (sb == null) {
					sb = new StringBuilder();
				}
				mTime.setToNow();
				// Builds zero-padded 24-hour time, e.g. hour 9 and minute 5 give "09:05".
				sb.append((mTime.hour < 10) ? "0" : "").append(mTime.hour)
						.append(":")
						.append((mTime.minute < 10) ? "0" : "")
						.append(mTime.minute);
				if (timeTxt != null) {
					timeTxt.setText(sb.toString());
				}
				sb.setLength(0);
			} else if (action.equals("WIDGET_UPDATE_WHEN_OPEN")) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mSwipeRefreshLayout.setRefreshing(false);
				initWeatherData();
			}
		}
	};
	private Time mTime;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared worker pool used by the loader and the fetch thread.
		ThreadExecutorUtil.shutdown();
		unregisterReceiver(mReceiver);
		PromotionSDK.onDes();
		if (mToken != null) {
			ServiceUtils.unbindFromService(mToken);
		}
		// The current city id is saved before SystemUtil.destroy(), while the city list is still
		// read here.
		if (SystemUtil.citys != null && SystemUtil.citys.size() > 0
				&& mCurCityPosition < SystemUtil.citys.size()) {
			int id = SystemUtil.citys.get(mCurCityPosition).getId();
			PreferenceVal.saveCurCityID(id);
		}
		SystemUtil.destroy();
		// The index is saved never below 0, so the next onCreate starts from a valid position.
		PreferenceVal.saveCurFragmentPos(mCurCityPosition < 0 ? 0
				: mCurCityPosition);
	}

	/**
	 * Set by the last exit animation so the next onfinish call ends the screen.
	 */
	private boolean hasExit = false;

	@Override
	public void onResume() {
		super.onResume();
		// Both lifecycle hooks forward to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
