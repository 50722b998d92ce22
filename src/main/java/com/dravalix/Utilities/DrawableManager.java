package com.dravalix.Utilities;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads remote images off the UI thread, caches them by url and sets them on their views on the UI
 * thread. A null or empty url, or a failed load, leaves the view as it is.
 */
public class DrawableManager {
	private final Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();

	public void fetchDrawableOnThread(String urlString, ImageView imageView) {
		fetchDrawableOnThread(urlString, imageView, null);
	}

	public void fetchDrawableOnThread(final String urlString, final ImageView imageView, final ProgressBar progressBar) {
		if (urlString == null || urlString.length() == 0) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = fetchDrawable(urlString);
				handler.post(new Runnable() {
					public void run() {
						if (drawable != null) {
							imageView.setImageDrawable(drawable);
						}
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	}

	private Drawable fetchDrawable(String urlString) {
		synchronized (drawableMap) {
			if (drawableMap.containsKey(urlString)) {
				return drawableMap.get(urlString);
			}
		}
		try {
			InputStream is = new URL(urlString).openStream();
			Drawable drawable = Drawable.createFromStream(is, "src");
			is.close();
			if (drawable != null) {
				synchronized (drawableMap) {
					drawableMap.put(urlString, drawable);
				}
			}
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}
}
