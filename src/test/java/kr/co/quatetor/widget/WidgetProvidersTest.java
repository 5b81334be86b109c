/*
 * Tests each widget provider through the shadow launcher. busan places a widget, sets its code to
 * Busan, delivers the system update by calling onReceive directly and waits for the Busan address.
 * seoul then switches the code back and sends the app's refresh broadcast, so the id field written
 * by busan must be set before seoul runs. The last test reflects on the providers' static fields
 * to check that the minute alarm covers every widget and is cancelled even after those statics are
 * cleared.
 */
package kr.co.quatetor.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import kr.co.drataro.mcat.app.android.R;

/**
 * Each widget on the shadow launcher: the system update draws Busan's weather once the widget's
 * location is Busan (and arms the minute alarm where the provider has one), the app's refresh
 * broadcast draws Seoul's after the location changed back, and disabling drops the alarm.
 */
public class WidgetProvidersTest extends WidgetTestBase {

	/**
	 * Written by busan and read by seoul within one test.
	 */
	private int id;

	/** Places the widget (Seoul by default), makes it Busan's and sends the system update. */
	private View busan(Class<? extends AppWidgetProvider> provider, int layout, boolean alarm) {
		id = place(provider, layout);
		// The code is changed before the update so that the update's redraw already reads Busan's
		// feeds.
		pref.setWidgetCode(id, BUSAN);
		system(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
		// shownFor waits until the address holds 연산1동 and the progress view is gone, so the values
		// read after it come from the finished Busan draw.
		View v = shownFor(id, "연산1동");
		// Widget 6 is the one provider here expected to arm no alarm.
		assertEquals(alarm, alarmArmed());
		return v;
	}

	/** Back to Seoul through the app's broadcast; then the last widget goes and the alarm with it. */
	private void seoul(Class<? extends AppWidgetProvider> provider, int viewId, String seoulText) {
		pref.setWidgetCode(id, SEOUL);
		refresh(provider, id);
		assertEquals(seoulText, text(shownFor(id, "신대방2동"), viewId));
		// DISABLED is the broadcast for a provider's last widget going away, and it must cancel
		// the alarm.
		system(provider, AppWidgetManager.ACTION_APPWIDGET_DISABLED, id);
		assertFalse(alarmArmed());
	}

	@Test
	public void widget1CurrentWeather() {
		View v = busan(WidgetProvider1.class, R.layout.widget_layout1, true);
		// The Busan feed's 8.4 is shown as "8".
		assertEquals("8", text(v, R.id.txtTemp));
		assertEquals("흐림", text(v, R.id.txtWeather));
		seoul(WidgetProvider1.class, R.id.txtWeather, "맑음");
	}

	@Test
	public void widget2CurrentWeatherWithRainHumidityWind() {
		View v = busan(WidgetProvider2.class, R.layout.widget_layout2, true);
		assertEquals("연제구 연산1동", text(v, R.id.txtAddress));
		assertEquals("8", text(v, R.id.txtTemp));
		assertEquals("45", text(v, R.id.txtHumidity));
		assertEquals("북서", text(v, R.id.txtWind));
		assertEquals("-.-", text(v, R.id.txtRainFall));
		// Seoul's 3.1 is shown as "3".
		seoul(WidgetProvider2.class, R.id.txtTemp, "3");
	}

	@Test
	public void widget3Hourly() {
		View v = busan(WidgetProvider3.class, R.layout.widget_layout3, true);
		assertEquals("15시", text(v, R.id.txtHour1));
		assertEquals("비", text(v, R.id.txtWeather1));
		assertEquals("구름많음", text(v, R.id.txtWeather2));
		assertEquals("7℃", text(v, R.id.txtTemp1));
		assertEquals(View.GONE, v.findViewById(R.id.layout3).getVisibility());
		seoul(WidgetProvider3.class, R.id.txtWeather1, "맑음");
	}

	@Test
	public void widget4ClockAndHourly() {
		View v = busan(WidgetProvider4.class, R.layout.widget_layout4, true);
		assertTrue(text(v, R.id.txtTime).matches("\\d\\d:\\d\\d"));
		// Comes from the hourly feed's issue time 201503021430.
		assertEquals("2015.03.02 14:30현재", text(v, R.id.txtWeatherTime));
		assertEquals("비", text(v, R.id.txtWeather1));
		assertEquals("7℃", text(v, R.id.txtTemp1));
		seoul(WidgetProvider4.class, R.id.txtWeather1, "맑음");
	}

	@Test
	public void widget5ClockCurrentWeatherAndTownForecast() {
		View v = busan(WidgetProvider5.class, R.layout.widget_layout5, true);
		assertTrue(text(v, R.id.txtTime).matches("\\d\\d:\\d\\d"));
		assertEquals("8", text(v, R.id.txtTemp));
		assertEquals("북서", text(v, R.id.txtWindly));
		assertEquals("3월 2일 14:00 현재", text(v, R.id.txtWeatherTime));
		assertEquals("18시", text(v, R.id.txtHour1));
		assertEquals("11", text(v, R.id.txtTemp1));
		assertEquals("서", text(v, R.id.txtWindly3));
		seoul(WidgetProvider5.class, R.id.txtTemp, "3");
	}

	@Test
	public void widget6WeeklyForecast() {
		View v = busan(WidgetProvider6.class, R.layout.widget_layout6, false);
		assertEquals("구름많음", text(v, R.id.txtWeather1));
		assertEquals("4", text(v, R.id.txtMinTemp1));
		assertEquals("14", text(v, R.id.txtMaxTemp5));
		// Comes from weekall.xml's tm 201503020600, not from the current-weather feed.
		assertEquals("2015.03.02 06:00 발표", text(v, R.id.txtWeatherTime));
		seoul(WidgetProvider6.class, R.id.txtWeather1, "맑음");
	}

	@Test
	public void widget7ClockCurrentWeatherAndHalfDays() {
		View v = busan(WidgetProvider7.class, R.layout.widget_layout7, true);
		assertEquals("8", text(v, R.id.txtTemp));
		assertEquals("비", text(v, R.id.txtWeather1));
		// The first half-day's ta of 9 from Busan's city_tomorrow feed.
		assertEquals("9", text(v, R.id.txtTa1));
		assertTrue(text(v, R.id.txtTm2).endsWith("\n오후"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.term4).getVisibility());
		seoul(WidgetProvider7.class, R.id.txtWeather1, "맑음");
	}

	/**
	 * Each provider's minute alarm with two widgets: it redraws both after the second one's update,
	 * stays when the first goes, and goes with the last one even in a new process (no statics).
	 */
	@Test
	public void minuteAlarmServesEveryWidget() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Widget 6 is left out because it arms no minute alarm.
		for (int n : new int[] {1, 2, 3, 4, 5, 7}) {
			Class<? extends AppWidgetProvider> p = Class.forName("kr.co.quatetor.widget.WidgetProvider" + n).asSubclass(AppWidgetProvider.class);
			int layout = app.getResources().getIdentifier("widget_layout" + n, "layout", app.getPackageName());
			int first = place(p, layout), second = place(p, layout);
			system(p, AppWidgetManager.ACTION_APPWIDGET_UPDATE, second);
			// The update was sent only for the second widget, yet the alarm's intent has to carry
			// both ids. The ids are sorted because their order is not asserted.
			int[] ids = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			Arrays.sort(ids);
			assertArrayEquals("widget " + n, new int[] {first, second}, ids);
			// Binding the id to another component takes it off this provider's list on the
			// launcher before onDeleted runs, as the system would.
			launcher.bindAppWidgetId(first, new ComponentName(app, "removed"));
			p.getDeclaredConstructor().newInstance().onDeleted(app, new int[] {first});
			assertNotNull("widget " + n, alarms.peekNextScheduledAlarm());
			// Clearing both statics models a new process, so the DISABLED that follows has to
			// cancel the alarm without the previously kept sender or manager.
			for (String name : new String[] {"mSender", "mManager"}) {
				Field f = p.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
			launcher.bindAppWidgetId(second, new ComponentName(app, "removed"));
			system(p, AppWidgetManager.ACTION_APPWIDGET_DISABLED, second);
			assertNull("widget " + n, alarms.peekNextScheduledAlarm());
		}
	}
}
