package kr.co.quatetor;

/**
 * Feed texts in the shapes the app's parsers read (see the feeds' helpers), for tests to serve.
 */
public final class Feeds {

	private Feeds() {
	}

	/** Current weather, odam_X_Y.xml. */
	public static String now(String tm, String temp, String wfKor) {
		return "<now><tm>" + tm + "</tm><hour>14</hour><day>0</day><temp>" + temp + "</temp><sky>1</sky><pty>0</pty>"
				+ "<wfKor>" + wfKor + "</wfKor><ws>2.3</ws><wd>NW</wd><wdKor>북서</wdKor><reh>45</reh><rn1>0</rn1><rn1Kor>-</rn1Kor></now>";
	}

	/** Hourly series, vsdfs_X_Y.xml: two entries from 15 o'clock. */
	public static String time(String tm, String wfKor) {
		return "<vsdfs><tm>" + tm + "</tm>"
				+ "<data seq=\"0\"><day>0</day><hour>15</hour><temp>7</temp><sky>1</sky><pty>0</pty><wfKor>" + wfKor + "</wfKor><rn1>0</rn1><rn1Kor>-</rn1Kor></data>"
				+ "<data seq=\"1\"><day>0</day><hour>16</hour><temp>6</temp><sky>3</sky><pty>0</pty><wfKor>구름많음</wfKor><rn1>0</rn1><rn1Kor>-</rn1Kor></data></vsdfs>";
	}

	/** Town forecast, dfs_X_Y.xml: periods every 3 hours from 18 o'clock of day 0, to day 2. */
	public static String town(String tm, String wfKor) {
		StringBuilder sb = new StringBuilder("<dfs><header><tm>" + tm + "</tm></header><body>");
		int seq = 0;
		for (int day = 0; day <= 2; day++) {
			for (int hour = (day == 0 ? 18 : 3); hour <= 24; hour += 3) {
				sb.append("<data seq=\"").append(seq++).append("\"><hour>").append(hour).append("</hour><day>").append(day)
						.append("</day><temp>").append(5 + hour / 3).append(".0</temp><tmx>-999.0</tmx><tmn>-999.0</tmn><sky>1</sky><pty>0</pty><wfKor>")
						.append(wfKor).append("</wfKor><pop>10</pop><r12>0.0</r12><s12>0.0</s12><ws>2.1</ws><wd>6</wd><wdKor>서</wdKor><reh>40</reh>")
						.append("<r06>0.0</r06><s06>0.0</s06></data>");
			}
		}
		return sb.append("</body></dfs>").toString();
	}

	/** Weekly forecast, weekly_forecast.xml: for each weekly code, five AM/PM pairs from the given day and two single days. */
	public static String weekly(String firstDay, String... codes) {
		StringBuilder sb = new StringBuilder("<weekly><midterm tm=\"201503020600\">");
		for (String code : codes) {
			sb.append("<loc><ct cd=\"").append(code).append("\">").append(code).append("</ct>");
			java.time.LocalDate d = java.time.LocalDate.parse(firstDay);
			for (int i = 0; i < 7; i++, d = d.plusDays(1)) {
				if (i < 5) sb.append("<data mode=\"A02\">").append(d).append(" 00:00#-2#8#구름조금</data>");
				sb.append("<data mode=\"A02\">").append(d).append(" 12:00#-").append(i).append("#1").append(i).append("#").append(i < 5 ? "구름많음" : "맑음").append("</data>");
			}
			sb.append("</loc>");
		}
		return sb.append("</midterm></weekly>").toString();
	}

	/** Headline, wrn_web_str.xml. */
	public static String headline(String text) {
		return "<wrn><str>" + text + "</str></wrn>";
	}
}
