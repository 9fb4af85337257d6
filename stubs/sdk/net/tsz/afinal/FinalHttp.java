/*
 * Small own replacement for afinal's net.tsz.afinal.FinalHttp (afinal is not served anywhere).
 * download() writes the URL to a file on a background thread. With isResume it asks only for the
 * bytes after those already in the file (Range request) and appends them; a 200 reply starts the
 * file again. Progress (at most once a second, and once at the end), success and failure reach the
 * AjaxCallBack on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpHandler<File> download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		Thread task = new Thread() {
			@Override
			public void run() {
				final File file = new File(target);
				long start = isResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (start > 0) {
						conn.setRequestProperty("Range", "bytes=" + start + "-");
					}
					final int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
						final String message = conn.getResponseMessage();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(new Exception("HTTP " + code), code, message);
							}
						});
						return;
					}
					if (code == HttpURLConnection.HTTP_OK) {
						start = 0;
					}
					long length = conn.getContentLength();
					final long count = length < 0 ? -1 : start + length;
					long current = start;
					long lastReport = 0;
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file, start > 0);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - lastReport >= 1000) {
								lastReport = now;
								postLoading(callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					postLoading(callBack, count, current);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		};
		task.setDaemon(true);
		task.start();
		return new HttpHandler<File>(task);
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
