/*
 * Drives the break-news screen against the stub server: it serves a news feed and a solid red
 * image, checks both ways in from the now screen, then the three pager pages with their tabs and
 * title, the images web view's two buttons, and a reload after the saved copy is backdated. news
 * builds the feed the screen parses, and page finds a pager page by a view inside it, since the
 * test waits on pages being attached.
 */
package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.util.PrefHandler;

public class BreakActivityTest extends AppTestBase {

	/** Break news, wrn_web_now.xml; an empty infTm/infStr leaves the element out. */
	public static String news(String tm, String metStr, String infTm, String infStr) {
		// tm is reused for the image name, so tm 201503021000 asks for met_201503021000.png, the
		// file the test writes.
		return "<wrn-now><wrn-now-tm><tm>" + tm + "</tm></wrn-now-tm>"
				+ "<wrn-now-met1><met-tm_fc>" + tm + "</met-tm_fc><met-tm_ef>201503021100</met-tm_ef>"
				+ "<met-str>" + metStr + "</met-str><met-img>met_" + tm + ".png</met-img></wrn-now-met1>"
				+ "<wrn-now-inf>" + (infTm.isEmpty() ? "" : "<inf-tm_fc>" + infTm + "</inf-tm_fc>")
				+ (infStr.isEmpty() ? "" : "<inf-str>" + infStr + "</inf-str>")
				+ "</wrn-now-inf></wrn-now>";
	}

	/** The pager's page holding the view with this id. */
	private static View page(ViewPager pager, int id) {
		// Searches the attached children instead of using the item index, since a ViewPager only
		// holds the pages it has attached, in no fixed order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
		}
		// Null until the page is attached, which the waitFor conditions below rely on.
		return null;
	}

	@Test
	public void breakScreenShowsNewsInfoAndImages() throws Exception {
		// The now screen built below draws from these default-location feeds.
		serveDefaultLocation();
		feed("wrn_web_now.xml", news("201503021000", "o 강풍주의보 : 제주도", "201503020930", "o 기상정보 본문"));
		// A 40×30 image filled with red, so any pixel of the shown bitmap should read 0xFFFF0000
		// (opaque red in ARGB).
		BufferedImage png = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) png.setRGB(x, y, Color.RED.getRGB());
		ImageIO.write(png, "png", new File(feeds.getRoot(), "met_201503021000.png"));
		PrefHandler pref = PrefHandler.getInstance(RuntimeEnvironment.getApplication());
		// Recorded before any activity is built, so the screens start with network agreement
		// stored.
		pref.setNetworkAgree(true);

		// Reached from the foot menu and from the headline of the now screen.
		NowWeatherActivity now = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		now.findViewById(R.id.footMenu1).performClick();
		// getNextStartedActivity takes intents off in order, so the call after the headline click
		// gets the headline's intent, not this one again.
		Intent fromFoot = shadowOf(now).getNextStartedActivity();
		assertEquals(BreakActivity.class.getName(), fromFoot.getComponent().getClassName());
		now.findViewById(R.id.txtHeadContent).performClick();
		assertEquals(BreakActivity.class.getName(), shadowOf(now).getNextStartedActivity().getComponent().getClassName());

		BreakActivity a = Robolectric.buildActivity(BreakActivity.class, fromFoot).setup().get();
		TextView title = (TextView) a.findViewById(R.id.txtTopTitle);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals("기상특보", title.getText().toString());
		assertTrue(a.findViewById(R.id.btnBreakNews).isSelected());
		// Waits until the news page is attached and its area text has been filled from the
		// download.
		waitFor(() -> page(pager, R.id.txtApplyArea) != null && text(page(pager, R.id.txtApplyArea), R.id.txtApplyArea).length() > 0);
		View news = page(pager, R.id.txtApplyArea);
		assertEquals("발표시각", text(news, R.id.txtHeadTitle));
		// tm 201503021000 is shown as year, month, day, hour and minute; the issue time on the
		// next line comes from met-tm_ef 201503021100.
		assertEquals("2015년03월02일 10시00분", text(news, R.id.txtHeadContent));
		assertEquals("2015년03월02일 11시00분", text(news, R.id.txtIssueTime));
		assertEquals("o 강풍주의보 : 제주도", text(news, R.id.txtApplyArea));
		ImageView img = (ImageView) news.findViewById(R.id.imgBreakNews);
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		// The image arrives on its own download after the text, hence the separate wait.
		assertEquals(0xFFFF0000, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(5, 5));

		// Tabs move the pager; the title and the tab follow it.
		a.findViewById(R.id.btnBreakInfo).performClick();
		// The info tab is pager item 1 and the images page item 2.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("기상정보", title.getText().toString());
		assertTrue(a.findViewById(R.id.btnBreakInfo).isSelected());
		assertFalse(a.findViewById(R.id.btnBreakNews).isSelected());
		View info = page(pager, R.id.txtBreakInfo);
		assertEquals("2015년03월02일 09시30분", text(info, R.id.txtHeadContent));
		assertEquals("o 기상정보 본문", text(info, R.id.txtBreakInfo));

		// Moved on the pager itself to check that title and tab also follow swipes, not only tab
		// clicks.
		pager.setCurrentItem(2);
		assertEquals("기상영상", title.getText().toString());
		assertTrue(a.findViewById(R.id.btnWeatherImages).isSelected());
		View images = page(pager, R.id.imagesWebView);
		WebView web = (WebView) images.findViewById(R.id.imagesWebView);
		View rdr = images.findViewById(R.id.btnRdrImage), sat = images.findViewById(R.id.btnSatImage);
		// type=0 is loaded first with the first button selected; the second button switches to
		// type=1.
		assertEquals("http://www.kma.go.kr/images.html?type=0", shadowOf(web).getLastLoadedUrl());
		assertTrue(rdr.isSelected());
		sat.performClick();
		assertEquals("http://www.kma.go.kr/images.html?type=1", shadowOf(web).getLastLoadedUrl());
		assertTrue(sat.isSelected() && !rdr.isSelected());
		rdr.performClick();
		assertEquals("http://www.kma.go.kr/images.html?type=0", shadowOf(web).getLastLoadedUrl());
		assertTrue(rdr.isSelected() && !sat.isSelected());

		a.findViewById(R.id.btnBreakNews).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("기상특보", title.getText().toString());

		// Reload downloads again once the saved copy is past its 10 minutes.
		feed("wrn_web_now.xml", news("201503021000", "o 강풍경보 : 제주도", "", ""));
		// Backdates the saved time stored under the file's name by 660000 ms, beyond the 10-minute
		// window.
		pref.putLong("wrn_web_now.xml", System.currentTimeMillis() - 11 * 60000L);
		// Committed so the reload reads the backdated time.
		pref.commit();
		a.findViewById(R.id.btnReload).performClick();
		// Waits for the new met-str, proof that the file was downloaded again and not taken from
		// the saved copy.
		waitFor(() -> page(pager, R.id.txtApplyArea) != null && text(page(pager, R.id.txtApplyArea), R.id.txtApplyArea).equals("o 강풍경보 : 제주도"));
		info = page(pager, R.id.txtBreakInfo);
		// With inf-tm_fc and inf-str left out of the feed, the info page falls back to 없음 and "o
		// 없음".
		assertEquals("없음", text(info, R.id.txtHeadContent));
		assertEquals("o 없음", text(info, R.id.txtBreakInfo));
	}
}
