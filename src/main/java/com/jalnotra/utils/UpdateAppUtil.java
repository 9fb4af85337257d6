/*
 * Checks the server for a newer build of the app and manages the download and install through a
 * single status-bar notification. updateApp() posts the installed version name and parses the JSON
 * reply, then calls dialogShow(int, UpdateApp) to offer the update or to report that none is
 * needed. The update button calls updateDown(), which records apkUrl, creates the notification
 * builder and starts a file download. Its DownCallBack posts progress, success and failure
 * messages to mHandler, which rewrites notification 10066329 each time. The same instance also
 * shows a delete-download confirmation and a plain notice dialog. All dialogs share the dialog
 * field and cast context to Activity, so context must be an Activity.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.UpdateApp;
import com.jalnotra.bean.UpdateAppResult;
import com.jalnotra.mine.Setting;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.Header;

/**
 * 检查更新最新版本工具类
 */
public class UpdateAppUtil {
	private Context context;
	private Executor exec = MyConstantsbase.exec;
	/**
	 * Every dialogShow overload replaces this field. The button listeners read it when clicked, so
	 * they act on whichever dialog this instance created last.
	 */
	private AlertDialog dialog = null;

	/**
	 * 后台下载通知栏
	 */
	private NotificationManager mNotificationManager;
	/**
	 * Created in updateDown(); mHandler dereferences it and mNotificationManager, so no message
	 * may reach mHandler before an update download has started.
	 */
	private NotificationCompat.Builder mBuilder;
	private Intent intent;
	private PendingIntent pendingIntent;
	private HttpHandler<File> mHttpHandler;
	private TextView version;
	private TextView size;
	private TextView description;
	
	
	/**
	 * The update dialog is not cancelable, so this listener is what lets BACK close it. It reacts
	 * only to key-down, so the key-up does not fire it a second time. It returns false, so the
	 * event is not consumed.
	 */
	private OnKeyListener onKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismissDialog();
			}
			return false;
		}
	};

	/**
	 * With no Looper argument, the Handler binds to the thread that builds this object, which must
	 * therefore have a Looper. Messages: 1 carries progress in a Bundle, 2 reports success, and 3
	 * reports failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 更新进度
				Bundle b = (Bundle) msg.obj;
				int max = b.getInt("max");
				int current = b.getInt("current");
				// This is the whole percent string from DownCallBack, for example "25", and it is
				// shown as "25%".
				String progress = b.getString("progress");
				mBuilder.setProgress(max, current, false);
				mBuilder.setContentText(progress + "%");
				mNotificationManager.notify(10066329, mBuilder.build());
				break;
			case 2:
				mBuilder.setProgress(0, 0, false);
				mBuilder.setOngoing(false);// 设置不是不可删除
				mBuilder.setContentText(msg.obj.toString());
				System.out.println("type==2" + msg.obj.toString());
				// 下载完成后的安装包路径
				String downurl = MyConstantsbase.downloadPath
						+ apkUrl.substring(apkUrl.lastIndexOf("/"));
				String path = MyConstantsbase.downloadPath
				+ downurl.substring(downurl.lastIndexOf('/'));
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.android.package-archive");
				// Starts installation at once. The pending intent built below lets a tap on the
				// finished notification open the same APK as well.
				UtilTools.install(downurl, context);

				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

				mBuilder.setContentIntent(pendingIntent).setAutoCancel(true);
				mNotificationManager.notify(10066329, mBuilder.build());

				break;
			case 3:
				mBuilder.setProgress(0, 0, false);
				mBuilder.setOngoing(false);// 设置不是不可删除
				mBuilder.setContentText(msg.obj.toString());
				// On failure, tapping the notification opens the Setting screen.
				intent = new Intent(context, Setting.class);
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				mBuilder.setContentIntent(pendingIntent).setAutoCancel(true);
				mNotificationManager.notify(10066329, mBuilder.build());
				break;
			default:
				break;
			}
		};
	};
	private String apkUrl;
	
	public UpdateAppUtil(Context context){
		this.context = context;
	}
	
	public static UpdateAppUtil newInstance(Context context){
		return new UpdateAppUtil(context);
	}
	
	
	
	/**
	 * type "mainActivity" stays silent when there is no update. Any other caller gets a notice
	 * saying the app is already current. A non-zero ret shows the server's message as a toast.
	 * HTTP failures are ignored, and parse errors are only printed.
	 */
	@SuppressWarnings("deprecation")
	public void updateApp(final String type) {
		try{
			// 获取版本
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// 提交当前版本号检查更新
			RequestParams params = new RequestParams();
			// getPackageInfo can throw NameNotFoundException; the outer catch handles it.
			params.put("version", info.versionName);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(MyConstantsbase.UPDATEAPP, params,new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
				}
				
				@Override
				@SuppressWarnings("unchecked")
				public void onSuccess(int statusCode, Header[] headers,byte[] response) {
					try {
						Gson gson = new Gson();
						UpdateAppResult result = gson.fromJson(
								new String(response, "UTF-8"),
								new TypeToken<UpdateAppResult>() {
								}.getType());
						
						if (result.getRet() == 0) {
							if(type.equals("mainActivity")){
								if(result.getData()!=null){
									dialogShow(UPDATE,result.getData());
								}
							}else{
								if (result.getData() == null) {
									UpdateApp data = new UpdateApp();
									data.setDescription("已经是最新版本，无需更新！");
									dialogShow(NOTICE,data);
								}else{
									dialogShow(UPDATE,result.getData());
								}
							}
						} else {
							UtilTools.showToast(result.getMsg(), context);
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
					
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	static final int UPDATE = 1;
	static final int NOTICE = 2;
	/**
	 * UPDATE shows version, size and description along with the update button. NOTICE hides the
	 * button and shows only the description text.
	 */
	@SuppressWarnings("deprecation")
	public void dialogShow(int type,final UpdateApp data){
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setOnKeyListener(onKeyListener);
		// show() is skipped while the Activity is finishing, which avoids attaching a window to an
		// Activity that is going away.
		if(!((Activity)context).isFinishing()){
			dialog.show();
		}
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_update);
		TextView contentText = (TextView) window.findViewById(R.id.update_contentText);
		LinearLayout contentLL = (LinearLayout) window.findViewById(R.id.update_contentLL);
		Button updateBtn = (Button) window.findViewById(R.id.dialog_update);
		Button cancelBtn = (Button) window.findViewById(R.id.dialog_cancel);
		version = (TextView) window.findViewById(R.id.update_version);
		size = (TextView) window.findViewById(R.id.update_size);
		description = (TextView) window.findViewById(R.id.update_description);
		switch (type) {
		case UPDATE:
			//更新
			updateBtn.setVisibility(View.VISIBLE);
			contentText.setVisibility(View.GONE);
			contentLL.setVisibility(View.VISIBLE);
			version.setText("最新版本："+data.getAppversion());
			size.setText("大小："+data.getFilesize());
			description.setText(data.getDescription());
			
			break;
		case NOTICE:
			//公告		
			updateBtn.setVisibility(View.GONE);
			contentText.setVisibility(View.VISIBLE);
			contentLL.setVisibility(View.GONE);
			contentText.setText(data.getDescription());
			break;
		default:
			break;
		}
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = data.getUrl();
				// This removes a same-named file from the external-storage root. updateDown()
				// separately deletes any old copy in downloadPath.
				final File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
						url.substring(url.lastIndexOf("/")));
				if (f.exists()) {
					// 如果存在，删除掉重新下载
					f.delete();
				}
				updateDown(url,data.getAppversion());
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Confirms deleting a download and its file. type 1 stops the task in mapTask. If no task
	 * exists for the url, it registers and starts a new Async and cancels it straight away. type 2
	 * removes the database row, the cached entry in AppConfig and the list item through a
	 * broadcast. Both types then remove itemLayout from llDownloadLayout.
	 */
	@SuppressWarnings("deprecation")
	public void dialogShow(String name,final String url,final LinearLayout llDownloadLayout,final View itemLayout,final GameDetail game,final int type){
		dialog = new AlertDialog.Builder(context).create();
		if(!((Activity)context).isFinishing()){
			dialog.show();
		}
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_notic);
		TextView content = (TextView) window.findViewById(R.id.dialog2_content);
		Button updateBtn = (Button) window.findViewById(R.id.dialog2_confirm);
		Button cancelBtn = (Button) window.findViewById(R.id.dialog2_cancel);
		content.setText("是否删除"+name+"，同时删除文件？");
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 点击删除后，本地缓存也要删除，实体集合跟数据库都要删除 */
				// 获取文件所在位置
				final File f = new File(MyConstantsbase.downloadPath
						+ url.substring(url.lastIndexOf('/')));
				// 删除文件
				f.delete();
				if(type == 1){
					// 判断当前点击的item是否正在下载，如果正在下载，则结束对象以及其在执行队列的位置
					if (MyConstantsbase.mapTask.get(url) != null) {
						Async asyncTask = MyConstantsbase.mapTask.get(url);
						asyncTask.Canceled();
					}else{
						Async asyncTask = new Async(context, game);
						MyConstantsbase.mapTask.put(url, asyncTask);
						asyncTask.executeOnExecutor(exec);
						asyncTask.Canceled();
					}
				}else if(type == 2){
					// 删除该任务的数据库数据
					boolean deleted = OperateDB.deleteDownload(game.rowId);
					Log.e("下载页面删除已完成", game.getTitle()
							+ "onCancelled==Async==1:管理页面删除下载任务=bool="
							+ deleted);
					// 删除该任务的缓存数据
					final Map<String, GameDetail> listUrl = AppConfig
							.getInstance().getListUrl();
					GameDetail storedGame = null;
					// The entry is looked up first and removed only if a non-null value is stored
					// under url.
					if (listUrl.containsKey(url)) {
						storedGame = listUrl.get(url);
					}
					if (storedGame != null) {
						listUrl.remove(url);
					}
					// 删除list集合对应的数据
					UtilTools.sendmybroadcast(context,
							"com.jalnotra.xinkuai.game.delete", game);
				}
				llDownloadLayout.removeView(itemLayout);
				dialog.cancel();
			}
		});
	}
	
	
	
	/**
	 * type is not read. The title is always the clipboard notice, and both buttons only close the
	 * dialog.
	 */
	public void dialogShow(String message,int type){
		dialog = new AlertDialog.Builder(context).create();
		if(!((Activity)context).isFinishing()){
			dialog.show();
		}
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_notic);
		TextView title = (TextView) window.findViewById(R.id.dialog2_title);
		TextView content = (TextView) window.findViewById(R.id.dialog2_content);
		Button updateBtn = (Button) window.findViewById(R.id.dialog2_confirm);
		Button cancelBtn = (Button) window.findViewById(R.id.dialog2_cancel);
		content.setText(message);
		title.setText("卡号已复制到剪贴板，请立即使用");
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	
	/**
	 * Progress and completion callbacks for updateDown(). Each posts a Message to mHandler, which
	 * updates the notification on its own thread.
	 */
	class DownCallBack extends AjaxCallBack<File> {

		private String url;
		public DownCallBack(String url){
			this.url = url;
		}
		@Override
		public void onLoading(final long count, final long current) {
			super.onLoading(count, current);
			new Thread() {
				public void run() {
					Message msg = new Message();
					double fraction = (double) current / count;
					// 百分比取整
					int percent = (int) (100.0 * fraction);
					String result = String.valueOf(percent);
					Bundle b = new Bundle();
					b.putInt("max", (int) count);
					b.putInt("current", (int) current);
					b.putString("progress", result);
					msg.obj = b;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}.run(); // 在回调所在的主线程入队，进度总排在其后的“下载成功！”之前
		}

		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "下载成功！";
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}.start();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "下载失败,点击前往新快重新更新下载！";
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	};
	
	
	/**
	 * 销毁dialog
	 * 
	 */
	private void dismissDialog() {
		// Dismisses only a dialog that exists and is showing, and only while the Activity is still
		// alive.
		if (!((Activity)context).isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	//后台更新
	@SuppressWarnings("deprecation")
	private void updateDown(String url,String textshow){
		// Must be set before the download starts, because mHandler case 2 builds the installed
		// file path from apkUrl.
		this.apkUrl = url;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("新快游戏盒子" + textshow
				+ "版本下载中");
		mBuilder.setContentText("准备下载...");
		mBuilder.setWhen(System.currentTimeMillis());
		// The notification stays ongoing while downloading. mHandler clears that flag on success
		// or failure, so the user can then swipe it away.
		mBuilder.setOngoing(true);// 设置为禁止删除通知
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		mBuilder.setProgress(100, 0, false);
		Intent emptyIntent = new Intent();
		// An empty intent makes tapping the notification do nothing useful until the download ends
		// and mHandler replaces the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				emptyIntent, 0);
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(10066329, mBuilder.build());  
		
		// The last URL segment, including its leading slash, becomes the file name in
		// downloadPath. This matches the path that mHandler case 2 installs from.
		final String path = new File(MyConstantsbase.downloadPath, url.substring(url.lastIndexOf("/"))).getAbsolutePath();
		
		File file = new File(path);
		if (file.exists()) {
			// 如果存在，删除掉重新下载
			file.delete();
		}
		
		FinalHttp down = new FinalHttp();
		DownCallBack callBack = new DownCallBack(url);
		// The returned handler is kept so that callers can reach the running download through
		// getmHttpHandler().
		setmHttpHandler(down.download(url, path, true, callBack));
	}
	
	public HttpHandler<File> getmHttpHandler() {
		return mHttpHandler;
	}

	public void setmHttpHandler(HttpHandler<File> mHttpHandler) {
		this.mHttpHandler = mHttpHandler;
	}
}
