package kr.co.quatetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.co.quatetor.stub.WeatherStubServer;

/**
 * Runs the app on Robolectric with the stub weather server on port 80 (the hosts file points
 * www.kma.go.kr here), serving the feed files each test writes into its own folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static WeatherStubServer server;

	@Rule
	public TemporaryFolder feeds = new TemporaryFolder();

	@Before
	public void startStub() throws Exception {
		if (server == null) {
			server = new WeatherStubServer(80, feeds.getRoot());
		}
		server.setDataDir(feeds.getRoot());
		resetSingletons();
	}

	/** Lets this test's downloads end, so that none reaches into the next test. */
	@After
	public void drainBackgroundTasks() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(20);
		}
	}

	/** The app keeps its helpers in statics; each test starts with none, as a new process does. */
	private static void resetSingletons() throws Exception {
		String[] names = {"util.PrefHandler", "util.PropertyUtil", "thread.ImageDownAsynctask",
				"helper.CityWeatherHelper", "helper.BreakHeadLineHelper", "helper.NowWeatherHelper",
				"helper.BreakNewsHelper", "parse.DongMapHelper", "parse.NationMapHelper",
				"parse.CityMapHelper", "parse.AddressMapHelper"};
		for (String name : names) {
			Class<?> c = Class.forName("kr.co.quatetor." + name);
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Writes a feed file (UTF-8) for the stub to serve. */
	protected void feed(String name, String content) throws IOException {
		Files.write(new File(feeds.getRoot(), name).toPath(), content.getBytes("UTF-8"));
	}

	/** The default location's favourites feeds, which the now-weather screen needs to draw. */
	protected void serveDefaultLocation() throws IOException {
		feed("odam_59_125.xml", Feeds.now("201503021400", "7.2", "맑음"));
		feed("vsdfs_59_125.xml", Feeds.time("201503021430", "맑음"));
		feed("dfs_59_125.xml", Feeds.town("201503021100", "맑음"));
		feed("weekly_forecast.xml", Feeds.weekly("2015-03-05", "11B10101", "11H20201"));
	}

	/** Writes a file into the app's own files, as a finished download leaves it. */
	protected static void store(String name, String content) throws IOException {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(content.getBytes("UTF-8"));
		}
	}

	/** The text of the TextView with this id under a view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of every TextView under a view, in tree order, one a line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The last shown dialog with this title, or null. */
	protected static AlertDialog shownDialog(String title) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds, for downloads on background threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
