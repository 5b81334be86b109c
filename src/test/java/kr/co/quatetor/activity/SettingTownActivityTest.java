/*
 * Drives the town picker activity under Robolectric through its three levels (province, city,
 * dong), checking list contents, the toasts for an unfinished choice, back steps and the returned
 * result. shown() reads the visible button labels from the list rows, pick() taps buttons by label
 * after asserting that each label is shown, and ok() presses the confirm button. Each test builds
 * a fresh activity. The third test seeds PrefHandler before building, so the activity sees the
 * registered code.
 */
package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.util.PrefHandler;

public class SettingTownActivityTest extends AppTestBase {

	/** The names the picker's list shows now, in order. */
	static List<String> shown(Activity a) {
		// Idling the main looper first lets pending layout and adapter updates run, so the child
		// views reflect the latest step.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.listTown);
		List<String> names = new ArrayList<String>();
		// Only laid-out rows are children of a ListView. Each row holds two buttons, and hidden
		// ones are skipped, so a row can add one name or two.
		for (int i = 0; i < list.getChildCount(); i++)
			for (int id : new int[] { R.id.btnAddress1, R.id.btnAddress2 }) {
				Button b = (Button) list.getChildAt(i).findViewById(id);
				if (b.getVisibility() == View.VISIBLE) names.add(b.getText().toString());
			}
		return names;
	}

	/** Taps the list's buttons with these names, one step each. */
	static void pick(Activity a, String... names) {
		for (String name : names) {
			// shown() also idles the looper, so the list reflects the previous click before the
			// next name is looked up; a missing name fails with the name as its message.
			assertTrue(name, shown(a).contains(name));
			ListView list = (ListView) a.findViewById(R.id.listTown);
			for (int i = 0; i < list.getChildCount(); i++)
				for (int id : new int[] { R.id.btnAddress1, R.id.btnAddress2 }) {
					Button b = (Button) list.getChildAt(i).findViewById(id);
					if (name.equals(b.getText().toString())) b.performClick();
				}
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void ok(Activity a) {
		a.findViewById(R.id.btnSettingTown).performClick();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void picksProvinceCityDongAndReturnsTheCode() {
		// setup() runs the activity through create, start, resume and visible, so the list is laid
		// out before shown() reads it.
		SettingTownActivity a = Robolectric.buildActivity(SettingTownActivity.class, new Intent()).setup().get();
		assertEquals(List.of("서울특별시", "부산광역시", "경기도", "강원도", "제주특별자치도"), shown(a));
		// Confirming before any pick shows the province prompt toast instead of finishing.
		ok(a);
		assertEquals(str(R.string.strSelectWide), ShadowToast.getTextOfLatestToast());
		pick(a, "서울특별시");
		assertEquals("서울특별시", text(a, R.id.txtWideName));
		assertEquals(List.of("동작구", "종로구"), shown(a));
		ok(a);
		assertEquals(str(R.string.strSelectCity), ShadowToast.getTextOfLatestToast());
		pick(a, "동작구");
		assertEquals("동작구", text(a, R.id.txtCityName));
		assertEquals(List.of("대방동", "신대방1동", "신대방2동"), shown(a));
		ok(a);
		assertEquals(str(R.string.strSelectDong), ShadowToast.getTextOfLatestToast());
		pick(a, "신대방1동");
		assertEquals("신대방1동", text(a, R.id.txtDongName));
		ok(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// After all three levels are picked, confirm finishes with RESULT_OK and puts the chosen
		// dong's ten-digit code under "localCode".
		assertEquals("1159067000", shadowOf(a).getResultIntent().getStringExtra("localCode"));
	}

	@Test
	public void backGoesUpOneStepAndClosesWithoutResultOnTheFirst() {
		SettingTownActivity a = Robolectric.buildActivity(SettingTownActivity.class, new Intent()).setup().get();
		pick(a, "서울특별시", "종로구", "청운효자동");
		// Each back press clears the deepest chosen label and restores the previous list. Only the
		// third press, made from the province list, finishes the activity, with RESULT_CANCELED
		// and no intent.
		a.onBackPressed();
		assertEquals("", text(a, R.id.txtDongName));
		assertEquals(List.of("동작구", "종로구"), shown(a));
		a.onBackPressed();
		assertEquals("", text(a, R.id.txtCityName));
		assertEquals(5, shown(a).size());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}

	@Test
	public void refusesARegisteredDong() {
		// Count 1 makes slot 0 the only saved area. Its code is the dong picked below, so confirm
		// shows the overlap toast and the activity stays open.
		PrefHandler pref = PrefHandler.getInstance(RuntimeEnvironment.getApplication());
		pref.setLocalCode(0, "1159066000");
		pref.setLocalCount(1);
		SettingTownActivity a = Robolectric.buildActivity(SettingTownActivity.class, new Intent()).setup().get();
		pick(a, "서울특별시", "동작구", "대방동");
		ok(a);
		assertEquals(str(R.string.strOverlap), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
