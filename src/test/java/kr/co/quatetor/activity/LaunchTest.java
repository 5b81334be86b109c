package kr.co.quatetor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.Feeds;
import kr.co.quatetor.util.PrefHandler;

public class LaunchTest extends AppTestBase {

	@Test
	public void indexStartsNowWeatherAndFinishes() {
		IndexActivty index = Robolectric.buildActivity(IndexActivty.class).setup().get();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(NowWeatherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());
	}

	@Test
	public void nowWeatherShowsDefaultLocation() throws Exception {
		feed("odam_59_125.xml", Feeds.now("201503021400", "7.2", "맑음"));
		feed("vsdfs_59_125.xml", Feeds.time("201503021430", "맑음"));
		feed("dfs_59_125.xml", Feeds.town("201503021100", "맑음"));
		feed("weekly_forecast.xml", Feeds.weekly("2015-03-05", "11B10101"));
		PrefHandler.getInstance(RuntimeEnvironment.getApplication()).setNetworkAgree(true);
		NowWeatherActivity a = Robolectric.buildActivity(NowWeatherActivity.class).setup().get();
		assertEquals("관심지역 날씨", ((TextView) a.findViewById(R.id.txtTopTitle)).getText().toString());
		final ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.weatherFlipper);
		waitFor(() -> pages.getChildCount() > 0);
		View page = pages.getChildAt(0);
		System.out.println("TEMP " + ((TextView) page.findViewById(R.id.txtTemp)).getText() + " ADDR " + ((TextView) page.findViewById(R.id.txtWeatherAddress)).getText()+ " T " + ((TextView) page.findViewById(R.id.txtWeatherTime)).getText()+ " S " + ((TextView) page.findViewById(R.id.txtState)).getText());
	}
}
