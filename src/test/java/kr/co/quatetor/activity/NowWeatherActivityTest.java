/*
 * Tests NowWeatherActivity, the favourite-locations screen. It checks one flipper page per saved
 * location, the forecast strip and paging dots, reload, the breaking-news ticker, the notice
 * dialog and the network checks made at start. Feed contents come from the Feeds builders. connect
 * sets the shadow ConnectivityManager's active network, so a test can take the Wi-Fi, mobile or
 * no-network path.
 */
package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.Feeds;
import kr.co.quatetor.util.PrefHandler;

public class NowWeatherActivityTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	private void serveTwoLocations() throws Exception {
		serveDefaultLocation();
		// These three feeds belong to the second saved location; the first location's data depend
		// on what serveDefaultLocation serves.
		feed("odam_98_76.xml", Feeds.now("201503021500", "12.6", "흐림"));
		feed("vsdfs_98_76.xml", Feeds.time("201503021530", "흐림"));
		feed("dfs_98_76.xml", Feeds.town("201503021100", "흐림"));
		PrefHandler pref = PrefHandler.getInstance(app);
		// The count is set to 2 with codes in slots 0 and 1; the screen is expected to build one
		// page per counted slot.
		pref.setLocalCount(2);
		pref.setLocalCode(0, "1159068000");
		pref.setLocalCode(1, "2647062000");
	}

	/** The page number shown larger in the paging dots. */
	private static int currentDot(LinearLayout paging) {
		for (int i = 0; i < paging.getChildCount(); i++) {
			// The current dot is the one wider than its next neighbour, and the index wraps so the
			// last dot is compared with the first. Example: widths [20, 10] give 0. It returns -1
			// when all dots have equal widths, which includes a single dot or no dots.
			if (paging.getChildAt(i).getLayoutParams().width > paging.getChildAt((i + 1) % paging.getChildCount()).getLayoutParams().width) return i;
		}
		return -1;
	}

	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// A fast 200 px leftward drag: DOWN at x 300 and UP at x 100 50 ms later, with no MOVE
		// events in between.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void favouritesShowOnePagePerLocationAndSwipe() throws Exception {
		serveTwoLocations();
		PrefHandler.getInstance(app).setNetworkAgree(true);
		NowWeatherActivity a = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.weatherFlipper);
		waitFor(() -> pages.getChildCount() == 2);

		View seoul = pages.getChildAt(0), busan = pages.getChildAt(1);
		assertTrue(text(seoul, R.id.txtWeatherAddress).contains("신대방2동"));
		assertEquals("3월 2일 14:30 현재", text(seoul, R.id.txtWeatherTime).trim());
		assertEquals("7", text(seoul, R.id.txtTemp));
		assertEquals("맑음", text(seoul, R.id.txtState));
		assertTrue(text(busan, R.id.txtWeatherAddress).contains("연산1동"));
		assertEquals("13", text(busan, R.id.txtTemp));
		assertEquals("흐림", text(busan, R.id.txtState));

		// the strip holds the hourly, town-forecast and weekly cells of the shown location
		RelativeLayout strip = (RelativeLayout) a.findViewById(R.id.scrollview);
		assertTrue(strip.getChildCount() > 5);
		LinearLayout paging = (LinearLayout) a.findViewById(R.id.paging);
		assertEquals(2, paging.getChildCount());
		assertEquals(0, currentDot(paging));

		// The swipe goes to the first child of the "flipper" view, not to weatherFlipper. It still
		// advances both the displayed page and the dot to 1.
		swipeLeft(((ViewFlipper) a.findViewById(R.id.flipper)).getChildAt(0));
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(1, currentDot(paging));
	}

	@Test
	public void aPlaceWithoutHourlyOrTownForecastStillShowsItsWeather() throws Exception {
		// No serveDefaultLocation and no hourly or town feed here; only current observations and
		// the weekly forecast are served.
		feed("odam_59_125.xml", Feeds.now("201503021400", "7.2", "맑음"));
		feed("weekly_forecast.xml", Feeds.weekly("2015-03-05", "11B10101", "11H20201"));
		PrefHandler.getInstance(app).setNetworkAgree(true);
		NowWeatherActivity a = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.weatherFlipper);
		waitFor(() -> pages.getChildCount() == 1);
		assertEquals("7", text(pages.getChildAt(0), R.id.txtTemp));
		assertTrue(((RelativeLayout) a.findViewById(R.id.scrollview)).getChildCount() > 0);
	}

	@Test
	public void reloadFetchesAgain() throws Exception {
		serveTwoLocations();
		PrefHandler.getInstance(app).setNetworkAgree(true);
		NowWeatherActivity a = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.weatherFlipper);
		waitFor(() -> pages.getChildCount() == 2);
		assertEquals("7", text(pages.getChildAt(0), R.id.txtTemp));

		// Only the first location's current feed changes, so the new values can come only from a
		// refetch.
		feed("odam_59_125.xml", Feeds.now("201503021500", "-3.4", "눈"));
		a.findViewById(R.id.btnReload).performClick();
		waitFor(() -> text(pages.getChildAt(0), R.id.txtTemp).equals("-3"));
		assertEquals("눈", text(pages.getChildAt(0), R.id.txtState));
	}

	@Test
	public void headlineShowsAndOpensBreakNews() throws Exception {
		serveDefaultLocation();
		feed("wrn_web_str.xml", Feeds.headline("[특보] 강풍주의보 : 제주도"));
		PrefHandler.getInstance(app).setNetworkAgree(true);
		NowWeatherActivity a = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		TextView ticker = (TextView) a.findViewById(R.id.txtHeadContent);
		waitFor(() -> ticker.getText().length() > 0);
		assertTrue(ticker.getText().toString().contains("강풍주의보"));

		ticker.performClick();
		// Tapping the ticker opens BreakActivity and finishes this screen.
		assertEquals(BreakActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private void connect(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network (null NetworkInfo); any other value means a
		// connected network of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private AlertDialog awaitNotice() {
		// The notice is found by its title. waitFor polls because the dialog appears after setup.
		waitFor(() -> shownDialog("공지") != null);
		return shownDialog("공지");
	}

	@Test
	public void noticeShowsOncePerNumberOnWifi() throws Exception {
		serveDefaultLocation();
		feed("notice.json", "[{\"no\": 3, \"appupdate\": 1, \"subject\": \"공지\", \"content\": \"첫 줄<br />둘째 줄\"}]");
		connect(ConnectivityManager.TYPE_WIFI);
		NowWeatherActivity a = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		AlertDialog notice = awaitNotice();
		// The <br /> in the content is shown as a newline.
		assertEquals("첫 줄\n둘째 줄", shadowOf(notice).getMessage().toString());
		// appupdate 1 shows the positive update button; the appupdate 0 notice below expects it to
		// be GONE.
		assertEquals("업데이트", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		CheckBox never = (CheckBox) notice.findViewById(R.id.checkbox);
		// the box's label is drawn in the dialog's own text colour, readable on its background
		assertEquals(((TextView) notice.findViewById(android.R.id.message)).getCurrentTextColor(), never.getCurrentTextColor());
		never.setChecked(true);
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Checking the box and pressing the negative button stores the notice number, 3, under
		// LAST_NOTICE_INDEX.
		assertEquals(3, PrefHandler.getInstance(app).getInt(a.LAST_NOTICE_INDEX, 0));

		// the same number again shows nothing; a new one without update shows without its button
		ShadowDialog.reset();
		NowWeatherActivity again = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		// the notice request runs before the downloads on the same serial executor
		waitFor(() -> ((ViewFlipper) again.findViewById(R.id.weatherFlipper)).getChildCount() > 0);
		// The served number equals the stored 3, so no notice appears.
		assertNull(shownDialog("공지"));
		feed("notice.json", "[{\"no\": 4, \"appupdate\": 0, \"subject\": \"공지\", \"content\": \"새 공지\"}]");
		// Number 4 differs from the stored 3, so this launch shows the notice again.
		Robolectric.buildActivity(NowWeatherActivity.class).setup();
		notice = awaitNotice();
		assertEquals("새 공지", shadowOf(notice).getMessage().toString());
		assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void mobileDataAsksConsentFirst() throws Exception {
		serveDefaultLocation();
		feed("notice.json", "[{\"no\": 1, \"appupdate\": 0, \"subject\": \"공지\", \"content\": \"공지 본문\"}]");
		connect(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(NowWeatherActivity.class).setup();
		// On mobile data the consent dialog shows first, and the notice appears only after its
		// positive button is pressed.
		AlertDialog consent = shownDialog("DATA 접속 확인");
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("공지 본문", shadowOf(awaitNotice()).getMessage().toString());
	}

	@Test
	public void noNetworkShowsSignalWeak() throws Exception {
		serveDefaultLocation();
		connect(-1);
		NowWeatherActivity a = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		// With no network, a dialog titled with the app name appears. Its text is searched across
		// the whole decor view.
		AlertDialog dialog = shownDialog(a.getString(R.string.app_name));
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Wi-Fi, 3G/4G의 신호가 미약합니다."));
	}
}
