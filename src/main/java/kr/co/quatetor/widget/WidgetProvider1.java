/*
 * Home-screen weather widget that shows an icon, temperature, weather text and place name for each
 * instance's saved location. onReceive turns each ACTION_APPWIDGET_UPDATE into a one-shot alarm at
 * the next whole minute that re-sends the same broadcast, and the custom
 * kr.co.quatetor.app.APPWIDGET_UPDATE action forces a download for every instance. onUpdate asks
 * shouldUpdateWeather for each ID. If it says yes, updateAppWidget shows a progress view, starts
 * XmlDownAsynctask and fills the views when its Handler is called. Otherwise
 * updateAppWidgetWithoutDownload fills them at once from NowWeatherHelper. The static alarm fields
 * and lastUpdated are shared by all instances in the process.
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

import java.util.Calendar;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.WeatherDTO;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

public class WidgetProvider1 extends CommonWidget {
    private final String LOG_TAG = "KMA " + getClass().getName();
    /**
     * Shared by all instances so that any later broadcast can cancel the pending alarm; both are
     * null again after a process restart.
     */
    private static AlarmManager mManager;
    private static PendingIntent mSender;
    /**
     * -1 means no download has been started in this process; shouldUpdateWeather then checks the
     * cached observation time, as it does for interval 0.
     */
    private static long lastUpdated = -1;
    /**
     * Set only by the custom action just before its own onUpdate call, and cleared at the end of
     * that call.
     */
    private boolean forceWeatherUpdate = false;
    
    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        
        try {
            // A broadcast without an action throws here, and the catch below only prints it.
            String action = intent.getAction();
            
            if (action.equals("kr.co.quatetor.app.APPWIDGET_UPDATE")) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider1.class.getName());
                // Every instance of this provider is refreshed, whatever IDs the sender may name.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                forceWeatherUpdate = true;
                onUpdate(context, appWidgetManager, appWidgetIds);
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // The alarm re-sends this same update intent, which repeats this branch each
                // minute. Cancelling first keeps only one alarm pending. The intent is given every
                // instance's ID, since a new widget's update names only that widget.
                removePreviousAlarm(context);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider1.class)));
                // The old PendingIntent was cancelled above, so with request code 0 this builds a
                // new one around the incoming intent, ID array included.
                mSender = PendingIntent.getBroadcast(context, 0, intent, 0);
                mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // RTC does not wake the device, so while the device sleeps the next refresh waits
                // until it wakes.
                mManager.set(AlarmManager.RTC, nextScheduleTime(), mSender);   // 다음 분 시작 시 업데이트
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
                removePreviousAlarm(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final int N = appWidgetIds.length;
        boolean downloaded = false;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // When the flag is set, shouldUpdateWeather is not called for any ID.
            if (forceWeatherUpdate || shouldUpdateWeather(context, appWidgetManager, appWidgetId)) {
                downloaded = true;
                updateAppWidget(context, appWidgetManager, appWidgetId);
            } else {
                updateAppWidgetWithoutDownload(context, appWidgetManager, appWidgetId);
            }
        }
        // Stamped and cleared once after the pass, so every ID in it is checked against the same
        // earlier download and a forced pass downloads for all. The downloads have only started,
        // so the interval is counted from the request, not the finish.
        if (downloaded) lastUpdated  = Calendar.getInstance().getTimeInMillis();
        forceWeatherUpdate = false;
    }
    
    private long nextScheduleTime() {
        // Delay to the next whole minute: at second 42 it adds 18 s, and at second 0 it adds a
        // full 60 s. Milliseconds are not trimmed, so the alarm falls slightly after the minute
        // starts.
        return System.currentTimeMillis() + ((60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000);
    }
    
    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Only the deletion of the last instance stops the loop; the next ACTION_APPWIDGET_UPDATE
        // arms it again.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider1.class)).length == 0) removePreviousAlarm(context);
    }

    /**
     * Cancels both the alarm and the PendingIntent itself, so the next getBroadcast with request
     * code 0 creates a new one. After a process restart the statics are null, so the alarm's
     * PendingIntent is looked up again by its intent. Failures are only logged.
     */
    public void removePreviousAlarm(Context context) {
        try {
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists. Intent matching
            // ignores extras, so the one built in onReceive is found despite its ID array, as long
            // as the action and component match.
            if (mSender == null) mSender = PendingIntent.getBroadcast(context, 0, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(context, WidgetProvider1.class)), PendingIntent.FLAG_NO_CREATE);
            if (mManager == null) mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (mSender != null) {
                if (mManager != null) mManager.cancel(mSender);
                mSender.cancel();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    private boolean shouldUpdateWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The preference holds an index into widget_refresh_interval_values, not a number of
        // minutes.
        int intervalIndex = PrefHandler.getInstance(context).getRefreshInterval();
        int[] intervalArray = context.getResources().getIntArray(R.array.widget_refresh_interval_values);
        int interval = 0;

        try {
            // An out-of-range index is logged and leaves interval at 0, which selects the
            // cache-time check.
            interval = intervalArray[intervalIndex];
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        
        boolean shouldUpdate = false;
        // For interval 0, or when nothing has been downloaded yet, a download is needed only when
        // the cached observation is older than the hourly boundary.
        if (interval == 0 || lastUpdated == -1) {
            Calendar cachedWeatherCal = Calendar.getInstance();
            Calendar weatherUpdateCal = getVSDFSNextAutoUpdateTime(context, appWidgetManager, appWidgetId);
            PrefHandler pref = PrefHandler.getInstance(context);
            LocationDTO local = pref.getWidgetLocal(appWidgetId);
            shouldUpdate = true;
            
            try {
                NowWeatherHelper.getInstance(context).getNowWeather(local);
                // Any failure here returns true and forces a download. Examples are a missing
                // saved location, or no entry for this location's key, which passes null to
                // setTime.
                cachedWeatherCal.setTime(NowWeatherHelper.lastUpdatedWeatherTm.get("odam_" + local.getLocalX() + "_" + local.getLocalY()));
            } catch (Exception e) {
                return shouldUpdate;
            }
            
            // At 14:20 the boundary is 13:00: a cached time of 12:00 gives true, and 13:00 or
            // later gives false.
            shouldUpdate = cachedWeatherCal.getTime().getTime() < weatherUpdateCal.getTime().getTime();
        } else if (interval == 1) {
            // Interval 1 never downloads on the minute loop; only the forced action downloads in
            // that mode.
            shouldUpdate = false;
        } else {
            long current  = Calendar.getInstance().getTimeInMillis();
            // The interval counts minutes; 30 means 1,800,000 ms must have passed since the last
            // download started.
            shouldUpdate = ((current - lastUpdated) >= (interval * 1000 * 60));
        }
        
        return shouldUpdate;
    }
    
    private void addButtonOverlay(Context context, int appWidgetId, RemoteViews remoteView) {
        // 위젯 클릭 시 WidgetSetActivity 실행
        Intent intent = new Intent(context, WidgetSetActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("appWidgetType", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the widget ID as the request code keeps one PendingIntent per instance, and
        // FLAG_UPDATE_CURRENT refreshes its extras; appWidgetType 1 marks this provider, where
        // WidgetProvider2 sends 2.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);
    }

    public void updateAppWidgetWithoutDownload(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        PrefHandler pref = PrefHandler.getInstance(context);
        // A new RemoteViews is built on every refresh, so the click intent is attached again each
        // time.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout1);
        addButtonOverlay(context, appWidgetId, remoteView);
        
        LocationDTO local = pref.getWidgetLocal(appWidgetId);
        fillContents(context, local, remoteView);
        remoteView.setViewVisibility(R.id.progress, View.GONE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    private void fillContents(Context context, LocationDTO local, RemoteViews remoteView) {
        // The data comes from NowWeatherHelper, so the views show whatever it holds for the
        // location at call time.
        WeatherDTO info = NowWeatherHelper.getInstance(context).getNowWeather(local);        
        remoteView.setImageViewBitmap(R.id.imgWeather, WeatherUtils.getDFSWfCodeBitmap(context, info.getWfKor(), info.getHour()));
        remoteView.setTextViewText(R.id.txtTemp, info.getTempEx());
        remoteView.setTextViewText(R.id.txtWeather, info.getWfKor());
        remoteView.setTextViewText(R.id.txtAddress, info.getDong());
    }
    
    public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
            final int appWidgetId) {
        PrefHandler pref = PrefHandler.getInstance(context);
        final PropertyUtil properties = PropertyUtil.getInstance(context);
        final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout1);
        // This first push shows the progress indicator and carries no click intent; the final push
        // in handleMessage carries both.
        remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
        
        addButtonOverlay(context, appWidgetId, remoteView);

        final LocationDTO local = pref.getWidgetLocal(appWidgetId);

        XmlDownAsynctask xmlDown = new XmlDownAsynctask(context, true);
        // The Handler binds to the calling thread's looper, so handleMessage runs there, and any
        // message refills the views whatever its content.
        xmlDown.execute(new AsynctaskDTO(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The views are refilled through NowWeatherHelper, not from the message, so they
                // show the helper's data as it stands once the download reports back.
                fillContents(context, local, remoteView);
                remoteView.setViewVisibility(R.id.progress, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteView);
            }
        }, properties.getUrl("API.NOW.WEATHER", local), properties.getXml("XML.NOW.WEATHER", local)));
    }
}
