/*
 * Downloads one game's APK into a file of the full size, allocated before the download starts, and
 * tracks its progress on disk and on screen. onPreExecute reads the URL, title and id from the
 * GameDetail and posts a notification keyed by that id. doInBackground registers the task in the
 * shared AppConfig URL map and through OperateDB, then starts a single FilePartDownloaderRunnable
 * thread. It then polls once a second, summing the part's downloaded bytes into dataMap,
 * persisting them and publishing progress to the handlers and the notification. pause, continued,
 * Canceled and exit run on other threads and change flags on the part info and the status that the
 * running thread reads. Every state change goes through downloadChanged, which keeps the database,
 * both shared maps, the notification and the broadcasts in step.
 */
package com.jalnotra.utils.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import net.tsz.afinal.core.AsyncTask;

/**
 * Integer params are never read; progress values are three strings (percent, speed text, size
 * text); the result is always the same GameDetail held in dataMap, or null on early failures.
 */
public class Async extends AsyncTask<Integer, String, GameDetail> {

	/**
	 * Static, so every instance shares it; each constructor overwrites it with the application
	 * context.
	 */
	private static  Context context = null;
	private GameDetail dataMap = null;
	/**
	 * Last text passed to setStatus; it is sent in every progress bundle under "setStatus".
	 */
	private String statusText = "pyt";
	/**
	 * Set by getContentLength and the probe steps, or from outside through setFailed; if still
	 * true when the poll loop ends, the failure state is applied.
	 */
	private boolean failed = false;
	/**
	 * Both arrays are created with one element in doInBackground and stay null until then, which
	 * is why pause, Canceled and exit check for null.
	 */
	private FilePartDownloaderRunnable[] parts;
	private Thread[] threads;
	/**
	 * Byte total seen on the previous poll; the difference from the current total gives the speed
	 * shown.
	 */
	private long lastDownloaded = 0;
	private File outFile = null;
	private boolean paused = false;//false 表示 不是 暂停状态
	private String TAG = "==Async==";
	private String strUrl="";
	private String appid = "";
	private String name = "";
	private String fileName = "";
	/**
	 * List handler; onProgressUpdate sends it PROGRESS_LIST messages, while detailHandler gets
	 * PROGRESS_BUTTON messages.
	 */
	private   Handler mHandler = null;
	private   Handler detailHandler = null;
	/**
	 * Written only by the button listeners in dialogShow.
	 */
	private boolean flag = true;
	private AlertDialog dialog = null;
	
	/**
	 * Every notify and cancel call uses Integer.parseInt(appid) as the id, so this task updates
	 * one notification.
	 */
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private Intent intent;
	private PendingIntent pendingIntent;
	
	/**
	 * Each constructor fills only one handler slot, or none; the other can be set later with
	 * setHandler or setDetailHandler.
	 */
	public Async(Context context, Handler handler, GameDetail game) {
		super();
		this.context = context.getApplicationContext();
		this.mHandler = handler;
		this.dataMap = game;
	}
	
	public Async(Context context, GameDetail game) {
		super();
		this.context = context.getApplicationContext();
		this.dataMap = game;
	}
	
	public Async(Context context, GameDetail game, Handler detailHandler) {
		super();
		this.context = context.getApplicationContext();
		this.detailHandler = detailHandler;
		this.dataMap = game;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public GameDetail getDataMap() {
		return dataMap;
	}

	public Context getContext() {
		return context;
	}

	public boolean isFailed() {
		return failed;
	}

	// Keeps retrying while the network is connected; -1 if no length could be read
	private int getContentLength(String urlString) {
		int contLen = -1;
		try {
			java.net.URL url = new java.net.URL(urlString);
			
			// Loops only while the application reports a connection; each failed attempt sets
			// failed and retries at once, and a success clears it.
			while (MyApplication.getInstance().isConnected()) 	{
				try {
					URLConnection ucon = url.openConnection();
					ucon.setRequestProperty("User-Agent", "NetFox");
					failed = false; // 重试成功，之前的失败不算
					// openConnection does not connect; getContentLength does, and returns -1 when
					// the server sends no length.
					return ucon.getContentLength();
				} catch (Exception exp) {
					exp.printStackTrace();
					failed = true;
					Log.e(TAG,"Could not open connection");
				}
			}
			return contLen;
		} catch (Exception exp) {
			exp.printStackTrace();
			failed = true;
		}
		
		return contLen;
	}

	/**
	 * Allocates the file at its final length so the part runnable can write into it at byte
	 * offsets; setLength also cuts off a longer existing file.
	 */
	private void createEmptyFile(File file, long size)
			throws IOException {
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		try {
			out.setLength(size);
		} catch (Exception exp) {
			throw exp;
		} finally {
			out.close();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		strUrl = dataMap.getApkurl();
		name = dataMap.getTitle();
		appid = dataMap.getSpecialid();
		fileName = strUrl.substring(strUrl.lastIndexOf('/'));
		
		UtilTools.sendmybroadcast(context, "com.jalnotra.xinkuai.game.add",
				dataMap);
		
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(name).setContentText("准备下载...")
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				 .setSmallIcon(android.R.drawable.stat_sys_download)
				.setProgress(100, 0, false);
		intent = new Intent();  
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		mBuilder.setContentIntent(pendingIntent);  
		// A non-numeric special id throws NumberFormatException here.
		mNotificationManager.notify(Integer.parseInt(appid), mBuilder.build());
	}
	
	@Override
	protected GameDetail doInBackground(Integer... params) {
		try {
			
			// Status 6 is set on completion and 8 on cancel by downloadChanged, so such tasks end
			// without touching the network.
			if (dataMap.getDownloadStatus() == 6) {
				return dataMap;
			} else if(dataMap.getDownloadStatus() == 8){
				return dataMap;
			}
			
			outFile = new File(MyConstantsbase.downloadPath +fileName);
			
			// Starts from the byte count saved earlier so a resumed task reports its prior
			// progress.
			long downloadSize = OperateDB.getDownloadedLength(strUrl, name);
			dataMap.setDownloadSize(downloadSize);
			
			Map<String, GameDetail> downMap = AppConfig.getInstance().getListUrl();
			// The URL already being in the shared map means a database row exists, so only the
			// size is updated; otherwise the task is registered and a row inserted.
			if (downMap.containsKey(strUrl)) {
				OperateDB.updateDownloading(dataMap.getDownloadSize(), name, strUrl);
			} else {
				synchronized (this) {// 删除（Canceled）之后的任务不再写入
					// Holding the same monitor as Canceled's status change, this check and the
					// insert cannot interleave with the map removal done there.
					if (isCancelled()) return dataMap;
					downMap.put(strUrl, dataMap);
					dataMap.elapsedTime = 0L;
					dataMap.rowId = OperateDB.saveDownloading(dataMap);
				}
				dataMap.setLength(getContentLength(strUrl));
			}
			// Read on every run, so a resumed task also uses the length the server reports now.
			dataMap.setLength(getContentLength(strUrl));
			// -1 means no length was obtained, whether offline or because no length header came
			// back; the notification switches to failure and the task ends with null.
			if (dataMap.getLength() == -1) {// 文件是否存在
				
				mBuilder.setProgress(0, 0, false)
		    	   .setOngoing(false)
		    	   .setContentText("下载失败");
				mNotificationManager.notify(Integer.parseInt(appid), mBuilder.build());
				return null;
			}
			OperateDB.updateDownload(dataMap);
			// parts being null means no part info is held for this detail, so the server is probed
			// and the file allocated; a detail that already has parts keeps its existing file.
			if (dataMap.parts == null) {
				URL url = null;
				URLConnection connection = null;
				try {
					// 验证网址和网络状态
					 url = new URL(strUrl);
					 Log.e(TAG, strUrl);
					 connection = url.openConnection();
					 // Asks for the first 128 bytes; a reported length under 128 means the server
					 // has no real file to give, which fails the task, while an IOException here
					 // is only logged and the steps go on.
					 connection.setRequestProperty("Range", "bytes=0-127");
					 connection.connect();
					 int length = connection.getContentLength();
					 if (length < 128) {
						 Log.e(TAG,"出错了==一般是URL正常 但是没有文件可下载");
						 failed = true;
						 return null;
					 }
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try {
					createEmptyFile(outFile, dataMap.getLength());
				} catch (IOException e) {
					Log.e(TAG, "出错了====一般是SD卡不可用");
					failed = true;
					return null;
				}
			}
			
			// setStatus returns isCancelled, so every status update also serves as a cancellation
			// checkpoint.
			if (setStatus("Spawning threads...")) {
				return dataMap;
			}
			
			// A paused (4) or running (2) task is set running and its timer restarted;
			// getTotalTime reads lastStarted only while status is 2.
			if( dataMap.getDownloadStatus() == 4||dataMap.getDownloadStatus() == 2) {
				dataMap.setDownloadStatus(2);
				dataMap.lastStarted = System.currentTimeMillis();
			}

			// 如果存在 继续
			makeParts();
			URL url;
			try {
				url = new URL(strUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}

			parts = new FilePartDownloaderRunnable[1];
			threads = new Thread[1];
			int i;
			for (i = 0; i < 1; i++) {
				parts[i] = new FilePartDownloaderRunnable(dataMap.parts[i], dataMap, url, outFile);
				threads[i] = new Thread(parts[i]);
				threads[i].start();
			}

			// Make sure we reset all the cancelled and paused flags
			if (!(dataMap.getDownloadStatus() != 2 || parts == null)) {
				setPaused(false);

				for (i = 0; i < parts.length; i++) {
					parts[i].info.cancelled = false;
					parts[i].info.paused = false;
				}
			}
			
			// Ends when the total reaches the length or status becomes 6 or 8; pause, cancellation
			// and part failure leave through the returns inside.
			while (dataMap.getDownloadSize() < dataMap.getLength() && (dataMap.getDownloadStatus()!=6)&&dataMap.getDownloadStatus()!=8) {
				// Status 3 is set by pause through downloadChanged(4); the last progress is
				// published with zero speed and the task ends.
				if (dataMap.getDownloadStatus() == 3) {

					// Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25.
					int progress = (int) ((dataMap.getDownloadSize() / (float) dataMap.getLength()) * 100);
					String sizeText = Formatter.formatFileSize(context, dataMap.getDownloadSize()) +"/" +Formatter.formatFileSize(context, dataMap.getLength());
					this.publishProgress(String.valueOf(progress),Formatter.formatShortFileSize(context, 0) + "/s",
							sizeText);
					
					return dataMap;
				}
				long downloadTotal = 0;
				for (i = 0; i < 1; i++) {
					downloadTotal += parts[i].info.downloaded;
				}
				dataMap.setDownloadSize(downloadTotal);
				// Because each pass sleeps about a second, this is roughly bytes per second, e.g.
				// totals of 300,000 then 700,000 give 400,000.
				long speed = downloadTotal - lastDownloaded;
				lastDownloaded = downloadTotal;
				int progress = (int) ((dataMap.getDownloadSize() / (float) dataMap.getLength()) * 100);
				dataMap.setDownloadProgress(progress);
				// Persisting each second lets a later start resume close to this point.
				OperateDB.updateDownloading(dataMap.getDownloadSize(), name, strUrl);
				String sizeText = Formatter.formatFileSize(context, dataMap.getDownloadSize()) +"/" +Formatter.formatFileSize(context, dataMap.getLength());
				
				publishProgress(String.valueOf(progress),
						Formatter.formatShortFileSize(context, speed) + "/s",
						sizeText);

				try {
					Thread.sleep(1000); // 速度应该每秒刷新一次 所有暂停1秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (setStatus(sizeText + " " + speed)) {
					return dataMap;
				}
				// A part that gives up is handled as failure, case 2, which also resets the
				// in-memory size to 0.
				if (parts[0].info.failed) {// 下载线程已放弃
					downloadChanged(strUrl,name,2);
					return dataMap;
				}
				
			}
			//判断下载进度跟里程相同，则下载完成
			if (dataMap.getDownloadStatus() == 2) {
				// Only a task still at status 2 gets its running time closed out here before being
				// marked 6.
				dataMap.elapsedTime += System.currentTimeMillis()- dataMap.lastStarted;
				dataMap.lastStarted = 0;
				dataMap.setDownloadStatus(6);
			}
			
			if (failed) {
				
				downloadChanged(strUrl,name,2);
			}	
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataMap;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (mHandler!=null) {
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("progress", Integer.parseInt(values[0]));
			bundle.putString("speed", values[1]);
			bundle.putString("url", strUrl);
			bundle.putString("jindu", values[2]);
			bundle.putInt("downloadstatus", dataMap.getDownloadStatus());
			bundle.putString("setStatus", statusText);
			msg.what = MyConstantsbase.PROGRESS_LIST;
			msg.setData(bundle);
			msg.sendToTarget();
		}
		
		
		if (detailHandler!=null) {
				Message msg = detailHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("progress", Integer.parseInt(values[0]));
				bundle.putString("speed", values[1]);
				bundle.putString("url", strUrl);
				bundle.putString("jindu", values[2]);
				bundle.putInt("downloadstatus", dataMap.getDownloadStatus());
				bundle.putString("setStatus", statusText);
				msg.what = MyConstantsbase.PROGRESS_BUTTON;
				msg.setData(bundle);
				msg.sendToTarget();
			}
		// The notification always mirrors the percent sent to the handlers.
		mBuilder.setProgress(100, Integer.parseInt(values[0]), false)
				.setOngoing(true)
				.setContentText(values[0] + "%");
		mNotificationManager.notify(Integer.parseInt(appid), mBuilder.build());
	}

	@Override
	protected void onPostExecute(GameDetail result) {
		super.onPostExecute(result);
		try {
			// Equal size and length means complete, case 0; a size of 0 means failure, case 2; a
			// partial size, as after pause, triggers neither.
			if (dataMap.getDownloadSize() == dataMap.getLength()) {
				setStatus(Formatter.formatFileSize(context, dataMap.getLength())
									+ "downloaded in "
									+ this.getFormattedDuration() + " "
									+ this.getFormattedSpeed());
				
				downloadChanged(strUrl, name, 0);
								
			}
			if (dataMap.getDownloadSize()==0) {
				downloadChanged(strUrl, name, 2);
			}
		} catch (Exception e) {
		}
		// Released once the final notification has been posted.
		intent = null;
		mBuilder = null;
	}

	// Looks up the row id, then loads the saved parts or splits the file into new ones
	private void makeParts() {
		// If several rows match, the loop keeps the last _id; with no match rowId keeps its
		// earlier value.
		String sql = "SELECT  *   FROM    xinkuai_game   WHERE appId=?";
		Cursor cursor = DBHelper.getDb().rawQuery(sql, new String[] { dataMap.getSpecialid() });
		while (cursor.moveToNext()) {
			dataMap.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		PartInfo[] savedParts = OperateDB.loadPartsFromDB(dataMap.rowId);
		dataMap.parts = savedParts;
		// No saved parts, so one part is created covering the whole file, e.g. length 1000 gives
		// bytes 0 to 999.
		if (dataMap.parts == null) {
			dataMap.parts = new PartInfo[1];
			long bytesPerThread = dataMap.getLength() / 1;
			long firstByte = 0;
			for (int i = 0; i < 1; i++) {
				long lastByte = firstByte + bytesPerThread;
				if (i == 0) {
					lastByte = dataMap.getLength() - 1;
				}
				dataMap.parts[i] = OperateDB.newDownloadPart(dataMap, firstByte, lastByte);
				firstByte = lastByte + 1;
			}
			return;
		}
		for (int i = 0; i < savedParts.length; i++) {
			// Loaded parts are pointed back at this detail so their progress updates reach it.
			savedParts[i].info = dataMap;
		}
	}

	/**
	 * Flags each part paused, captures elapsed time while status is still 2, saves, then
	 * downloadChanged(4) sets status 3, which the poll loop sees, and cancels the task registered
	 * for this URL.
	 */
	public void pause() {
		setPaused(true);
		if (this.parts != null) {
			int i;
			for (i = 0; i < this.parts.length; i++) {
				if (this.parts[i] != null) {
					this.parts[i].info.paused = true;
				}
			}
		}

		dataMap.elapsedTime = getTotalTime();
		setStatus("Pausing...");
		OperateDB.saveDownloading(dataMap);
		downloadChanged(strUrl, name, 4);
		
	}

	/**
	 * Clears the pause flags and restarts the timer; downloadChanged(3) sets status 2 and posts
	 * the resume notification.
	 */
	public void continued() {
		setPaused(false);
		if (this.parts != null) {
			int i;
			for (i = 0; i < this.parts.length; i++) {
				this.parts[i].info.paused = false;
			}
		}

		dataMap.lastStarted = System.currentTimeMillis();
		setStatus("Resuming...");
		downloadChanged(strUrl, name, 3);

	}

	/**
	 * Marks each part cancelled and unpaused so a waiting worker stops, applies the cancel state
	 * under the lock shared with doInBackground, then calls onCancelled directly.
	 */
	public void Canceled() {
		//从任务中删除下载项、
		try {
			if (this.parts != null) {
				int i;
				for (i = 0; i < this.parts.length; i++) {
					if (this.parts[i] != null) {
						this.parts[i].info.cancelled = true;
						this.parts[i].info.paused = false;	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		synchronized (this) {
			downloadChanged(strUrl, name, 1);
		}
		onCancelled();
		
	}

	public String getFormattedDuration() {
		return this.formatDuration(getTotalTime());
	}

	/**
	 * Stored time plus the current run while status is 2, e.g. 30,000 ms stored and a run started
	 * 5,000 ms ago gives 35,000.
	 */
	private long getTotalTime() {
		long ret = dataMap.elapsedTime;
		if (dataMap.getDownloadStatus() == 2)
			ret += System.currentTimeMillis() - dataMap.lastStarted;
		return ret;
	}

	/**
	 * Average speed over the whole time, e.g. 10,000,000 bytes in 20,000 ms gives 500,000 B/s; an
	 * elapsed time of 0 makes the double division infinite, which the long cast turns into
	 * Long.MAX_VALUE.
	 */
	public String getFormattedSpeed() {
		String ret = "";
		long curTime = System.currentTimeMillis();
		long elapsedTime = this.getTotalTime();
		if (dataMap.lastStarted >= curTime) {
			ret = "";
		} else {
			// bytes per millisecond scaled to bytes per second
			long speed = (long) (dataMap.getDownloadSize() * 1e3 / elapsedTime);

			ret = Formatter.formatShortFileSize(context, speed) + "/s";
		}
		return ret;
	}

	/**
	 * Marks the detail dirty and reports whether the task was cancelled; callers treat true as the
	 * signal to stop.
	 */
	private boolean setStatus(String status) {
		this.statusText = status;
		dataMap.setDirty(true);
		return isCancelled();
	}

	private String formatDuration(long duration) {
		String ret;
		// Over 60,000 ms shows minutes, e.g. 90,000 gives "1.5mins"; exactly 60,000 gives "60.0s".
		if (duration > 60e3) {
			ret = String.format("%.1fmins", duration / 60e3);
		} else {
			ret = String.format("%.1fs", duration / 1e3);
		}
		return ret;
	}

	/**
	 * Pauses the parts like pause but saves nothing and changes no status; elapsed time is
	 * captured only when parts exist.
	 */
	public void exit() {
		try {
			setPaused(true);
			if (this.parts != null) {
				int i;
				for (i = 0; i < this.parts.length; i++) {
					try {
						if (this.parts[i] != null) {
							this.parts[i].info.paused = true;
						}
					}  catch (Exception e) {
					}
				}
				dataMap.elapsedTime = getTotalTime();
				setStatus("exit...");
				
			}
		} catch (Exception e) {
		}

	}

	public void setHandler(Handler mhandler) {
		mHandler = mhandler;
	}
	
	public void setDetailHandler(Handler detailHandler) {
		this.detailHandler = detailHandler;
	}
	
	/**
	 * States 0 to 4 mean complete, cancel, fail, resume and pause, and set statuses 6, 8, 5, 2 and
	 * 3; any exception ends the case early and is swallowed.
	 */
	private void downloadChanged(String url, String name, int state){
	
		try {
			switch (state) {
						case 0:
								OperateDB.updateDownloadStatus(6, url);
								PackageManager pm = context.getPackageManager();
								// Reads the package name from the downloaded APK at the same path
								// outFile used.
								PackageInfo info = pm.getPackageArchiveInfo(MyConstantsbase.downloadPath  +url.substring(url.lastIndexOf('/')), PackageManager.GET_ACTIVITIES);
								if (info != null) {
									ApplicationInfo appInfo = info.applicationInfo;
									String packageName = appInfo.packageName;  //得到安装包名称
									dataMap.setPackageName(packageName);
									OperateDB.updateDownloadpackageName(packageName, url);
								} else {
									OperateDB.updateDownloadpackageName(null, url);
								}
								if (MyConstantsbase.mapTask.containsKey(url))
									MyConstantsbase.mapTask.remove(url);
								Map<String, GameDetail> downMap0 = AppConfig.getInstance().getListUrl();
								if (downMap0.containsKey(strUrl)) {
									downMap0.get(strUrl).setDownloadStatus(6);
								}
								dataMap.setDownloadStatus(6);
								dataMap.setDownloadSize(dataMap.getLength());
								dataMap.setDownloadProgress(100);
								UtilTools.sendmybroadcast(context, "com.jalnotra.xinkuai.game.finish", dataMap);
				    		    mBuilder.setProgress(0, 0, false)
				    		    		.setOngoing(false)
										.setContentText("下载完成");
								mNotificationManager.notify(Integer.parseInt(appid), mBuilder.build());
								// Installation starts only after the status, package name and
								// broadcast are done.
								UtilTools.install(url,context);
							break;
						case 1:
								dataMap.elapsedTime = getTotalTime();
								dataMap.setDownloadStatus(8);
								setStatus("Canceled");
								// Removes the database row; the entries in the shared URL map and
								// the task map are removed next.
								boolean deleted = OperateDB.deleteDownload(dataMap.rowId);
								Log.e(TAG,dataMap.getTitle()+"onCancelled==Async==1:管理页面删除下载任务=bool=" + deleted);
								Async task = null;
								GameDetail bean = null;
								Map<String, GameDetail> downMap = AppConfig.getInstance().getListUrl();
								if (downMap.containsKey(strUrl)) {
									bean = downMap.get(strUrl);
								}
								
								if (bean!=null) {
									downMap.remove(strUrl);
								}
								// The task registered for this URL, possibly this one, is marked
								// failed and cancelled, so its next setStatus returns true.
								if (MyConstantsbase.mapTask.containsKey(url)) {
									task = MyConstantsbase.mapTask.get(url);
									task.setFailed(true);
									task.cancel(true);
									MyConstantsbase.mapTask.remove(url);
								}
								// Only the in-memory values are reset; the row is already deleted.
								dataMap.setDownloadSize(0);
								dataMap.setDownloadProgress(0);
								mNotificationManager.cancel(Integer.parseInt(appid));
								UtilTools.sendmybroadcast(context, "com.jalnotra.xinkuai.game.delete", dataMap);
							break;
						case 2:
								// Only the in-memory size is zeroed here; doInBackground reloads
								// the saved size from the database on its next run.
								OperateDB.updateDownloadStatus(5, url);
								MyConstantsbase.mapTask.remove(url);
								Map<String, GameDetail> downMap2 = AppConfig.getInstance().getListUrl();
								if (downMap2.containsKey(strUrl)) {
									downMap2.get(strUrl).setDownloadStatus(5);
								}
								dataMap.setDownloadStatus(5);
								dataMap.setDownloadSize(0);
								dataMap.setDownloadProgress(0);
					    		    mBuilder.setProgress(0, 0, false)
					    		    		.setOngoing(false)
											.setContentText("下载失败");
										mNotificationManager.notify(Integer.parseInt(appid), mBuilder.build());
								UtilTools.sendmybroadcast(context, "com.jalnotra.xinkuai.game.faild", dataMap);
							break;
						case 3:
								OperateDB.updateDownloadStatus(2, url);
								Map<String, GameDetail> downMap3 = AppConfig.getInstance().getListUrl();
								if (downMap3.containsKey(strUrl)) {
									downMap3.get(strUrl).setDownloadStatus(2);
								}


							dataMap.setDownloadStatus(2);
				    		    mBuilder.setProgress(100, 0, false)
				    		    	   .setOngoing(true)
				    		    	   .setContentText("下载中");
							mNotificationManager.notify(Integer.parseInt(appid), mBuilder.build());
								UtilTools.sendmybroadcast(context, "com.jalnotra.xinkuai.game.continue", dataMap);
							break;
						case 4:
								OperateDB.updateDownloadStatus(3, url);
								Map<String, GameDetail> downMap4 = AppConfig.getInstance().getListUrl();
								if (downMap4.containsKey(strUrl)) {
									downMap4.get(strUrl).setDownloadStatus(3);
								}
								// Cancelling the registered task makes its poll loop stop at the
								// next status check.
								if (MyConstantsbase.mapTask.containsKey(url)) {
									MyConstantsbase.mapTask.get(url).cancel(true);
									MyConstantsbase.mapTask.remove(url);
								}
							dataMap.setDownloadStatus(3);
				    		    mBuilder.setProgress(0, 0, false)
				    		    	   .setOngoing(true)
				    		    	   .setContentText("暂停中");
							mNotificationManager.notify(Integer.parseInt(appid), mBuilder.build());
								UtilTools.sendmybroadcast(context, "com.jalnotra.xinkuai.game.puase", dataMap);
							break;
					}
		} catch (Exception e) {
		}

	}

	/**
	 * Shows a notice with two buttons: cancel sets flag to false and confirm sets it to true, and
	 * both close the dialog.
	 */
	private void dialogShow() {
		 dialog = new AlertDialog.Builder(context).create();
		if (!((Activity) context).isFinishing())
			dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_notic);
		TextView title = (TextView) window.findViewById(R.id.dialog2_title);
		title.setText("温馨提示：");
		TextView content = (TextView) window.findViewById(R.id.dialog2_content);
		Button updateBtn = (Button) window.findViewById(R.id.dialog2_confirm);
		Button cancelBtn = (Button) window.findViewById(R.id.dialog2_cancel);
		content.setText("当前为非WIFI环境，将使用流量下载~");
		// 为取消按钮添加事件
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flag = false;
				dialog.cancel();
			}
		});
		updateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flag =true;
				dialog.cancel();
			}
		});
	}
	
}
