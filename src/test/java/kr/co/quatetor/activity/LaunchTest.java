/*
 * Checks the app's entry point and its shared frame. IndexActivty forwards to NowWeatherActivity
 * and finishes, and it starts the polling service only when breaking-news push is on. The
 * NowWeatherActivity tests check its title, the city toggle and the five foot-menu buttons. They
 * also check that Back must be pressed twice, the second time calling System.exit, and that an
 * app-wide broadcast finishes an open screen. startNowWeather prepares the default location feed
 * and network consent before each screen is built.
 */
package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.util.PrefHandler;

public class LaunchTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void indexStartsNowWeatherAndPollingWhenPushIsOn() {
		IndexActivty index = Robolectric.buildActivity(IndexActivty.class).setup().get();
		assertEquals(NowWeatherActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertTrue(index.isFinishing());
		// Push is off at this point, so no service start has been recorded.
		assertNull(shadowOf(app).getNextStartedService());

		PrefHandler.getInstance(app).setPushBreakNews(true);
		// A second launch after turning push on; only the service it starts is checked.
		Robolectric.buildActivity(IndexActivty.class).setup();
		assertEquals("PollingService", shadowOf(app).getNextStartedService().getAction());
	}

	private NowWeatherActivity startNowWeather() throws Exception {
		serveDefaultLocation();
		// Consent is stored before the activity is built, so setup already sees it.
		PrefHandler.getInstance(app).setNetworkAgree(true);
		return Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
	}

	@Test
	public void commonFrameTitleAndFootMenu() throws Exception {
		NowWeatherActivity a = startNowWeather();
		TextView title = (TextView) a.findViewById(R.id.txtTopTitle);
		assertEquals("관심지역 날씨", title.getText().toString());
		assertTrue(a.findViewById(R.id.footMenu2).isSelected());
		assertFalse(a.findViewById(R.id.footMenu1).isSelected());
		a.findViewById(R.id.btnWeatherCity).performClick();
		assertEquals("도시별 날씨", title.getText().toString());

		// screens[i] is the activity expected from buttons[i], so both arrays must keep the same
		// order. Each click is checked against the next started activity, so footMenu2 on the now
		// screen starts NowWeatherActivity again.
		Class<?>[] screens = {BreakActivity.class, NowWeatherActivity.class, ForecastWeatherActivity.class,
				NationWeatherActivity.class, SettingActivity.class};
		int[] buttons = {R.id.footMenu1, R.id.footMenu2, R.id.footMenu3, R.id.footMenu4, R.id.footMenu5};
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void doubleBackLeavesAndBroadcastCloses() throws Exception {
		NowWeatherActivity a = startNowWeather();
		a.onBackPressed();
		assertEquals("뒤로가기를 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// The second Back calls System.exit(0). A temporary SecurityManager turns that call into a
		// SecurityException carrying the status, so the JVM running the tests survives.
		// checkPermission is empty so every other check passes, including restoring the previous
		// manager.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onBackPressed();
			// This line is reached only if the second press did not try to exit.
			fail("the second Back within 2 s exits");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restored in finally so that a failing assertion cannot leave exits blocked for later
			// tests.
			System.setSecurityManager(before);
		}
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// A fresh screen that only the broadcast below can finish. waitFor polls until it reports
		// finishing.
		NowWeatherActivity other = startNowWeather();
		app.sendBroadcast(new Intent("kr.co.quatetor.activity"));
		waitFor(other::isFinishing);
	}
}
