/*
 * Small replacement of the outside lazy-list library's ImageLoader, written from its callers:
 * DisplayImage, called on the UI thread, shows a placeholder, loads the picture off the UI thread
 * (tools.Utils.loadScaledImage), scaled to about the size asked for, and sets it on the view
 * unless the view was given another picture meanwhile. A failed load leaves the placeholder.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import at.bravirel.remote.R;
import at.bravirel.remote.tools.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private final Handler handler;
	private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "ImageLoader");
		thread.setDaemon(true);
		return thread;
	});
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	/** The picture each view is to show, so a late load doesn't overwrite a newer one. */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView view, final int requiredSize) {
		final String key = requiredSize + " " + url;
		wanted.put(view, key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(R.drawable.albumart_s);
		executor.execute(() -> {
			final Bitmap bitmap = Utils.loadScaledImage(url, requiredSize);
			if (bitmap == null)
				return;
			cache.put(key, bitmap);
			handler.post(() -> {
				if (key.equals(wanted.get(view)))
					view.setImageBitmap(bitmap);
			});
		});
	}
}
