/*
 * Builds weekly_forecast.xml for one location code and reads it with WeeklyForecastHelper3, both
 * for a single LocationDTO and for the areas saved in PrefHandler. save() writes eleven rows whose
 * '#'-separated fields are a date, a negative and a positive number and a weather text, so each
 * getter's value can be traced back to its row number.
 */
package kr.co.quatetor.helper;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.WeeklyForecastDTO;
import kr.co.quatetor.util.PrefHandler;

public class WeeklyForecastHelper3Test extends AppTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Saves weekly_forecast.xml with one loc for the code: rows 0-9 (five days, AM then PM) and row 10. */
	private void save(String code) throws Exception {
		// Row r gets mode A0 plus r, date 10 + r/2 at 00:00 for even r and 12:00 for odd r, fields
		// -r and r, and text 오전r or 오후r; row 10 has 종일. For example, row 3 is "2015-03-11
		// 12:00#-3#3#오후3".
		StringBuilder sb = new StringBuilder("<weekly><midterm tm=\"201503020600\"><loc><ct cd=\"" + code + "\">부산</ct>");
		for (int row = 0; row < 11; row++) {
			sb.append("<data mode=\"A0").append(row).append("\">2015-03-").append(10 + row / 2).append(" ").append(row % 2 == 0 ? "00" : "12")
					.append(":00#").append(-row).append("#").append(row).append("#").append(row < 10 ? (row % 2 == 0 ? "오전" : "오후") + row : "종일").append("</data>");
		}
		try (OutputStream out = ctx.openFileOutput("weekly_forecast.xml", Context.MODE_PRIVATE)) {
			out.write(sb.append("</loc></midterm></weekly>").toString().getBytes("UTF-8"));
		}
	}

	@Test
	public void pairsMorningAndAfternoonRowsThenSingleDays() throws Exception {
		save("11B10101");
		Map<String, WeeklyForecastDTO> days = WeeklyForecastHelper3.getInstance(ctx).getWeeklyInfo(new LocationDTO());
		// The ten paired rows make days "1" to "5", and row 10 alone makes day "6".
		assertEquals(6, days.size());
		WeeklyForecastDTO first = days.get("1");
		// The even row gives the morning weather; the odd row the date (cut to the day), temperatures, afternoon weather.
		assertEquals("오전0 오후1 2015-03-10 -1 1 A01", first.getWf() + " " + first.getWf2() + " " + first.getTmEf2() + " "
				+ first.getTmn() + " " + first.getTmx() + " " + first.getMode());
		// Day 5 pairs rows 8 and 9.
		assertEquals("오전8 오후9 2015-03-14", days.get("5").getWf() + " " + days.get("5").getWf2() + " " + days.get("5").getTmEf2());
		WeeklyForecastDTO single = days.get("6");
		// A single-row day has no afternoon weather, keeps the full date and time, and takes its
		// temperatures -10 and 10 from row 10.
		assertEquals("종일 null 2015-03-15 00:00 -10 10", single.getWf() + " " + single.getWf2() + " " + single.getTmEf2() + " "
				+ single.getTmn() + " " + single.getTmx());
	}

	@Test
	public void listKeepsAnEmptySlotForALocationNotInTheFeed() throws Exception {
		save("11H20201");
		PrefHandler pref = PrefHandler.getInstance(ctx);
		// Two dongs are saved. Only the second one's region is in the saved file, so index 0 is
		// null and its local name is empty, which keeps list positions aligned with the saved
		// slots.
		pref.setLocalCount(2);
		pref.setLocalCode(0, "1159068000");
		pref.setLocalCode(1, "2647062000");
		WeeklyForecastHelper3 helper = WeeklyForecastHelper3.getInstance(ctx);
		List<Map<String, WeeklyForecastDTO>> list = helper.getWeeklyInfoList();
		assertEquals(2, list.size());
		assertNull(list.get(0));
		assertEquals("오후1", list.get(1).get("1").getWf2());
		assertArrayEquals(new String[] {"", "부산"}, helper.getWeeklyLocal());
		// getWeeklyTm reformats the midterm tm attribute 201503020600.
		assertEquals("2015.03.02 06:00", helper.getWeeklyTm());
	}
}
