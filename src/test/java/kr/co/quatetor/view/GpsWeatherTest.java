/*
 * Robolectric tests of the around-me page of NowWeatherActivity, which is the flipper's child 1
 * and is reached by clicking btnWeatherArea. Each test first sets the consent flag and the shadow
 * LocationManager's fixes, then starts the activity, then reads back the page's views, dialogs and
 * started intents. start seeds the feeds for cell 59,125. place gives the GPS and network
 * providers the same fix. dialog and strip read what is on screen. The last test runs GPSHandler
 * directly over hand-built SAX input to pin down how it picks the nearest dong within a cell.
 */
package kr.co.quatetor.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.Feeds;
import kr.co.quatetor.activity.NowWeatherActivity;
import kr.co.quatetor.activity.SettingActivity;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.gps.GPSHandler;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.helper.TownForecastHelper;
import kr.co.quatetor.util.PrefHandler;

/** The around-me tab: consent, GPS fix → grid → nearest dong → four feeds → GPSWeatherView. */
public class GpsWeatherTest extends AppTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Shared by place and the provider test; JUnit builds a new test instance per test, so each
	 * test gets the shadow of its own fresh application.
	 */
	private final ShadowLocationManager gps = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));

	/** Starts the now screen; the favourites tab gets its default location's feeds. */
	private NowWeatherActivity start(boolean gpsAgree) throws Exception {
		// The first fix in the reload test also falls in cell 59,125, so these four feeds feed the
		// around-me page too: 7.2 is shown as "7", 안개 comes from the hourly feed and 소나기 from the
		// town feed.
		feed("odam_59_125.xml", Feeds.now("201503021400", "7.2", "맑음"));
		feed("vsdfs_59_125.xml", Feeds.time("201503021430", "안개"));
		feed("dfs_59_125.xml", Feeds.town("201503021100", "소나기"));
		feed("weekly_forecast.xml", Feeds.weekly("2015-03-05", "11B10101", "11H20201"));
		// Both flags are written before buildActivity(...).setup(), which runs the create, start
		// and resume lifecycle, so the activity sees them from its first callback.
		PrefHandler.getInstance(ctx).setNetworkAgree(true);
		PrefHandler.getInstance(ctx).setGpsAgree(gpsAgree);
		return Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
	}

	/** The device is at lat/lon for every provider. */
	private void place(double lat, double lon) {
		// Every provider that can hold a fix gets the same one, so the answer does not depend on
		// which provider is asked; the passive provider is left unset.
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location l = new Location(p);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setTime(System.currentTimeMillis());
			gps.setLastKnownLocation(p, l);
		}
	}

	/** The newest message dialog on screen (progress spinners left out). */
	private static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The list is searched from the end, so the most recently shown dialog wins.
		// ProgressDialog is itself an AlertDialog and needs its own exclusion, and isShowing drops
		// dialogs that have already been dismissed; if none is left, the result is null.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
		}
		return null;
	}

	/** Every text of the strip (hourly, town forecast and weekly cells). */
	private static List<String> strip(View root) {
		List<String> out = new ArrayList<>();
		// Only views under R.id.scrollview are searched, so the address, time and temperature
		// fields are checked separately through text().
		collect(root.findViewById(R.id.scrollview), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		// Pre-order depth-first walk: a view's own text is added before its children's, so the
		// list keeps layout order.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void withoutConsentTheTabAsksAndOkOpensSettingsCancelGoesBack() throws Exception {
		// Without GPS consent, clicking the tab shows msgGps as the dialog's message view. OK
		// starts SettingActivity. Cancel flips back to child 0 and restores the favourites button
		// and title.
		NowWeatherActivity a = start(false);
		a.findViewById(R.id.btnWeatherArea).performClick();
		AlertDialog ask = dialog();
		assertEquals(ctx.getString(R.string.msgGps), ((TextView) shadowOf(ask).getView()).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click so the started intent is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

		// The tab is clicked again so that a fresh dialog is shown for the Cancel path.
		a.findViewById(R.id.btnWeatherArea).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		assertTrue(a.findViewById(R.id.btnWeatherInterest).isSelected());
		assertEquals("관심지역 날씨", ((TextView) a.findViewById(R.id.txtTopTitle)).getText().toString());
	}

	@Test
	public void showsTheNearestDongOfTheCellAndReloadFollowsTheDevice() throws Exception {
		feed("odam_98_76.xml", Feeds.now("201503021500", "12.6", "흐림"));
		feed("vsdfs_98_76.xml", Feeds.time("201503021530", "비"));
		feed("dfs_98_76.xml", Feeds.town("201503021100", "눈"));
		place(37.488, 126.914); // 신대방1동's corner of cell (59,125)
		// The fix is placed before start so the first lookup already has a location.
		NowWeatherActivity a = start(true);
		a.findViewById(R.id.btnWeatherArea).performClick();
		final View view = ((ViewFlipper) a.findViewById(R.id.flipper)).getChildAt(1);
		assertTrue(view instanceof GPSWeatherView);
		// The wait is on 소나기 because that text comes only from the town feed of 59,125, which
		// loads after the current weather.
		waitFor(() -> strip(view).contains("소나기"));
		assertEquals("서울\n동작구 신대방1동", text(view, R.id.txtWeatherAddress));
		assertEquals("3월 2일 14:00 현재", text(view, R.id.txtWeatherTime));
		assertEquals("7", text(view, R.id.txtTemp));
		assertEquals("맑음", text(view, R.id.txtState));
		assertTrue(strip(view).contains("안개"));
		assertTrue(strip(view).contains("구름조금")); // weekly day

		place(35.18, 129.075); // 부산 연제구, cell (98,76)
		a.findViewById(R.id.btnReload).performClick();
		waitFor(() -> strip(view).contains("눈"));
		assertEquals("부산\n연제구 연산1동", text(view, R.id.txtWeatherAddress));
		assertEquals("3월 2일 15:00 현재", text(view, R.id.txtWeatherTime));
		// 12.6 becomes "13", and 7.2 above became "7", so the value is rounded to the nearest
		// degree, not truncated.
		assertEquals("13", text(view, R.id.txtTemp));
		assertEquals("흐림", text(view, R.id.txtState));
		assertTrue(strip(view).contains("비"));
		// The reload must replace all of the strip's old content, so no text from the Seoul feeds
		// may remain.
		assertFalse(strip(view).contains("소나기") || strip(view).contains("안개"));

		// A cell with no hourly or town forecast still shows its weather.
		feed("odam_53_38.xml", Feeds.now("201503021500", "20.1", "맑음"));
		place(33.513, 126.5297); // 제주시 일도1동, cell (53,38)
		a.findViewById(R.id.btnReload).performClick();
		// Only the current-weather feed exists for cell 53,38, so the wait is on the temperature
		// (20.1 shown as "20") rather than on strip text.
		waitFor(() -> text(view, R.id.txtTemp).equals("20"));
	}

	@Test
	public void aPlaceWhoseCellHasNoDongIsAnError() throws Exception {
		place(37.0, 125.5); // open sea off the west coast
		NowWeatherActivity a = start(true);
		a.findViewById(R.id.btnWeatherArea).performClick();
		// Lets the posted lookup finish before the error dialog is looked up by its title.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shownDialog("GPS 오류"));
	}

	@Test
	public void helpersReadTheTabsFeeds() throws Exception {
		LocationDTO here = new LocationDTO("59", "125", "서울 동작구 신대방1동", "1159067000");
		store("odam_59_125.xml", Feeds.now("201503021400", "30", "맑음")); // humidity 45%: index 77.5
		assertEquals("높음", NowWeatherHelper.getInstance(ctx).getNowWeather(here).getUncomfortIndexText());
		// The first hourly row is moved to day 1, hour 24. Day 1 after 2 March is the 3rd, and
		// hour 24 rolls to 00:00 on the 4th, which is a Wednesday, so the row reads "4일(수)" and
		// "오전12시".
		store("vsdfs_59_125.xml", Feeds.time("201503021430", "맑음").replace("<day>0</day><hour>16", "<day>1</day><hour>24"));
		assertEquals("4일(수)\n오전12시", NowWeatherHelper.getInstance(ctx).getTimeWeather(here).get("1").getTmAmPm("201503021430"));
		store("dfs_59_125.xml", Feeds.town("201503021100", "비&amp;눈")); // text in three parser callbacks
		// Key "0" is the first town-forecast row; its weather text has to come back whole, with
		// &amp; decoded to &.
		assertEquals("비&눈", TownForecastHelper.getInstance(ctx).getTownforecast(here).get("0").getWfKor());
	}

	@Test
	public void withNoEnabledProviderAsksToTurnOnGps() throws Exception {
		// With all three providers off there is no source of a fix, and the page shows the "GPS
		// 설정" dialog instead.
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
			gps.setProviderEnabled(p, false);
		}
		NowWeatherActivity a = start(true);
		a.findViewById(R.id.btnWeatherArea).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GPS 설정", shadowOf(dialog()).getTitle().toString());
	}

	private static LocationDTO nearest(String xml, int x, int y, double lon, double lat) throws Exception {
		// The constructor takes the cell, then longitude before latitude; nearest's own parameters
		// follow the same order.
		GPSHandler h = new GPSHandler(x, y, lon, lat);
		XMLReader r = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		r.setContentHandler(h);
		// The XML is encoded as UTF-8 bytes so the Korean dong names survive parsing.
		r.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		return h.getDongInfo();
	}

	private static String point(String code, String dong, int x, int y, String lon360, String lat360) {
		// sd and gg are fixed, so a chosen point's local name is "서울 동작구 " followed by its dong.
		// Positions are degree,minute,second strings.
		return "<point code=\"" + code + "\" sd=\"서울\" gg=\"동작구\" dong=\"" + dong + "\" x=\"" + x + "\" y=\"" + y
				+ "\" lon360=\"" + lon360 + "\" lat360=\"" + lat360 + "\"/>";
	}

	@Test
	public void gpsHandlerTakesTheNearestDongOfTheCellOnly() throws Exception {
		String xml = "<list>" + point("1", "", 59, 125, "126,54,47", "37,29,15") // header row: no dong
				+ point("2", "가동", 60, 127, "126,54,48", "37,29,16") // nearest, but another cell
				+ point("3", "나동", 59, 125, "126,55,30", "37,29,50")
				+ point("4", "다동", 59, 125, "126,54,55", "37,29,20") // nearest in the cell
				+ point("5", "라동", 59, 125, "", "") // no position
				+ point("6", "마동", 59, 125, "126,58,0", "37,35,0") + "</list>";
		// The target 126.913, 37.4875 is 126°54'46.8", 37°29'15". Point 4 is about 8" east and 5"
		// north of it, which is closer than point 3 (43", 35") or point 6. Point 1 is skipped
		// because its dong is empty, point 2 because it lies in another cell, and point 5 because
		// it has no position.
		LocationDTO got = nearest(xml, 59, 125, 126.913, 37.4875);
		assertEquals("4", got.getLocalCode());
		assertEquals("서울 동작구 다동", got.getLocalName());
		assertEquals("59", got.getLocalX());
		// 126°58'0", 37°35'0" is about 126.967, 37.583, which is next to this target, so point 6
		// wins within the same cell.
		assertEquals("6", nearest(xml, 59, 125, 126.97, 37.58).getLocalCode());
		assertEquals("2", nearest(xml, 60, 127, 126.913, 37.4875).getLocalCode());
		// No point lies in cell 98,76. getDongInfo still returns an object, but its code is null.
		assertNull(nearest(xml, 98, 76, 126.913, 37.4875).getLocalCode());
	}
}
