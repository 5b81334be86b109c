/*
 * Drives a home-screen weather widget that shows a 12-hour clock, the forecast time, up to three
 * forecast slots and a place name, redrawn about once a minute by a self-rearming alarm. For each
 * widget id, onUpdate uses shouldUpdateWeather to choose between updateAppWidget, which downloads,
 * and updateAppWidgetWithoutDownload, which redraws from cached data; both draw through
 * fillContents. A download sends two requests in one XmlDownAsynctask call, and the widget is
 * redrawn from the second request's handler. The static alarm handle and lastUpdated stamp are
 * shared across instances in the process, and removePreviousAlarm stops the alarm once no widget
 * of this provider is left.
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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.WeatherDTO;
import kr.co.quatetor.dto.WeatherTimeDTO;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

public class WidgetProvider4 extends CommonWidget {

	/**
	 * Alarm service and PendingIntent of the last armed update alarm, static so a later instance
	 * can cancel it.
	 */
	private static AlarmManager mManager;
	private static PendingIntent mSender;
	/**
	 * Millis of the last pass that started a download. It is -1 until the first such pass in this
	 * process, which forces the cache-time rule.
	 */
	private static long lastUpdated = -1;
	
	private final String LOG_TAG = "KMA " + getClass().getName();
	
	/**
	 * Set only by the custom refresh action, right before it calls onUpdate.
	 */
	private boolean forceWeatherUpdate = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		boolean downloaded = false;
		// A pass with no ids does nothing and leaves lastUpdated unchanged.
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			// Every id is forced; the flag is cleared after the loop.
			if ((forceWeatherUpdate || shouldUpdateWeather(context, appWidgetManager, appWidgetId)) == true) {
				downloaded = true;
				updateAppWidget(context, appWidgetManager, appWidgetId);
			}
			else {
				updateAppWidgetWithoutDownload(context, appWidgetManager, appWidgetId);
			}
		} // end of for
		// Stamped once after the pass, so every id in it is checked against the same earlier time.
		if (downloaded) {
			lastUpdated = Calendar.getInstance().getTimeInMillis();
		}
		forceWeatherUpdate = false;
		
	} // end of method

	/**
	 * Returns true when this widget should fetch new data, based on the refresh preference mapped
	 * through a resource array.
	 */
	private boolean shouldUpdateWeather(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

		boolean shouldDownload = false;

		PrefHandler prefHandler = PrefHandler.getInstance(context);

		int refreshInterval = prefHandler.getRefreshInterval();
		int[] refreshIntervalValues = context.getResources().getIntArray(R.array.widget_refresh_interval_values);
		int refreshIntervalValue = 0;
		try {
			// An out-of-range index is logged and leaves the value at 0, which selects the
			// cache-time rule.
			refreshIntervalValue = refreshIntervalValues[refreshInterval];
		}
		catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		
		if ((refreshIntervalValue == 0) || (lastUpdated == -1)) {
			
			Calendar cal = Calendar.getInstance();
			Calendar calNextAutoUpdateTime = getVSDFSNextAutoUpdateTime(context, appWidgetManager, appWidgetId);
			
			PrefHandler pref = PrefHandler.getInstance(context);
			kr.co.quatetor.dto.LocationDTO local = pref.getWidgetLocal(appWidgetId);
			
			try {
				// Reads the stamp stored under the "vsdfs_" key for this location's coordinates.
				// If none is stored, or the location is null, an exception makes the method return
				// true.
				Date lastupdatedWeatherTime = NowWeatherHelper.lastUpdatedWeatherTm.get("vsdfs_" + local.getLocalX() + "_" + local.getLocalY());
				cal.setTime(lastupdatedWeatherTime);
			}
			catch (Exception e) {
				return true;
			}
	
			// Downloads only when the cached data is older than the time from
			// getVSDFSNextAutoUpdateTime.
			shouldDownload = (cal.getTime().getTime() < calNextAutoUpdateTime.getTime().getTime());
			
		}
		else if (refreshIntervalValue == 1) { // no update
			shouldDownload = false;
		}
		else {
			// Otherwise the value is minutes. For example, 10 gives 600,000 ms, so a download
			// starts once more than ten minutes have passed since lastUpdated.
			long now = Calendar.getInstance().getTimeInMillis();
			
			if ((now - lastUpdated) > (1000 * 60 * refreshIntervalValue)) {
				shouldDownload = true;
			}
		}
		
		return shouldDownload;
	}

	@Override
	public void onReceive(Context context, Intent rIntent) {
		
		super.onReceive(context, rIntent);
		
		try {

			String action = rIntent.getAction();
			
			// App-defined refresh: forces a download for every widget of this provider and leaves
			// the alarm untouched.
			if (action.equals("kr.co.quatetor.app.APPWIDGET_UPDATE")) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider4.class.getName());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
				forceWeatherUpdate = true;
				onUpdate(context, appWidgetManager, appWidgetIds);
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				removePreviousAlarm(context);
				// super.onReceive has already run onUpdate for this action. Re-arming this same
				// intent for the next whole minute keeps the clock ticking; it is given every
				// widget's id, since a new widget's update names only that one.
				rIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider4.class)));
				// With flags 0, an existing matching PendingIntent would be reused, but
				// removePreviousAlarm has just cancelled it, so this one carries the fresh id
				// list.
				mSender = PendingIntent.getBroadcast(context, 0, rIntent, 0);
				mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// RTC does not wake the device; an alarm that falls due during sleep is delivered
				// after wake-up.
				mManager.set(AlarmManager.RTC, nextScheduleTime(), mSender);
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
				removePreviousAlarm(context);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Example: at 10:15:05 this adds (60 - 5) * 1000 = 55000 ms, landing at about 10:16:00.
	 */
	private long nextScheduleTime() {
		// Find the next Minute
		return System.currentTimeMillis() + (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
	}
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		super.onDeleted(context, appWidgetIds);
		
		// If the last widget gets deleted, remove the previous alarm
		
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider4.class)).length == 0) {
			removePreviousAlarm(context);
		}
		
	}
	

	public void removePreviousAlarm(Context context) {
		try {		// If the widget gets deleted, remove the previous alarm
			// After a process restart the statics are null; the alarm's PendingIntent is found
			// again by its intent.
			if (mSender == null) {
				// FLAG_NO_CREATE gives null if no PendingIntent with this action and component
				// exists. Extras are not compared, so the alarm armed in onReceive is found.
				mSender = PendingIntent.getBroadcast(context, 0, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(context, WidgetProvider4.class)), PendingIntent.FLAG_NO_CREATE);
				mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			if (mSender != null) {
				if (mManager != null) {
					mManager.cancel(mSender);
				}
				// A cancelled PendingIntent is not returned again, so the next arming builds a new
				// one.
				mSender.cancel();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}
	
	
	private void addButtonOverlay(final Context context, final int appWidgetId, final RemoteViews remoteView) {

		Intent intent = new Intent(context, kr.co.quatetor.widget.WidgetSetActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("appWidgetType", 4);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The widget id is the request code, keeping each widget's click intent separate;
		// FLAG_UPDATE_CURRENT replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);
		
	}
	
	
	public void updateAppWidgetWithoutDownload(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		PrefHandler pref = PrefHandler.getInstance(context);

		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout4);
		
		addButtonOverlay(context, appWidgetId, remoteView);

		kr.co.quatetor.dto.LocationDTO local = pref.getWidgetLocal(appWidgetId);

		fillContents(context, local, remoteView);
		// Clears any progress indicator left visible by an earlier download.
		remoteView.setViewVisibility(R.id.progress, View.GONE);
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);

	}

	/**
	 * Draws three forecast slots, the clock, the forecast time and the place name from cached
	 * data. Slots follow sorted map keys: with one key, only slot 1 shows; extra keys are dropped;
	 * a null map leaves slots as laid out.
	 */
	private void fillContents(final Context context, final kr.co.quatetor.dto.LocationDTO local, final RemoteViews remoteView) {
		
		List<Integer[]> lstID = new ArrayList<Integer[]>();
		lstID.add(new Integer[]{R.id.layout1, R.id.imgWeather1, R.id.txtHour1, R.id.txtWeather1, R.id.txtTemp1});
		lstID.add(new Integer[]{R.id.layout2, R.id.imgWeather2, R.id.txtHour2, R.id.txtWeather2, R.id.txtTemp2});
		lstID.add(new Integer[]{R.id.layout3, R.id.imgWeather3, R.id.txtHour3, R.id.txtWeather3, R.id.txtTemp3});
		
		// timeWeather is used again below for the forecast time, so a null result throws here and
		// nothing is drawn.
		WeatherDTO timeWeather = NowWeatherHelper.getInstance(context).getTimeWeatherTm(local);
		Map<String, WeatherTimeDTO> map = timeWeather.getList();
		
		if (map != null) {
			List<String> keys = AppUtils.getKeyList(map);
			Collections.sort(keys);
			
			WeatherTimeDTO slotWeather;
			Integer[] arrID;
			for (int i = 0; i < lstID.size(); i++){
				try {
					arrID = lstID.get(i);
					if (i < keys.size()) {
						remoteView.setViewVisibility(arrID[0], View.VISIBLE);
						slotWeather = map.get(keys.get(i));
						remoteView.setImageViewBitmap(arrID[1], WeatherUtils.getDFSWfCodeBitmap(context, slotWeather.getWfKor(), slotWeather.getHour()));
						remoteView.setTextViewText(arrID[2], slotWeather.getHour() + "시");
						remoteView.setTextViewText(arrID[3], slotWeather.getWfKor());
						remoteView.setTextViewText(arrID[4], slotWeather.getTempSymbol());
					}
					else {
						remoteView.setViewVisibility(arrID[0], View.GONE);
					}
				}
				catch (Exception e) {
					// A failing slot is logged, and the remaining slots are still drawn.
					Log.e(LOG_TAG, e.getMessage(), e);
				}
			}
		}
		
		// The clock is read at draw time, so the minute alarm keeps it current.
		Calendar cal = Calendar.getInstance();
		
		int hh = cal.get(Calendar.HOUR_OF_DAY);
		int mm = cal.get(Calendar.MINUTE);
		
		// Example: 15:07 shows "03:07" with 오후. Hour 0 stays "00" and 12 stays "12".
		if (hh > 12) {
			hh = hh - 12;
		}
		
		remoteView.setTextViewText(R.id.txtNoon, cal.get(Calendar.AM_PM) == Calendar.AM ? "오전" : "오후");
		// Single-digit values get a leading zero: minute 5 shows as "05".
		remoteView.setTextViewText(R.id.txtTime, (hh >= 10 ? hh : "0" + hh) + ":" + (mm >= 10 ? mm : "0" + mm));
		
		// The forecast time is formatted by getTmEx with the given pattern.
		remoteView.setTextViewText(R.id.txtWeatherTime, timeWeather.getTmEx("yyyy.MM.dd HH:mm") + "현재");
		remoteView.setTextViewText(R.id.txtAddress, local.getLocalName());
		
	}
	
	public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
		
		PrefHandler pref = PrefHandler.getInstance(context);
		PropertyUtil prop = PropertyUtil.getInstance(context);
		
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout4);
		remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
		
		// This push shows only the progress indicator; the click target and data arrive with the
		// second handler's push.
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);

		addButtonOverlay(context, appWidgetId, remoteView);
		
		final kr.co.quatetor.dto.LocationDTO local = pref.getWidgetLocal(appWidgetId);

		// A Handler built without a Looper binds to the calling thread's looper.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

            }
		};

		XmlDownAsynctask task = new XmlDownAsynctask(context, true);
		
		String url = prop.getUrl("API.NOW.WEATHER", local);
		String xmlName = prop.getXml("XML.NOW.WEATHER", local);
		
		AsynctaskDTO nowWeatherParam = new AsynctaskDTO(handler, url, xmlName);
		
		// nowWeatherParam already holds the empty handler, so the NOW.WEATHER result redraws
		// nothing. Only the TIME.WEATHER result, posted here, fills and pushes the view.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				fillContents(context, local, remoteView);
				
				remoteView.setViewVisibility(R.id.progress, View.GONE);
				appWidgetManager.updateAppWidget(appWidgetId, remoteView);
			}
		};
		
		url = prop.getUrl("API.TIME.WEATHER", local);
		xmlName = prop.getXml("XML.TIME.WEATHER", local);
		
		AsynctaskDTO timeWeatherParam = new AsynctaskDTO(handler, url, xmlName);
		
		// Both requests go to one execute call in this order: current weather first, then time
		// weather.
		task.execute(new AsynctaskDTO[] {nowWeatherParam, timeWeatherParam});
	}

}
