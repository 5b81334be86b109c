/*
 * SAX handler that, across a stream of point elements, keeps the point whose x/y match a given
 * grid cell and whose coordinates lie closest to a given longitude and latitude. Each matching
 * point turns its comma-separated degree, minute and second attributes into decimal degrees,
 * measures distance with Calc, and replaces the stored result only when it is strictly closer.
 * getDongInfo is read after parsing ends.
 */
package kr.co.quatetor.gps;

import android.util.Log;

import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GPSHandler extends DefaultHandler {
	public String LOG_TAG = "KMA "+getClass().getName() ;
	/**
	 * Smallest distance seen so far, in kilometres; it starts far above any distance Calc can
	 * return, so the first matching point always wins.
	 */
	private double MarginOfError = 999999999;

	/**
	 * Stores x, y, "sd gg dong" joined by spaces, and code of the nearest point; all four stay
	 * null until a point matches.
	 */
	private String arrLocaionInfo[] = null;

	private String X;
	private String Y;

	private double Lon;
	private double Lat;

	public GPSHandler(int X, int Y, double lon, double lat) {
		this.arrLocaionInfo = new String[4];
		this.X = Integer.toString(X);
		this.Y = Integer.toString(Y);
		this.Lon = lon;
		this.Lat = lat;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (localName.equals("point") && !atts.getValue("dong").equals("") && atts.getValue("x").equals(X) && atts.getValue("y").equals(Y)) {
			try {
				String arrLon360[] = atts.getValue("lon360").split(",");
				String arrLat360[] = atts.getValue("lat360").split(",");

				if (StringUtil.isNotEmpty(arrLon360[0]) && StringUtil.isNotEmpty(arrLat360[0])) {

					double lonT = Double.parseDouble(arrLon360[0]);
					// "d,m,s" becomes decimal degrees, e.g. "127,30,36" gives 127 + 0.5 + 0.01 =
					// 127.51; a value with fewer than three parts throws and is logged, leaving
					// the stored point unchanged.
					double lonM = Double.parseDouble(arrLon360[1]) / 60;
					double lonS = Double.parseDouble(arrLon360[2]) / 3600;

					double latT = Double.parseDouble(arrLat360[0]);
					double latM = Double.parseDouble(arrLat360[1]) / 60;
					double latS = Double.parseDouble(arrLat360[2]) / 3600;

					double value = Calc(Lat, Lon, latT + latM + latS, lonT + lonM + lonS);

					if (value < 0) value = -value;
					// On an equal distance, the earlier point in the document is kept.
					if (MarginOfError > value) {
						MarginOfError = value;
						arrLocaionInfo[0] = atts.getValue("x");
						arrLocaionInfo[1] = atts.getValue("y");
						arrLocaionInfo[2] = atts.getValue("sd") + " " + atts.getValue("gg") + " " + atts.getValue("dong");
						arrLocaionInfo[3] = atts.getValue("code");
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Haversine distance: c = 2·atan2(√a, √(1−a)) is the central angle in radians, scaled by a
	 * 6376.5 km radius; one degree of latitude on the same meridian gives c ≈ 0.01745 and about
	 * 111.3 km.
	 */
	public static double Calc(double Lat1, double Long1, double Lat2, double Long2) {
		double dLat1InRad = Lat1 * (Math.PI / 180);
		double dLong1InRad = Long1 * (Math.PI / 180);
		double dLat2InRad = Lat2 * (Math.PI / 180);
		double dLong2InRad = Long2 * (Math.PI / 180);

		double dLongitude = dLong2InRad - dLong1InRad;
		double dLatitude = dLat2InRad - dLat1InRad;

		double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(dLat1InRad) * Math.cos(dLat2InRad) * Math.pow(Math.sin(dLongitude / 2), 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double kEarthRadiusKms = 6376.5;
		double dDistance = kEarthRadiusKms * c;
		return dDistance;
	}

	public LocationDTO getDongInfo() {
		// A null code in the result means no point matched.
		LocationDTO local = new LocationDTO(arrLocaionInfo[0], arrLocaionInfo[1], arrLocaionInfo[2], arrLocaionInfo[3]);
		return local;
	}
}
