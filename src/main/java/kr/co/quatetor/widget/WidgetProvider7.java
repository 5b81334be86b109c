/*
 * Android home-screen widget provider that shows the current weather for each widget's saved
 * location and up to four half-day forecast slots. On each update pass it decides for each widget
 * whether to download new data through XmlDownAsynctask or to redraw from what NowWeatherHelper
 * and CityTomorrowHelper return without downloading. The static lastUpdated time is shared by the
 * whole pass, and fillContents can reset it and start a new pass when a forecast slot fails. Each
 * ACTION_APPWIDGET_UPDATE broadcast sets an RTC alarm for the start of the next minute that
 * resends that broadcast, so updates repeat about once a minute until the last widget is removed
 * or the provider is disabled.
 */
package kr.co.quatetor.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.CityTomorrowDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.WeatherDTO;
import kr.co.quatetor.helper.CityTomorrowHelper;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

public class WidgetProvider7 extends CommonWidget {

	private final String LOG_TAG = "KMA " + this.getClass().getName();

	/**
	 * Static, so every instance sees it; -1 means no download is recorded and sends
	 * shouldUpdateWeather down the schedule-based path whatever interval is set.
	 */
	private static long lastUpdated = -1;
	/**
	 * Set by onReceive just before it calls onUpdate and cleared at the end of that pass, so it
	 * forces downloads for one pass only.
	 */
	private boolean forceWeatherUpdate = false;
	private static final int MAX_RETRY = 3;
	/**
	 * Counts the retries fillContents has started after a failed forecast slot; it is reset to 0
	 * when a fill has no failure.
	 */
	private int currentRetryCount = 0;
	/**
	 * Kept static so removePreviousAlarm can cancel the alarm set in onReceive.
	 */
	private static PendingIntent mSender;
	private static AlarmManager mManager;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

	   boolean downloaded = false;
	   for (int appWidgetId : appWidgetIds) {
            // A widget skips the download only when the pass is not forced and shouldUpdateWeather
            // reports that nothing is due.
            if (!forceWeatherUpdate && !shouldUpdateWeather(context, appWidgetManager, appWidgetId)) {
            	updateAppWidgetWithoutDownload(context, appWidgetManager, appWidgetId);
            } else {
		   	downloaded = true;
		   	updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	   }
	   // The time is recorded once after the pass (the downloads have started, not finished), so
	   // every widget in it is checked against the same earlier time; the force flag covers them all.
	   if (downloaded) {
		   lastUpdated = Calendar.getInstance().getTimeInMillis();
	   }
	   // Cleared even when nothing was downloaded.
	   forceWeatherUpdate = false;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	// 새롭게 예보 데이터를 다운로드 받아야 하는지 확인하는 메소드
	private boolean shouldUpdateWeather( Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Defaults to true, so any path that does not set result asks for a download.
		boolean result = true;

		PrefHandler pref = PrefHandler.getInstance(context);
		int index = pref.getRefreshInterval();

		int[] intervals = context.getResources().getIntArray(R.array.widget_refresh_interval_values);
		int interval = 0;
		try {
			// An index outside the array is logged and leaves interval at 0, which selects the
			// schedule-based check.
			interval = intervals[index];
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		// Interval 0 compares cached issue times against the next scheduled issue times; interval
		// 1 never downloads; any other value is a period in minutes.
		if (interval == 0 || lastUpdated == -1) {
			// 다운로드 받아야할 시간
			Calendar weatherUpdateCal = getVSDFSNextAutoUpdateTime(context, appWidgetManager, appWidgetId);

			// 캐시에 저장된 예보 시간
			Calendar cachedWeatherCal = Calendar.getInstance();
			PrefHandler prefHandler = PrefHandler.getInstance(context);
			LocationDTO local = prefHandler.getWidgetLocal(appWidgetId);

			try {
				// The returned weather is discarded; the call comes before the
				// lastUpdatedWeatherTm map is read under the key odam_X_Y. A missing entry makes
				// setTime throw, and any exception here asks for a download.
				NowWeatherHelper.getInstance(context).getNowWeather(local);
				cachedWeatherCal.setTime(NowWeatherHelper.lastUpdatedWeatherTm.get("odam" + "_" + local.getLocalX()+"_"+local.getLocalY()));
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage(), e);
				return true;
			}

			// 둘중 하나라도 다운로드 받을 시간이 되었다면 (다운로드받을시간 이 캐시에 저장된 시간 보다 이후라면)
		  if (cachedWeatherCal.getTime().getTime() < weatherUpdateCal.getTime().getTime()) {
			   return true;
		   } else {
			   // 도시별 예보 날씨 시간 계산
			   Calendar cachedCityWeatherCal = Calendar.getInstance();
			   // The city forecast goes through the same comparison, keyed dailyland_<region id>.
			   Calendar cityWeatherUpdateCal = getDailyLandNextAutoUpdateTime(context, appWidgetManager, appWidgetId);
			   try {
					CityTomorrowHelper cityHelper = CityTomorrowHelper.getInstance(context);
					cityHelper.getCityWeather(local.getLocalDailyLandRegId());
					cachedCityWeatherCal.setTime(CityTomorrowHelper.lastUpdatedWeatherTm.get("dailyland" + "_" + local.getLocalDailyLandRegId()));
				} catch (Exception e) {
					return true;
				}
					result = cachedCityWeatherCal.getTime().getTime() < cityWeatherUpdateCal.getTime().getTime();
		   }

		} else if (interval == 1) {
			result = false;
		} else {
			// 설정된 갱신 주기(분)가 지났는지 확인
			long current = Calendar.getInstance().getTimeInMillis();
			// The minutes are converted to milliseconds. Example: interval 30 with lastUpdated at
			// 10:00:00 gives 1,740,000 ms at 10:29, less than 1,800,000, so false; from 10:30 on
			// it is true.
			result = current - lastUpdated >= interval * 1000 * 60;
		}
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();
		if (action.equals("kr.co.quatetor.app.APPWIDGET_UPDATE")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider7.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			// Forces a download for every widget of this provider, whatever the refresh setting.
			forceWeatherUpdate = true;
			onUpdate(context, appWidgetManager, appWidgetIds);
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			// The old alarm is cancelled first so only one alarm is pending.
			removePreviousAlarm(context);
			// A new widget's update names only that widget, so the alarm's intent is given every
			// widget's id.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider7.class)));
			// The alarm resends this same update intent; when it arrives, this branch runs again
			// and sets the following minute's alarm, which keeps the chain going.
			mSender = PendingIntent.getBroadcast(context, 0, intent, 0);
			mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// An RTC alarm does not wake the device; a sleeping device gets it when it next wakes.
			mManager.set(AlarmManager.RTC, nextScheduleTime(), mSender);
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			removePreviousAlarm(context);
		}

	}

	// 다음 분의 시작 시각
	private long nextScheduleTime() {
		// Example: at 10:15:42.300 the second is 42, so 18,000 ms is added and the alarm falls at
		// 10:16:00.300; the current milliseconds are not removed.
		long currentTime = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		int second = cal.get(Calendar.SECOND);
		int time = (60 - second)*1000;
		return currentTime + time;
	}
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// The minute alarm is shared, so it stops only when no widget of this provider remains.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider7.class)).length == 0) {
			removePreviousAlarm(context);
		}
	}


	/**
	 * Both the alarm and the PendingIntent are cancelled. After a process restart the statics are
	 * null, so the alarm's PendingIntent is found again by its intent. A failure is only logged.
	 */
	public void removePreviousAlarm(Context context) {
		try {
			if (mSender == null) {
				// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so no new one
				// is made just to cancel it.
				mSender = PendingIntent.getBroadcast(context, 0, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(context, WidgetProvider7.class)), PendingIntent.FLAG_NO_CREATE);
				mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			if (mSender != null) {
				if (mManager != null) {
					mManager.cancel(mSender);
				}
				// Cancelling the PendingIntent as well means later FLAG_NO_CREATE lookups no
				// longer find it.
				mSender.cancel();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	private void addButtonOverlay( Context context, int appWidgetId, RemoteViews remoteView) {
		Intent widgetConfig = new Intent(context, WidgetSetActivity.class);
		widgetConfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		widgetConfig.putExtra("appWidgetType", 7);
		widgetConfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		widgetConfig.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using the widget id as request code gives each widget its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		PendingIntent clickPendingIntent = PendingIntent.getActivity(context,
				appWidgetId, widgetConfig, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.btnWidget, clickPendingIntent);
	}

	/**
	 * Does nothing; it serves as the handler of the current-weather request, so finishing that
	 * request changes no view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// 다운로드를 받지 않을 경우에 프로그래스없이 화면 갱신
	public void updateAppWidgetWithoutDownload(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		PrefHandler pref = PrefHandler.getInstance(context);

		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout7);

		addButtonOverlay(context, appWidgetId, remoteView);

		LocationDTO local = pref.getWidgetLocal(appWidgetId);

		fillContents(context, local, remoteView);

		// Hides the progress view that updateAppWidget shows during a download.
		remoteView.setViewVisibility(R.id.progress, View.GONE);

		appWidgetManager.updateAppWidget(appWidgetId, remoteView);
	}
	private void fillContents(Context context, LocationDTO local, RemoteViews remoteView) {
		Calendar now = Calendar.getInstance();

		// Converts to a 12-hour clock: 15:07 shows "03:07"; hour 12 stays 12 and hour 0 stays
		// "00".
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		if (hour > 12) {
			hour -= 12;
		}

		remoteView.setTextViewText(R.id.txtNoon, now.get(Calendar.AM_PM) == Calendar.AM ? "오전" : "오후");
		remoteView.setTextViewText(R.id.txtTime, new StringBuilder().append(hour >= 10 ? hour : "0" + hour).append(":").append(min >= 10 ? min : "0" + min).toString());
		remoteView.setTextViewText(R.id.txtAddress, local.getLocalName());

		NowWeatherHelper nwh = NowWeatherHelper.getInstance(context);
		WeatherDTO dto = nwh.getNowWeather(local);

		// Current-weather fields are filled only when the DTO is valid; otherwise they keep their
		// layout values.
		if (dto.isValid()) {
			remoteView.setImageViewBitmap(R.id.imgWeather, WeatherUtils.getDFSWfCodeBitmap(context, dto.getWfKor(), dto.getHour()));
			remoteView.setTextViewText(R.id.txtTemp, dto.getTempEx());
			remoteView.setTextViewText(R.id.txtHumidity, dto.getReh());  // 습도
			remoteView.setTextViewText(R.id.txtWindly, AppUtils.fixNull(dto.getWdKor(), "-"));  // 풍향
			remoteView.setTextViewText(R.id.txtWindSpeed, dto.getWs());  // 풍속
			remoteView.setTextViewText(R.id.txtRainfall, dto.getRn1Kor()); // 1시간 강수
			try {
				// A time that fails to parse is only printed, and both time labels keep their
				// previous text.
				Date tmDate = AppUtils.getDate(dto.getTm(), "yyyyMMddHHmm");
				// 기준 시각에 1800000(30분)을 더해 발표 시각으로 표시
				tmDate.setTime(tmDate.getTime()+1800000);
				String tmAnn = AppUtils.getDateFormat(tmDate, "'('HH:mm '발표)'");
				remoteView.setTextViewText(R.id.txtWeatherTime, dto.getTmEx() + " 현재"+tmAnn);  // 날씨정보 시간
				remoteView.setTextViewText(R.id.txtWeatherTime2, dto.getTmEx() + " 현재");  // 날씨정보 시간
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		CityTomorrowHelper cityHelper = CityTomorrowHelper.getInstance(context);
		List<CityTomorrowDTO> cityItems = cityHelper.getCityWeather(local.getLocalDailyLandRegId());

		boolean isExceptionOccur = false;
		if (cityItems != null && cityItems.size() > 0) {
			CityTomorrowDTO item = cityItems.get(0);
			String tmFc = item.getTmFc(); // 발표시각(yyyyMMddHHmm)
			Calendar tmFcCal = Calendar.getInstance();
			tmFcCal.setTime(AppUtils.getDate(tmFc, "yyyyMMddHHmm"));

			int increaseIndex = 0;
			Calendar targetStartDateHourTime = Calendar.getInstance();
			int itemStartHour = tmFcCal.get(Calendar.HOUR_OF_DAY);
			// A 05:00 issue starts at midnight of its issue day; any other issue hour starts at
			// noon.
			if (itemStartHour == 5) {
				tmFcCal.set(Calendar.HOUR_OF_DAY, 0);
			} else {
				tmFcCal.set(Calendar.HOUR_OF_DAY, 12);
			}

			// Example: a 23:00 issue on the 3rd read on the 4th moves from the 3rd at 12:00 to the
			// 4th at 00:00, and the loop starts at item 1.
			if (itemStartHour == 23) {
				if (
						 tmFcCal.get(Calendar.YEAR) == targetStartDateHourTime.get(Calendar.YEAR)
						&& tmFcCal.get(Calendar.MONTH) == targetStartDateHourTime.get(Calendar.MONTH)
						&& tmFcCal.get(Calendar.DATE) == targetStartDateHourTime.get(Calendar.DATE)
				) {
					// 23시 발표이고 발표일이 오늘
				} else {
					// 23시 발표인데 발표일이 오늘이 아니면 첫 구간을 건너뛴다
					increaseIndex = 1;
					tmFcCal.add(Calendar.HOUR_OF_DAY, 12);
				}
			}

			long targetStartDateHourOfDay = tmFcCal.get(Calendar.HOUR_OF_DAY);

			// tmCal moves ahead 12 hours per slot while tmFcCal keeps the start.
			Calendar tmCal = (Calendar) tmFcCal.clone();

			Integer[] termID = {R.id.term1, R.id.term2, R.id.term3, R.id.term4};
			// Row i holds slot i's views: time label, icon, weather text, temperature and
			// temperature symbol.
			List<Integer[]> ids = new ArrayList<Integer[]>();
			ids.add(new Integer[]{R.id.txtTm1, R.id.imgWeather1, R.id.txtWeather1, R.id.txtTa1, R.id.txtTaSym1});
			ids.add(new Integer[]{R.id.txtTm2, R.id.imgWeather2, R.id.txtWeather2, R.id.txtTa2, R.id.txtTaSym2});
			ids.add(new Integer[]{R.id.txtTm3, R.id.imgWeather3, R.id.txtWeather3, R.id.txtTa3, R.id.txtTaSym3});
			ids.add(new Integer[]{R.id.txtTm4, R.id.imgWeather4, R.id.txtWeather4, R.id.txtTa4, R.id.txtTaSym4});

			// 최대 4개 구간(오전/오후)을 표시
			for (int i=increaseIndex; i < cityItems.size(); i++) {
				if (i == 4) break;
				remoteView.setViewVisibility(termID[i], View.VISIBLE);

				try {
					CityTomorrowDTO weatherItem = cityItems.get(i);
					Integer[] arrID = ids.get(i);

					long diff = tmCal.getTime().getTime() - tmFcCal.getTime().getTime() + targetStartDateHourOfDay*60*60*1000;

					int weatherTermIndex = (int) ( diff / (24*60*60*1000));
					if (weatherTermIndex < 0) {
						weatherTermIndex = 0;
					}
					// Label is day-of-month and weekday, then 오전 before noon and 오후 after.
					String str = new StringBuilder(AppUtils.getDateFormat(tmCal.getTime(), "d(E)")).append(tmCal.get(Calendar.HOUR_OF_DAY) < 12 ? "\n오전" : "\n오후").toString();
					remoteView.setTextViewText(arrID[0], str);
					remoteView.setImageViewResource(arrID[1], WeatherUtils.getDFSWfCode(weatherItem.getWf(), "1"));
					remoteView.setTextViewText(arrID[2], weatherItem.getWf());
					remoteView.setTextViewText(arrID[3], weatherItem.getTa());

					// The temperature symbol is hidden when the temperature is blank.
					if (weatherItem.getTa() == null || weatherItem.getTa().trim().equals("")) {
						remoteView.setViewVisibility(arrID[4], View.INVISIBLE);
					}
					// The time advances after every slot, failed or not, so each label keeps its own
					// half-day.
					tmCal.add(Calendar.HOUR_OF_DAY, 12);
				} catch (Exception e) {
					e.printStackTrace();
					// Hides the failed slot, and resetting lastUpdated sends the next check down
					// the schedule-based path.
					tmCal.add(Calendar.HOUR_OF_DAY, 12);
					remoteView.setViewVisibility(termID[i], View.GONE);
					lastUpdated = -1;
					isExceptionOccur = true;
				}
			}
			// When item 0 is skipped the first slot is hidden and the remaining slots keep their
			// own positions.
			if (increaseIndex == 1) {
				remoteView.setViewVisibility(termID[0], View.GONE);
			}

		} else {
			// With no items all four slots become invisible but keep their space.
			remoteView.setViewVisibility(R.id.term1, View.INVISIBLE);
			remoteView.setViewVisibility(R.id.term2, View.INVISIBLE);
			remoteView.setViewVisibility(R.id.term3, View.INVISIBLE);
			remoteView.setViewVisibility(R.id.term4, View.INVISIBLE);
		}

		if (isExceptionOccur) {
			// The post-increment allows three retries, at counts 0, 1 and 2. Each retry is an
			// unforced onUpdate for every widget, which can call fillContents again, so the
			// counter bounds that recursion.
			if (currentRetryCount++ < MAX_RETRY) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider7.class.getName());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
				onUpdate(context, appWidgetManager, appWidgetIds);
			}
		} else {
			currentRetryCount = 0;
		}
	}
	// 새롭게 다운로드를 받아야 할경우
	public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
		PrefHandler pref = PrefHandler.getInstance(context);

		PropertyUtil property = PropertyUtil.getInstance(context);

		final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout7);
		// The first push shows only the progress view, before the click overlay is added.
		remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);
		addButtonOverlay(context, appWidgetId, remoteView);

		final LocationDTO local = pref.getWidgetLocal(appWidgetId);

		XmlDownAsynctask async = new XmlDownAsynctask(context, true);
		// Index 0 asks for current weather, and its handler is the empty one.
		AsynctaskDTO nowWeatherParam = new AsynctaskDTO(handler, property.getUrl("API.NOW.WEATHER", local), property.getXml("XML.NOW.WEATHER", local));

		AsynctaskDTO cityWeatherParam = new AsynctaskDTO(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Fills and pushes the views when the city forecast request reports back, reading
				// the data through the helpers.
				fillContents(context, local, remoteView);
				remoteView.setViewVisibility(R.id.progress, View.GONE);
				appWidgetManager.updateAppWidget(appWidgetId, remoteView);
			}
		}, property.getUrl("API.CITY.WEATHER.TOMORROW", local.getLocalDailyLandRegId()), property.getXml("XML.CITY.WEATHER.TOMORROW", local.getLocalDailyLandRegId()));

		AsynctaskDTO[] param = new AsynctaskDTO[2];
		param[0] = nowWeatherParam;
		param[1] = cityWeatherParam;
		async.execute(param);
	}
}
