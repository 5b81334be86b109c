package kr.co.quatetor.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.Feeds;
import kr.co.quatetor.util.PrefHandler;

/**
 * Robolectric's app-widget shadow stands in for the launcher. Every test serves the feeds of two
 * places: Seoul's 신대방2동 (1159068000, grid 59,125, weekly and half-day code 11B10101) and Busan's
 * 연산1동 (2647062000, grid 98,76, 11H20201), with different weather.
 */
public abstract class WidgetTestBase extends AppTestBase {
	static final String SEOUL = "1159068000", BUSAN = "2647062000";
	static final String UPDATE = "kr.co.quatetor.app.APPWIDGET_UPDATE";

	Application app;
	PrefHandler pref;
	ShadowAppWidgetManager launcher;

	@Before
	public void setUpWidgets() throws Exception {
		app = RuntimeEnvironment.getApplication();
		pref = PrefHandler.getInstance(app);
		launcher = shadowOf(AppWidgetManager.getInstance(app));
		// The providers keep their last download time and alarm in statics, as a new process starts.
		for (int n = 1; n <= 7; n++) {
			for (Field f : Class.forName("kr.co.quatetor.widget.WidgetProvider" + n).getDeclaredFields()) {
				f.setAccessible(true);
				if (f.getName().equals("lastUpdated")) f.setLong(null, -1);
				if (f.getName().equals("mSender") || f.getName().equals("mManager")) f.set(null, null);
			}
		}
		feed("odam_59_125.xml", Feeds.now("201503021400", "3.1", "맑음"));
		feed("odam_98_76.xml", Feeds.now("201503021400", "8.4", "흐림"));
		feed("vsdfs_59_125.xml", Feeds.time("201503021430", "맑음"));
		feed("vsdfs_98_76.xml", Feeds.time("201503021430", "비"));
		feed("dfs_59_125.xml", Feeds.town("201503021100", "맑음"));
		feed("dfs_98_76.xml", Feeds.town("201503021100", "흐림"));
		feed("weekall.xml", "<weekall><tm>201503020600</tm>" + weekall("11B10101", "서울", "맑음", "-3")
				+ weekall("11H20201", "부산", "구름많음", "4") + "</weekall>");
		feed("city_tomorrow_11B10101.xml", tomorrow("맑음", "2"));
		feed("city_tomorrow_11H20201.xml", tomorrow("비", "9"));
	}

	/** weekall.xml's location: five days from 2015-03-05, the first with the given weather and low. */
	private static String weekall(String code, String name, String wf, String tmn) {
		StringBuilder sb = new StringBuilder("<location city=\"" + code + "\"><city>" + name + "</city>");
		for (int i = 0; i < 5; i++) {
			sb.append("<data><numEf>").append(3 + i).append("</numEf><tmEf>2015-03-0").append(5 + i).append(" 00:00</tmEf><wf>")
					.append(i == 0 ? wf : "흐림").append("</wf><tmn>").append(i == 0 ? tmn : "0").append("</tmn><tmx>1")
					.append(i).append("</tmx><reliability>보통</reliability></data>");
		}
		return sb.append("</location>").toString();
	}

	/** city_tomorrow_REGID.xml issued at 05:00: four half-days, the first with the given weather and temperature. */
	private static String tomorrow(String wf, String ta) {
		return "<tomorrow><tmFc>201503020500</tmFc><data><numEf>0</numEf><wf>" + wf + "</wf><ta>" + ta + "</ta></data>"
				+ "<data><numEf>1</numEf><wf>흐림</wf><ta>-1</ta></data><data><numEf>2</numEf><wf>구름많음</wf><ta>6</ta></data>"
				+ "<data><numEf>3</numEf><wf>눈</wf><ta>0</ta></data></tomorrow>";
	}

	/** A widget of the provider placed on the shadow launcher (which runs the provider's onUpdate). */
	int place(Class<? extends AppWidgetProvider> provider, int layout) {
		int id = launcher.createWidget(provider, layout);
		waitFor(() -> launcher.getViewFor(id).findViewById(R.id.progress).getVisibility() == View.GONE);
		return id;
	}

	/**
	 * The system's own widget broadcast: a new receiver of the provider gets onReceive on the main
	 * thread. (Robolectric's sendBroadcast would also hand an explicit intent to every receiver
	 * whose filter has the action, so all seven providers would draw this widget.)
	 */
	void system(Class<? extends AppWidgetProvider> provider, String action, int id) {
		Intent intent = new Intent(action).setComponent(new ComponentName(app, provider));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
		try {
			provider.getDeclaredConstructor().newInstance().onReceive(app, intent);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's refresh broadcast, as WidgetSetActivity sends it. */
	void refresh(Class<?> provider, int id) {
		app.sendBroadcast(new Intent(UPDATE).setComponent(new ComponentName(app, provider)).putExtra("appWidgetId", id));
	}

	/** The widget's view once a redraw with the given place's address has finished. */
	View shownFor(int id, String dong) {
		waitFor(() -> {
			View v = launcher.getViewFor(id);
			return text(v, R.id.txtAddress).contains(dong) && v.findViewById(R.id.progress).getVisibility() == View.GONE;
		});
		return launcher.getViewFor(id);
	}

	boolean alarmArmed() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null;
	}
}
