/*
 * Drives the help screen under Robolectric. It clicks the settings screen's help button, launches
 * HelpActivity from the captured intent, and checks the title, the URL loaded into the WebView and
 * the reload button. It then uses ShadowWebView page-load callbacks to check that a reload loads
 * the same URL again and swaps the spinner for the page.
 */
package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;

public class HelpActivityTest extends AppTestBase {

	/**
	 * Expected URL for every load. It is compared with ShadowWebView's last loaded URL, so it must
	 * match exactly.
	 */
	private static final String HELP = "http://www.kma.go.kr/help.html"; // CONTENT.HELP

	@Test
	public void helpButtonOpensTheHelpPageAndReloadLoadsItAgain() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btnHelp).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());

		// Building HelpActivity with the captured intent launches it the way the settings click
		// would.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
		assertEquals("도움말", ((TextView) help.findViewById(R.id.txtTopTitle)).getText().toString());
		WebView web = (WebView) help.findViewById(R.id.helpWebView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(HELP, shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, help.findViewById(R.id.btnReload).getVisibility());

		// From here on each load finishes: the reload's load shows the page and hides the spinner.
		shadow.performSuccessfulPageLoadClientCallbacks();
		// The load made during setup got no callbacks, so the WebView is still invisible here.
		assertEquals(View.INVISIBLE, web.getVisibility());
		help.findViewById(R.id.btnReload).performClick();
		// Idling the main looper lets the reload's queued work and its load callbacks run before
		// the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HELP, shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, help.findViewById(R.id.progress).getVisibility());
	}
}
