/*
 * Base widget provider that keeps the framework's default onUpdate and onReceive behaviour and
 * adds three helpers that round the current local time down to a recent boundary: the top of the
 * hour, a 3-hour slot or a 6-hour slot. Each helper builds a fresh Calendar from
 * Calendar.getInstance(), picks an hour and zeroes the smaller fields, so results compare exactly
 * by milliseconds. WidgetProvider1 and WidgetProvider2 extend it and call the hourly helper to
 * judge whether cached weather is stale.
 */
package kr.co.quatetor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class CommonWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
    
    /**
     * <pre>
     * 현재처럼 30분 이전이면 한시간 전으로, 아니면 현재시간의 매정시로 설정한다.
     * </pre>
     */
    protected Calendar getVSDFSNextAutoUpdateTime(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Calendar weatherUpdateCal = Calendar.getInstance();
        
        // At 14:20 this returns 13:00:00.000 and at 14:45 it returns 14:00:00.000, so the result
        // is always between 30 and just under 90 minutes old.
        if (weatherUpdateCal.get(Calendar.MINUTE) < 30) {
            // add carries into the date, so 00:10 on the 1st becomes 23:00 on the last day of the
            // previous month.
            weatherUpdateCal.add(Calendar.HOUR_OF_DAY, -1);
            weatherUpdateCal.set(Calendar.MINUTE, 0);
            weatherUpdateCal.set(Calendar.SECOND, 0);
            weatherUpdateCal.set(Calendar.MILLISECOND, 0);
        } else {
            weatherUpdateCal.set(Calendar.MINUTE, 0);
            weatherUpdateCal.set(Calendar.SECOND, 0);
            weatherUpdateCal.set(Calendar.MILLISECOND, 0);
        }
        
        return weatherUpdateCal;
    }
    
    // 가장 최근의 3시간 단위 발표 시각(2, 5, 8, 11, 14, 17, 20, 23시)
    protected Calendar getDFSNextAutoUpdateTime(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Calendar weatherUpdateCal = Calendar.getInstance();
        // HOUR_OF_DAY runs 0 to 23, and each branch maps it to the latest slot hour not after it;
        // for example, 13 gives 11 and 23 gives 23.
        int nowHour = weatherUpdateCal.get(Calendar.HOUR_OF_DAY);
        if (nowHour < 2) {
            // Hours 0 and 1 come before the first slot of the day, so the date is stepped back
            // first; add rolls month and year, so 01:30 on 1 January gives 23:00 on 31 December.
            weatherUpdateCal.add(Calendar.DAY_OF_MONTH, -1);
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 23);
        } else if (nowHour >= 2 && nowHour < 5) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 2);
        } else if (nowHour >= 5 && nowHour < 8) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 5);
        } else if (nowHour >= 8 && nowHour < 11) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 8);
        } else if (nowHour >= 11 && nowHour < 14) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 11);
        } else if (nowHour >= 14 && nowHour < 17) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 14);
        } else if (nowHour >= 17 && nowHour < 20) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 17);
        } else if (nowHour >= 20 && nowHour < 23) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 20);
        } else {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 23);
        }
        
        // Zeroing these fields makes any two calls within the same slot return equal times.
        weatherUpdateCal.set(Calendar.MINUTE, 0);
        weatherUpdateCal.set(Calendar.SECOND, 0);
        weatherUpdateCal.set(Calendar.MILLISECOND, 0);
        
        return weatherUpdateCal;
    }
    
    
    // 가장 최근의 6시간 단위 발표 시각(5, 11, 17, 23시)
    protected Calendar getDailyLandNextAutoUpdateTime(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Calendar weatherUpdateCal = Calendar.getInstance();
        int nowHour = weatherUpdateCal.get(Calendar.HOUR_OF_DAY);
        // Before 05:00 no slot of today has passed: 04:59 gives yesterday 23:00, 16:10 gives 11:00
        // and 23:30 gives 23:00.
        if (nowHour < 5) {
            weatherUpdateCal.add(Calendar.DAY_OF_MONTH, -1);
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 23);
        } else if (nowHour >= 5 && nowHour < 11) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 5);
        } else if (nowHour >= 11 && nowHour < 17) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 11);
        } else if (nowHour >= 17 && nowHour < 23) {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 17);
        } else {
            weatherUpdateCal.set(Calendar.HOUR_OF_DAY, 23);
        }
        
        weatherUpdateCal.set(Calendar.MINUTE, 0);
        weatherUpdateCal.set(Calendar.SECOND, 0);
        weatherUpdateCal.set(Calendar.MILLISECOND, 0);
        
        return weatherUpdateCal;
    }

}
