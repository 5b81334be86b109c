/*
 * Exercises the city tab of NowWeatherActivity and CityWeatherHelper over two feeds:
 * sfc_web_map.xml, with every station, and sfc_web_now.xml, with newer readings. sfc() and local()
 * build those documents, and start() serves them through AppTestBase, agrees to network use and
 * waits until the city list has rows. The helper lays each station's now-file attributes over its
 * map-file ones. The tests check which file each shown value comes from, the province drill-down
 * and back button, reload, a discomfort band and the case with no map file.
 */
package kr.co.quatetor.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.OutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.activity.NowWeatherActivity;
import kr.co.quatetor.dto.CityWeatherDTO;
import kr.co.quatetor.helper.CityWeatherHelper;
import kr.co.quatetor.util.PrefHandler;

/** The city tab: CityWeatherView over sfc_station_tree.xml and the two sfc_web feeds. */
public class CityWeatherTest extends AppTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Every feed here is dated 2015-03-02, and only the hour varies, which is what the time labels
	 * show.
	 */
	private static String sfc(String hour, String locals) {
		return "<sfc><weather year=\"2015\" month=\"03\" day=\"02\" hour=\"" + hour + "\">" + locals + "</weather></sfc>";
	}

	/**
	 * Wind and rain values are fixed, and an empty sd argument gives an empty sd_day.
	 */
	private static String local(String id, String name, String icon, String desc, String ta, String hm, String sd) {
		return "<local stn_id=\"" + id + "\" stn_ko=\"" + name + "\" icon=\"" + icon + "\" desc=\"" + desc + "\" ta=\"" + ta + "\" hm=\"" + hm
				+ "\" wd=\"NW\" ws=\"2.3\" rn_day=\"0.5\" rn_hr1=\"0.0\" sd_day=\"" + sd + "\"/>";
	}

	/**
	 * The map file holds station 108 with no snow and station 159 with 1.2 of snow, both at hour
	 * 14.
	 */
	private static final String MAP = sfc("14", local("108", "서울", "01", "맑음", "7.2", "45", "") + local("159", "부산", "03", "구름많음", "11.0", "60", "1.2"));

	/** Starts the now screen (with its favourites feeds) and waits for the city tab to be filled. */
	private NowWeatherActivity start(String nowFile) throws Exception {
		// The feeds and network agreement are set before setup, so the screen's first load finds
		// them.
		serveDefaultLocation();
		feed("sfc_web_map.xml", MAP);
		feed("sfc_web_now.xml", nowFile);
		PrefHandler.getInstance(ctx).setNetworkAgree(true);
		NowWeatherActivity a = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listCity);
		// The list fills after loading finishes, so waiting on the adapter's row count avoids
		// asserting on an empty list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return a;
	}

	private static void choose(ListView list, int position) {
		// A freshly built row view is passed as the clicked view, with the position also used as
		// the id, which fires the list's item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void showsSeoulThenProvincesStationsAndBack() throws Exception {
		NowWeatherActivity a = start(sfc("15", "<local stn_id=\"108\" ta=\"8.4\" hm=\"40\"/>"));
		a.findViewById(R.id.btnWeatherCity).performClick();
		// The city tab is the flipper's third child.
		assertEquals(2, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		View city = ((ViewFlipper) a.findViewById(R.id.flipper)).getChildAt(2);
		assertEquals("서울", text(city, R.id.txtWeatherAddress));
		// The time comes from the now file's hour 15, not the map file's 14.
		assertEquals("03/02 15:00 현재", text(city, R.id.txtWeatherTime));
		assertEquals("8.4", text(city, R.id.txtTemp)); // now file over map file
		assertEquals("40%", text(city, R.id.txtHumidity));
		assertEquals("맑음", text(city, R.id.txtState)); // kept from the map file
		// Seoul's empty sd_day hides the snow row.
		assertEquals(View.GONE, city.findViewById(R.id.snowView).getVisibility());

		ListView list = (ListView) city.findViewById(R.id.listCity);
		View back = city.findViewById(R.id.btnWide);
		// The top level lists six region groups rather than stations, and the back button is
		// hidden there.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("서울·경기", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals(View.GONE, back.getVisibility());

		choose(list, 4); // 경상
		assertEquals(View.VISIBLE, back.getVisibility());
		// The chosen group lists eight stations, with Busan sixth.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("부산", ((TextView) list.getAdapter().getView(5, null, list)).getText().toString());
		choose(list, 5);
		assertEquals("부산", text(city, R.id.txtWeatherAddress));
		assertEquals("11.0", text(city, R.id.txtTemp));
		assertEquals("구름많음", text(city, R.id.txtState));
		// A non-empty sd_day is shown with cm and reveals the snow row.
		assertEquals("1.2cm", text(city, R.id.txtSdDay));
		assertEquals(View.VISIBLE, city.findViewById(R.id.snowView).getVisibility());

		// Back returns to the six groups and hides itself again.
		back.performClick();
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void reloadOnTheCityTabFetchesFreshFiles() throws Exception {
		NowWeatherActivity a = start(sfc("15", "<local stn_id=\"108\" ta=\"8.4\"/>"));
		a.findViewById(R.id.btnWeatherCity).performClick();
		final View city = ((ViewFlipper) a.findViewById(R.id.flipper)).getChildAt(2);
		// Only the served now file is replaced before reload; the map file stays the same.
		feed("sfc_web_now.xml", sfc("16", "<local stn_id=\"108\" ta=\"9.9\"/>"));
		a.findViewById(R.id.btnReload).performClick();
		// The reload finishes asynchronously, so the test waits for the new temperature before
		// checking the time.
		waitFor(() -> text(city, R.id.txtTemp).equals("9.9"));
		assertEquals("03/02 16:00 현재", text(city, R.id.txtWeatherTime));
	}

	private Map<String, CityWeatherDTO> parse(String map, String now) throws Exception {
		for (String[] f : new String[][] {{"sfc_web_map.xml", map}, {"sfc_web_now.xml", now}}) {
			// A null content skips that file, so it stays absent unless it was written earlier in
			// the same test.
			if (f[1] == null) continue;
			try (OutputStream out = ctx.openFileOutput(f[0], Context.MODE_PRIVATE)) {
				out.write(f[1].getBytes("UTF-8"));
			}
		}
		return CityWeatherHelper.getInstance(ctx).getCityWeatherMap();
	}

	@Test
	public void helperMergesTheNowFileOverTheMapFile() throws Exception {
		// The now file overrides station 108's ta and desc and adds station 184, which the map
		// file lacks.
		Map<String, CityWeatherDTO> m = parse(MAP, sfc("15", "<local stn_id=\"108\" ta=\"8.4\" desc=\"흐림\"/><local stn_id=\"184\" ta=\"12.0\"/>"));
		assertEquals("8.4", m.get("108").getTa());
		assertEquals("흐림", m.get("108").getDesc());
		assertEquals("45", m.get("108").getHm()); // attribute the now file lacks
		assertEquals("11.0", m.get("159").getTa()); // station only in the map file
		assertEquals("12.0", m.get("184").getTa()); // station only in the now file
		assertEquals("03/02 15:00", CityWeatherHelper.getInstance(ctx).getTimeType2()); // last file's time
	}

	@Test
	public void summerReadingGivesItsDiscomfortBand() throws Exception {
		// 30℃ at 60%: 1.8×30 − 0.55×0.4×(54 − 26) + 32 ≈ 79.8
		assertEquals("높음", parse(sfc("14", local("108", "서울", "01", "맑음", "30.0", "60", "")), null).get("108").getUncomfortIndexText());
	}

	@Test
	public void helperReadsNothingWithoutTheMapFile() throws Exception {
		// With no map file nothing is returned, even for a station present in the now file.
		assertTrue(parse(null, sfc("15", "<local stn_id=\"108\" ta=\"8.4\"/>")).isEmpty());
	}
}
