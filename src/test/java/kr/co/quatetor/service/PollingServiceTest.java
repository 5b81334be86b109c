package kr.co.quatetor.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.activity.BreakActivity;
import kr.co.quatetor.activity.BreakActivityTest;
import kr.co.quatetor.activity.IndexActivty;
import kr.co.quatetor.util.PrefHandler;

public class PollingServiceTest extends AppTestBase {

	private Application app;
	private PrefHandler pref;
	private ServiceController<PollingService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pref = PrefHandler.getInstance(app);
	}

	/** Starts the service with the intent and waits until that run's task has finished. */
	private void run(Intent intent) {
		service.withIntent(intent).startCommand(0, 1);
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last poll URL the service built. */
	private static String lastUrl() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PollingService");
		String url = null;
		for (ShadowLog.LogItem l : logs) {
			if (l.msg.startsWith("breakNewsUrl = ")) url = l.msg.substring(15);
		}
		return url;
	}

	@Test
	public void pollingSchedulesAndNotifiesOncePerNewId() throws Exception {
		feed("wrn_web_now.xml", BreakActivityTest.news("201503021000", "o 강풍주의보 : 제주도", "", ""));
		pref.setNetworkAgree(true);
		pref.setPushBreakNews(true);
		Robolectric.buildActivity(IndexActivty.class).setup();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("PollingService", start.getAction());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notes = shadowOf(nm);
		service = Robolectric.buildService(PollingService.class, start).create();
		long t0 = SystemClock.elapsedRealtime();
		run(start);
		// The first run schedules the next ten minutes on and asks nothing.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(t0 + 600000L, alarm.getTriggerAtMs());
		assertEquals(600000L, alarm.getIntervalMs());
		assertNull(lastUrl());
		assertEquals(0, notes.size());

		// The alarm starts the service again by its action; that run asks and notifies.
		alarm.operation.send();
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals("PollingService", again.getAction());
		run(again);
		assertEquals("http://www.kma.go.kr/wid/queryBreakNew.jsp", lastUrl());
		assertEquals(1, notes.size());
		Notification n = notes.getNotification(R.string.app_name);
		assertEquals(BreakActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("201503021000", pref.getString("serviceTime", "0"));

		// The same id again posts nothing; a new id posts again.
		nm.cancelAll();
		run(again);
		assertEquals(0, notes.size());
		feed("wrn_web_now.xml", BreakActivityTest.news("201503021200", "o 강풍경보 : 제주도", "", ""));
		run(again);
		assertEquals(1, notes.size());
		assertEquals("201503021200", pref.getString("serviceTime", "0"));

		// Stopping the service cancels its alarm.
		service.destroy();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void pollUrlCarriesAreasAndTypes() {
		pref.setPushBreakNews(true);
		Intent intent = new Intent("PollingService");
		service = Robolectric.buildService(PollingService.class, intent).create();
		run(intent);
		String base = "http://www.kma.go.kr/wid/queryBreakNew.jsp";

		// Area setting on, no saved areas, no types: the bare URL.
		pref.setAreaBreakNews(true);
		run(intent);
		assertEquals(base, lastUrl());

		// Saved areas as x,y joined by '/', types as one letter each.
		pref.setLocalCount(2);
		pref.setLocalCode(0, "1111051500");
		pref.setLocalCode(1, "2647062000");
		pref.setBreakType(1, true);
		pref.setBreakType(3, true);
		run(intent);
		assertEquals(base + "?f=60,127/98,76&t=WR", lastUrl());

		// Area setting off drops f; every type but 7 has its letter.
		pref.setAreaBreakNews(false);
		for (int t = 1; t <= 11; t++) pref.setBreakType(t, true);
		run(intent);
		assertEquals(base + "?t=WVRSDOCTYH", lastUrl());

		// One area, no types.
		pref.setAreaBreakNews(true);
		pref.setLocalCount(1);
		for (int t = 1; t <= 11; t++) pref.setBreakType(t, false);
		run(intent);
		assertEquals(base + "?f=60,127", lastUrl());
	}
}
