/*
 * Checks TownForecastDTO's label getters, which are built from its tm, day and hour fields.
 * period() sets only those three fields, so each label is traced from the announcement time, the
 * day offset and the period's end hour.
 */
package kr.co.quatetor.dto;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TownForecastDTOTest {

	private static TownForecastDTO period(String tm, String day, String hour) {
		TownForecastDTO dto = new TownForecastDTO();
		dto.setTm(tm);
		dto.setDay(day);
		dto.setHour(hour);
		return dto;
	}

	@Test
	public void hourLabelsNameThePeriodsStartAndEnd() {
		// hour is the period's end; it starts three hours before, and the end 24 reads 0시.
		assertEquals("0시", period("201503021100", "1", "3").getStartHourSymbol());
		assertEquals("21시", period("201503021100", "1", "24").getStartHourSymbol());
		assertEquals("0시", period("201503021100", "1", "24").getHourSymbol());
		assertEquals("15시", period("201503021100", "0", "15").getHourSymbol());
	}

	@Test
	public void datedLabelsAddTheDayOffsetAcrossMonthEnd() {
		// Announcement 2015-03-31 23:00 plus day offset 1 lands on April 1, a Wednesday, so the
		// date labels roll over the month end. Hour 3 gives the 0 to 3 period.
		TownForecastDTO dto = period("201503312300", "1", "3");
		assertEquals("1일(수)\n0시", dto.getStartTmAMPM());
		assertEquals("1일(수)\n3시", dto.getEndTmAMPM());
		assertEquals("1일(수) 0~3시", dto.getTm2());
		assertEquals("2015-04-01", dto.getCurrentDate());
		// The day buttons: announcement day, +1 and +2, without leading zeros.
		assertEquals("31 1 2", dto.getTm("dd", 0) + " " + dto.getTm("dd", 1) + " " + dto.getTm("dd", 2));
		// getTm3 formats the raw announcement time itself, without the day offset.
		assertEquals("2015.03.31 23:00", dto.getTm3());
	}
}
