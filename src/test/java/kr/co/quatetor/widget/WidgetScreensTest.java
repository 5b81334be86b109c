/*
 * Tests the two widget screens: WidgetSetActivity, opened by tapping the widget, and its location
 * picker WidgetTownActivity. forWidget builds the same appWidgetId and appWidgetType extras that
 * the settings screen passes on. started reads the next started activity either from the
 * application shadow (for the widget tap, which has no activity) or from a given activity, and
 * checks its class. click idles the main looper after each click so posted work and toasts are
 * done before any assertion.
 */
package kr.co.quatetor.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.Feeds;
import kr.co.quatetor.activity.NowWeatherActivity;
import kr.co.quatetor.activity.SettingActivity;

/** The widget's settings screen (its click) and its location picker. */
public class WidgetScreensTest extends WidgetTestBase {

	private static Intent forWidget(Class<?> screen, int id, int type) {
		// The component's package is the one R belongs to.
		return new Intent().setClassName("kr.co.drataro.mcat.app.android", screen.getName())
				.putExtra("appWidgetId", id).putExtra("appWidgetType", type);
	}

	/** The screen a tap on the widget opens. */
	private Intent clickOn(int id) {
		launcher.getViewFor(id).findViewById(R.id.btnWidget).performClick();
		return started(null, WidgetSetActivity.class);
	}

	private Intent started(Activity a, Class<?> screen) {
		Intent next = a == null ? shadowOf(app).getNextStartedActivity() : shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void widgetSettings() throws Exception {
		int id = place(WidgetProvider1.class, R.layout.widget_layout1);
		pref.setRefreshInterval(2);
		// Interval index 2 is the one the spinner shows as "30분마다".
		WidgetSetActivity a = Robolectric.buildActivity(WidgetSetActivity.class, clickOn(id)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Each button's word image is scaled into its own button, not clipped at both ends.
		for (int b : new int[] {R.id.btnWidget1, R.id.btnWidget2, R.id.btnWidget3, R.id.btnWidget4}) {
			ImageButton button = a.findViewById(b);
			RectF drawn = new RectF(button.getDrawable().getBounds());
			// The drawable's bounds are mapped through the image matrix, giving the rectangle
			// actually drawn inside the button.
			button.getImageMatrix().mapRect(drawn);
			assertTrue(drawn.left >= 0 && drawn.right <= button.getWidth() - button.getPaddingLeft() - button.getPaddingRight());
		}

		Spinner spinner = a.findViewById(R.id.itvspinner);
		assertEquals("30분마다", spinner.getSelectedItem());
		// After idling, the choice is already stored as index 4 in the preferences.
		spinner.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pref.getRefreshInterval());

		click(a, R.id.btnWidget3);
		// The hourly feed's 201503021430, written out in full.
		assertEquals("발표시간 : 2015년03월02일 14시30분", ShadowToast.getTextOfLatestToast());

		click(a, R.id.btnWidget4);
		Intent town = started(a, WidgetTownActivity.class);
		assertEquals(id, town.getIntExtra("appWidgetId", -1));
		// Type 1 is widget 1's provider number, as type 2 is widget 2's in the picker test.
		assertEquals(1, town.getIntExtra("appWidgetType", -1));

		click(a, R.id.btnWidget1);
		started(a, NowWeatherActivity.class);

		// Refresh: the broadcast reaches widget 1's provider, which downloads anew.
		feed("odam_59_125.xml", Feeds.now("201503021500", "-4", "눈"));
		click(a, R.id.btnWidget2);
		// The new feed is served before the refresh, so the widget changes to "-4" only if the
		// refresh downloads again.
		waitFor(() -> text(launcher.getViewFor(id), R.id.txtTemp).equals("-4"));

		// Widget 6's issue time is the weekly feed's.
		int weekly = place(WidgetProvider6.class, R.layout.widget_layout6);
		WidgetSetActivity w = Robolectric.buildActivity(WidgetSetActivity.class, clickOn(weekly)).setup().get();
		click(w, R.id.btnWidget3);
		// Widget 6 gets its issue time from weekall.xml's tm 201503020600.
		assertEquals("발표시간 : 2015년03월02일 06시00분", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void widgetLocationPicker() {
		pref.setLocalCount(2);
		pref.setLocalCode(0, SEOUL);
		pref.setLocalCode(1, BUSAN);
		int id = place(WidgetProvider2.class, R.layout.widget_layout2);
		ActivityController<WidgetTownActivity> picker = Robolectric.buildActivity(WidgetTownActivity.class,
				forWidget(WidgetTownActivity.class, id, 2)).setup();
		picker.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = picker.get().findViewById(R.id.localList);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rowText(list, 0).endsWith("신대방2동"));
		// No row is checked while the widget has no saved choice, even though row 0 is Seoul.
		assertFalse(radio(list, 0).isChecked() || radio(list, 1).isChecked());

		click(picker.get(), R.id.btnOk);
		// OK with nothing chosen shows a toast and saves nothing.
		assertEquals("지역을 선택하세요.", ShadowToast.getTextOfLatestToast());

		radio(list, 1).performClick();
		click(picker.get(), R.id.btnOk);
		assertEquals(BUSAN, pref.getWidgetCode(id));
		assertTrue(picker.get().isFinishing());
		// Saving the choice redraws the widget with Busan's address.
		assertEquals("연제구 연산1동", text(shownFor(id, "연산1동"), R.id.txtAddress));

		WidgetTownActivity again = Robolectric.buildActivity(WidgetTownActivity.class, forWidget(WidgetTownActivity.class, id, 2)).setup().get();
		ListView list2 = again.findViewById(R.id.localList);
		// Reopening the picker checks the row that matches the saved code.
		assertTrue(radio(list2, 1).isChecked());
		assertFalse(radio(list2, 0).isChecked());
		click(again, R.id.btnCancle);
		// Cancel goes back to the settings screen with the same widget id and type.
		Intent back = started(again, WidgetSetActivity.class);
		assertEquals(id, back.getIntExtra("appWidgetId", -1));
		assertEquals(2, back.getIntExtra("appWidgetType", -1));
		click(again, R.id.btnSetting);
		started(again, SettingActivity.class);
	}

	private static String rowText(ListView list, int row) {
		// Each row holds its label at child 0 and its radio button at child 1.
		return ((TextView) ((ViewGroup) list.getChildAt(row)).getChildAt(0)).getText().toString();
	}

	private static RadioButton radio(ListView list, int row) {
		return (RadioButton) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
	}
}
