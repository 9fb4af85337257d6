/*
 * Holds one segment of a segmented download, one database row, shared between the downloader
 * thread, which advances downloaded and marks the part dirty, and the UI thread, which sets paused
 * and cancelled.
 */
package com.jalnotra.utils.download;

import com.jalnotra.bean.GameDetail;

import java.io.Serializable;

/**
 * 分段下载的一段（对应 xinkuai_threads 表的一行）
 *
 */

public class PartInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long rowId; // xinkuai_threads 表的 _id
	public long downloadId; // 所属下载（xinkuai_game 表的 _id）
	public long firstByte; // 本段第一个字节
	public long lastByte; // 本段最后一个字节
	// 以下三个字段由下载线程和界面线程共同读写
	public volatile long downloaded; // 本段已下载字节数
	public volatile boolean paused; // 暂停
	public volatile boolean cancelled; // 取消
	/**
	 * Set by FilePartDownloaderRunnable at the end of each run, to whether downloaded has reached
	 * the range length.
	 */
	public boolean finished; // 本段已下载完
	public volatile boolean failed; // 下载线程已放弃（多次没有进展或网络断开）
	public GameDetail info; // 所属游戏
	private boolean dirty; // 有变化，待存库

	/**
	 * 新建的一段：尚未下载，未暂停
	 */
	public PartInfo(long firstByte, long lastByte) {
		this.firstByte = firstByte;
		this.lastByte = lastByte;
	}

	/**
	 * 从数据库读出的一段
	 */
	public PartInfo(long rowId, long downloadId, long firstByte, long lastByte,
			long downloaded, boolean paused, boolean finished) {
		// A paused flag read back here is still set when a downloader starts; the downloader waits
		// up to two seconds for it to clear.
		this.rowId = rowId;
		this.downloadId = downloadId;
		this.firstByte = firstByte;
		this.lastByte = lastByte;
		this.downloaded = downloaded;
		this.paused = paused;
		this.finished = finished;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
