/*
 * Handles the download button on a game detail screen, moving a game's download from one status to
 * the next. onClick picks the path: when the mobile-data reminder setting is on and the device is
 * not on wifi, downGameDialog runs, which handles some statuses directly and sends the rest
 * through the confirmation dialog built by dialogShow; otherwise downGameNoDialog acts at once.
 * Both paths look up the game's URL in the shared AppConfig list to read the stored status, then
 * start, pause or resume Async tasks kept in the shared MyConstantsbase.mapTask, keyed by the same
 * URL. Progress messages from those tasks come back through mHandler and update the button and
 * progress bar.
 */
package com.jalnotra.utils.onclick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.R;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;

public class ButtonClick implements View.OnClickListener {
	private Context context = null;
	private GameDetail game = null;

	/**
	 * Shared executor that every Async task started from this listener is run on.
	 */
	private Executor exec = MyConstantsbase.exec;

	private Button downbtn;
	private ProgressBar pb;

	/**
	 * Bound to the looper of the thread that creates this listener. Only PROGRESS_BUTTON messages
	 * update the button and bar, and returning false lets the handler's own handleMessage run as
	 * well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MyConstantsbase.PROGRESS_BUTTON) {
				UtilTools.Showdetail_downloading(pb, downbtn, msg);
			}
			return false;
		}
	});
	/**
	 * Holds the dialog most recently built by dialogShow; both of its button listeners close the
	 * dialog through this field.
	 */
	private AlertDialog dialog = null;

	/**
	 * The button and bar passed in here are the views that every status change and progress
	 * message writes to.
	 */
	public ButtonClick(Context context, GameDetail game, Button downbtn, ProgressBar pb) {
		super();
		this.context = context;
		this.game = game;
		this.downbtn = downbtn;
		this.pb = pb;
	}

	// 直接下载(不弹窗)
	private void downGameNoDialog() {
		try {
			// Each '#' is turned into '&' first. The resulting string is the key for both the
			// shared list and mapTask, so every lookup and put must use this replaced form.
			String url = game.getApkurl().replace("#", "&");
			// 判断url是否可用
			if (UtilTools.isUrlEnable(url)) {
				game.setDownloadStatus(9);// 错误
			} else { // 链接可以用
				Map<String, GameDetail> listUrl = AppConfig.getInstance()
						.getListUrl();
				if (listUrl.containsKey(url)) {
					GameDetail listGame = listUrl.get(url);
					// The status is read from the shared list's entry for this URL, which may be a
					// different object from game; the new status below is written to game.
					int state = listGame.getDownloadStatus();
					switch (state) {
					case 2:// 下载中
						UtilTools.sendmybroadcastNoManager(context,
								"com.jalnotra.xinkuai.game.puase", game);
						game.setDownloadStatus(3);// 暂停
						Async asyncTask = MyConstantsbase.mapTask.get(url);
						asyncTask.pause();
						downbtn.setText("暂停中");
						break;
					// To resume from paused, the task registered for the URL is reused if there is
					// one. Otherwise a new task is registered, started and told to continue. In
					// both cases the button shows that task's current progress.
					case 3:// 暂停状态
						UtilTools.sendmybroadcastNoManager(context,
								"com.jalnotra.xinkuai.game.continue", game);
						game.setDownloadStatus(2);
						if (MyConstantsbase.mapTask.get(url) != null) {
							Async existingTask = MyConstantsbase.mapTask.get(url);
							existingTask.continued();// 继续
							downbtn.setText("下载中   "
									+ existingTask.getDataMap().getDownloadProgress() + "%");
						} else {
							Async newTask = new Async(context, game,
									mHandler);
							MyConstantsbase.mapTask.put(url, newTask);
							newTask.executeOnExecutor(exec);
							newTask.continued();// 继续
							downbtn.setText("下载中   "
									+ newTask.getDataMap().getDownloadProgress() + "%");
						}
						break;
					case 4:
						downbtn.setText("下载");
						break;
					// setDetailHandler points an existing task's progress messages at this
					// listener's handler before the task resumes, so the updates reach this
					// button.
					case 5:// 继续下载
						downbtn.setBackgroundResource(android.R.color.transparent);
						downbtn.setText("下载中" + game.getDownloadProgress() + "%");
						game.setDownloadStatus(2);
						if (MyConstantsbase.mapTask.get(url) != null) {
							Async existingTask = MyConstantsbase.mapTask.get(url);
							existingTask.setDetailHandler(mHandler);
							existingTask.continued();
						} else {
							Async newTask = new Async(context, game,
									mHandler);
							MyConstantsbase.mapTask.put(url, newTask);
							newTask.executeOnExecutor(exec);
						}
						UtilTools.sendmybroadcastNoManager(context,
								"com.jalnotra.xinkuai.game.continue", game);
						break;
					case 6:// 下载完成
						downbtn.setText("安装");
						// The path is the download folder plus the URL's last segment, including
						// its leading slash. For example, a URL ending in /a/game.apk gives
						// downloadPath + "/game.apk".
						File f = new File(MyConstantsbase.downloadPath
								+ url.substring(url.lastIndexOf('/')));
						// If the finished file is gone, the download record is deleted from the
						// database, the URL is removed from the shared list and a delete broadcast
						// is sent, so the next click takes the new-download branch. Otherwise the
						// APK is installed.
						if (!f.exists()) {
							boolean deleted = OperateDB
									.deleteDownload(listGame.rowId);
							Log.e("下载页面删除已完成", listGame.getTitle()
									+ "onCancelled==Async==1:管理页面删除下载任务=bool="
									+ deleted);
							GameDetail storedGame = null;
							if (listUrl.containsKey(url)) {
								storedGame = listUrl.get(url);
							}
							if (storedGame != null) {
								listUrl.remove(url);
							}
							UtilTools.sendmybroadcast(context,
									"com.jalnotra.xinkuai.game.delete", listGame);
						} else {
							UtilTools.install(url, context);
						}
						break;
					case 8:// 重新下载
						downbtn.setText("重新下载");
						break;
					case 10:// 已安装
						downbtn.setText("启动游戏");
						// A result of 1 from open_app is treated as the app not being found and is
						// reported with a toast.
						if (UtilTools.open_app(listGame.getPackageName(),context) == 1) {
							UtilTools.showToast("没有找到这款应用", context);
						}
						break;
					default:
						break;
					}
				} else {
					// For a URL not in the shared list, this is a first download. The button shows
					// waiting, progress resets to 0, and the new task is put in mapTask before it
					// starts, so later clicks find it.
					downbtn.setText("等待中");
					pb.setProgress(0);
					downbtn.setBackgroundResource(android.R.color.transparent);
					game.setDownloadStatus(2);
					Async asyncTask = new Async(context, game, mHandler);
					MyConstantsbase.mapTask.put(url, asyncTask);
					asyncTask.executeOnExecutor(exec);
				}
			}
		} catch (Exception e) {
			// Any exception from the steps above is only printed, and the click otherwise has no
			// effect.
			e.printStackTrace();
		}
	}

	// 使用流量时下载，需要时弹窗确认
	private void downGameDialog() {
		try {
			String url = game.getApkurl().replace("#", "&");
			// 判断url是否可用
			if (UtilTools.isUrlEnable(url)) {
				game.setDownloadStatus(9);// 错误
			} else { // 链接可以用
				Map<String, GameDetail> listUrl = AppConfig.getInstance()
						.getListUrl();
				if (listUrl.containsKey(url)) {
					GameDetail listGame = listUrl.get(url);
					int state = listGame.getDownloadStatus();
					switch (state) {
					case 2:// 下载中
						UtilTools.sendmybroadcastNoManager(context,
								"com.jalnotra.xinkuai.game.puase",game);
						game.setDownloadStatus(3);// 暂停
						Async asyncTask = MyConstantsbase.mapTask.get(url);
						asyncTask.pause();
						downbtn.setText("暂停中");
						break;
					case 4:
						downbtn.setText("下载");
						break;
					case 6:// 完成
						downbtn.setText("安装");
						File f = new File(MyConstantsbase.downloadPath
								+ url.substring(url.lastIndexOf('/')));
						if (!f.exists()) {
							boolean deleted = OperateDB
									.deleteDownload(listGame.rowId);
							Log.e("下载页面删除已完成", listGame.getTitle()
									+ "onCancelled==Async==1:管理页面删除下载任务=bool="
									+ deleted);
							GameDetail storedGame = null;
							if (listUrl.containsKey(url)) {
								storedGame = listUrl.get(url);
							}
							if (storedGame != null) {
								listUrl.remove(url);
							}
							UtilTools.sendmybroadcast(context,
									"com.jalnotra.xinkuai.game.delete", listGame);
						} else {
							UtilTools.install(url, context);
						}
						break;
					case 8:// 重新下载
						downbtn.setText("重新下载");
						break;
					case 10:// 已安装
						downbtn.setText("启动游戏");
						int results = UtilTools.open_app(
								listGame.getPackageName(),context);
						if (results == 1) {
							UtilTools.showToast("没有找到这款应用", context);
						}
						break;
					default:
						// Passing isLoading true tells the dialog the URL is already known, so
						// confirming resumes according to the status instead of starting a new
						// download.
						dialogShow(state, url,true);
						break;
					}
				} else {
					// The 0 is not read here, because isLoading false makes confirm start a new
					// task.
					dialogShow(0, url,false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the mobile-data confirmation dialog from the dialog_notic layout. With isLoading
	 * true, confirming resumes a known download for status 3 or 5; with isLoading false, it starts
	 * a new one. Cancelling only closes the dialog. The cast below requires context to be an
	 * Activity.
	 */
	public void dialogShow(final int state, final String url,final boolean isLoading) {
		dialog = new AlertDialog.Builder(context).create();
		if (!((Activity) context).isFinishing()) {
			// Calling show before setContentView keeps the custom layout from being replaced when
			// the dialog installs its own content on first show.
			dialog.show();
		}
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_notic);
		TextView title = (TextView) window.findViewById(R.id.dialog2_title);
		title.setText("温馨提示");
		TextView content = (TextView) window.findViewById(R.id.dialog2_content);
		Button updateBtn = (Button) window.findViewById(R.id.dialog2_confirm);
		Button cancelBtn = (Button) window.findViewById(R.id.dialog2_cancel);
		content.setText("你正在使用手机流量哟~是否下载游戏？(在设置-下载及流量设置中可以取消该提醒)");
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With isLoading true, any status other than 3 or 5 matches no case, so confirming
				// only closes the dialog.
				if(isLoading){
					switch (state) {
					case 3:// 暂停状态
						UtilTools.sendmybroadcastNoManager(context,
								"com.jalnotra.xinkuai.game.continue", game);
						game.setDownloadStatus(2);
						if (MyConstantsbase.mapTask.get(url) != null) {
							Async existingTask = MyConstantsbase.mapTask.get(url);
							existingTask.continued();// 继续
							downbtn.setText("下载中   "
									+ existingTask.getDataMap().getDownloadProgress() + "%");
						} else {
							Async newTask = new Async(context, game,
									mHandler);
							MyConstantsbase.mapTask.put(url, newTask);
							newTask.executeOnExecutor(exec);
							newTask.continued();// 继续
							downbtn.setText("下载中   "
									+ newTask.getDataMap().getDownloadProgress() + "%");
						}
						break;
					case 5:// 继续下载
						downbtn.setBackgroundResource(android.R.color.transparent);
						downbtn.setText("下载中" + game.getDownloadProgress() + "%");
						game.setDownloadStatus(2);
						if (MyConstantsbase.mapTask.get(url) != null) {
							Async existingTask = MyConstantsbase.mapTask.get(url);
							existingTask.setDetailHandler(mHandler);
							existingTask.continued();
						} else {
							Async newTask = new Async(context, game,
									mHandler);
							MyConstantsbase.mapTask.put(url, newTask);
							newTask.executeOnExecutor(exec);
						}
						UtilTools.sendmybroadcastNoManager(context,
								"com.jalnotra.xinkuai.game.continue", game);
						break;
					}
				}else{
					// These steps match the new-download branch of downGameNoDialog: reset the
					// views, mark status 2, and register the task before starting it.
					downbtn.setText("等待中");
					pb.setProgress(0);
					downbtn.setBackgroundResource(android.R.color.transparent);
					game.setDownloadStatus(2);

					Async asyncTask = new Async(context, game, mHandler);
					MyConstantsbase.mapTask.put(url, asyncTask);
					asyncTask.executeOnExecutor(exec);
				}
				// The dialog is closed after either confirm path.
				dialog.cancel();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the combination of the reminder being on and no wifi leads to the confirmation
		// path; every other case downloads directly.
		if (AppConfig.getInstance().getWifiGame(context)) {// 开启了流量下载提醒
			if (UtilTools.isWifi(context)) {
				//wifi状态情况下直接下载
				downGameNoDialog();
			}else {
				downGameDialog();
			}
		} else {
			downGameNoDialog();
		}
	}

}
