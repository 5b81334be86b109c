/*
 * Loads a bitmap over HTTP on an AsyncTask background thread and hands it to the view on the main
 * thread. Each download call starts its own task, and getInstance lazily creates one shared
 * instance without reading its context.
 */
package kr.co.quatetor.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.quatetor.util.ImageUtil;

/**
 * Fetches an image off the main thread and sets it on its view; a view tagged "RESIZE" is then
 * scaled to the display width.
 */
public class ImageDownAsynctask {

	private static String LOG_TAG = "KMA ImageDownAsynctask";
	private static ImageDownAsynctask instance;

	public static ImageDownAsynctask getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownAsynctask();
		}
		return instance;
	}

	public void download(final String url, final ImageView imageView) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					try {
						// decodeStream returns null for bytes it cannot decode, which reaches
						// onPostExecute like a failed download.
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Any failure (bad URL, HTTP error, I/O) is logged and turned into null
					// instead of being thrown.
					Log.e(LOG_TAG, "Exception = " + e.getMessage(), e);
					return null;
				} finally {
					if (conn != null) conn.disconnect();
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// On null the view keeps whatever image it already had.
				if (bitmap == null) return;
				imageView.setImageBitmap(bitmap);
				// equals on the literal means a null or non-String tag simply skips the resize.
				if ("RESIZE".equals(imageView.getTag())) {
					ImageUtil.getBitmapFullResize(imageView);
				}
			}
		}.execute();
	}
}
