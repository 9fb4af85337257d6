/*
 * Small own replacement for afinal's net.tsz.afinal.FinalBitmap (afinal is not served anywhere).
 * display() loads the image at a URL on a background thread and sets it on the main thread: into
 * an ImageView, or as the background of any other View. When the same View is given a newer URL
 * meanwhile (recycled list rows), the older image is dropped. Optional loading / failure images.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The URL each View should show last; touched on the main thread only. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final View view, final String url) {
		if (view == null || TextUtils.isEmpty(url)) {
			return;
		}
		wanted.put(view, url);
		if (loadingImage != 0) {
			setResource(view, loadingImage);
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(wanted.get(view))) {
							return;
						}
						wanted.remove(view);
						if (bitmap != null) {
							if (view instanceof ImageView) {
								((ImageView) view).setImageBitmap(bitmap);
							} else {
								view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
							}
						} else if (loadfailImage != 0) {
							setResource(view, loadfailImage);
						}
					}
				});
			}
		});
	}

	private void setResource(View view, int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}

	private Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
