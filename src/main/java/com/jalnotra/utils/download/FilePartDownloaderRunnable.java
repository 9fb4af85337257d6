/*
 * Downloads one byte range of a file into its place in the output file, keeping progress in the
 * shared PartInfo so another thread can watch it or stop the work through the paused and cancelled
 * flags. run repeats single requests made by download, each resuming at firstByte plus downloaded,
 * until the range is full, the part is stopped or retries run out, and then records finished.
 */
package com.jalnotra.utils.download;

import android.util.Log;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件的一段：用 Range 请求取 [firstByte + downloaded, lastByte]，写到文件的对应位置，
 * 随时更新 info.downloaded；info.paused 或 info.cancelled 置位时停止；
 * 没有进展时每秒重试，网络断开或连续 TRIES 次没有进展时置 info.failed 并停止。
 *
 */

public class FilePartDownloaderRunnable implements Runnable {

	private static final String TAG = "==FilePartDownloader==";
	private static final int TRIES = 3; // 连续几次没有进展就放弃

	public PartInfo info; // 本段
	private GameDetail game;
	private URL url;
	private File outFile;

	public FilePartDownloaderRunnable(PartInfo part, GameDetail game, URL url, File outFile) {
		this.info = part;
		this.game = game;
		this.url = url;
		this.outFile = outFile;
	}

	@Override
	public void run() {
		// 从库中读出的段带着上次的暂停标记，Async 在线程启动后才清除它，稍等片刻
		for (int i = 0; i < 20 && info.paused && !info.cancelled; i++) {
			sleep(100);
		}
		// Both ends are inclusive: firstByte 0 and lastByte 999 give 1000 bytes.
		long length = info.lastByte - info.firstByte + 1;
		int idle = 0; // 连续没有进展的次数
		while (!stopped() && info.downloaded < length) {
			long before = info.downloaded;
			try {
				download(length);
			} catch (IOException e) {
				Log.e(TAG, game.getTitle() + " " + e);
			}
			// Progress is judged per request, so a request that wrote some bytes before failing
			// still resets the idle count.
			if (info.downloaded > before) {
				idle = 0;
			} else if (!stopped() && info.downloaded < length) {
				// 没有进展：网络断开或连续 TRIES 次都没有进展时放弃（Async 随即报下载失败），否则稍后重试
				if (!MyApplication.getInstance().isConnected() || ++idle >= TRIES) {
					info.failed = true;
					break;
				}
				sleep(1000);
			}
		}
		// Also set after a pause, cancel or failure, so finished is true only once every byte is
		// written.
		info.finished = info.downloaded >= length;
	}

	private boolean stopped() {
		return info.paused || info.cancelled;
	}

	// 一次请求，读到结束、读满或停止为止
	private void download(long length) throws IOException {
		// With firstByte 1000, lastByte 1999 and 200 bytes done, the request asks for
		// bytes=1200-1999 and writing resumes at file offset 1200.
		long start = info.firstByte + info.downloaded;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		RandomAccessFile out = null;
		InputStream in = null;
		try {
			conn.setConnectTimeout(MyConstantsbase.timeout);
			conn.setReadTimeout(MyConstantsbase.timeout);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + info.lastByte);
			int code = conn.getResponseCode();
			long skip;
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				skip = 0;
			} else if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持 Range：整个文件从头来，跳过已有的部分
				skip = start;
			} else {
				throw new IOException("HTTP " + code);
			}
			in = conn.getInputStream();
			out = new RandomAccessFile(outFile, "rw");
			out.seek(start);
			byte[] buf = new byte[8192];
			int n;
			while (!stopped() && info.downloaded < length && (n = in.read(buf)) != -1) {
				int off = 0;
				if (skip > 0) {
					// A buffer lying wholly inside the skipped prefix is dropped; otherwise
					// writing starts just past it, e.g. skip 1200 with 8192 bytes read writes from
					// index 1200.
					if (n <= skip) {
						skip -= n;
						continue;
					}
					off = (int) skip;
					skip = 0;
				}
				// Capping at the bytes still owed stops a whole-file reply at lastByte.
				int count = (int) Math.min(n - off, length - info.downloaded);
				out.write(buf, off, count);
				info.downloaded += count;
				info.setDirty(true);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt is only printed, so an interrupted sleep just ends early and the
			// caller goes on.
			e.printStackTrace();
		}
	}
}
