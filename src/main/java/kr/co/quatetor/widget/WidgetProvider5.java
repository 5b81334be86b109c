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
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.TownForecastDTO;
import kr.co.quatetor.dto.WeatherDTO;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.helper.TownForecastHelper;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

/**
 * Shared by every widget id of this provider. Each broadcast gets a new provider instance, so
 * state that must last between broadcasts is kept in static fields.
 */
public class WidgetProvider5 extends CommonWidget {

    private final String    LOG_TAG                 = "KMA " + getClass().getName();

    /**
     * Time of the last download, in epoch milliseconds. -1 means no download yet in this process,
     * which makes shouldUpdateWeather compare against the cached data's time instead of the
     * interval.
     */
    private static long     lastUpdated             = -1;

    /**
     * Set by the app's own update action just before it calls onUpdate on this same instance. It
     * is cleared after that loop.
     */
    private boolean         forceWeatherUpdate      = false;

    /**
     * Static so that a later instance, on delete or disable, can cancel the alarm an earlier
     * instance registered.
     */
    private static AlarmManager     mManager        = null;
    private static PendingIntent    mSender         = null;

    /**
     * This handler does nothing. It is passed to the current-observation download, so finishing
     * that download alone does not redraw the widget.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * 앱위젯이 지정한 간격으로 업데이트되는 시점에 호출됩니다.
     * 특정한 경우가 아닌 화면에 업데이트가 필요한 경우에는 AppWidgetHost.startListening() 이 호출됩니다.
     * 이 때 onUpdate 를 자동으로 호출하게 되며
     * android:updatePeriodMillis 속성으로 setting 된 값이 사용됩니다.
     * 
     * 이 메소드는 적어도 매 updatePeriodMillis 마다 한번씩 호출되지만,
     * updatePeriodMillis 가 0인 경우는 호출되지 않습니다.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        boolean downloaded = false;

        for (int i = 0; i < appWidgetIds.length; i++) {

            int appWidgetId = appWidgetIds[i];

            if(!forceWeatherUpdate && !shouldUpdateWeather(context, appWidgetManager, appWidgetId)) {

                updateAppWidgetWithoutDownload(context, appWidgetManager, appWidgetId);

            } else {

                downloaded = true;

                updateAppWidget(context, appWidgetManager, appWidgetId);

            }
        }

        // Stamped and cleared once after the pass, so every widget in it is checked against the
        // same earlier download, and a forced pass downloads for every widget.
        if(downloaded)
            lastUpdated = Calendar.getInstance().getTimeInMillis();
        forceWeatherUpdate = false;
    }

    /**
     * 앱위젯이 처음 생성될 때 한번만 호출됩니다.
     * 동일한 앱위젯에 인스턴스가 계속 추가되어도 호출되지 않습니다.
     * 앱위젯에서 필요한 일회성 설정을 진행합니다.
     */
    @Override
    public void onEnabled(Context context) {

        super.onEnabled(context);

    }

    /**
     * 날씨 업데이트 필요 유무 조회
     */
    private boolean shouldUpdateWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // 사용자 설정 주기에 의한 업데이트 필요 여부 조회
        int idx = PrefHandler.getInstance(context).getRefreshInterval();
        int arr[] = context.getResources().getIntArray(R.array.widget_refresh_interval_values);

        int updatePeriodMinutes = 0;
        try {
            // An index outside the array leaves the period at 0, which falls through to the
            // cache-time check below.
            updatePeriodMinutes = arr[idx];
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        // The cache-time check runs when the period is 0 or nothing has been downloaded yet. A
        // download is needed if the cached data is older than the latest scheduled forecast
        // update.
        if(updatePeriodMinutes == 0 || lastUpdated == -1) {

            /* 업데이트 시간보다 다운로드 시간이 이전일때 업데이트 true */

            // (전회) 초단기예보 업데이트 타임
            Calendar vsdfsNextUpdateDateCal = getVSDFSNextAutoUpdateTime(context, appWidgetManager, appWidgetId);
            // 캐쉬당시 시간
            Calendar markedContentTime = Calendar.getInstance();
            LocationDTO local = PrefHandler.getInstance(context).getWidgetLocal(appWidgetId);

            try {

                NowWeatherHelper.getInstance(context).getNowWeather(local);
                // The key has to match the one the helper writes: "odam_" plus the grid x and y. A
                // missing cache, a null location or a failed fetch throws here, and the method
                // then reports that an update is needed.
                markedContentTime.setTime(NowWeatherHelper.lastUpdatedWeatherTm.get("odam_" + local.getLocalX() + "_" + local.getLocalY()));

            }
            catch(Exception e) {

                Log.e(LOG_TAG, e.getMessage(), e);
                return true;

            }

            if (markedContentTime.getTime().getTime() < vsdfsNextUpdateDateCal.getTime().getTime()) {
                return true;
            } else {

                // (전회) 단기예보 업데이트 타임
                Calendar dfsNextUpdateDateCal = getDFSNextAutoUpdateTime(context, appWidgetManager, appWidgetId);
                // 캐쉬당시 시간
                markedContentTime = Calendar.getInstance();

                try {

                    TownForecastHelper.getInstance(context).getTownforecast(local);
                    // The short-term forecast cache uses the prefix "dfs_" with the same grid
                    // coordinates.
                    markedContentTime.setTime(TownForecastHelper.lastUpdatedWeatherTm.get("dfs_" + local.getLocalX() + "_" + local.getLocalY()));

                }
                catch(Exception e) {

                    // 이전에 데이터가 없으면 무조건 업데이트
                    return true;

                }

                return markedContentTime.getTime().getTime() < dfsNextUpdateDateCal.getTime().getTime();

            }

        } else {


            // A period value of 1 never triggers a download from this check.
            if (updatePeriodMinutes == 1) {

                return false;
            } else {

                long now = Calendar.getInstance().getTimeInMillis();
                // The period is in minutes. For example, 30 gives 30*1000*60 = 1,800,000 ms since
                // the last download.
                return now - lastUpdated >= updatePeriodMinutes*1000*60;

            }

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        String action = intent.getAction();

        // This is the app's own refresh broadcast. It forces every widget of this provider to
        // download.
        if(action.equals("kr.co.quatetor.app.APPWIDGET_UPDATE")) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider5.class.getName() );
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(thisAppWidget);

            /**
             * 전체 강제 업데이트
             */
            forceWeatherUpdate = true;
            onUpdate(context, appWidgetManager, appWidgetIds);

        } else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            // 위젯 알람 작업
            removePreviousAlarm(context);

            // The alarm wraps this same update intent, so each delivery reschedules the next one.
            // The net effect is roughly one update per minute. An RTC alarm does not wake the
            // device; it fires when the device next wakes. The intent is given every widget id,
            // since a new widget's update names only that widget.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider5.class)));
            mSender = PendingIntent.getBroadcast(context, 0, intent, 0);
            mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // 다음 일정을 등록한다.
            mManager.set(AlarmManager.RTC, nextScheduleTime(), mSender);

        } else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            removePreviousAlarm(context);
        }

    }

    /**
     * For example, at 10:15:42.300 this adds 18 s and returns 10:16:00.300.
     */
    private long nextScheduleTime(){

        // 현재 시간에서 다음 분이 시작될 때까지의 시간 리턴
        return System.currentTimeMillis() + (60 - Calendar.getInstance().get(Calendar.SECOND))*1000;

    }


    /**
     * 앱위젯 인스턴스가 삭제될 때 호출됩니다.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetId){

        super.onDeleted(context, appWidgetId);

        // 알람 제거 (only when no widget of this provider remains)
        if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider5.class)).length == 0)
            removePreviousAlarm(context);

    }

    /**
     * Cancels both the registered alarm and the PendingIntent itself. After a process restart the
     * statics are null, so the alarm's PendingIntent is looked up again by its intent. Any
     * exception is only logged, so delete and disable always finish.
     */
    public void removePreviousAlarm(Context context) {

        try {

            if(mSender==null)
                mSender = PendingIntent.getBroadcast(context, 0, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(context, WidgetProvider5.class)), PendingIntent.FLAG_NO_CREATE);
            if(mManager==null)
                mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            if(mSender!=null) {

                if(mManager!=null)
                    mManager.cancel(mSender);

                mSender.cancel();

            }

        } catch(Exception e){
            Log.e(LOG_TAG, e.getMessage(), e);
        }

    }

    /**
     * 버튼 오버레이
     */
    private void addButtonOverlay(Context context, int appWidgetId, RemoteViews remoteView) {

        Intent intent = new Intent(context, WidgetSetActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("appWidgetType", 5);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using the widget id as the request code keeps one PendingIntent per widget. Without it,
        // FLAG_UPDATE_CURRENT would overwrite the id extra for every widget.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);

    }

    /**
     * 다운로드 없이 저장된 내용으로 위젯 갱신
     */
    public void updateAppWidgetWithoutDownload(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        PrefHandler pref = PrefHandler.getInstance(context);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout5);

        addButtonOverlay(context, appWidgetId, remoteView);

        LocationDTO local = pref.getWidgetLocal(appWidgetId);

        fillContents(context, local, remoteView);
        remoteView.setViewVisibility(R.id.progress, View.GONE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);

    }

    /**
     * updateAppWidget
     *
     * 현재 기상관측과 동네예보를 내려받은 뒤 위젯 내용을 갱신한다.
     */
    public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        final PrefHandler pref = PrefHandler.getInstance(context);
        final PropertyUtil properties = PropertyUtil.getInstance(context);

        // The progress view is pushed right away. This same RemoteViews object is filled in and
        // pushed again when the forecast download finishes.
        final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout5);
        remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);

        addButtonOverlay(context, appWidgetId, remoteView);

        final LocationDTO local = pref.getWidgetLocal(appWidgetId);

        // Only the second task's handler redraws the widget. When it does, fillContents reads the
        // cached results of both downloads.
        XmlDownAsynctask xmlDown = new XmlDownAsynctask(context, true);
        AsynctaskDTO param[] = {
            // 현재 기상관측
            new AsynctaskDTO(
                handler,
                properties.getUrl("API.NOW.WEATHER", local),
                properties.getXml("XML.NOW.WEATHER", local)
            ),
            // 동네예보
            new AsynctaskDTO(
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        fillContents(context, local, remoteView);
                        remoteView.setViewVisibility(R.id.progress, View.GONE);
                        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
                    }
                },
                properties.getUrl("API.TOWN.FORECAST", local),
                properties.getXml("XML.TOWN.FORECAST", local)
            )
        };
        xmlDown.execute(param);
    }

    /**
     * 내용 채우기
     */
    private void fillContents(Context context, LocationDTO local, RemoteViews remoteView) {

        Calendar now = Calendar.getInstance();

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min  = now.get(Calendar.MINUTE);

        // Converts to a 12-hour clock: 13 becomes 1, and 12 stays 12.
        if(hour > 12)
            hour = hour - 12;

        String noon = (now.get(Calendar.AM_PM) == Calendar.AM ? "오전" : "오후");

        // 현재시간 표시
        remoteView.setTextViewText(R.id.txtNoon, noon);
        // Pads single digits, so 9:05 shows as "09:05".
        remoteView.setTextViewText(R.id.txtTime, (hour >= 10 ? hour : "0"+hour)+":"+(min >= 10 ? min : "0"+min));

        // 현재 지역 표시
        remoteView.setTextViewText(R.id.txtAddress, local.getLocalName());

        // 기상관측 내용
        WeatherDTO nowInfo = NowWeatherHelper.getInstance(context).getNowWeather(local);

        // If the observation is invalid, these views keep their layout defaults, because a new
        // RemoteViews is built for every update.
        if(nowInfo.isValid()) {

            remoteView.setImageViewBitmap(R.id.imgWeather, WeatherUtils.getDFSWfCodeBitmap(context, nowInfo.getWfKor(), nowInfo.getHour()));
            remoteView.setTextViewText(R.id.txtTemp, nowInfo.getTempEx());
            remoteView.setTextViewText(R.id.txtHumidity, nowInfo.getReh());
            remoteView.setTextViewText(R.id.txtWindly, AppUtils.fixNull(nowInfo.getWdKor(), "-"));
            remoteView.setTextViewText(R.id.txtWindSpeed, nowInfo.getWs());
            remoteView.setTextViewText(R.id.txtRainfall, nowInfo.getRn1Kor());
            remoteView.setTextViewText(R.id.txtWeatherTime, nowInfo.getTmEx() + " 현재");

        }

        // 동네예보 내용
        TownForecastHelper townHelper = TownForecastHelper.getInstance(context);
        Map<String, TownForecastDTO> townForecastMap = townHelper.getTownforecast(local);

        List<Integer[]> idList = new ArrayList<Integer[]>();
        idList.add(
            new Integer[] {
                R.id.txtHour1,
                R.id.imgWeather1,
                R.id.txtTemp1,
                R.id.txtWindly1,
                R.id.txtWindSpeed1
            }
        );
        idList.add(
            new Integer[] {
                R.id.txtHour2,
                R.id.imgWeather2,
                R.id.txtTemp2,
                R.id.txtWindly2,
                R.id.txtWindSpeed2
            }
        );
        idList.add(
            new Integer[] {
                R.id.txtHour3,
                R.id.imgWeather3,
                R.id.txtTemp3,
                R.id.txtWindly3,
                R.id.txtWindSpeed3
            }
        );

        if(townForecastMap != null) {

            // Keys are sorted as integers, so "900" comes before "1000". The lookup rebuilds each
            // key with Integer.toString, so only keys in that form are found.
            List<Integer> townkeys = AppUtils.getKeyListInt(townForecastMap);
            Collections.sort(townkeys);

            for(int i = 0; i < townkeys.size(); i++) {

                try {

                    TownForecastDTO info = townForecastMap.get(Integer.toString(townkeys.get(i)));
                    Integer arrID[] = idList.get(i);

                    remoteView.setTextViewText(arrID[0], info.getHourSymbol());
                    remoteView.setImageViewResource(arrID[1], info.getDFSWfCode());
                    remoteView.setTextViewText(arrID[2], info.getTempSymbol(""));
                    remoteView.setTextViewText(arrID[3], AppUtils.fixNull(info.getWdKor(), "-"));
                    remoteView.setTextViewText(arrID[4], info.getWs());

                    // Only three forecast rows exist in the layout. The loop stops after the third
                    // key that renders without error.
                    if(i >= 2)
                        break;

                } catch(Exception e) {
                    // A failed row is skipped, and the remaining keys still fill the rows that
                    // follow.
                    e.printStackTrace();
                }

            }

        }

    }

}
