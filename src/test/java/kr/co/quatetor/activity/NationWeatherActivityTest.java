/*
 * Tests the nation-wide weather screen, whose pager holds a yesterday map (page 0), a today map
 * (page 1) and a three-day map (page 2), by serving synthetic XML feeds. setUp collects the
 * distinct station codes and forecast region ids from NationMapHelper's list. The feed builders
 * derive each value from a station's index in codes or a region's index in regIds, so every
 * assertion can recompute the expected text, icon or visibility for each map item. open reaches
 * the screen through NowWeatherActivity's foot menu, and swipe, frame and legend reach into the
 * pager and map view trees.
 */
package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.parse.NationMapHelper;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.PrefHandler;

public class NationWeatherActivityTest extends AppTestBase {

	/**
	 * Station i gets ICON[i % ICON.length] and WD[i % WD.length]. The expected drawables are
	 * looked up by names built from the same entries.
	 */
	private static final String[] ICON = {"00", "01", "02", "03", "04", "07", "08", "11", "12", "13", "14", "15", "16", "17", "18"};
	private static final String[] WD = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
	/**
	 * WF and WF_ICON are parallel: forecast text WF[k] is expected to draw the icon named with
	 * WF_ICON[k].
	 */
	private static final String[] WF = {"맑음", "구름조금", "구름많음", "흐림", "비", "눈"};
	private static final String[] WF_ICON = {"01", "02", "03", "04", "05", "08"};

	private Context ctx;
	private List<NationMapHelper.Local> locals;
	/**
	 * Distinct codes and region ids in first-seen order; LinkedHashSet drops duplicates and keeps
	 * that order. A station's index here, not its position on the map, drives its fake values.
	 */
	private List<String> codes, regIds;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		locals = NationMapHelper.getInstance(ctx).getNationWideList();
		LinkedHashSet<String> c = new LinkedHashSet<String>(), r = new LinkedHashSet<String>();
		for (NationMapHelper.Local l : locals) {
			c.add(l.code);
			r.add(l.regId);
		}
		codes = new ArrayList<String>(c);
		regIds = new ArrayList<String>(r);
		PrefHandler.getInstance(ctx).setNetworkAgree(true);
	}

	/**
	 * Builds a surface-observation feed whose issue hour is hour. For station i, ta is "i.5", ws
	 * is "i.1" and rn_hr1 is "0.i". sd_day is "i.2" only when i % 3 == 0 and empty otherwise.
	 * Example: i = 3 gives 3.5, 3.1, 0.3 and snow 3.2, while i = 4 gives no snow.
	 */
	private String sfc(String hour) {
		StringBuilder sb = new StringBuilder("<sfc><weather year=\"2015\" month=\"03\" day=\"02\" hour=\"" + hour + "\">");
		for (int i = 0; i < codes.size(); i++) {
			sb.append(String.format("<local stn_id=\"%s\" stn_ko=\"s\" icon=\"%s\" desc=\"d\" ta=\"%d.5\" hm=\"50\" wd=\"%s\" ws=\"%d.1\" rn_day=\"9.9\" rn_hr1=\"0.%d\" sd_day=\"%s\"/>",
					codes.get(i), ICON[i % ICON.length], i, WD[i % WD.length], i, i, i % 3 == 0 ? i + ".2" : ""));
		}
		return sb.append("</weather></sfc>").toString();
	}

	/**
	 * Yesterday feed for station i: taMax "1i.0", taMin "-i.5", rnDay "i.4", and sdNew "i.1" only
	 * when i % 3 == 0. Example: i = 2 gives 12.0, -2.5, 2.4 and no snow.
	 */
	private String yesterday(String tm) {
		StringBuilder sb = new StringBuilder("<yesterday><tm>" + tm + "</tm>");
		for (int i = 0; i < codes.size(); i++) {
			sb.append("<data><stnId>" + codes.get(i) + "</stnId><stnKo>s</stnKo><stnEn>s</stnEn><ta>1.0</ta><taMax>1" + i + ".0</taMax><taMin>-" + i
					+ ".5</taMin><rnDay>" + i + ".4</rnDay><sdNew>" + (i % 3 == 0 ? i + ".1" : "") + "</sdNew></data>");
		}
		return sb.append("</yesterday>").toString();
	}

	/** Six half-day slots; region r's slot n reads WF[(r + n) % 6]. */
	private static String tomorrow(String tmFc, int r) {
		StringBuilder sb = new StringBuilder("<tomorrow><tmFc>" + tmFc + "</tmFc>");
		// Example: region 4, slot 3 reads WF[7 % 6], which is WF[1].
		for (int n = 0; n < 6; n++) {
			sb.append("<data><numEf>" + n + "</numEf><wf>" + WF[(r + n) % 6] + "</wf><ta>" + n + "</ta></data>");
		}
		return sb.append("</tomorrow>").toString();
	}

	/** The city feeds every test serves: NowWeatherActivity fetches them before the nation map opens. */
	private void serveStart() throws Exception {
		serveDefaultLocation();
		feed("sfc_web_map.xml", sfc("13"));
		feed("sfc_web_now.xml", sfc("14"));
	}

	/** Starts the now screen, lets its city feeds arrive, taps the nation foot button. */
	private NationWeatherActivity open() {
		NowWeatherActivity now = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		// Stays on the now screen until its now feed is recorded as downloaded, and only then taps
		// the nation button.
		waitFor(() -> PrefHandler.getInstance(ctx).isDownLoad("sfc_web_now.xml", 10));
		now.findViewById(R.id.footMenu4).performClick();
		Intent next = shadowOf(now).getNextStartedActivity();
		NationWeatherActivity a = Robolectric.buildActivity(NationWeatherActivity.class, next).setup().get();
		// Setup alone is not relied on; the test polls until the three-day map view can be found.
		waitFor(() -> a.findViewById(R.id.tomorrowWeather) != null);
		return a;
	}

	/** Drags the pager a page to the left (to the previous page) or right. */
	private static void swipe(View pager, boolean toPrevious) {
		// The drag runs at mid-height between 10% and 90% of the width. Moving the finger
		// rightwards (toPrevious) goes back a page. Example: for width 1000 it goes from 100 to
		// 900 in ten MOVE steps of 80 px, 10 ms apart, followed by an UP at 110 ms.
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		float from = toPrevious ? w * 0.1f : w * 0.9f, to = toPrevious ? w * 0.9f : w * 0.1f;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
	}

	private static ViewGroup frame(View map, int i) {
		// Child 0 of map item i is the station name (checked in the today test), and child 1 is
		// the frame holding its value views.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) map).getChildAt(i)).getChildAt(1);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The unit legend: the visible texts of the row above the time. */
	private static String legend(View map) {
		// The legend row is the map's last child, after all station items.
		ViewGroup row = (ViewGroup) ((ViewGroup) map).getChildAt(((ViewGroup) map).getChildCount() - 1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Only visible texts are joined, so the result shows which unit label the current mode
			// turned on.
			if (row.getChildAt(i).getVisibility() == View.VISIBLE) sb.append(text(row.getChildAt(i)));
		}
		return sb.toString();
	}

	private int icon(View img) {
		// The drawable's shadow reports which resource id the ImageView's drawable was created
		// from.
		return shadowOf(((ImageView) img).getDrawable()).getCreatedFromResId();
	}

	private int res(String name) {
		// Resources.getIdentifier returns 0 when no drawable has that name.
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	private static View page(NationWeatherActivity a, int mapId) {
		// The mode and slot buttons live on the map's parent page, not inside the map.
		return (View) a.findViewById(mapId).getParent();
	}

	@Test
	public void todayMapShowsEachStationByButton() throws Exception {
		serveStart();
		NationWeatherActivity a = open();
		View map = a.findViewById(R.id.todayWeather);
		View page = page(a, R.id.todayWeather);
		assertEquals("오늘 전국날씨", text(a.findViewById(R.id.txtTopTitle)));
		// The time label is found by the literal view id 1 inside the map.
		assertEquals("2015년03월02일 14시00분", text(map.findViewById(1)));
		assertTrue(page.findViewById(R.id.btnWeather).isSelected());
		// j walks map items in station-list order, while i = codes.indexOf(code) recovers the
		// index that sfc used. Stations sharing a code therefore expect the same values.
		for (int j = 0; j < locals.size(); j++) {
			NationMapHelper.Local l = locals.get(j);
			int i = codes.indexOf(l.code);
			View item = ((ViewGroup) map).getChildAt(j);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.getLayoutParams();
			// Item positions come from the helper's x and y, converted through DisplayUtil.
			assertEquals(DisplayUtil.getWidthPixel(ctx, l.x), lp.leftMargin);
			assertEquals(DisplayUtil.getHeightPixel(ctx, l.y), lp.topMargin);
			assertEquals(l.name, text(((ViewGroup) item).getChildAt(0)));
			// Weather mode is selected first and shows the drawable cityweathericon + ICON[i %
			// ICON.length].
			assertEquals(res("cityweathericon" + ICON[i % ICON.length]), icon(frame(map, j).getChildAt(0)));
		}

		page.findViewById(R.id.btnTemp).performClick();
		assertEquals("(단위: ℃)", legend(map));
		assertTrue(page.findViewById(R.id.btnTemp).isSelected());
		assertFalse(page.findViewById(R.id.btnWeather).isSelected());
		for (int j = 0; j < locals.size(); j++) {
			// Temperature mode: frame child 1 holds ta, "i.5".
			assertEquals(codes.indexOf(locals.get(j).code) + ".5", text(frame(map, j).getChildAt(1)));
		}

		page.findViewById(R.id.btnRain).performClick();
		assertEquals("(단위:일강수량-mm/일적설-cm)", legend(map));
		assertTrue(page.findViewById(R.id.btnRain).isSelected());
		for (int j = 0; j < locals.size(); j++) {
			int i = codes.indexOf(locals.get(j).code);
			// Rain mode: child 1 shows rn_hr1 "0.i". The snow view, child 2, is visible exactly
			// when sfc gave that station a snow value.
			assertEquals("0." + i, text(frame(map, j).getChildAt(1)));
			View snow = frame(map, j).getChildAt(2);
			assertEquals(i % 3 == 0, snow.getVisibility() == View.VISIBLE);
			if (i % 3 == 0) assertEquals(i + ".2", text(snow));
		}

		page.findViewById(R.id.btnWind).performClick();
		assertEquals("(단위: m/s)", legend(map));
		assertTrue(page.findViewById(R.id.btnWind).isSelected());
		assertFalse(page.findViewById(R.id.btnRain).isSelected());
		for (int j = 0; j < locals.size(); j++) {
			int i = codes.indexOf(locals.get(j).code);
			// Wind mode swaps child 0 for a direction drawable, so "SE" expects bg_wind_se; child
			// 1 shows ws.
			assertEquals(res("bg_wind_" + WD[i % WD.length].toLowerCase()), icon(frame(map, j).getChildAt(0)));
			assertEquals(i + ".1", text(frame(map, j).getChildAt(1)));
		}
	}

	@Test
	public void yesterdayMapShowsTemperaturesThenRain() throws Exception {
		serveStart();
		feed("city_yesterday.xml", yesterday("20150301"));
		NationWeatherActivity a = open();
		View map = a.findViewById(R.id.yesterdayWeather);
		View page = page(a, R.id.yesterdayWeather);
		// Swiping back from today's page lands on page 0. The date-only label appears once
		// yesterday's feed is drawn.
		swipe(a.findViewById(R.id.pager), true);
		waitFor(() -> text(map.findViewById(1)).equals("2015년03월01일"));
		assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("어제 전국날씨", text(a.findViewById(R.id.txtTopTitle)));
		// Yesterday opens in temperature mode, with the maximum in child 0 and the minimum in
		// child 1.
		assertEquals("(단위: ℃)", legend(map));
		assertTrue(page.findViewById(R.id.btnTemp).isSelected());
		for (int j = 0; j < locals.size(); j++) {
			int i = codes.indexOf(locals.get(j).code);
			assertEquals("1" + i + ".0", text(frame(map, j).getChildAt(0)));
			assertEquals("-" + i + ".5", text(frame(map, j).getChildAt(1)));
		}

		page.findViewById(R.id.btnRain).performClick();
		assertEquals("(단위:일강수량-mm/일적설-cm)", legend(map));
		assertTrue(page.findViewById(R.id.btnRain).isSelected());
		assertFalse(page.findViewById(R.id.btnTemp).isSelected());
		for (int j = 0; j < locals.size(); j++) {
			int i = codes.indexOf(locals.get(j).code);
			// Rain mode puts the rain in child 0 and the snow view in child 1.
			assertEquals(i + ".4", text(frame(map, j).getChildAt(0)));
			View snow = frame(map, j).getChildAt(1);
			assertEquals(i % 3 == 0, snow.getVisibility() == View.VISIBLE);
			if (i % 3 == 0) assertEquals(i + ".1", text(snow));
		}
	}

	private void assertTomorrowSlot(View map, int n) {
		for (int j = 0; j < locals.size(); j++) {
			int r = regIds.indexOf(locals.get(j).regId);
			// Region r in slot n expects weathericondb + WF_ICON[(r + n) % 6]. Because WF and
			// WF_ICON are parallel, this checks the text-to-icon mapping for every forecast text.
			// Example: r = 2, n = 5 reads WF[1] and expects icon "02".
			assertEquals(res("weathericondb" + WF_ICON[(r + n) % 6]), icon(frame(map, j).getChildAt(0)));
		}
	}

	@Test
	public void threeDayMapDownloadsEachRegionAndDrawsEachHalfDay() throws Exception {
		serveStart();
		for (int r = 0; r < regIds.size(); r++) feed("city_tomorrow_" + regIds.get(r) + ".xml", tomorrow("201503020500", r));
		NationWeatherActivity a = open();
		View map = a.findViewById(R.id.tomorrowWeather);
		View page = page(a, R.id.tomorrowWeather);
		// Swiping forward from today lands on page 2; its first slot label appearing marks the
		// drawn forecast.
		swipe(a.findViewById(R.id.pager), false);
		waitFor(() -> text(page.findViewById(R.id.btnFct1)).length() > 0);
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("3일 전국예보", text(a.findViewById(R.id.txtTopTitle)));
		// One stored file per region id shows that every region was downloaded.
		for (String regId : regIds) assertTrue(regId, ctx.getFileStreamPath("city_tomorrow_" + regId + ".xml").exists());
		// An issue hour of 05 makes the first button the issue day's morning.
		assertEquals("2일(월) 오전", text(page.findViewById(R.id.btnFct1)));
		assertEquals("2015년03월02일 05시00분", text(map.findViewById(1)));
		assertTrue(page.findViewById(R.id.btnFct1).isSelected());
		assertTomorrowSlot(map, 0);

		int[] buttons = {R.id.btnFct1, R.id.btnFct2, R.id.btnFct3, R.id.btnFct4, R.id.btnFct5, R.id.btnFct6};
		// Walks from the sixth button back to the first, so each check follows a real change of
		// slot. Only the clicked button may stay selected.
		for (int n = 5; n >= 0; n--) {
			page.findViewById(buttons[n]).performClick();
			assertTomorrowSlot(map, n);
			for (int b = 0; b < 6; b++) assertEquals(b == n, page.findViewById(buttons[b]).isSelected());
		}

		// A reload after picking the third slot shows the first slot, lit on its button.
		page.findViewById(R.id.btnFct3).performClick();
		// A new issue time is served. After the reload the map shows slot 0 with btnFct1 lit, even
		// though btnFct3 was selected before.
		for (int r = 0; r < regIds.size(); r++) feed("city_tomorrow_" + regIds.get(r) + ".xml", tomorrow("201503021100", r));
		a.findViewById(R.id.btnReload).performClick();
		waitFor(() -> text(map.findViewById(1)).equals("2015년03월02일 11시00분"));
		assertTomorrowSlot(map, 0);
		for (int b = 0; b < 6; b++) assertEquals(b == 0, page.findViewById(buttons[b]).isSelected());
	}

	@Test
	public void reloadFetchesOnlyTheShownPage() throws Exception {
		serveStart();
		NationWeatherActivity a = open();
		View map = a.findViewById(R.id.todayWeather);
		assertEquals("2015년03월02일 14시00분", text(map.findViewById(1)));
		feed("sfc_web_now.xml", sfc("15"));
		feed("city_yesterday.xml", yesterday("20150301"));
		a.findViewById(R.id.btnReload).performClick();
		waitFor(() -> text(map.findViewById(1)).equals("2015년03월02일 15시00분"));
		// Reloading on today's page refetched only the now feed; the yesterday file and a
		// three-day region file were never written.
		assertFalse(ctx.getFileStreamPath("city_yesterday.xml").exists());
		assertFalse(ctx.getFileStreamPath("city_tomorrow_11B10101.xml").exists());
	}

	private List<String> labels(View page) {
		List<String> l = new ArrayList<String>();
		int[] buttons = {R.id.btnFct1, R.id.btnFct2, R.id.btnFct3, R.id.btnFct4, R.id.btnFct5, R.id.btnFct6};
		for (int id : buttons) {
			View b = page.findViewById(id);
			// Hidden buttons are recorded as "GONE", so the list also shows which slots exist.
			l.add(b.getVisibility() == View.VISIBLE ? text(b) : "GONE");
		}
		return l;
	}

	/** The six labels: a 05:00 issue starts on its morning, others on its afternoon. */
	@Test
	public void threeDayLabelsFollowTheIssueHour() throws Exception {
		// This test builds NationWeatherActivity directly, so its map, now and region files are
		// prepared with store instead of feed.
		store("sfc_web_map.xml", sfc("14"));
		store("sfc_web_now.xml", sfc("14"));
		for (String regId : regIds) store("city_tomorrow_" + regId + ".xml", tomorrow("201503020500", 0));
		NationWeatherActivity a = Robolectric.buildActivity(NationWeatherActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		waitFor(() -> a.findViewById(R.id.tomorrowWeather) != null);
		View page = page(a, R.id.tomorrowWeather);
		// Opens the three-day page without a swipe.
		pager.setCurrentItem(2);
		waitFor(() -> text(page.findViewById(R.id.btnFct1)).length() > 0);
		assertEquals(Arrays.asList("2일(월) 오전", "2일(월) 오후", "3일(화) 오전", "3일(화) 오후", "4일(수) 오전", "4일(수) 오후"), labels(page));

		for (String regId : regIds) store("city_tomorrow_" + regId + ".xml", tomorrow("201503021100", 0));
		// Leaving page 2 and returning makes the three-day page pick up the rewritten files.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		waitFor(() -> text(page.findViewById(R.id.btnFct1)).equals("2일(월) 오후"));
		// With the 11 issue hour, the first label is the issue day's afternoon, only five
		// half-days remain and the sixth button is hidden.
		assertEquals(Arrays.asList("2일(월) 오후", "3일(화) 오전", "3일(화) 오후", "4일(수) 오전", "4일(수) 오후", "GONE"), labels(page));

		// A later 05:00 issue brings the sixth button back.
		for (String regId : regIds) store("city_tomorrow_" + regId + ".xml", tomorrow("201503030500", 0));
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		waitFor(() -> text(page.findViewById(R.id.btnFct1)).equals("3일(화) 오전"));
		// With the issue a day later, every label shifts by one day and the sixth slot is shown
		// again.
		assertEquals("5일(목) 오후", labels(page).get(5));
	}
}
