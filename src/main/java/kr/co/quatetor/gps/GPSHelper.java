/*
 * Finds the area the device is in and reports it to a caller's Handler. getLocal picks the best
 * enabled low-power provider, registers the listener and takes the last known fix, polling up to
 * 30 seconds when none exists. updateWithNewLocation converts the fix to a grid cell, parses the
 * bundled dong_list.xml asset with GPSHandler and stores the nearest point in local. Outcomes go
 * out as Message codes, and failures also raise an alert dialog; a fix delivered to the listener
 * re-runs the lookup on its own.
 */
package kr.co.quatetor.gps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.quatetor.dto.DongMapDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.parse.DongMapHelper;
import kr.co.quatetor.util.AppUtils;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GPSHelper {
	public String LOG_TAG = "KMA "+getClass().getName() ;
	/**
	 * Positive action of the "enable GPS" dialog: opens the system location settings so the user
	 * can turn a provider on.
	 */
	DialogInterface.OnClickListener posOnclick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			dialog.dismiss();
		}
	};

	/**
	 * Only position changes are handled; a delivered fix replaces local when the lookup succeeds.
	 */
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	private Context context;
	private LocationManager localMgr;
	private Location location;
	private LocationDTO local;

	private GPSHelper(Context context) {
		this.context = context;
		localMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each call builds a new helper with its own listener, so removeUpdates only unregisters the
	 * listener of that instance.
	 */
	public static GPSHelper getInstance(Context con) {
		return new GPSHelper(con);
	}

	/**
	 * 위치업데이트 해제
	 */
	public void removeUpdates() {
		localMgr.removeUpdates(listener);
	}

	/**
	 * Null until a lookup has succeeded; afterwards the most recent successful result.
	 */
	public LocationDTO getLocal() {
		return local;
	}

	/**
	 * Codes sent to the handler: 9 with the LocationDTO in obj on success, -1 when grid lookup or
	 * parsing fails or the cell has no dong point, -2 when no location is found, -3 when no
	 * enabled provider exists, -4 on any other exception.
	 */
	public void getLocal(Handler handler, DialogInterface.OnClickListener negOnclick) {
		Criteria criteria = new Criteria();
		// Coarse accuracy and low power let network-based providers qualify; passing true to
		// getBestProvider considers only enabled providers, and null means none is enabled.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		String provider = localMgr.getBestProvider(criteria, true);

		try {
			if (provider != null) {
				// Registering keeps the provider active, so getLastKnownLocation can start
				// returning a fix during the polling below.
				localMgr.requestLocationUpdates(provider, 1000, 1, listener);
				location = localMgr.getLastKnownLocation(provider);

				if (location == null) {
					// 최대 30초 동안 마지막 위치를 다시 조회
					long actionTime = 0;
					long lgTime = System.currentTimeMillis();
					// Spins on the calling thread without sleeping until a fix appears or 30000 ms
					// pass.
					while (location == null && actionTime < 30000) {
						actionTime = System.currentTimeMillis() - lgTime;
						location = localMgr.getLastKnownLocation(provider);
					}
					// Unregistered here after polling; on the path with an immediate fix, the
					// finally block in updateWithNewLocation unregisters instead.
					localMgr.removeUpdates(listener);
				}

				if (location != null) {
					if (updateWithNewLocation(location)) {
						DongMapHelper dongMapHelper = DongMapHelper.getInstance(context);
						Map<String, DongMapDTO> dongMap = dongMapHelper.getDongMapping();
						// The weekly dong mapping is attached before the result is posted with
						// what = 9.
						local.setLocalWeekly(dongMap);

						Message message = handler.obtainMessage();
						message.what = 9;
						message.obj = local;
						handler.sendMessage(message);
					} else {
						handler.sendMessage(handler.obtainMessage(-1));//data 연결 오류
						AppUtils.makeAlertDialog(context, "GPS 오류", "현재위치 정보를 확인 할 수 없습니다.\n다시 실행해 주십시요", negOnclick);
					}
				} else {
					handler.sendMessage(handler.obtainMessage(-2));
					AppUtils.makeAlertDialog(context, "GPS 오류", "현재위치 정보를 확인 할 수 없습니다.\n다시 실행해 주십시요", negOnclick);
				}
			} else {
				handler.sendMessage(handler.obtainMessage(-3));
				AppUtils.makeAlertDialog(context, "GPS 설정", "GPS사용을 활성화 하시겠습니까?", posOnclick, negOnclick);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			handler.sendMessage(handler.obtainMessage(-4));
		}
	}

	/**
	 * Converts lat/lon to a grid cell and picks the nearest dong point in that cell. Returns false
	 * on any failure or when the cell has no dong point, leaving local as it was; the listener is
	 * always unregistered, including when called from onLocationChanged.
	 */
	private boolean updateWithNewLocation(Location location) {
		try {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			// GridConverter is an inner class, so it is built from a GeoConvert instance; the cell
			// is rounded to ints so it matches the x/y attributes as text.
			GeoConvert.GridConverter gridConvert = GeoConvert.getInstance().new GridConverter();
			GeoConvert.Grid grid = gridConvert.ConvertToGrid((float) lon, (float) lat);

			GPSHandler gpsHandler = new GPSHandler(Math.round(grid.X), Math.round(grid.Y), lon, lat);

			SAXParserFactory SPF = SAXParserFactory.newInstance();
			SAXParser SP = SPF.newSAXParser();
			XMLReader XR = SP.getXMLReader();
			XR.setContentHandler(gpsHandler);
			// The asset stream is closed even when parsing throws.
			try (InputStream in = context.getAssets().open("dong_list.xml")) {
				XR.parse(new InputSource(in));
			}

			// A null code means no point in the cell matched, so local keeps its earlier value.
			if (gpsHandler.getDongInfo().getLocalCode() == null) return false;
			local = gpsHandler.getDongInfo();
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			return false;
		} finally {
			localMgr.removeUpdates(listener);
		}
		return true;
	}
}
