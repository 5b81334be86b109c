/*
 * Drives a home-screen weather widget that shows up to three forecast time slots and a place name,
 * redrawn about once a minute by a self-rearming alarm. Each update broadcast reaches onUpdate,
 * which uses shouldUpdateWeather to choose, per widget id, between a download and a redraw from
 * the cached data behind NowWeatherHelper. A download pushes a progress view at once and redraws
 * again when XmlDownAsynctask reports back through a Handler. A plain redraw goes straight through
 * fillContents. The static alarm handle and lastUpdated stamp are shared by every instance in the
 * process, and removePreviousAlarm stops the alarm once no widget is left.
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
import kr.co.quatetor.dto.WeatherTimeDTO;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

public class WidgetProvider3 extends CommonWidget {

	/**
	 * Alarm service and PendingIntent of the last armed update alarm, kept static so a later
	 * broadcast handled by another instance can still cancel it.
	 */
	private static AlarmManager mManager;
	private static PendingIntent mSender;
	/**
	 * Wall-clock millis of the last pass that started a download. It is -1 until the first such
	 * pass in this process, which sends shouldUpdateWeather down its cache-time branch.
	 */
	private static long lastUpdated = -1;
	
	private final String LOG_TAG = "KMA " + getClass().getName();

	/**
	 * Set by the custom refresh action just before onUpdate runs in the same call, so only that
	 * pass skips shouldUpdateWeather.
	 */
	private boolean forceWeatherUpdate = false;
	
	@Override
	public void onReceive(Context context, Intent rIntent) {

		super.onReceive(context, rIntent);
		
		try {

			// A broadcast with no action throws at equals below and ends in the catch, doing
			// nothing.
			String action = rIntent.getAction();

			Log.e(LOG_TAG, "action = " + action);
			// App-defined refresh request: redraws every widget of this provider with a forced
			// download and leaves the alarm alone.
			if (action.equals("kr.co.quatetor.app.APPWIDGET_UPDATE")) {
				
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider3.class.getName());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

				// Every id in the loop is forced; onUpdate clears the flag after the loop.
				forceWeatherUpdate = true;
				
				onUpdate(context, appWidgetManager, appWidgetIds);
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				// super.onReceive has already run onUpdate for this action. The same intent, given
				// every widget's id (a new widget's update names only that one), is then re-armed
				// for the next whole minute, so each delivery schedules the next one until the
				// last widget is deleted.
				removePreviousAlarm(context);
				rIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider3.class)));
				mSender = PendingIntent.getBroadcast(context, 0, rIntent, 0);
				mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				mManager.set(AlarmManager.RTC, nextScheduleTime(), mSender);
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
				// Sent when the last widget of this provider is removed, so the minute alarm stops
				// here.
				removePreviousAlarm(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		boolean downloaded = false;
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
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
	 * Adds the seconds left in the current minute. For example, at 10:15:42 this adds (60 - 42) *
	 * 1000 = 18000 ms, so the alarm fires at about 10:16:00, shifted by the milliseconds already
	 * passed within second 42.
	 */
	private long nextScheduleTime() {
		// Find the next Minute
		return System.currentTimeMillis() + (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		super.onDeleted(context, appWidgetIds);
		
		// If the last widget gets deleted, remove the previous alarm
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider3.class)).length == 0) {
			removePreviousAlarm(context);
		}
	}

	public void removePreviousAlarm(Context context) {
		try {
			// After a process restart the statics are null; the alarm's PendingIntent is found
			// again by its intent.
			if (mSender == null) {
				// FLAG_NO_CREATE returns null when no matching PendingIntent exists. Matching
				// compares action and component, not extras, so this finds the alarm armed in
				// onReceive.
				mSender = PendingIntent.getBroadcast(context, 0, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(context, WidgetProvider3.class)), PendingIntent.FLAG_NO_CREATE);
				mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			// If the widget gets deleted, remove the previous alarm
			if (mSender != null) {
				if (mManager != null) {
					mManager.cancel(mSender);
				}
				// Cancelling the PendingIntent itself makes the next getBroadcast in onReceive
				// create a fresh one.
				mSender.cancel();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}
	
	private boolean shouldUpdateWeather(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

		boolean shouldDownload = false;

		PrefHandler prefHandler = PrefHandler.getInstance(context);

		int refreshInterval = prefHandler.getRefreshInterval();
		int[] refreshIntervalValues = context.getResources().getIntArray(R.array.widget_refresh_interval_values);
		int refreshIntervalValue = 0;
		try {
			// An out-of-range preference index throws here and leaves the value at 0, which
			// selects the cache-time rule below.
			refreshIntervalValue = refreshIntervalValues[refreshInterval];
		}
		catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		
		// When the value is 0, or nothing has been downloaded yet, a download happens only if the
		// cached weather time is earlier than the time from getVSDFSNextAutoUpdateTime. A null
		// location or a missing cached time throws, which returns true.
		if ((refreshIntervalValue == 0) || (lastUpdated == -1)) {
			
			Calendar cal = Calendar.getInstance();
			Calendar calNextAutoUpdateTime = getVSDFSNextAutoUpdateTime(context, appWidgetManager, appWidgetId);
			
			PrefHandler pref = PrefHandler.getInstance(context);
			kr.co.quatetor.dto.LocationDTO local = pref.getWidgetLocal(appWidgetId);
			try {
				// Loads this location's cached data before its time stamp is read under the
				// "odam_" key.
				NowWeatherHelper.getInstance(context).getNowWeather(local);
				Date lastupdatedWeatherTime = NowWeatherHelper.lastUpdatedWeatherTm.get("odam_" + local.getLocalX() + "_" + local.getLocalY());
	
				cal.setTime(lastupdatedWeatherTime);
				
			}
			catch (Exception e) {
				return true;
			}
	
			shouldDownload = (cal.getTime().getTime() < calNextAutoUpdateTime.getTime().getTime());
			
		}
		else if (refreshIntervalValue == 1) { // no update
			shouldDownload = false;
		}
		else {
			// Any other value is a period in minutes. For example, 30 gives 1000 * 60 * 30 =
			// 1,800,000 ms, so a download starts only after more than 30 minutes have passed since
			// lastUpdated.
			long now = Calendar.getInstance().getTimeInMillis();

			if ((now - lastUpdated) > (1000 * 60 * refreshIntervalValue)) {
				shouldDownload = true;
			}
		}
		
		return shouldDownload;
	}
	
	private void addButtonOverlay(final Context context, final int appWidgetId, final RemoteViews remoteView)
	{
		Intent intent = new Intent(context, kr.co.quatetor.widget.WidgetSetActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("appWidgetType", 3);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The widget id doubles as the request code, so each widget keeps its own PendingIntent,
		// and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);
	}
	
	
	public void updateAppWidgetWithoutDownload(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		Log.e(LOG_TAG, "updateAppWidgetClock");
		
		PrefHandler pref = PrefHandler.getInstance(context);

		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout3);
		
		addButtonOverlay(context, appWidgetId, remoteView);
		
		kr.co.quatetor.dto.LocationDTO local = pref.getWidgetLocal(appWidgetId);
		
		fillContents(context, local, remoteView);
		// Hides the progress indicator that an earlier download may have left visible.
		remoteView.setViewVisibility(R.id.progress, View.GONE);
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);
	}
	
	/**
	 * Fills three slots from the time-weather map in sorted key order. With two keys, slots 1 and
	 * 2 are filled and slot 3 is hidden; keys past the third are dropped. A null map leaves the
	 * slots as the layout defines them.
	 */
	private void fillContents(final Context context, final kr.co.quatetor.dto.LocationDTO local, final RemoteViews remoteView) {
		
		// Each row holds a slot's container, icon, hour text, weather text and temperature text
		// ids, in the order the loop indexes them.
		List<Integer[]> lstID = new ArrayList<Integer[]>();
		lstID.add(new Integer[]{R.id.layout1, R.id.imgWeather1, R.id.txtHour1, R.id.txtWeather1, R.id.txtTemp1});
		lstID.add(new Integer[]{R.id.layout2, R.id.imgWeather2, R.id.txtHour2, R.id.txtWeather2, R.id.txtTemp2});
		lstID.add(new Integer[]{R.id.layout3, R.id.imgWeather3, R.id.txtHour3, R.id.txtWeather3, R.id.txtTemp3});
		
		Map<String, WeatherTimeDTO> map = NowWeatherHelper.getInstance(context).getTimeWeather(local);
		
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
					// A failing slot is logged, and the loop goes on to the next one.
					Log.e(LOG_TAG, e.getMessage(), e);
				}
			}
		}

		remoteView.setTextViewText(R.id.txtAddress, local.getLocalName2());
		
	}
	
	public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
		
		PrefHandler pref = PrefHandler.getInstance(context);
		PropertyUtil prop = PropertyUtil.getInstance(context);

		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout3);
		remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
		
		// This first push shows only the progress indicator; the click target and data arrive with
		// the handler's push.
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);

		addButtonOverlay(context, appWidgetId, remoteView);
		
		final kr.co.quatetor.dto.LocationDTO local = pref.getWidgetLocal(appWidgetId);
		
		// A Handler made without a Looper binds to the calling thread's looper, so handleMessage
		// runs there and reuses the same RemoteViews.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				fillContents(context, local, remoteView);
				
				remoteView.setViewVisibility(R.id.progress, View.GONE);
				appWidgetManager.updateAppWidget(appWidgetId, remoteView);
				
			}
		};

		XmlDownAsynctask task = new XmlDownAsynctask(context, true);
		
		String url = prop.getUrl("API.TIME.WEATHER", local);
		String xmlName = prop.getXml("XML.TIME.WEATHER", local);
		
		task.execute(new AsynctaskDTO(handler, url, xmlName));
	}
	

}
