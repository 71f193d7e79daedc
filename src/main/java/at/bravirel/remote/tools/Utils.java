/*
 * Static helpers. One asks the ConnectivityManager whether a network is up. The other fetches an
 * image over HTTP twice: first only its size, which sets a power-of-two sample factor, then the
 * image itself decoded at that factor.
 */
package at.bravirel.remote.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	/**
	 * True while the ConnectivityManager reports an active, connected network.
	 */
	public static boolean isInternetConnectionAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as having no network, the same as no active
		// network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Loads the picture at url, scaled down by powers of two to about size pixels. Runs off the UI
	 * thread; null for a null url or any failure.
	 */
	public static Bitmap loadScaledImage(String url, int size) {
		if (url == null)
			return null;
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// This first pass reads only the width and height; decode returns null here and sets
			// bounds.outWidth and bounds.outHeight.
			bounds.inJustDecodeBounds = true;
			decode(url, bounds);
			int scale = 1;
			// The factor doubles while both sides halved once more are still at least size. For
			// example, 1000 by 800 with size 200 gives 2, then 4 (250 by 200), and stops there
			// because 1000/8 is under 200.
			while (bounds.outWidth / (scale * 2) >= size && bounds.outHeight / (scale * 2) >= size)
				scale *= 2;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// BitmapFactory reads inSampleSize as keep one pixel in that many per side, so a
			// factor of 4 yields about 250 by 200 in the example.
			options.inSampleSize = scale;
			// A second connection fetches the whole image, because the first stream is closed
			// after the size pass.
			return decode(url, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap decode(String url, BitmapFactory.Options options) throws Exception {
		// Each call opens its own connection, with connect and read timeouts of 10 seconds each;
		// an exception here reaches loadScaledImage's catch, which returns null.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try (InputStream in = conn.getInputStream()) {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The try-with-resources closes the stream first, and then the connection is released
			// even when decoding throws.
			conn.disconnect();
		}
	}
}
