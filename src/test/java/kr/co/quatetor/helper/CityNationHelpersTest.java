/*
 * Writes the nation map's saved files through AppTestBase.store and reads them back with
 * CityTomorrowHelper and CityYesterdayHelper. The tomorrow helper gives a list of slots per region
 * code and a map keyed by station number; the yesterday helper gives one DTO per station.
 * CityTomorrowHelper.lastUpdatedWeatherTm is static, so its entries outlive each helper call.
 */
package kr.co.quatetor.helper;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.dto.CityTomorrowDTO;
import kr.co.quatetor.dto.CityYesterdayDTO;

/** The nation map's three-day and yesterday feeds, read from the saved files. */
public class CityNationHelpersTest extends AppTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void tomorrowHelperReadsSlotsInOrderKeyedByStation() throws Exception {
		store("city_tomorrow_11B10101.xml", "<tomorrow><tmFc>201503020500</tmFc>"
				+ "<data><numEf>0</numEf><wd1/><wf>구름많음</wf><ta>8</ta></data>"
				+ "<data><numEf>1</numEf><wf>맑음</wf><ta>-1</ta></data></tomorrow>");
		store("city_tomorrow_11D10301.xml", "<tomorrow><data><numEf>0</numEf><wf>비</wf></data></tomorrow>");
		CityTomorrowHelper helper = CityTomorrowHelper.getInstance(ctx);

		// The root's single tmFc is copied into every slot, so slot 1 carries it too. An empty wd1
		// element reads as null.
		List<CityTomorrowDTO> seoul = helper.getCityWeather("11B10101");
		assertEquals(2, seoul.size());
		assertEquals("구름많음", seoul.get(0).getWf());
		assertEquals("8", seoul.get(0).getTa());
		assertNull(seoul.get(0).getWd1());
		assertEquals("맑음", seoul.get(1).getWf());
		assertEquals("201503020500", seoul.get(1).getTmFc());
		// getTime reformats the last read tmFc, 201503020500, into year, month, day, hour and
		// minute with Korean units.
		assertEquals("2015년03월02일 05시00분", helper.getTime());
		// A successful read records its time under "dailyland_" plus the region code.
		assertNotNull(CityTomorrowHelper.lastUpdatedWeatherTm.get("dailyland_11B10101"));

		// No tmFc: nothing is read.
		assertTrue(helper.getCityWeather("11D10301").isEmpty());
		assertNull(CityTomorrowHelper.lastUpdatedWeatherTm.get("dailyland_11D10301"));

		// The map is keyed by station code; a region with no file gives an empty list.
		Map<String, List<CityTomorrowDTO>> map = CityTomorrowHelper.getInstance(ctx).getCityWeatherMap();
		// Station 108's second slot matches the 11B10101 file stored above. Stations 101 and 184
		// get empty lists rather than null.
		assertEquals("맑음", map.get("108").get(1).getWf());
		assertTrue(map.get("101").isEmpty());
		assertTrue(map.get("184").isEmpty());
	}

	@Test
	public void yesterdayHelperReadsEachStation() throws Exception {
		// Before city_yesterday.xml exists, the map is empty and the time is the empty string.
		CityYesterdayHelper none = CityYesterdayHelper.getInstance(ctx);
		assertTrue(none.getCityWeatherMap().isEmpty());
		assertEquals("", none.getTime());

		// The second station has no ta element, and the first's empty sdNew reads as null.
		store("city_yesterday.xml", "<yesterday><tm>20150301</tm>"
				+ "<data><stnId>108</stnId><stnKo>서울</stnKo><ta>3.1</ta><taMax>8.0</taMax><taMin>-1.2</taMin><rnDay>0.5</rnDay><sdNew></sdNew></data>"
				+ "<data><stnId>101</stnId><stnKo>춘천</stnKo><taMax>6.5</taMax><taMin>-4.0</taMin><rnDay>1.5</rnDay><sdNew>2.1</sdNew></data></yesterday>");
		CityYesterdayHelper helper = CityYesterdayHelper.getInstance(ctx);
		Map<String, CityYesterdayDTO> map = helper.getCityWeatherMap();
		assertEquals(2, map.size());
		assertEquals("8.0", map.get("108").getTaMax());
		assertEquals("-1.2", map.get("108").getTaMin());
		assertEquals("0.5", map.get("108").getRnDay());
		assertNull(map.get("108").getSdNew());
		assertEquals("2.1", map.get("101").getSdNew());
		// getTime turns the root tm 20150301 into year, month and day with Korean units.
		assertEquals("2015년03월01일", helper.getTime());
	}
}
