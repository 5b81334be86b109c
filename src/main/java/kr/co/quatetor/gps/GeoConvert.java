/*
 * Converts a longitude/latitude pair to fractional grid coordinates with a two-parallel Lambert
 * conformal conic projection; the constants fix earth radius, cell size, parallels and the
 * origin's place on the grid. GridConverter is an inner (non-static) class, so it is built from an
 * instance, e.g. GeoConvert.getInstance().new GridConverter(). The cone constants are recomputed
 * on each call, and X and Y are returned unrounded.
 */
package kr.co.quatetor.gps;

/**
 * Lambert conformal conic projection of lat/lon onto the 5 km weather grid.
 */
public class GeoConvert {

	private static final double RE = 6371.00877;	// earth radius (km)
	private static final double GRID = 5.0;		// grid spacing (km)
	private static final double SLAT1 = 30.0;	// standard parallel 1
	private static final double SLAT2 = 60.0;	// standard parallel 2
	private static final double OLON = 126.0;	// origin longitude
	private static final double OLAT = 38.0;	// origin latitude
	private static final double XO = 43;		// origin grid x
	private static final double YO = 136;		// origin grid y

	private static GeoConvert instance = new GeoConvert();

	public static GeoConvert getInstance() {
		return instance;
	}

	public static class Grid {
		public float X;
		public float Y;
	}

	public class GridConverter {

		public Grid ConvertToGrid(float lon, float lat) {
			double degrad = Math.PI / 180.0;
			// Radius in cell units, so every distance below comes out in grid cells rather than
			// km.
			double re = RE / GRID;
			double slat1 = SLAT1 * degrad;
			double slat2 = SLAT2 * degrad;
			double olon = OLON * degrad;
			double olat = OLAT * degrad;

			double sn = Math.tan(Math.PI * 0.25 + slat2 * 0.5) / Math.tan(Math.PI * 0.25 + slat1 * 0.5);
			sn = Math.log(Math.cos(slat1) / Math.cos(slat2)) / Math.log(sn);
			double sf = Math.pow(Math.tan(Math.PI * 0.25 + slat1 * 0.5), sn) * Math.cos(slat1) / sn;
			double ro = re * sf / Math.pow(Math.tan(Math.PI * 0.25 + olat * 0.5), sn);

			double ra = re * sf / Math.pow(Math.tan(Math.PI * 0.25 + lat * degrad * 0.5), sn);
			double theta = lon * degrad - olon;
			// Wraps the longitude difference into [-π, π] before it is scaled by the cone
			// constant.
			if (theta > Math.PI) theta -= 2.0 * Math.PI;
			if (theta < -Math.PI) theta += 2.0 * Math.PI;
			theta *= sn;

			Grid grid = new Grid();
			// At the origin (lon 126, lat 38) theta is 0 and ra equals ro, so X = 43 and Y = 136;
			// moving north shrinks ra, so Y grows northward.
			grid.X = (float) (ra * Math.sin(theta) + XO);
			grid.Y = (float) (ro - ra * Math.cos(theta) + YO);
			return grid;
		}
	}
}
