/*
 * Keeps a weekly forecast widget up to date. The app's custom update action gathers every placed
 * instance of this provider and runs the same onUpdate path that system updates use. For each
 * widget, updateAppWidget first shows a progress view. It then starts a download task whose
 * handler reads the weekly forecast for that widget's saved location, fills up to five day rows in
 * sorted key order, and pushes the finished views. The "_MIN" action is received but does nothing.
 */
package kr.co.quatetor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.WeeklyForecastDTO;
import kr.co.quatetor.helper.WeeklyForecastHelper;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

public class WidgetProvider6 extends AppWidgetProvider {

	/**
	 * Built from the runtime class name, so a subclass would log under its own name.
	 */
	private final String	LOG_TAG					= "KMA " + getClass().getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		super.onReceive(context, intent);
		String action = intent.getAction();
		
		if(action.equals("kr.co.quatetor.app.APPWIDGET_UPDATE")) {
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The component is built from this package and class, so the lookup returns the ids of
			// all placed instances of this provider.
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider6.class.getName());
			int appWidgetIds[] = appWidgetManager.getAppWidgetIds(thisAppWidget);

			onUpdate(context, appWidgetManager, appWidgetIds);
			
		} else if(action.equals("kr.co.quatetor.app.APPWIDGET_UPDATE_MIN")) {
			
		}
		
	}
	
	/**
	 * 앱위젯이 지정한 간격으로 업데이트되는 시점에 호출됩니다.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			
			int appWidgetId = appWidgetIds[i];
			// Each widget is refreshed on its own, so each one starts a separate download.
			updateAppWidget(context, appWidgetManager, appWidgetId);
			
		}
		
	}

	public void updateAppWidget(final Context context,
			final AppWidgetManager appWidgetManager, final int appWidgetId) {
		
		final PrefHandler pref = PrefHandler.getInstance(context);
		PropertyUtil properties = PropertyUtil.getInstance(context);
		final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout6);
		
		remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
		// This first push only shows the progress view. The click intent and forecast rows are
		// added to the same RemoteViews object and sent again once the handler runs.
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);

		Intent intent = new Intent(context, WidgetSetActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("appWidgetType", 6);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // The widget id is used as the request code, so each widget gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with this widget's values.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);
        
        // Each row lists date text, image, weather text, min temperature and max temperature, in
        // the index order that the handler writes to.
        final List<Integer[]> idList = new ArrayList<Integer[]>();
		idList.add(new Integer[] {R.id.txtDate1, R.id.imgWeather1, R.id.txtWeather1, R.id.txtMinTemp1, R.id.txtMaxTemp1});
		idList.add(new Integer[] {R.id.txtDate2, R.id.imgWeather2, R.id.txtWeather2, R.id.txtMinTemp2, R.id.txtMaxTemp2});
		idList.add(new Integer[] {R.id.txtDate3, R.id.imgWeather3, R.id.txtWeather3, R.id.txtMinTemp3, R.id.txtMaxTemp3});
		idList.add(new Integer[] {R.id.txtDate4, R.id.imgWeather4, R.id.txtWeather4, R.id.txtMinTemp4, R.id.txtMaxTemp4});
		idList.add(new Integer[] {R.id.txtDate5, R.id.imgWeather5, R.id.txtWeather5, R.id.txtMinTemp5, R.id.txtMaxTemp5});
		
        final LocationDTO local = pref.getWidgetLocal(appWidgetId);
        
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(context);
		AsynctaskDTO param[] = {
			// 중기예보
			new AsynctaskDTO(
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// 중기예보 내용
						WeeklyForecastHelper helper = WeeklyForecastHelper.getInstance(context);
						// If the map is null, no row is touched, but the issue time, address and
						// progress are still updated below.
						Map<String, WeeklyForecastDTO> weeklyForecastMap = helper.getWeeklyInfo(local);

						if(weeklyForecastMap != null) {
							List<String> weeklyKeys = AppUtils.getKeyList(weeklyForecastMap);
							// The keys are strings, so they sort lexicographically: "10" comes
							// before "9". Row i shows the entry with the i-th smallest key.
							Collections.sort(weeklyKeys);
							
							for(int i = 0; i < weeklyKeys.size(); i++) {

								try {

									WeeklyForecastDTO info = weeklyForecastMap.get(weeklyKeys.get(i));
									Log.e(LOG_TAG, info.toString());
									
									// With more than five keys, get(i) throws for i of 5 or more.
									// That exception is caught per entry, so extra entries are
									// skipped.
									Integer arrID[] = idList.get(i);

									remoteView.setTextViewText(arrID[0], info.getTmEf());
									remoteView.setImageViewBitmap(arrID[1], WeatherUtils.getDFSWfCodeBitmap(context, info.getWf()));
									remoteView.setTextViewText(arrID[2], info.getWf());
									remoteView.setTextViewText(arrID[3], info.getTmn());
									remoteView.setTextViewText(arrID[4], info.getTmx());
									
								} catch(Exception e) {
									// A failure skips only this row. The remaining rows and the
									// final push still run.
									e.printStackTrace();
								}

							}
						}
						
						remoteView.setTextViewText(R.id.txtWeatherTime, helper.getWeeklyTm() + " 발표");
						remoteView.setTextViewText(R.id.txtAddress, local.getLocalName());
						remoteView.setViewVisibility(R.id.progress, View.GONE);
						// This second push hides the progress view and shows the filled rows
						// together with the click intent.
						appWidgetManager.updateAppWidget(appWidgetId, remoteView);
						
					}
				}, 
				properties.getUrl("API.WEEKLY.FORECAST"), 
				properties.getXml("XML.WEEKLY.FORECAST")
			)
		};
		
		xmlDown.execute(param);

	}

}
