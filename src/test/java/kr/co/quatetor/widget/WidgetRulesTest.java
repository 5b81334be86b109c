package kr.co.quatetor.widget;

import static org.junit.Assert.*;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.view.View;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.Feeds;

/** The rules the widgets' downloads rest on. */
public class WidgetRulesTest extends WidgetTestBase {

	/**
	 * CommonWidget's latest issue times (hourly at half past, town forecast every 3 hours from 2,
	 * half-day forecast every 6 hours from 5) at local clock times, as "days back, hour".
	 */
	@Test
	public void updateBoundaries() {
		String[][] cases = {
				// clock, hourly, town (3 h), half-day (6 h)
				{"00:10", "-1 23", "-1 23", "-1 23"}, {"01:59", "0 1", "-1 23", "-1 23"},
				{"02:00", "0 1", "0 2", "-1 23"}, {"04:59", "0 4", "0 2", "-1 23"},
				{"05:00", "0 4", "0 5", "0 5"}, {"10:59", "0 10", "0 8", "0 5"},
				{"11:00", "0 10", "0 11", "0 11"}, {"14:29", "0 13", "0 14", "0 11"},
				{"14:30", "0 14", "0 14", "0 11"}, {"17:00", "0 16", "0 17", "0 17"},
				{"22:59", "0 22", "0 20", "0 17"}, {"23:00", "0 22", "0 23", "0 23"}};
		CommonWidget widget = new CommonWidget();
		TimeZone saved = TimeZone.getDefault();
		try {
			for (String[] c : cases) {
				clockAt(c[0]);
				assertEquals(c[0], expected(c[1]), widget.getVSDFSNextAutoUpdateTime(app, null, 0).getTimeInMillis());
				assertEquals(c[0], expected(c[2]), widget.getDFSNextAutoUpdateTime(app, null, 0).getTimeInMillis());
				assertEquals(c[0], expected(c[3]), widget.getDailyLandNextAutoUpdateTime(app, null, 0).getTimeInMillis());
			}
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	/** A default time zone in which the local clock now reads hh:mm:20. */
	private static void clockAt(String hhmm) {
		long day = 86400000L;
		long target = (Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3))) * 60000L + 20000;
		long offset = Math.floorMod(target - Math.floorMod(System.currentTimeMillis(), day), day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "clock " + hhmm));
	}

	private static long expected(String daysBackAndHour) {
		String[] p = daysBackAndHour.split(" ");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(p[0]));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[1]));
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * For each refresh interval (0: cached data against the last hourly issue, 1: manual, else
	 * minutes since the last download), whether widget 1's system update downloads (the server's 20
	 * degrees) or redraws its saved data (10 degrees).
	 */
	@Test
	public void refreshIntervalDecidesDownload() throws Exception {
		feed("odam_59_125.xml", Feeds.now("201503021400", "20", "맑음"));
		int id = place(WidgetProvider1.class, R.layout.widget_layout1);
		String old = "201503021400", fresh = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		Object[][] cases = {
				// interval index (value), minutes since the last download (-1: none yet), saved data's time, downloads
				{0, 5, old, true}, {0, 5, fresh, false},
				{1, 600, old, false}, {1, -1, old, true},
				{2, 31, fresh, true}, {2, 29, old, false},
				{3, 61, fresh, true}, {3, 59, old, false},
				{4, 181, fresh, true}, {4, 179, old, false}};
		Field last = WidgetProvider1.class.getDeclaredField("lastUpdated");
		last.setAccessible(true);
		for (Object[] c : cases) {
			try (OutputStream out = app.openFileOutput("odam_59_125.xml", 0)) {
				out.write(Feeds.now((String) c[2], "10", "맑음").getBytes("UTF-8"));
			}
			pref.setRefreshInterval((Integer) c[0]);
			int ago = (Integer) c[1];
			last.setLong(null, ago < 0 ? -1 : System.currentTimeMillis() - ago * 60000L);
			system(WidgetProvider1.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
			waitFor(() -> launcher.getViewFor(id).findViewById(R.id.progress).getVisibility() == View.GONE);
			assertEquals(Arrays.toString(c), (Boolean) c[3] ? "20" : "10", text(launcher.getViewFor(id), R.id.txtTemp));
		}
	}

	/**
	 * Two widgets (Seoul, Busan) of each provider showing the current temperature: a pass whose
	 * 30-minute interval has run out, and the app's forced refresh under the manual interval, each
	 * download for both (the server's 20 degrees, not the saved 10).
	 */
	@Test
	public void everyWidgetOfAPassDownloads() throws Exception {
		for (int n : new int[] {1, 2, 5, 7}) {
			Class<? extends AppWidgetProvider> p = Class.forName("kr.co.quatetor.widget.WidgetProvider" + n).asSubclass(AppWidgetProvider.class);
			int layout = app.getResources().getIdentifier("widget_layout" + n, "layout", app.getPackageName());
			int[] ids = {place(p, layout), place(p, layout)};
			pref.setWidgetCode(ids[1], BUSAN);
			Field last = p.getDeclaredField("lastUpdated");
			last.setAccessible(true);
			for (boolean forced : new boolean[] {false, true}) {
				for (String grid : new String[] {"59_125", "98_76"}) {
					feed("odam_" + grid + ".xml", Feeds.now("201503021400", "20", "맑음"));
					try (OutputStream out = app.openFileOutput("odam_" + grid + ".xml", 0)) {
						out.write(Feeds.now("201503021400", "10", "맑음").getBytes("UTF-8"));
					}
				}
				pref.setRefreshInterval(forced ? 1 : 2);
				last.setLong(null, System.currentTimeMillis() - 31 * 60000L);
				if (forced) refresh(p, ids[0]);
				else p.getDeclaredConstructor().newInstance().onUpdate(app, AppWidgetManager.getInstance(app), ids);
				for (int id : ids) {
					waitFor(() -> launcher.getViewFor(id).findViewById(R.id.progress).getVisibility() == View.GONE);
					assertEquals("widget " + n + (forced ? " forced" : ""), "20", text(launcher.getViewFor(id), R.id.txtTemp));
				}
			}
		}
	}
}
