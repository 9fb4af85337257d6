/*
 * Handles a tap on a game's download button, either acting at once or first asking through a
 * mobile-data warning dialog, depending on a Wi-Fi-only preference and the current connection.
 * Both paths normalize the APK URL and look it up in the shared download map from AppConfig. They
 * then switch on the stored download status to pause, resume, install or launch the game, or they
 * start a new Async task. Tasks are registered in the static MyConstantsbase.mapTask under the
 * same normalized URL and run on the shared executor. Progress messages come back through mHandler
 * to refresh the list view.
 */
package com.jalnotra.utils.onclick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * Holds the row's widgets so each branch can directly update the button text, the visibility of
 * the two layouts, the status and size labels, and the progress bar.
 */
public class ItemClick implements View.OnClickListener {

	private Context context = null;

	// 游戏信息
	private GameDetail game = null;
	private Button button = null;
	private LinearLayout ll1 = null;
	private LinearLayout ll2 = null;
	private TextView status = null;
	private TextView size2 = null;
	private ProgressBar progressBar = null;
	/**
	 * Taken from MyConstantsbase, so tasks started by any ItemClick run on that one executor.
	 */
	private Executor exec = MyConstantsbase.exec;
	private ListView listView;

	/**
	 * Built without a Looper, so it delivers on the thread that constructed this ItemClick. Only
	 * PROGRESS_LIST messages are forwarded to UtilTools.Show_downloading. Returning false lets
	 * Handler's own handleMessage run afterwards, and that method does nothing by default.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MyConstantsbase.PROGRESS_LIST) {
				UtilTools.Show_downloading(listView, msg);
			}

			return false;
		}
	});

	/**
	 * Kept as a field so both button listeners in dialogShow cancel the same instance.
	 */
	private AlertDialog dialog = null;

	public ItemClick(Context context, GameDetail game, Button downloadbtn,
			LinearLayout ll1, LinearLayout ll2, TextView status, TextView size2,
			ProgressBar progressbar, ListView listView) {
		this.context = context;
		this.game = game;
		this.button = downloadbtn;
		this.ll1 = ll1;
		this.ll2 = ll2;
		this.status = status;
		this.size2 = size2;
		this.progressBar = progressbar;
		this.listView = listView;
	}

	/**
	 * 按下载状态直接处理游戏下载，不弹提示对话框
	 */
	private void downGameNoDialog() {
		try {

			// Replacing '#' with '&' produces the key used for both listUrl and mapTask, so every
			// lookup below must use this same string.
			String url = this.game.getApkurl().replace("#", "&");
			// The download logic runs only when isUrlEnable returns false. A true result only sets
			// status 9 in the else branch.
			if (!UtilTools.isUrlEnable(url)) {
				
				// 下载队列
				this.ll1.setVisibility(View.INVISIBLE);
				this.ll2.setVisibility(View.VISIBLE);
				
				// 存在下载列表中
				Map<String, GameDetail> listUrl = AppConfig.getInstance().getListUrl();
				for (String downurl : listUrl.keySet()) {
					Log.e("========游戏下载列表======", listUrl.get(downurl).toString()+"");
				}
				
				// 下载列表中是否存在该游戏
				if (listUrl.containsKey(url)) {
					GameDetail listGame = listUrl.get(url);

					// 获取游戏下载状态
					int state = listGame.getDownloadStatus();
					switch (state) {
					// Status 2 pauses the registered task and marks the game 3. This expects a
					// task to exist under the URL.
					case 2:// 开始暂停
						
						// 设置副标题为暂停
						this.button.setText("暂停中");
						// 设置自己
						this.game.setDownloadStatus(3);
						Async asyncTask = MyConstantsbase.mapTask.get(url);
						asyncTask.pause();
						
						break;

					// Status 3 reuses a registered task if there is one. Otherwise it creates,
					// registers and executes a new task, then calls continued() on it.
					case 3:// 继续
						
						// 设置副标题为下载中
						this.button.setText("下载中");
						// 设置自己
						this.game.setDownloadStatus(2);
						if (MyConstantsbase.mapTask.get(url) != null) {
							Async existingTask = MyConstantsbase.mapTask.get(url);
							existingTask.continued();
						} else {
							Async newTask = new Async(this.context, mHandler, this.game);
							MyConstantsbase.mapTask.put(url, newTask);
							newTask.executeOnExecutor(this.exec);
							newTask.continued();
						}

						break;

					case 4:
						// 设置副标题为下载
						this.button.setText("下载");
						break;

					// Status 5 also resets the speed label to zero per second and rebinds an
					// existing task to this handler so its progress reaches this listView. A newly
					// created task is only executed, not continued.
					case 5://继续
						
						button.setText("下载中");
						status.setText(Formatter.formatShortFileSize(context, 0) + "/s");
						// 设置自己
						game.setDownloadStatus(2);
						if (MyConstantsbase.mapTask.get(url) != null) {
							Async existingTask = MyConstantsbase.mapTask.get(url);
							existingTask.setHandler(mHandler);
							existingTask.continued();
						} else {
							Async newTask = new Async(context, mHandler, game);
							MyConstantsbase.mapTask.put(url, newTask);
							newTask.executeOnExecutor(exec);
						}
						break;

					case 6:// 安装该游戏

						// 设置副标题为安装
						this.button.setText("安装");
						this.status.setText("已完成");
						// The path is downloadPath plus the URL's last segment including its
						// slash. For example, ".../files/g.apk" gives downloadPath + "/g.apk".
						File f = new File(MyConstantsbase.downloadPath+ url.substring(url.lastIndexOf('/')));
						// If the package file is gone, the database row and the map entry are
						// removed and a delete broadcast carries the listed game. Otherwise the
						// file is installed from the URL.
						if (!f.exists()) {
							// 安装包已不存在，删除下载记录
							boolean deleted = OperateDB.deleteDownload(listGame.rowId);
							Log.e("下载页面删除已完成",listGame.getTitle()+"onCancelled==Async==1:管理页面删除下载任务=bool="+deleted);
							GameDetail storedGame = null;
							if (listUrl.containsKey(url)) {
								storedGame = listUrl.get(url);
							}
							if (storedGame != null) {
								listUrl.remove(url);
							}

							UtilTools.sendmybroadcast(context,"com.jalnotra.xinkuai.game.delete",listGame);
						} else {
							// 下载完执行安装操作
							UtilTools.install(url, this.context);
						}
						break;
					case 8:
						// 设置副标题为下载
						button.setText("下载");
						break;

					// Statuses 10 and 11 share the launch branch. An open_app result of 1 shows a
					// not-found toast.
					case 10:// 启动
					case 11:
						// 设置子标题为启动
						button.setText("启动游戏");
						ll1.setVisibility(View.VISIBLE);
						ll2.setVisibility(View.INVISIBLE);
						int result = UtilTools.open_app(listGame.getPackageName(),context);
						if (result == 1) {
							UtilTools.showToast("没有找到这款应用", context);
						}
						break;

					// Any status without a case, such as 0 or 9, leaves the UI as set above.
					default:
						break;
					}
				} else {
					/**
					 * 不存在则添加新任务
					 */
					button.setText("下载中");
					progressBar.setProgress(0);
					status.setText("等待中");
					if (game.getLength() <= 0) {
						size2.setText(Formatter.formatFileSize(context, 0) + "/"+ game.getFilesize());
					} else {
						size2.setText(Formatter.formatFileSize(context, 0) + "/"+ Formatter.formatFileSize(context,game.getLength()));
					}

					// 新建任务
					this.game.setDownloadStatus(2);
					Async newTask = new Async(context, mHandler, game);
					MyConstantsbase.mapTask.put(url, newTask);
					newTask.executeOnExecutor(this.exec);
									
				}
			}else{
				
				// 修改状态为网络参数不可用
				this.game.setDownloadStatus(9);
				
			}
		} catch (Exception e) {
			// Any exception, such as a null URL or a missing task, is only printed, so the UI may
			// be left partly updated.
			e.printStackTrace();
		}
	}

	/**
	 * 游戏下载信息提示对话框
	 */
	private void downGameDialog() {
		// Uses the same lookup as downGameNoDialog. Here statuses 3, 5 and any status without a
		// case go to dialogShow with isLoading true. A game that is not listed goes with state 0
		// and isLoading false. So resuming or starting over mobile data needs confirmation.
		try {
			String url = this.game.getApkurl().replace("#", "&");
			if (!UtilTools.isUrlEnable(url)) {
				// 下载队列
				this.ll1.setVisibility(View.INVISIBLE);
				this.ll2.setVisibility(View.VISIBLE);

				// 存在下载列表中
				Map<String, GameDetail> listUrl = AppConfig.getInstance().getListUrl();
				for (String downurl : listUrl.keySet()) {
					Log.e("========游戏下载列表======", listUrl.get(downurl).toString()+"");
				}

				if (listUrl.containsKey(url)) {
					GameDetail listGame = listUrl.get(url);
					int stat = listGame.getDownloadStatus();
					switch (stat) {
					case 2:
						// 设置副标题为暂停
						this.button.setText("暂停中");
						// 设置自己
						this.game.setDownloadStatus(3);
						Async asyncTask = MyConstantsbase.mapTask.get(url);
						asyncTask.pause();
						break;
					case 4:
						// 设置副标题为下载
						this.button.setText("下载");
						break;
					case 6:// 安装该游戏

						// 设置副标题为安装
						this.button.setText("安装");
						this.status.setText("已完成");
						File f = new File(MyConstantsbase.downloadPath
								+ url.substring(url.lastIndexOf('/')));
						if (!f.exists()) {
							// 安装包已不存在，删除下载记录
							boolean deleted = OperateDB.deleteDownload(listGame.rowId);
							Log.e("下载页面删除已完成",listGame.getTitle()+"onCancelled==Async==1:管理页面删除下载任务=bool="+deleted);
							GameDetail storedGame = null;
							if (listUrl.containsKey(url)) {
								storedGame = listUrl.get(url);
							}
							if (storedGame != null) {
								listUrl.remove(url);
							}
							UtilTools.sendmybroadcast(context,"com.jalnotra.xinkuai.game.delete",listGame);
						} else {
							// 下载完执行安装操作
							UtilTools.install(url, this.context);
						}
						break;

					case 8:
						// 设置副标题为下载
						this.button.setText("下载");
						break;
					// 设置子标题为启动
					case 10:
					case 11:
						this.button.setText("启动游戏");
						this.ll1.setVisibility(View.VISIBLE);
						this.ll2.setVisibility(View.INVISIBLE);
						int result = UtilTools.open_app(listGame.getPackageName(),this.context);
						if (result == 1) {
							UtilTools.showToast("没有找到这款应用", this.context);
						}
						break;

					default:
						// Passes the status so the confirm listener can pick the resume path.
						dialogShow(stat, url, true);
						break;
					}

				} else {
					dialogShow(0, url, false);
				}
			}else{
				
				// 修改状态为网络参数不可用
				this.game.setDownloadStatus(9);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the warning dialog. Every action happens inside the two listeners, so nothing starts
	 * until confirm is pressed.
	 */
	public void dialogShow(final int state, final String url, final boolean isLoading) {
		dialog = new AlertDialog.Builder(this.context).create();
		// Casts the context to Activity, so an Activity context is required. show() is skipped
		// while the activity is finishing.
		if (!((Activity) this.context).isFinishing()) {
			dialog.show();
		}
		// Calling setContentView on the window after show() replaces the default AlertDialog body
		// with dialog_notic.
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_notic);
		TextView title = (TextView) window.findViewById(R.id.dialog2_title);
		title.setText("温馨提示");
		TextView content = (TextView) window.findViewById(R.id.dialog2_content);
		Button updateBtn = (Button) window.findViewById(R.id.dialog2_confirm);
		Button cancelBtn = (Button) window.findViewById(R.id.dialog2_cancel);
		content.setText("你正在使用手机流量哟~是否下载游戏？(在\"设置-下载及流量设置\"中可以设置取消该提醒)");
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel restores the ll1/ll2 visibility the caller changed before opening the
				// dialog.
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.INVISIBLE);
				dialog.cancel();
			}
		});
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isLoading) { // 已在下载列表中，按暂停、等待两种状态继续下载
					// Only statuses 3 and 5 act here. Any other status just closes the dialog with
					// no change.
					switch (state) {
					case 3:// 继续
						// 设置副标题为下载中
						button.setText("下载中");
						// 设置自己
						game.setDownloadStatus(2);
						if (MyConstantsbase.mapTask.get(url) != null) {
							Async existingTask = MyConstantsbase.mapTask.get(url);
							existingTask.continued();
						} else {
							Async newTask = new Async(context,mHandler, game);
							MyConstantsbase.mapTask.put(url, newTask);
							newTask.executeOnExecutor(exec);
							newTask.continued();
						}

						break;
					case 5://继续下载
						
						button.setText("下载中");
						status.setText(Formatter.formatShortFileSize(context,0) + "/s");
						// 设置自己
						game.setDownloadStatus(2);
						if (MyConstantsbase.mapTask.get(url) != null) {
							Async existingTask = MyConstantsbase.mapTask.get(url);
							existingTask.setHandler(mHandler);
							existingTask.continued();
						} else {
							Async newTask = new Async(context,mHandler, game);
							MyConstantsbase.mapTask.put(url, newTask);
							newTask.executeOnExecutor(exec);
						}
						
						break;

					default:
						break;
					}
				} else { // 不在下载列表中，启动新的异步任务
					// 等待中 0%
					button.setText("下载中");
					progressBar.setProgress(0);
					status.setText("等待中");
					if (game.getLength() <= 0) {
						size2.setText(Formatter.formatFileSize(context,0)+ "/"+ game.getFilesize());
					} else {
						size2.setText(Formatter.formatFileSize(context,0)+ "/"+ Formatter.formatFileSize(context,game.getLength()));
					}

					// 设置自己
					game.setDownloadStatus(2);
					Async newTask = new Async(context,mHandler, game);
					MyConstantsbase.mapTask.put(url, newTask);
					newTask.executeOnExecutor(exec);
				}

				// Closes the dialog after whichever branch ran.
				dialog.cancel();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The dialog path is taken only when the Wi-Fi-only preference is on and isWifi is false.
		// Every other case downloads directly.
		if (AppConfig.getInstance().getWifiGame(context)) {//wifi仅供下载
			
			if(UtilTools.isWifi(context)){
				
				downGameNoDialog();
				
			}else{
				
				downGameDialog();
				
			}
			
		}else{
			
			downGameNoDialog();
			
		}
	}
}
