/*
 * Main screen that hosts five tab fragments, refreshes the user's avatar, and brings the local
 * game and download records back into line with the server. Startup opens the database and
 * registers a local receiver that reloads the avatar after login or avatar edits. It then runs a
 * background sync that sends the installed non-system apps to the server and rewrites the
 * xinkuai_game table from the reply. The sync also rebuilds AppConfig's URL-to-game map from
 * unfinished rows, then posts to setmyHandler on the main thread, which restarts downloads and
 * broadcasts a refresh. Back presses count through the shared MyConstantsbase.BackNum, and
 * onResume may schedule one 8 pm alarm.
 */
package com.jalnotra.xinkuai;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.AppInfo;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailListResult;
import com.jalnotra.download.DownLoadManager;
import com.jalnotra.mine.UserinfoClass;
import com.jalnotra.search.Search;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragmentActivity;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.FaceConversionUtil;
import com.jalnotra.utils.FragmentTabAdapter;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UpdateAppUtil;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.download.DBHelper;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.utils.download.PartInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends  BaseFragmentActivity implements
		View.OnClickListener{

	/**
	 * Tab bar handed to FragmentTabAdapter together with the fragment list.
	 */
	private RadioGroup rgs;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Shared executor from MyConstantsbase; download tasks restarted by setmyHandler run on it.
	 */
	private Executor exec= MyConstantsbase.exec;
	LocalBroadcastManager broadcastManager;
	
	private LinearLayout mainHeader;
	private Intent intent;
	private Context context;
	
	/**
	 * Filled by installApp on the sync thread and read later on that same thread; appList matches
	 * server titles to package names, and appListString holds only labels, for the name check on
	 * status-10 rows.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>();
	private List<String> appListString = new ArrayList<String>();
	
	private TextView searchEditText;
	private CircleImageView usericon;//用户头像
	private Bitmap HeadImg_default_bitmap;
	/**
	 * Created in getHeadImg before the download thread starts, so the thread always has a handler
	 * to post to.
	 */
	private Handler getHeadImgHandler;
	/**
	 * Starts as the shared constant and is replaced in initHeadIcon with the logged-in user's own
	 * avatar path.
	 */
	private String HeadImg_default = MyConstantsbase.headimg;
	private Button load;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The database must be open before getPDAServerData, because the sync thread calls
		// DBHelper.getDb().
		DBHelper.openDB(getApplicationContext());
		context = this;
		
		intent = getIntent();
		String data= intent.getStringExtra("toLogin") ;
		if(null != data){
			// The launching intent is reused and retargeted to Login, so its extras go along; this
			// activity still finishes its own setup underneath.
			if(data.equals("toLogin")){
				//默认登录
				intent.setClass(context, Login.class);
				startActivity(intent);	
			}
		}
		//不是第一次启动了
		AppConfig.getInstance().setIsFirstLaunch(false, context);
	
		// Registered here and unregistered in onDestroy; the receiver filters further on the
		// intent's "action" extra, not on this filter action.
		broadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalnotra.xinkuai.logintype");
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		
		//获取游戏信息
		getPDAServerData();
		
		//加载表情符号
		getEmoji();

		//创建文件
		UtilTools.isFolderExist("");
		// Creates the download and compressed-image folders up front, before later code writes
		// into them.
		UtilTools.isFolderExist("download/");
		UtilTools.isFolderExist("compressImg/");
		initView();
		
	}
	
	//初始化控件
	private void initView() {
		
		load = (Button) findViewById(R.id.main_download);
		load.setOnClickListener(this);
		usericon = (CircleImageView) findViewById(R.id.main_usericon);
		usericon.setOnClickListener(this);
		//设置头像
		initHeadIcon(usericon);
		
		mainHeader = (LinearLayout) findViewById(R.id.main_header);
		searchEditText = (TextView) findViewById(R.id.main_search);
		searchEditText.setOnClickListener(this);
		
		// The update check runs only when isConn finds an available network; otherwise the user
		// only sees a toast.
		if (!isConn()) {
			UtilTools.showToast("当前无网络，请检查您的网络连接~", this);
		} else {
			//检测更新
			UpdateAppUtil.newInstance(context).updateApp("mainActivity");
		}
		
		// The tab fragments are added in this order, and FragmentTabAdapter receives the list in
		// that order.
		fragments.add(Home.newInstance());
		fragments.add(Welfare.newInstance());
		fragments.add(Find.newInstance());
		fragments.add(CircleClass.newInstance());
		fragments.add(Mine.newInstance());

		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		
		//fragment的切换
		new FragmentTabAdapter(this,fragments, R.id.tab_content, rgs, null, mainHeader);
	}
		
	//加载表情符号
	private void getEmoji() {
		// Emoji data loads on a plain thread so onCreate is not blocked; nothing waits for it to
		// finish.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
			}
		}).start();
	}

	/**
	 * Receives what=1 after a successful sync, or what=-1 with the exception in obj; only 1 is
	 * acted on.
	 */
	private Handler setmyHandler ; //更新游戏状态等信息。
	//取出本地缓存的数据库信息
	public  void getPDAServerData(){
		// Assigned before getGameData starts its thread, because that thread posts to this handler
		// on both success and failure.
		setmyHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try{
					if(msg.what==1){
						
						// By this point the map holds installed server games plus the DB rows
						// reloaded by getGameData.
						Map<String,GameDetail> listUrl = AppConfig.getInstance().getListUrl();
						//判断下载状态
						String down = null;
						for(String downurl : listUrl.keySet()){
							GameDetail downloadItem = listUrl.get(downurl);
							int status = downloadItem.getDownloadStatus();
							String downloadUrl = downloadItem.getApkurl();
							// down ends up as the last key the loop visits; if the map is empty it
							// stays null.
							down = downurl;
							
							// Statuses 2 and 4 get the same treatment: a new Async, registered in
							// mapTask under its apk URL, started on the shared executor.
							if(status == 2){
								// 后台下载
								Async task = new Async(MainActivity.this,downloadItem);
								MyConstantsbase.mapTask.put(downloadUrl, task);
								// The task takes no parameters, so it gets an empty Integer array.
								task.executeOnExecutor(exec, new Integer[0]);	
								}
							if(status == 4){
								Async task = new Async(MainActivity.this,downloadItem);
								MyConstantsbase.mapTask.put(downloadUrl, task);
								task.executeOnExecutor(exec, new Integer[0]);						
								}
						}

						// Only the entry for the last visited key is broadcast, not one broadcast
						// per game.
						if(listUrl.get(down)!=null)
					UtilTools.sendmybroadcast(MainActivity.this, "com.jalnotra.xinkuai.game.fresh", listUrl.get(down));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				return false;
			}
		});
		
		//线程下载数据。
		getGameData();

	}
	
	private void getGameData() {
		
		new Thread(){
			public void run() {
					Message msg = new Message();
					try {
						// The request carries one field, "appinfo", set to the JSON array text of
						// installed non-system apps; installApp also refills appList and
						// appListString here.
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("appinfo",  installApp().toString());
						String request = UtilTools.postRequest(MyConstantsbase.UPDATEGAME, map );
						Gson gson = new Gson();
						// An empty response makes Gson return null, so getData throws and the
						// handler gets what=-1.
						GameDetailListResult gamelistTmp = gson.fromJson(request,new TypeToken<GameDetailListResult>(){}.getType());
						
						Map<String,GameDetail> listUrl = AppConfig.getInstance().getListUrl();
						// The shared map is cleared and rebuilt in place, so the handler later
						// sees only this sync's entries.
						listUrl.clear();
						List<GameDetail>  gamelist = gamelistTmp.getData();
						
						if(gamelist != null && gamelist.size() > 0){
							for (GameDetail gameData : gamelist) {
								// Games match installed apps by case-insensitive label versus
								// title; only matched games enter the map, with status 9 when the
								// apk URL is empty and 11 otherwise.
								for(AppInfo tmpInfo : appList){
									if(tmpInfo.getAppName().equalsIgnoreCase(gameData.getTitle())){
										//判断是否已安装，如果已安装则替换包名
										gameData.setPackageName(tmpInfo.getPackageName());
										
										String url = gameData.getApkurl();
										if(url.isEmpty()){
											gameData.setDownloadStatus(9);
										}else{
											gameData.setDownloadStatus(11);
										}
										// When two games share one URL, the first one stays in the
										// map.
										if(!listUrl.containsKey(url)){
											listUrl.put(url, gameData);
										}												
									}
								}
								// Every server game, installed or not, is written with bound
								// arguments; SQLite REPLACE deletes any row that clashes on a
								// unique constraint before inserting.
								String strUrl = gameData.getApkurl();
								// 参数绑定写入，防止字段中的引号破坏语句
								String desSQL = "REPLACE INTO xinkuai_game(name,appId,downloadUrl,savePath,packageName,thumb,language,catname,size,fileName,downloadBytes," +
										"totalBytes,created,elapsed_time,downloadStatus ) " +
										"VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? ) ;";
								Object[] desArgs;
								// With no apk URL, downloadUrl and fileName are stored as the text
								// "null" and the status is forced to 9.
								if(strUrl.isEmpty()){
									
									gameData.setDownloadStatus(9);
									desArgs = new Object[]{
										String.valueOf(gameData.getTitle()), String.valueOf(gameData.getSpecialid()),
										"null", String.valueOf(MyConstantsbase.downloadPath), String.valueOf(gameData.getPackageName()),
										String.valueOf(gameData.getThumb()), String.valueOf(gameData.getLanguage()), String.valueOf(gameData.getCatname()),
										String.valueOf(gameData.getFilesize()), "null", String.valueOf(gameData.getDownloadSize()),
										String.valueOf(gameData.getLength()), String.valueOf(gameData.created), String.valueOf(gameData.elapsedTime),
										String.valueOf(gameData.getDownloadStatus())};
								}else{
									
									desArgs = new Object[]{
										String.valueOf(gameData.getTitle()),
										String.valueOf(gameData.getSpecialid()),
										strUrl,
										String.valueOf(MyConstantsbase.downloadPath),
										String.valueOf(gameData.getPackageName()),
										String.valueOf(gameData.getThumb()),
										String.valueOf(gameData.getLanguage()),
										String.valueOf(gameData.getCatname()),
										String.valueOf(gameData.getFilesize()),
										strUrl.substring(strUrl.lastIndexOf('/')),
										String.valueOf(gameData.getDownloadSize()),
										String.valueOf(gameData.getLength()),
										String.valueOf(gameData.created),
										String.valueOf(gameData.elapsedTime),
										String.valueOf(gameData.getDownloadStatus())};
								}
								
								DBHelper.getDb().execSQL(desSQL, desArgs);
								
							}
						}
						
						// Every running task is cancelled without interrupting it, then the map is
						// cleared, so the handler can start fresh tasks for statuses 2 and 4.
						for(Object key:MyConstantsbase.mapTask.keySet()){
							if(!MyConstantsbase.mapTask.get(key).isCancelled()){
								MyConstantsbase.mapTask.get(key).cancel(false);
							}
						}	
						
						MyConstantsbase.mapTask.clear();
						
						// Rows in these statuses are unfinished or pending downloads and are
						// loaded back into the in-memory map.
						String sql = "SELECT * FROM   xinkuai_game   WHERE downloadStatus  in (2,3,4,5,6,10)";
						Cursor cursor = DBHelper.getDb().rawQuery(sql,null);
						while (cursor.moveToNext()) {
							String name = cursor.getString(cursor.getColumnIndex("name"));
							String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
							String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
							int downloadStatus = cursor.getInt(cursor.getColumnIndex("downloadStatus"));
							// A status-10 row whose name is no longer among the installed app
							// labels drops to 8, both in the database and in the copy built here.
							if(downloadStatus == 10 && !appListString.contains(name)){
								OperateDB.updateDownloadStatus(8, downloadUrl);								
								downloadStatus = 8;
							}
							GameDetail downloadData = new GameDetail();
							downloadData.setTitle(name);
							downloadData.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
							downloadData.setPackageName(packageName);
							downloadData.setDownloadStatus(downloadStatus);
							downloadData.setApkurl(downloadUrl);
							downloadData.setSpecialid(cursor.getString(cursor.getColumnIndex("appId")));
							downloadData.created = cursor.getLong(cursor.getColumnIndex("created"));
							// The row id is needed to load this download's saved parts.
							downloadData.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
							long totalBytes = cursor.getLong(cursor.getColumnIndex("totalBytes"));
							long downloadBytes = cursor.getLong(cursor.getColumnIndex("downloadBytes")); 
							downloadData.setLength(totalBytes);
							downloadData.setFilesize(cursor.getString(cursor.getColumnIndex("size")));
							downloadData.setDownloadSize(downloadBytes);
							// Progress is a whole percent, e.g. 512 of 2048 bytes gives 25; an unknown total gives 0.
							downloadData.setDownloadProgress(totalBytes > 0 ? (int) (downloadBytes *100.0f/totalBytes) : 0);
							PartInfo[] parts =  OperateDB.loadPartsFromDB(downloadData.rowId);
							// Each loaded part gets a link back to its owning GameDetail, so the
							// parts and their download share one object.
							if(parts == null){
								downloadData.parts = null;
							}else{
								downloadData.parts = parts;
								for(int i = 0; i < parts.length; i++){
									parts[i].info = downloadData;
								}
							}
							// The created time read from the row is overwritten with the current
							// time.
							downloadData.created = System.currentTimeMillis();
							downloadData.elapsedTime = cursor.getLong(cursor.getColumnIndex("elapsed_time"));
							
							// Entries built from the server reply keep priority over database rows
							// with the same URL.
							if(!listUrl.containsKey(downloadUrl)){
								listUrl.put(downloadUrl, downloadData);
							}
						}
						// The cursor is closed only on the normal path; an exception inside the
						// loop skips this line.
						cursor.close();
						msg.what=1;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what=-1;
						msg.obj=e;
					}
					// Sent on both paths, so the handler always runs once per sync.
					setmyHandler.sendMessage(msg);
				}	
			
		}.start();
	}
	
	// 获取手机安装的游戏
	private JSONArray installApp() {
		JSONArray jsonArray = new JSONArray();
		try {
			appList.clear();
			appListString.clear();
			PackageManager pckMan = getPackageManager();
			List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
			for (PackageInfo packageInfo : packs) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				// Only apps without the FLAG_SYSTEM bit are kept; the AND result is either 0 or
				// the flag itself.
				if((appInfo.flags&ApplicationInfo.FLAG_SYSTEM) <= 0){
					
					//包名，版本号，对应appName
					AppInfo tmpInfo = new AppInfo();
					tmpInfo.setAppName(appInfo.loadLabel(pckMan).toString());
					tmpInfo.setPackageName(packageInfo.packageName);
					tmpInfo.setVersionName(packageInfo.versionName);
					tmpInfo.setVersionCode(packageInfo.versionCode);
					
					
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", tmpInfo.getAppName());
					jsonObject.put("version", tmpInfo.getVersionName());
					jsonObject.put("package", tmpInfo.getPackageName());
					jsonArray.put(jsonObject);
					
					appList.add(tmpInfo);	
					appListString.add(tmpInfo.getAppName());
				}
			}
			return jsonArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If listing packages fails partway, the apps collected so far are still returned and the
		// lists stay partly filled.
		return jsonArray;
	}
	
	
	
	
	private void initHeadIcon(CircleImageView mineheaddefault) {
		try {
			// Logged-out users always get the bundled default avatar.
			if(!AppConfig.getInstance().getlogined(context)){
				mineheaddefault.setImageResource(R.drawable.touxiang);
			}else{
				HeadImg_default = UtilTools.getHeadImg_defualt(AppConfig.getInstance().getUserName(context));
				
				// An avatar file saved earlier on disk is used first, so the network is hit only
				// when the file is missing.
				File mFile = new File(HeadImg_default);
				// 若该文件存在
				if (mFile.exists()) {
					try {
						HeadImg_default_bitmap = BitmapFactory.decodeFile(HeadImg_default);
						mineheaddefault.setImageBitmap(HeadImg_default_bitmap);
						
					} catch (OutOfMemoryError e) {
						// If decoding runs out of memory, the default image is shown and any
						// partly held bitmap is recycled.
						mineheaddefault.setImageResource(R.drawable.touxiang);
						// 销毁bitmap、回收空间函数
						if(HeadImg_default_bitmap!=null  && ! HeadImg_default_bitmap.isRecycled()){
							HeadImg_default_bitmap.recycle();
							HeadImg_default_bitmap = null;
				    	 }
						 System.gc();
					}
				} else {
					// 下载头像到本地
					if (!MyApplication.getInstance().getUserinfo().getAvatar().equals("")) {
						getHeadImg(MyApplication.getInstance().getUserinfo().getAvatar(), HeadImg_default, mineheaddefault);
					} else {
						mineheaddefault.setImageResource(R.drawable.touxiang);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getHeadImg(final String url, final String savepath, final CircleImageView mineheaddefault) {
		
		// Runs on the main thread; if the download failed, msg.obj is null and the view's image is
		// cleared.
		getHeadImgHandler =  new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Bitmap bitmap = null;
				try{
					bitmap = (Bitmap) msg.obj;
					mineheaddefault.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					if(bitmap!=null  && ! bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				return false;
			}
		});
		getHeadImgThread(url, savepath);
	}
	
	private void getHeadImgThread(final String url, final String savepath) {
		new Thread(){
			public void run() {
				Message msg = new Message();
				Bitmap bitmap = null;
				try {
					bitmap = UtilTools.loadImageFromUrl(url);
					// The image is saved at quality 100 to savepath, so the next initHeadIcon
					// finds the file and skips the network.
					UtilTools.saveImageToSD(context, savepath, bitmap, 100);
					
					msg.obj=bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				// Sent even when loading failed, with obj left null.
				getHeadImgHandler.sendMessage(msg);
			}
			
		}.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			
			//回收bitmap
			if(HeadImg_default_bitmap!=null  && ! HeadImg_default_bitmap.isRecycled()){
				HeadImg_default_bitmap.recycle();
				HeadImg_default_bitmap = null;
	    	 }
			
			// 取消注册广播
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
			
			System.gc();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// 监听接受 是否登录 登录成功后把头像改成真实的
	// 更换头像
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "editheadicon" and "login" values of the action extra reload the avatar;
			// other values are ignored.
			String action = intent.getStringExtra("action");
			Log.e("Recevier1", "=接受消息==action=" + action);
			if (action.equals("com.jalnotra.xinkuai.action.editheadicon")
					|| action.equals("com.jalnotra.xinkuai.action.login")) {
				initHeadIcon(usericon);
			}
		}
	};

	/**
	 * 判断是否有网络连接
	 * 
	 * @return
	 */
	private boolean isConn() {
		boolean isnetWork = false;
		// 获取当前连接管理对象
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取当前网络
		NetworkInfo nwi = conn.getActiveNetworkInfo();
		// With no active network, false is returned and the application's connected flag is left
		// as it was.
		if (null != nwi) {
			isnetWork = conn.getActiveNetworkInfo().isAvailable();
			MyApplication.getInstance().setConnected(isnetWork);
		}
		return isnetWork;
	}
	
	// 返回键，两秒内连按两次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A back press counts toward exit only when there is no fragment back-stack entry to pop.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !getSupportFragmentManager().popBackStackImmediate()) {
			
			// First press shows a toast, raises BackNum to 1 and schedules a reset in 2000 ms;
			// e.g. presses at 0 s and 1.5 s exit, while a second press at 2.5 s only shows the
			// toast again.
			if(MyConstantsbase.BackNum != 1){
				UtilTools.showToast("再按一次可退出程序~", this);
				MyConstantsbase.BackNum++;
				handler.sendEmptyMessageDelayed(0, 2000);
				return true;
			}else{
				MyApplication.getInstance().exit(this);
			}
		}
		
		return false;
	}

	/**
	 * Resets the shared back-press counter when the delayed message fires, ending the two-second
	 * window.
	 */
	public Handler handler =new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			//计数器清零
			MyConstantsbase.BackNum = 0;
			
			return false;
		}
		
	});
	
	// 单击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_usericon:
			// 判断是否登录
			if (AppConfig.getInstance().getlogined(context)) {
				// The intent field is overwritten for each navigation; the launching intent kept
				// in onCreate is not kept after this.
				intent = new Intent(context, UserinfoClass.class);
				 startActivity(intent);
			} else {
				intent = new Intent(context, Login.class);
				 startActivity(intent);
			}
			break;
		case R.id.main_search:
			// 跳转到搜索activity
			intent = new Intent(this, Search.class);
			startActivity(intent);
			break;
			
		case R.id.main_download:
			intent = new Intent(MainActivity.this ,DownLoadManager.class);
			startActivity(intent);
			
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//统计时长
		MobclickAgent.onResume(this);
		// 启动定时器 晚上8 定时器
		setAlarmTime();
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 启动定时器
	 */
	private void setAlarmTime() {	
		// 不是第一次 启动 就调用
		if(AppConfig.getInstance().getIsSendSignNotice(context)){
			// Runs only when the sign-notice flag is set and this is not the first launch; the
			// flag is cleared at once, so the alarm is set a single time until the flag is set
			// again.
			if(!AppConfig.getInstance().getIsFirstLaunch(context)){
				AppConfig.getInstance().setIsSendSignNotice(false, context);
				long currentTimeInMillis = System.currentTimeMillis();
				String yyyyMMdd = UtilTools.getDateToString(currentTimeInMillis, "yyyy-MM-dd");
				// The alarm targets 20:00 today; at 21:30, or exactly 20:00, that time is not in
				// the future, so 86,400,000 ms are added for 20:00 tomorrow.
				long alarmTimeInMillis = UtilTools.getStringToDate(yyyyMMdd + " 20:00:00", "yyyy-MM-dd HH:mm:ss");
				if (currentTimeInMillis >= alarmTimeInMillis){
					alarmTimeInMillis += (24*3600*1000);
				}
				
				AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
				Intent intent = new Intent("com.jalnotra.xinkuai.sign");
				// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time,
				// so a new alarm replaces any earlier one for this broadcast.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// 设置定时器
				am.set(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, sender);
			}
		}
		
	}
}
