/*
 * Sets up a connected Wi-Fi network, builds the launcher activity, then builds whatever activity
 * it started by resolving that intent's class name. It waits for the weather flipper to get a page
 * and idles a further second, prints the visible TextView texts of the screen and of each dialog
 * still showing, and draws the decor view into a PNG. The stub server is stopped in finally, so
 * port 80 is freed even when a step fails.
 */
package kr.co.quatetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.drataro.mcat.app.android.R;
import kr.co.quatetor.activity.IndexActivty;
import kr.co.quatetor.stub.WeatherStubServer;

/**
 * The README's start: runs the app on Robolectric with the stub server serving stubs/data,
 * launches IndexActivty as the launcher does, follows it to the now-weather screen, prints what
 * it shows and saves a screenshot to target/now_weather.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The data directory is relative to the working directory of the test run.
		WeatherStubServer server = new WeatherStubServer(80, new File("stubs/data"));
		try {
			Context app = RuntimeEnvironment.getApplication();
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The shadow reports a connected Wi-Fi network to any ConnectivityManager query the
			// app makes.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity index = Robolectric.buildActivity(IndexActivty.class, launch).setup().get();
			// The intent IndexActivty started; if it started none this is null and the next line
			// fails.
			Intent next = shadowOf(index).getNextStartedActivity();
			// Resolved by name so whichever screen the index sends to gets built and set up.
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			ViewFlipper pages = (ViewFlipper) screen.findViewById(R.id.weatherFlipper);
			// waitFor idles the main looper for up to 15 s while downloads run on background
			// threads.
			AppTestBase.waitFor(() -> pages.getChildCount() > 0);
			// One more second of idling lets the remaining downloads post their results before the
			// dump.
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}

			View root = screen.getWindow().getDecorView();
			System.out.println("== " + screen.getClass().getSimpleName() + " ==");
			// Empty TextViews add blank lines, which this collapses.
			System.out.print(AppTestBase.texts(root).replaceAll("\n+", "\n"));
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// getShownDialogs also keeps dismissed dialogs, so only those still showing are
				// printed.
				if (dialog.isShowing()) {
					System.out.println("== dialog ==");
					System.out.print(AppTestBase.texts(dialog.getWindow().getDecorView()).replaceAll("\n+", "\n"));
				}
			}
			// Uses the laid-out size of the decor view; NATIVE graphics mode makes draw produce
			// real pixels.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File png = new File("target/now_weather.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
