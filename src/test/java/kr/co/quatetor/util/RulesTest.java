/*
 * Checks standalone utilities: GeoConvert's grid projection, DisplayUtil's scaling, PropertyUtil's
 * URL and file-name templates, PrefHandler's download freshness and AppUtils' town-name
 * shortening. Apart from shared singletons, each test stands alone. The PropertyUtil test sets DEV
 * back to NO at the end, so later tests in the same process see the normal domain.
 */
package kr.co.quatetor.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.gps.GeoConvert;

/** The rules the launch and the now-weather screen rest on. */
public class RulesTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void geoConvertProjectsOntoTheWeatherGrid() {
		// GridConverter is an inner class, so it is built on a GeoConvert instance.
		GeoConvert.GridConverter converter = GeoConvert.getInstance().new GridConverter();
		// Each row holds latitude, longitude, expected grid X and expected grid Y; ConvertToGrid
		// takes longitude first.
		float[][] points = {{37.5665f, 126.978f, 60, 127}, {37.4875f, 126.9275f, 59, 125}, {35.1796f, 129.0756f, 98, 76}};
		for (float[] p : points) {
			GeoConvert.Grid grid = converter.ConvertToGrid(p[1], p[0]);
			// The float grid coordinates are rounded to the nearest cell, and delta 0 requires an
			// exact match.
			assertEquals(p[2], Math.round(grid.X), 0);
			assertEquals(p[3], Math.round(grid.Y), 0);
		}
	}

	/** 720x1200 pixels at density 1.5: heights scale by 1200/800 against the 480x800 reference. */
	@Test
	@Config(qualifiers = "w480dp-h800dp-hdpi")
	public void displayUtilScalesHeightsByTheReferenceHeightAndDpByDensity() {
		assertEquals(45, DisplayUtil.getPixel(app, 30));
		assertEquals(45, DisplayUtil.getPixel(app, new View(app), 30));
		// The dimension helper also scales 10 by 1.5, and DPFromPixel divides by density: 300 /
		// 1.5 = 200.
		assertEquals(15, DisplayUtil.getPixelDimensionSize(app, 10));
		assertEquals(200, DisplayUtil.DPFromPixel(app, 300));
	}

	@Test
	public void propertyUtilBuildsUrlsAndFileNames() {
		PropertyUtil p = PropertyUtil.getInstance(app);
		LocationDTO seoul = new LocationDTO();
		// A new LocationDTO yields grid 59,125, which fills the template's gridx and gridy.
		assertEquals("http://www.kma.go.kr/odam?gridx=59&gridy=125", p.getUrl("API.NOW.WEATHER", seoul));
		assertEquals("odam_59_125.xml", p.getXml("XML.NOW.WEATHER", seoul));
		// The varargs form fills the same kind of template from explicit x and y strings.
		assertEquals("vsdfs_98_76.xml", p.getXml("XML.TIME.WEATHER", "98", "76"));
		assertEquals("http://www.kma.go.kr/city_tomorrow?regId=11B10101", p.getUrl("API.CITY.WEATHER.TOMORROW", "11B10101"));
		assertEquals("city_tomorrow_11B10101.xml", p.getXml("XML.CITY.WEATHER.TOMORROW", "11B10101"));
		assertEquals("weekly_forecast.xml", p.getXml("XML.WEEKLY.FORECAST3"));
		// An unknown key gives null appended to the domain rather than an exception.
		assertEquals("http://www.kma.go.krnull", p.getUrl("NO.SUCH.KEY"));

		p.setProperty("DEV", "yes");
		p.setProperty("API.DEV_DOMAIN", "http://dev.example");
		// With DEV set to yes, the dev domain replaces the normal one as the URL prefix.
		assertEquals("http://dev.example/wrn_web_str.xml", p.getUrl("API.BREAK.HEADLINE"));
		p.setProperty("DEV", "NO");
	}

	@Test
	public void prefHandlerKeepsDownloadsFreshForTheInterval() throws Exception {
		PrefHandler pref = PrefHandler.getInstance(app);
		// With no recorded time, the file is not fresh.
		assertFalse(pref.isDownLoad("odam_59_125.xml", 10));
		pref.setDownLoad("odam_59_125.xml");
		assertFalse("a time without a file is not fresh", pref.isDownLoad("odam_59_125.xml", 10));
		// Creating an empty file under the key's name makes the recorded time count.
		new FileOutputStream(app.getFileStreamPath("odam_59_125.xml")).close();
		assertTrue(pref.isDownLoad("odam_59_125.xml", 10));
		long now = System.currentTimeMillis();
		pref.putLong("odam_59_125.xml", now - (10 * 60 + 59) * 1000L);
		pref.commit();
		assertTrue("10 min 59 s counts as 10", pref.isDownLoad("odam_59_125.xml", 10));
		// An age of eleven minutes is past the ten-minute limit.
		pref.putLong("odam_59_125.xml", now - 11 * 60 * 1000L);
		pref.commit();
		assertFalse(pref.isDownLoad("odam_59_125.xml", 10));
	}

	@Test
	public void townNamesAreCutByTheirPatterns() {
		// In these cases townNameCutString shortens the province, drops 시 from the city and keeps
		// at most three parts, while townNameCutString2 returns the name unchanged.
		assertEquals("서울 동작구 신대방2동", AppUtils.townNameCutString("서울특별시 동작구 신대방2동"));
		assertEquals("경북 포항 북구", AppUtils.townNameCutString("경상북도 포항시 북구 죽도동"));
		assertEquals("부산광역시 연제구 연산1동", AppUtils.townNameCutString2("부산광역시 연제구 연산1동"));
	}
}
