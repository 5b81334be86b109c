/*
 * Polls a remote HTTP endpoint for break news. Each start of the service runs a
 * DownloadBreakNewsTask, which re-arms a repeating alarm that fires an intent with action
 * "PollingService", builds a query from the user's preferences and fetches the response. Back on
 * the main thread, the task posts a notification when the response reports a new item. The
 * startAlarm field is shared across runs of the same service instance and gates the request. The
 * last reported value is kept in preferences under "serviceTime" so the same item is not notified
 * twice.
 */
package kr.co.quatetor.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.util.Date;
import java.util.List;

import kr.co.quatetor.activity.BreakActivity;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.StringUtil;
import kr.co.drataro.mcat.app.android.R;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class PollingService extends Service {

	/* The first run only schedules the alarm; requests start from the next run. */
	private boolean startAlarm = false;
	
	private class DownloadBreakNewsTask extends AsyncTask<Void, Void, String> {

		private NotificationManager notiMgr;
		private AlarmManager alarmMgr;
		private PendingIntent pendIntent;
		private ResponseHandler<String> resHandler;
		private ConnectivityManager conMgr;
		private NetworkInfo netInfo;
		private String serviceTime;
		private PrefHandler pref;
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Void... params) {
			
			this.notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			this.alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);  
			this.conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			this.pref = PrefHandler.getInstance(PollingService.this);
			// FLAG_CANCEL_CURRENT together with setRepeating below means each run replaces the
			// previous alarm instead of adding another one.
			this.pendIntent = PendingIntent.getService(PollingService.this, 0, new Intent("PollingService"), PendingIntent.FLAG_CANCEL_CURRENT);
			this.resHandler = new BasicResponseHandler();
			this.netInfo = conMgr.getActiveNetworkInfo();
			long firstTime = SystemClock.elapsedRealtime();
			// 600000 ms is ten minutes. The first alarm fires one interval from now, and later
			// ones fire every interval after that.
			long interval = 600000L;
			Log.e("PollingService", "Executed " + new Date());
			alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime+interval, interval, pendIntent);
			
			String responseBody = null;

			try {
				if(this.pref.isPushBreakNews()) {					
					// netInfo is null when no network is active, so it is checked before
					// isConnected.
					if(netInfo != null && netInfo.isConnected()  && startAlarm) {
						String breakNewsUrl = "http://www.kma.go.kr/wid/queryBreakNew.jsp";
						
						String param1 = "";
						boolean isAreaOnly = this.pref.isAreaBreakNews();
						// Coordinates of each saved location are joined as "x,y" pairs separated
						// by '/'. Example: locations (1,2) and (3,4) give "1,2/3,4". With no
						// locations, the f parameter is left out.
						if(isAreaOnly) {
							List<LocationDTO> localList = this.pref.getLocalList(false);
							for(LocationDTO local : localList) {
								if(StringUtil.isNotEmpty(param1)) {
									param1 += "/" + local.getLocalX() + "," + local.getLocalY();								
								} else {
									param1 += local.getLocalX() + "," + local.getLocalY();
								}
							}
						}
						
						if(StringUtil.isNotEmpty(param1)) {
							// The base URL has no '?', so whichever of f and t comes first is
							// joined with '?' and the other with '&'.
							if(breakNewsUrl.indexOf("?") > -1) breakNewsUrl += "&f=" + param1;
							else breakNewsUrl += "?f=" + param1;
						}
						String param2 = "";
						// Each selected break type adds one letter in this fixed order, and type 7
						// is never checked. Example: types 1, 3 and 10 give "WRY".
						if(this.pref.isBreakType(1)) param2 += "W";
						if(this.pref.isBreakType(2)) param2 += "V";
						if(this.pref.isBreakType(3)) param2 += "R";
						if(this.pref.isBreakType(4)) param2 += "S";
						if(this.pref.isBreakType(5)) param2 += "D";
						if(this.pref.isBreakType(6)) param2 += "O";
						if(this.pref.isBreakType(8)) param2 += "C";
						if(this.pref.isBreakType(9)) param2 += "T";
						if(this.pref.isBreakType(10)) param2 += "Y";
						if(this.pref.isBreakType(11)) param2 += "H";
						
						if(StringUtil.isNotEmpty(param2)) {
							if(breakNewsUrl.indexOf("?") > -1) breakNewsUrl  += "&t=" + param2;
							else breakNewsUrl  += "?t=" + param2;
						}
						
						Log.e("PollingService", "breakNewsUrl = " + breakNewsUrl);
						
						HttpClient cli = new DefaultHttpClient();
						responseBody = cli.execute(new HttpGet(breakNewsUrl), resHandler).trim();
						Log.e("PollingService", "BreakNews responseBody = " + responseBody);
					}
					
					// Set only when push break news is enabled, so while it is off each run just
					// re-arms the alarm.
					startAlarm = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseBody;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String responseBody) {
			if(responseBody != null && !responseBody.equals("")) {
				// The response is read as comma-separated fields. When the first field is "1", a
				// second field must exist.
				String[] arrValue = responseBody.split(",");
				this.serviceTime = this.pref.getString("serviceTime", "0");
				// Notifies only when the second field differs from the stored one, which defaults
				// to "0". Example: "1,X" with "0" stored saves "X" and notifies, and the same
				// response on the next poll does nothing.
				if(arrValue[0].equals("1") && !arrValue[1].equals(this.serviceTime)) {
					this.pref.putString("serviceTime", arrValue[1]);
					this.pref.commit();
					// The app_name resource id serves as the notification id, so cancel and notify
					// here act on the same single notification.
					this.notiMgr.cancel(R.string.app_name);
					showNotification(arrValue[1] + " , " + this.serviceTime);
				}
			}
		}
		
		private void showNotification(String code) {

			Notification noti = new Notification(R.drawable.icon, getText(R.string.strNotifiTitle),
					System.currentTimeMillis());
			noti.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
			noti.vibrate = new long[] { 1000, 1000, 1000 };

			PendingIntent contentIntent = PendingIntent.getActivity(PollingService.this, 0,
					new Intent(PollingService.this, BreakActivity.class), PendingIntent.FLAG_ONE_SHOT);

			// Auto-cancel removes the notification once the user opens BreakActivity through it.
			noti.flags |= Notification.FLAG_AUTO_CANCEL;

			noti.setLatestEventInfo(PollingService.this, getText(R.string.strNotifiTitle), getText(R.string.strNotifiMessage), contentIntent);

			this.notiMgr.notify(R.string.app_name, noti);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Runs a new task on each start; doInBackground ignores the three nulls.
		new DownloadBreakNewsTask().execute(new Void[]{null, null, null});
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.alarmCancle(this);
	}
	
}
