/*
 * Tests SettingActivity, opened through HelpActivity's foot menu. It covers the consent and alert
 * switches saved through PrefHandler, and push starting and stopping PollingService together with
 * its alarm. It also covers the break-type list, the version line and support mail, and saved
 * locations added through SettingTownActivity, removed again and capped at ten. setUp shares one
 * PrefHandler with network consent on, and register seeds saved locations before the screen is
 * opened.
 */
package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.service.PollingService;
import kr.co.quatetor.util.PrefHandler;

public class SettingActivityTest extends AppTestBase {

	private Application app;
	private PrefHandler pref;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pref = PrefHandler.getInstance(app);
		// This is why btnNetwork starts out checked in every test.
		pref.setNetworkAgree(true);
	}

	/** Opens the settings as the foot menu does, from the help screen (a light CommonActivity). */
	private SettingActivity open() {
		HelpActivity from = Robolectric.buildActivity(HelpActivity.class).setup().get();
		from.findViewById(R.id.footMenu5).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
	}

	private void register(String... codes) {
		// Slot i gets codes[i], and the count is written after the codes.
		for (int i = 0; i < codes.length; i++) pref.setLocalCode(i, codes[i]);
		pref.setLocalCount(codes.length);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void switchesShowAndSaveTheirSettings() {
		pref.setGpsAgree(true);
		SettingActivity s = open();
		// Initial states mirror the preferences: network from setUp, GPS set just above, and area
		// break left off.
		assertTrue(((CheckBox) s.findViewById(R.id.btnNetwork)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.btnGps)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.btnAreaBreak)).isChecked());
		// Each click toggles one setting and saves it at once, which the pref reads below confirm.
		click(s, R.id.btnAreaBreak);
		click(s, R.id.btnNetwork);
		click(s, R.id.btnGps);
		assertTrue(pref.isAreaBreakNews());
		assertFalse(pref.isNetworkAgree());
		assertFalse(pref.isGpsAgree());
	}

	@Test
	public void pushStartsPollingAndOffStopsItAndCancelsTheAlarm() {
		SettingActivity s = open();
		click(s, R.id.btnPushBreak);
		assertTrue(pref.isPushBreakNews());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("PollingService", started.getAction());

		// The service as far as it runs here: it schedules its alarm.
		Robolectric.buildService(PollingService.class, started).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		// The scheduled alarm's PendingIntent carries the same PollingService action.
		assertEquals("PollingService", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

		click(s, R.id.btnPushBreak);
		assertFalse(pref.isPushBreakNews());
		assertEquals("PollingService", shadowOf(app).getNextStoppedService().getAction());
		// Turning push off stops the service and leaves no alarm scheduled.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void breakTypeRowOpensAndClosesTheListAndEachTypeSaves() {
		SettingActivity s = open();
		View layout1 = s.findViewById(R.id.layout1);
		assertEquals(View.GONE, layout1.getVisibility());
		click(s, R.id.btnBreakType);
		assertEquals(View.VISIBLE, layout1.getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout11).getVisibility());
		// The list is open, yet type 7's row stays hidden while type 11's row shows.
		assertEquals(View.GONE, s.findViewById(R.id.layout7).getVisibility()); // type 7 stays hidden
		click(s, R.id.btnBreakType);
		assertEquals(View.GONE, layout1.getVisibility());
		click(s, R.id.btnBreakType);
		// With the list open, Back only closes the list and the screen does not finish.
		s.onBackPressed(); // Back closes the list first
		assertEquals(View.GONE, layout1.getVisibility());
		assertFalse(s.isFinishing());

		int[] types = { R.id.btnType1, R.id.btnType2, R.id.btnType3, R.id.btnType4, R.id.btnType5, R.id.btnType6,
				R.id.btnType7, R.id.btnType8, R.id.btnType9, R.id.btnType10, R.id.btnType11 };
		for (int k = 0; k < types.length; k++) {
			click(s, types[k]);
			// After clicking types 1 to k + 1, exactly those read true. So each click turns one
			// type on and leaves the earlier ones on. Example: k = 2 gives types 1 to 3 true and 4
			// to 11 false.
			for (int t = 1; t <= 11; t++) assertEquals("type " + t, t <= k + 1, pref.isBreakType(t));
		}
	}

	@Test
	public void versionLineAndSupportMail() {
		SettingActivity s = open();
		assertEquals("버젼정보 : Ver.1.0", text(s.getWindow().getDecorView(), R.id.versionTxt));
		click(s, R.id.supportEmail);
		// The mail is wrapped in a chooser; the send intent travels as its EXTRA_INTENT.
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "support@weather-app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void addOpensThePickerAndThePickedDongIsListedAndSaved() {
		SettingActivity s = open();
		assertEquals(View.VISIBLE, s.findViewById(R.id.txtComment).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.txtAddress).getVisibility());

		click(s, R.id.btnLocalAdd);
		// The picker is started for a result, which is delivered back by receiveResult below.
		Intent toPicker = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(SettingTownActivity.class.getName(), toPicker.getComponent().getClassName());
		SettingTownActivity picker = Robolectric.buildActivity(SettingTownActivity.class, toPicker).setup().get();
		SettingTownActivityTest.pick(picker, "부산광역시", "해운대구", "우1동");
		picker.findViewById(R.id.btnSettingTown).performClick();
		// Hands the picker's result code and intent back to the settings screen, as the platform
		// would on return.
		shadowOf(s).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// With a single location, the comment hides and the location fills lastLocal rather than a
		// row.
		assertEquals(View.GONE, s.findViewById(R.id.txtComment).getVisibility());
		assertEquals("부산광역시 해운대구 우1동", text(s.findViewById(R.id.lastLocal), R.id.txtAddress));
		List<LocationDTO> used = pref.getLocalList();
		assertEquals(1, used.size());
		assertEquals("2635052000", used.get(0).getLocalCode());
	}

	@Test
	public void deleteRemovesTheRowAndTheSavedLocation() {
		register("1159066000", "1111051500");
		SettingActivity s = open();
		LinearLayout rows = (LinearLayout) s.findViewById(R.id.layoutLocal);
		// With two saved locations, the last slot fills lastLocal and the earlier slot becomes the
		// one layoutLocal row.
		assertEquals(1, rows.getChildCount());
		assertEquals("서울특별시 동작구 대방동", text(rows.getChildAt(0), R.id.txtAddress));
		assertEquals("서울특별시 종로구 청운효자동", text(s.findViewById(R.id.lastLocal), R.id.txtAddress));

		// Deleting the row removes its code from the preferences and leaves lastLocal unchanged.
		rows.getChildAt(0).findViewById(R.id.btnLocalDel).performClick();
		assertEquals(0, rows.getChildCount());
		assertEquals("서울특별시 종로구 청운효자동", text(s.findViewById(R.id.lastLocal), R.id.txtAddress));
		List<LocationDTO> used = pref.getLocalList();
		assertEquals(1, used.size());
		assertEquals("1111051500", used.get(0).getLocalCode());

		s.findViewById(R.id.lastLocal).findViewById(R.id.btnLocalDel).performClick();
		// Deleting the remaining location shows the comment again and leaves the count at 0.
		assertEquals(View.VISIBLE, s.findViewById(R.id.txtComment).getVisibility());
		assertEquals(0, pref.getLocalCount());
	}

	@Test
	public void addRefusesAtTenRegions() {
		String[] ten = new String[10];
		// Ten slots alternate between two codes, so repeated codes still count toward the limit.
		for (int i = 0; i < 10; i++) ten[i] = i % 2 == 0 ? "1159066000" : "1111051500";
		register(ten);
		SettingActivity s = open();
		click(s, R.id.btnLocalAdd);
		// At ten locations no picker is started; an alert with the limit message shows instead.
		assertNull(shadowOf(s).getNextStartedActivity());
		// The latest alert's view is the message TextView itself.
		TextView msg = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("설정 가능한 지역은 최대 10개입니다.", msg.getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
