/*
 * Tests the forecast screen reached from foot menu 3 with two saved locations: the town forecast
 * flipper with its day buttons and swipes between locations, the weekly pager with its paging dots
 * and tab switch, and reload, which refetches only the forecast on screen. open has to run first
 * in each test, since it writes prefs and feeds, builds the screen into a and waits until both
 * locations are drawn; flipper, pager, dotOn and saved all read a.
 */
package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.Feeds;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.view.CityForecastViewFlipper;

public class ForecastWeatherActivityTest extends AppTestBase {

	/**
	 * Set by open; null until then.
	 */
	private Activity a;

	/** Weekly feed: per code, five AM/PM pairs from 2015-03-05, then three single days. */
	static String weekly(String... codeNames) {
		// Differs from Feeds.weekly in taking a name per code and giving each location its own
		// temperatures.
		StringBuilder sb = new StringBuilder("<weekly><midterm tm=\"201503020600\">");
		// Arguments come as code,name pairs, so c steps by 2 and an odd count would fail on
		// codeNames[c + 1].
		for (int c = 0; c < codeNames.length; c += 2) {
			sb.append("<loc><ct cd=\"").append(codeNames[c]).append("\">").append(codeNames[c + 1]).append("</ct>");
			// k is 1 for the first location and 2 for the second, so "#-" + k + "#1" + k gives
			// "#-1#11#" and "#-2#12#".
			int k = c / 2 + 1;
			// Days 5 to 12: days 5–9 get an AM and a PM entry (five pairs), days 10–12 a single
			// entry (three days).
			for (int d = 5; d < 13; d++) {
				// Zero-pads single-digit days, e.g. 5 becomes "2015-03-05".
				String day = "2015-03-" + (d < 10 ? "0" : "") + d;
				if (d < 10) sb.append("<data mode=\"A02\">").append(day).append(" 00:00#-").append(k).append("#1").append(k).append("#구름조금</data>");
				sb.append("<data mode=\"A02\">").append(day).append(" 12:00#-").append(k).append("#1").append(k).append("#")
						.append(d < 10 ? "구름많음" : "맑음").append("</data>");
			}
			sb.append("</loc>");
		}
		return sb.append("</midterm></weekly>").toString();
	}

	/** Serves both saved locations' feeds, opens the now screen and follows foot menu 3. */
	private void open(String busanWf) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PrefHandler pref = PrefHandler.getInstance(ctx);
		pref.setNetworkAgree(true);
		pref.setLocalCount(2);
		pref.setLocalCode(0, "1159068000");
		pref.setLocalCode(1, "2647062000");
		// Current and hourly feeds for both grids; the town feeds are written separately so each
		// can be changed.
		for (String xy : new String[] {"59_125", "98_76"}) {
			feed("odam_" + xy + ".xml", Feeds.now("201503021400", "7.2", "맑음"));
			feed("vsdfs_" + xy + ".xml", Feeds.time("201503021430", "맑음"));
		}
		// replaceFirst touches only the first period, so day 0 shows a minimum of -3 and the later
		// days show "-".
		feed("dfs_59_125.xml", Feeds.town("201503021100", "맑음").replaceFirst("<tmn>-999.0", "<tmn>-3.0"));
		// Every Busan period gets pty 1 and r06 6.0, which the swipe checks expect as 비 and
		// "5~9mm".
		feed("dfs_98_76.xml", Feeds.town("201503021100", busanWf).replace("<pty>0", "<pty>1").replace("<r06>0.0", "<r06>6.0"));
		feed("weekly_forecast.xml", weekly("11B10101", "서울", "11H20201", "부산"));
		Activity now = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		now.findViewById(R.id.footMenu3).performClick();
		a = Robolectric.buildActivity(ForecastWeatherActivity.class, shadowOf(now).getNextStartedActivity()).setup().get();
		// Both locations must have a flipper page and the weekly adapter two pages before any test
		// reads them.
		waitFor(() -> flipper().getChildCount() == 2 && pager().getAdapter().getCount() == 2);
	}

	private CityForecastViewFlipper flipper() {
		return (CityForecastViewFlipper) a.findViewById(R.id.townFlipper);
	}

	private ViewPager pager() {
		return (ViewPager) a.findViewById(R.id.weeklyPager);
	}

	/**
	 * row is the id of a container and col the index of a child in it.
	 */
	private static View cell(View page, int row, int col) {
		return ((ViewGroup) page.findViewById(row)).getChildAt(col);
	}

	/**
	 * Down and up share a timestamp, y is fixed at 5 and no meta state is set; only x matters for
	 * the swipe.
	 */
	private void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0));
	}

	@Test
	public void townForecastPerLocationWithDayButtonsAndSwipe() throws Exception {
		open("비");
		assertEquals("동네예보", text(a.getWindow().getDecorView(), R.id.txtTopTitle));
		assertTrue(a.findViewById(R.id.btnTown).isSelected());
		View page = flipper().getCurrentView();
		assertTrue(text(page, R.id.txtAddress).contains("신대방2동"));
		assertEquals("2015.03.02 11:00 발표", text(page, R.id.txtTime));
		// The issue's first period (15-18) is past, so columns start at 18 o'clock; the time row lags one period.
		assertEquals("18시", text(cell(page, R.id.scrollviewClock, 0), R.id.txtDate));
		assertEquals("맑음", text(cell(page, R.id.scrollview, 0), R.id.txtWeather));
		assertEquals("10%", text(cell(page, R.id.scrollview, 0), R.id.txtRainProability));
		View time = cell(page, R.id.scrollviewTime, 0);
		// Period hour 18 gives temp 5 + 18/3 = 11.0, shown as 11℃, with reh 40, wdKor 서 and ws 2.1
		// shown as 2m/s.
		assertEquals("11℃ 40% 서 2m/s", text(time, R.id.txtTemp) + " " + text(time, R.id.txtHumidity) + " "
				+ text(time, R.id.txtWind) + " " + text(time, R.id.txtWindSpeed));
		// Column 18 is the last of 19 periods (3 on day 0, 8 each on days 1 and 2), hour 24 of day
		// 2, shown as 0시.
		assertEquals("0시", text(cell(page, R.id.scrollviewClock, 18), R.id.txtDate));
		// r06 0.0 is shown as "-".
		assertEquals("-", ((TextView) cell(page, R.id.scrollRainView, 1)).getText().toString());
		assertEquals("최저: -3℃", text(page, R.id.txtMin));

		View today = page.findViewById(R.id.btnToday), tomorrow = page.findViewById(R.id.btnTomorrow), after = page.findViewById(R.id.btnAfter);
		assertEquals("오늘(2일) 내일(3일) 모레(4일)", text(page, R.id.btnToday) + " " + text(page, R.id.btnTomorrow) + " " + text(page, R.id.btnAfter));
		assertTrue(today.isSelected());
		HorizontalScrollView scroll = (HorizontalScrollView) page.findViewById(R.id.horizonView);
		int w = cell(page, R.id.scrollviewClock, 0).getWidth();
		tomorrow.performClick();
		assertTrue(tomorrow.isSelected() && !today.isSelected());
		assertEquals(3 * w, scroll.getScrollX()); // past day 0's three periods
		assertEquals("최저: -", text(page, R.id.txtMin));
		after.performClick();
		assertTrue(after.isSelected() && !tomorrow.isSelected());
		// 11 columns = day 0's 3 periods plus day 1's 8.
		assertEquals(11 * w, scroll.getScrollX());
		today.performClick();
		assertEquals(0, scroll.getScrollX());

		// Dragging from x 200 to x 40 moves to the next location; the reverse drag below returns
		// to the first.
		touch(flipper(), MotionEvent.ACTION_DOWN, 200);
		touch(flipper(), MotionEvent.ACTION_UP, 40);
		page = flipper().getCurrentView();
		assertEquals(1, flipper().getDisplayedChild());
		assertTrue(text(page, R.id.txtAddress).contains("연산1동"));
		assertEquals("비", text(cell(page, R.id.scrollview, 0), R.id.txtWeather));
		assertEquals("5~9mm", ((TextView) cell(page, R.id.scrollRainView, 1)).getText().toString());
		touch(flipper(), MotionEvent.ACTION_DOWN, 40);
		touch(flipper(), MotionEvent.ACTION_UP, 200);
		assertEquals(0, flipper().getDisplayedChild());
	}

	/**
	 * Looks pages up by address text because the pager's child order need not follow page order.
	 */
	private View weeklyPage(String address) {
		for (int i = 0; i < pager().getChildCount(); i++) {
			if (text(pager().getChildAt(i), R.id.txtAddress).equals(address)) return pager().getChildAt(i);
		}
		throw new AssertionError("no page " + address);
	}

	private boolean dotOn(int i) {
		View dot = ((ViewGroup) a.findViewById(R.id.paging)).getChildAt(i);
		// A dot counts as on when its background was inflated from bg_number_on.
		return shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.bg_number_on;
	}

	@Test
	public void weeklyForecastPagesWithPagingAndTabSwitch() throws Exception {
		open("맑음");
		a.findViewById(R.id.btnWeekly).performClick();
		// Child 1 of the switcher is the weekly view, child 0 the town view.
		assertEquals(1, ((ViewSwitcher) a.findViewById(R.id.viewSwitcher)).getDisplayedChild());
		assertTrue(a.findViewById(R.id.btnWeekly).isSelected() && !a.findViewById(R.id.btnTown).isSelected());
		assertEquals("주간예보", text(a.getWindow().getDecorView(), R.id.txtTopTitle));
		// Idles so the pager attaches its pages before they are searched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View seoul = weeklyPage("서울");
		assertEquals("2015.03.02 06:00", text(seoul, R.id.txtTime));
		View first = cell(seoul, R.id.layoutFirst, 0);
		// 2015-03-05 fell on a Thursday, hence 목.
		assertEquals("03/05일(목)", text(first, R.id.txtDate));
		// Weather icons are checked through their content description, which carries the feed's
		// weather text: 구름조금 for AM, 구름많음 for PM.
		assertEquals("구름조금", ((ImageView) first.findViewById(R.id.imgWeather1)).getContentDescription());
		assertEquals("구름많음", ((ImageView) first.findViewById(R.id.imgWeather2)).getContentDescription());
		assertEquals("-1 / 11", text(first, R.id.txtMinTemp) + " / " + text(first, R.id.txtMaxTemp));
		View last = cell(seoul, R.id.layoutThird, 2);
		assertNull(last.findViewById(R.id.imgWeather2)); // a single-day row
		// Rows past the paired days come from the single entries (days 10–12), which all carry 맑음.
		assertEquals("맑음", ((ImageView) last.findViewById(R.id.imgWeather1)).getContentDescription());
		// Busan is the second location, k = 2, hence -2 and 12.
		assertEquals("-2 / 12", text(cell(weeklyPage("부산"), R.id.layoutFirst, 0), R.id.txtMinTemp) + " / "
				+ text(cell(weeklyPage("부산"), R.id.layoutFirst, 0), R.id.txtMaxTemp));
		// One dot per location.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.paging)).getChildCount());
		assertTrue(dotOn(0) && !dotOn(1));

		pager().setCurrentItem(1);
		// The dots change through the page-change callback, which needs the looper to run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!dotOn(0) && dotOn(1));

		a.findViewById(R.id.btnTown).performClick();
		assertEquals(0, ((ViewSwitcher) a.findViewById(R.id.viewSwitcher)).getDisplayedChild());
		assertTrue(a.findViewById(R.id.btnTown).isSelected() && !a.findViewById(R.id.btnWeekly).isSelected());
		assertEquals("동네예보", text(a.getWindow().getDecorView(), R.id.txtTopTitle));
	}

	/**
	 * Reads the copy the app keeps in its own files directory after a download.
	 */
	private String saved(String name) throws Exception {
		return new String(Files.readAllBytes(new File(a.getFilesDir(), name).toPath()), "UTF-8");
	}

	@Test
	public void reloadFetchesTheForecastOnScreen() throws Exception {
		open("맑음");
		feed("dfs_59_125.xml", Feeds.town("201503021400", "흐림"));
		// Only Seoul's entries contain "#-1#11#", so Busan's temperatures stay as they were.
		feed("weekly_forecast.xml", weekly("11B10101", "서울2", "11H20201", "부산").replace("201503020600", "201503021800").replace("#-1#11#", "#-4#14#"));
		a.findViewById(R.id.btnReload).performClick();
		// Waits for the new 14:00 issue on the first location's page.
		waitFor(() -> text(flipper().getChildAt(0), R.id.txtTime).startsWith("2015.03.02 14:00"));
		assertEquals("흐림", text(cell(flipper().getChildAt(0), R.id.scrollview, 0), R.id.txtWeather));
		// Reloading the town tab leaves the saved weekly file as it was.
		assertFalse(saved("weekly_forecast.xml").contains("서울2"));

		a.findViewById(R.id.btnWeekly).performClick();
		// A second reload, now on the weekly tab, fetches the weekly feed.
		a.findViewById(R.id.btnReload).performClick();
		// The pager rebuilds its pages from the new file: new issue time and temperatures.
		waitFor(() -> texts(pager()).contains("2015.03.02 18:00"));
		View first = cell(weeklyPage("서울2"), R.id.layoutFirst, 0);
		// -4 and 14 come from the replacement made when the new weekly feed was written.
		assertEquals("-4 / 14", text(first, R.id.txtMinTemp) + " / " + text(first, R.id.txtMaxTemp));
	}
}
