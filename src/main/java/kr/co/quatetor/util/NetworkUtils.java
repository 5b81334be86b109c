/*
 * Checks whether the device has a usable network connection and, when it does not, shows an alert
 * dialog through AppUtils and returns false. Wi-Fi connections are checked against the Wi-Fi
 * manager, while other connection types need a stored user agreement from PrefHandler before they
 * count as usable.
 */
package kr.co.quatetor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import kr.co.drataro.mcat.app.android.R;

/**
 * 네트워크 유틸리티 클래스
 */
public class NetworkUtils {


	/**
	 * Returns true only when an active network is connected and either it is Wi-Fi with Wi-Fi
	 * enabled and a non-null SSID, or it is another type and PrefHandler reports network
	 * agreement. negOnClcik is passed to every dialog, but posOnClick is used only by the
	 * mobile-data consent dialog.
	 */
	public static boolean isConnected(Context con, DialogInterface.OnClickListener posOnClick, DialogInterface.OnClickListener negOnClcik) {

		ConnectivityManager conMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null when there is no active network, so the null case
		// goes to the else branch.
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

		// 네트워크 연결이 없을경우 알럿창을 노출한다.
		if (netInfo != null  &&  netInfo.isConnected() ) {

			// Wifi 연결상태 인경우 연결 네트워크 정보를 확인한다.
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiMgr = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifInfo = wifiMgr.getConnectionInfo();

				if(!wifiMgr.isWifiEnabled() ||  wifInfo.getSSID()==null){
					AppUtils.makeAlertDialog(con, con.getResources().getString(R.string.app_name),  "Wi-Fi 신호가 미약합니다.\n연결정보를 확인해주시기 바랍니다.\n실시간 정보를 확인 할 수 없습니다.", negOnClcik);
					return false;
				}
			} else if(!PrefHandler.getInstance(con).isNetworkAgree()){
				// The title, message and two button labels are passed together so the consent
				// dialog can offer accept and cancel. The method still returns false here, so the
				// user's choice can reach the caller only through the two listeners.
				String[] arrText = new String[]{"DATA 접속 확인", "3G/ 4G 로 연결할 경우 통신료가 발생합니다.", "접속", "취소" };
				AppUtils.makeAlertDialog(con, arrText, posOnClick, negOnClcik);
				return false;
			}
			return true;
		} else {
			//네트워크 신호 미약으로 서비스 이용 불가 알럿창 호출
			AppUtils.makeAlertDialog(con, con.getResources().getString(R.string.app_name),  "Wi-Fi, 3G/4G의 신호가 미약합니다.\n연결정보를 확인해주시기 바랍니다.\n실시간 정보를 확인 할 수 없습니다.", negOnClcik);
			return false;
		}

	}


}
