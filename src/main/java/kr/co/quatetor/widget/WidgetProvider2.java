/*
 * Second weather widget that shows an icon, temperature, rainfall, humidity, wind direction, wind
 * speed and the saved place name. It runs the same cycle as WidgetProvider1 with its own static
 * alarm and timestamp. Each ACTION_APPWIDGET_UPDATE cancels the previous alarm and sets a new one
 * for the next whole minute, which re-sends that broadcast and keeps a minute loop going. The
 * custom action forces a download. Per instance, onUpdate either starts a download via
 * XmlDownAsynctask and refreshes from the Handler, or redraws at once from NowWeatherHelper.
 * Disabling the provider or deleting its last instance cancels the loop.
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

public class WidgetProvider2 extends CommonWidget {
    private final String LOG_TAG = "KMA " + getClass().getName();
    /**
     * Static so that the alarm set on one broadcast can be cancelled on a later one; they start
     * out null in a new process.
     */
    private static AlarmManager mManager;
    private static PendingIntent mSender;
    /**
     * -1 stands for no download in this process yet, which sends shouldUpdateWeather to the
     * cached-time comparison.
     */
    private static long lastUpdated = -1;
    /**
     * Read only inside the onUpdate call made by the custom action, which sets it just before that
     * call.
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
            // A null action raises an exception here, and the catch only prints it.
            String action = intent.getAction();
            
            if (action.equals("kr.co.quatetor.app.APPWIDGET_UPDATE")) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider2.class.getName());
                // All IDs of this provider are fetched, so the forced refresh covers every
                // instance.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                forceWeatherUpdate = true;
                onUpdate(context, appWidgetManager, appWidgetIds);
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // Each alarm re-sends this update intent, making a minute loop; only one alarm
                // stays pending. The intent is given every instance's ID, since a new widget's
                // update names only that widget.
                removePreviousAlarm(context);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider2.class)));
                // Because the previous PendingIntent was cancelled, request code 0 with flags 0
                // yields a fresh one that wraps this intent and its IDs.
                mSender = PendingIntent.getBroadcast(context, 0, intent, 0);
                mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // RTC alarms do not wake a sleeping device, so the loop pauses until the device
                // wakes.
                mManager.set(AlarmManager.RTC, nextScheduleTime(), mSender);   // 다음 분 시작 시 업데이트
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
                removePreviousAlarm(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    
    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        int N = appWidgetIds.length;
        boolean downloaded = false;
        for (int i=0; i<N; i++) {
            final int appWidgetId = appWidgetIds[i];
            // A forced pass never calls shouldUpdateWeather.
            if (forceWeatherUpdate || shouldUpdateWeather(context, appWidgetManager, appWidgetId)) {
                downloaded = true;
                updateAppWidget(context, appWidgetManager, appWidgetId);
            } else {
                updateAppWidgetWithoutDownload(context, appWidgetManager, appWidgetId);
            }
        }
        // Stamped when the requests have started; one value covers all instances of this
        // provider, so it is set, and the force flag cleared, only after the whole pass.
        if (downloaded) lastUpdated  = Calendar.getInstance().getTimeInMillis();
        forceWeatherUpdate = false;
    }
    
    private long nextScheduleTime() {
        // Seconds left to the next minute: at second 15 it adds 45 s, and at second 0 it adds 60
        // s. The current millisecond is kept, so the alarm falls just past the minute.
        return System.currentTimeMillis() + ((60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000);
    }
    
    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cancels the loop when no instance remains; a later ACTION_APPWIDGET_UPDATE re-arms it.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider2.class)).length == 0) removePreviousAlarm(context);
    }

    /**
     * Cancelling the PendingIntent too ensures the next getBroadcast builds a new one. After a
     * process restart the statics are null, so the alarm's PendingIntent is looked up again by its
     * intent. Errors are logged, not thrown.
     */
    public void removePreviousAlarm(Context context) {
        try {
            // With FLAG_NO_CREATE the lookup returns null when nothing matches. Extras don't count
            // in the match, so an action and component equal to onReceive's intent is enough to
            // find its PendingIntent.
            if (mSender == null) mSender = PendingIntent.getBroadcast(context, 0, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(context, WidgetProvider2.class)), PendingIntent.FLAG_NO_CREATE);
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
        // This is an array position, not minutes; the resource array maps it to minutes.
        int intervalIndex = PrefHandler.getInstance(context).getRefreshInterval();
        int[] intervalArray = context.getResources().getIntArray(R.array.widget_refresh_interval_values);
        int interval = 0;

        try {
            // If the index falls outside the array, the error is logged and interval stays 0.
            interval = intervalArray[intervalIndex];
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        
        boolean shouldUpdate = false;
        // Interval 0 or no download yet: compare the time of the cached observation with the
        // hourly boundary from getVSDFSNextAutoUpdateTime.
        if (interval == 0 || lastUpdated == -1) {
            Calendar cachedWeatherCal = Calendar.getInstance();
            Calendar weatherUpdateCal = getVSDFSNextAutoUpdateTime(context, appWidgetManager, appWidgetId);
            PrefHandler pref = PrefHandler.getInstance(context);
            LocationDTO local = pref.getWidgetLocal(appWidgetId);
            shouldUpdate = true;
            
            try {
                NowWeatherHelper.getInstance(context).getNowWeather(local);
                // Any exception, such as a missing location or no map entry so that setTime gets
                // null, returns true and makes a download.
                cachedWeatherCal.setTime(NowWeatherHelper.lastUpdatedWeatherTm.get("odam_" + local.getLocalX() + "_" + local.getLocalY()));
            } catch (Exception e) {
                return shouldUpdate;
            }
            
            // Example: at 09:40 the boundary is 09:00, so a cache dated 08:00 downloads and one
            // dated 09:00 does not.
            shouldUpdate = cachedWeatherCal.getTime().getTime() < weatherUpdateCal.getTime().getTime();
        } else if (interval == 1) {
            // Interval 1 turns off scheduled downloads; the forced action still downloads.
            shouldUpdate = false;
        } else {
            long current  = Calendar.getInstance().getTimeInMillis();
            // With interval 60, at least 3,600,000 ms must separate now from the last download
            // start.
            shouldUpdate = ((current - lastUpdated) >= (interval * 1000 * 60));
        }
        
        return shouldUpdate;
    }
    
    private void addButtonOverlay(Context context, int appWidgetId, RemoteViews remoteView) {
        // 위젯 클릭 시 WidgetSetActivity 실행
        Intent intent = new Intent(context, WidgetSetActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("appWidgetType", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One PendingIntent per instance, since the widget ID is the request code;
        // FLAG_UPDATE_CURRENT keeps its extras current, and appWidgetType 2 tells it apart from
        // WidgetProvider1's 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);
    }

    public void updateAppWidgetWithoutDownload(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        PrefHandler pref = PrefHandler.getInstance(context);
        // The RemoteViews is built fresh on every refresh, so the click intent is attached again
        // each time.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout2);
        addButtonOverlay(context, appWidgetId, remoteView);
        
        LocationDTO local = pref.getWidgetLocal(appWidgetId);
        fillContents(context, local, remoteView);
        remoteView.setViewVisibility(R.id.progress, View.GONE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    private void fillContents(Context context, LocationDTO local, RemoteViews remoteView) {
        // The weather values are those NowWeatherHelper holds for the location when this runs.
        WeatherDTO info = NowWeatherHelper.getInstance(context).getNowWeather(local);        
        remoteView.setImageViewBitmap(R.id.imgWeather, WeatherUtils.getDFSWfCodeBitmap(context, info.getWfKor(), info.getHour()));
        remoteView.setTextViewText(R.id.txtTemp, info.getTempEx());
        remoteView.setTextViewText(R.id.txtRainFall, info.getRn1Null());
        remoteView.setTextViewText(R.id.txtHumidity, info.getReh());
        remoteView.setTextViewText(R.id.txtWind, info.getWdKor());
        remoteView.setTextViewText(R.id.txtWindSpeed, info.getWs());
        // Unlike WidgetProvider1, the place name comes from the saved location's getLocalName2,
        // not from the weather record.
        remoteView.setTextViewText(R.id.txtAddress, local.getLocalName2());
    }
    
    public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
            final int appWidgetId) {
        PrefHandler pref = PrefHandler.getInstance(context);
        final PropertyUtil properties = PropertyUtil.getInstance(context);
        final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout2);
        // The first push shows only the progress indicator, without a click intent; the later push
        // from handleMessage has both.
        remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
        
        addButtonOverlay(context, appWidgetId, remoteView);

        final LocationDTO local = pref.getWidgetLocal(appWidgetId);

        XmlDownAsynctask xmlDown = new XmlDownAsynctask(context, true);
        // The Handler runs handleMessage on the looper of the thread that created it, and it
        // refills the views for any message received.
        xmlDown.execute(new AsynctaskDTO(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The views are refilled from NowWeatherHelper, not from the message, so they show
                // its data after the download.
                fillContents(context, local, remoteView);
                remoteView.setViewVisibility(R.id.progress, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteView);
            }
        }, properties.getUrl("API.NOW.WEATHER", local), properties.getXml("XML.NOW.WEATHER", local)));
    }
}
