/*
 * Shows one game in a download list and keeps its row in step with the download. The constructor
 * inflates the row into a container passed in by the caller, binds its widgets and starts a
 * one-second timer. Each tick reads the matching row from the xinkuai_game table and updates the
 * size text, progress bar, speed and button. Button clicks start, pause or resume Async tasks that
 * live in the shared MyConstantsbase.mapTask map, keyed by the game's URL. A confirmation dialog
 * comes first when getWifiGame is on and the device is not on Wi-Fi.
 */
package com.jalnotra.utils.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UpdateAppUtil;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import java.util.Map;
import java.util.concurrent.Executor;

import net.tsz.afinal.FinalBitmap;

/**
 * The widgets live in itemLayout, which is added to llDownloadLayout and not to this view, so the
 * fields below point into that inflated row.
 */
public class DownloadItemView extends LinearLayout{
	
	private ImageView img ;
	private TextView  title; 
	private ProgressBar pb; 
	private TextView size; 
	private Button download; 
	private TextView status; 
	private Button delete; 
	private LinearLayout llDownloadLayout;
	private View itemLayout;
	/**
	 * This game record also supplies the thumbnail, the fallback size text and the starting button
	 * label.
	 */
	private GameDetail dataMap = null;
	private FinalBitmap fb;
	private Handler handler;
	private Context context;
	private int redbtn = R.drawable.selector_button_stroke_ff6b3a;
	private int bluebtn = R.drawable.selector_button_stroke_4a95ff;
	/**
	 * Byte count seen on the previous tick. It starts at 0.
	 */
	private long lastDownloaded = 0L;
	/**
	 * Built once in the constructor. If parsing throws, the exception is only printed, so these
	 * stay null.
	 */
	private ColorStateList blue;
	private ColorStateList red;
	/**
	 * The shared executor on which every Async task started from this row runs.
	 */
	private Executor exec = MyConstantsbase.exec;
	/**
	 * Copied once from dataMap. They are the WHERE arguments of every poll, so changes made to
	 * dataMap later never reach the timer.
	 */
	private String url, name;

	/**
	 * Leaves every field unset: no row is inflated and no timer is scheduled.
	 */
	public DownloadItemView(Context context) {
		super(context);
	}
	
	/**
	 * url, name and the colour lists must be set before initView, because it applies the colours
	 * and schedules the timer that queries by url and name.
	 */
	public DownloadItemView(final Context context,LinearLayout llDownloadLayout,
			GameDetail dataMap) {
		super(context);
		this.setOrientation(VERTICAL);
		this.context = context;
		fb = UtilTools.setFinalBitmapcashe(context);
		handler = new Handler();
		this.llDownloadLayout = llDownloadLayout;
		this.dataMap = dataMap;
		url = dataMap.getApkurl();
		name = dataMap.getTitle();
		XmlResourceParser blueXml = context.getResources().getXml(R.drawable.selector_text_4a95ff_ffffff);
		XmlResourceParser redXml = context.getResources().getXml(R.drawable.selector_text_ff4000_ffffff);
		try {
			blue = ColorStateList.createFromXml(context.getResources(), blueXml);
			red = ColorStateList.createFromXml(context.getResources(), redXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView( );
	}
	
	/**
	 * Any exception is caught and printed. If it is thrown before the last step, the remaining
	 * listeners or the first timer tick are never set up.
	 */
	private void initView( ) {
		try{	
			//初始化  
			itemLayout = LayoutInflater.from(context).inflate(R.layout.item_down_game, null);
			llDownloadLayout.setOrientation(LinearLayout.VERTICAL);
			llDownloadLayout.addView(itemLayout);
			img = (ImageView) itemLayout.findViewById(R.id.item_download_game_img);
			title = (TextView) itemLayout.findViewById(R.id.item_download_game_name2);
			pb = (ProgressBar) itemLayout.findViewById(R.id.item_download_game_progressbar);
			size = (TextView) itemLayout.findViewById(R.id.item_download_game_size2);
			download = (Button) itemLayout.findViewById(R.id.item_download_game_downloadbtn);
			download.setOnClickListener(new ItemClick(dataMap,download));
			status = (TextView) itemLayout.findViewById(R.id.item_download_game_status);
			delete = (Button) itemLayout.findViewById(R.id.item_download_game_delete);
			
			// Passes the whole record to the detail screen under the extra key "data".
			itemLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,GameDetailClass.class);
					intent.putExtra("data", dataMap);
					context.startActivity(intent);
				}
			});
			
			delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands over the container and the row view together with the record, with
					// mode 1.
					UpdateAppUtil  deleteDialog = new UpdateAppUtil(context);
					deleteDialog.dialogShow(name,url,
							llDownloadLayout,itemLayout,dataMap,1);
				}
			});
			
			// Sets the first label from the in-memory status. Red is applied first, so only status
			// 3 switches to blue; statuses not listed keep the layout's default text.
			int state = dataMap.getDownloadStatus();
			download.setTextColor(red);
			switch (state) {
			case 2:
				download.setText("下载中");
				download.setBackgroundResource(redbtn);
				break;
			case 3:
				download.setText("暂停中");
				download.setTextColor(blue);
				download.setBackgroundResource(bluebtn);
				break;
			case 4:
				download.setText("下载游戏");
				download.setBackgroundResource(redbtn);
				break;
			case 5:
				download.setText("下载失败");
				download.setBackgroundResource(redbtn);
				break;
			case 6:
				download.setText("安装");
				download.setBackgroundResource(redbtn);
				break;
			case 8:
				download.setText("重新下载");
				download.setBackgroundResource(redbtn);
				break;
			case 9:
				download.setBackgroundResource(redbtn);
				download.setText("暂无下载");
				break;
			}
			fb.display(img, dataMap.getThumb());
			title.setText(name);
			handler.postDelayed(runnable,1000); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private Runnable runnable = new Runnable()			// Timer
	{
		@Override
		public void run()
		{
			try {
				// These defaults stand when no row matches. The bar then reads 100, the size shows
				// 100 of 100 bytes, and status 10 labels the button. If several rows match, the
				// last one read wins.
				long downloaded=100;
				long total=100;
				int downloadStatus=10;
				
				String sql = "SELECT downloadBytes , totalBytes , downloadStatus  FROM   xinkuai_game   WHERE  downloadUrl=? AND name=?"; 
		        // The cursor is closed before any widget is touched, so the UI updates work only
		        // on the copied values.
		        Cursor cursor = DBHelper.getDb().rawQuery(sql, new String[]{url,name});
		        while (cursor.moveToNext()){
					downloaded = cursor.getLong(0);
					total = cursor.getLong(1);
					downloadStatus = cursor.getInt(2);
				}
		        cursor.close();
				// A total of 0 or less means the table has no size yet, so the record's own
				// filesize string is shown as the denominator.
				if(total <= 0){
					  size.setText(Formatter.formatFileSize(context, downloaded) 
							  + "/" + dataMap.getFilesize());
				  }else{
					  size.setText(Formatter.formatFileSize(context, downloaded)
							  + "/" + Formatter.formatFileSize(context, total));
				  }
				  // Doing the division in doubles keeps the fraction. For example, 2,500,000 of
				  // 10,000,000 gives 0.25 × 100 = 25, where dividing the longs would give 0. When
				  // total is 0 or less, progress is forced to 0 and no division happens.
				  double downloadedBytes = Double.parseDouble((downloaded+""));
				  double totalBytes = Double.parseDouble((total+""));
				  int progress = total > 0 ? (int) ((downloadedBytes/totalBytes)*100) : 0;
				  pb.setProgress(progress);
				  // Bytes downloaded since the previous tick. With a one-second delay this is
				  // bytes per second, e.g. 3,000,000 then 3,400,000 shows about 400 KB/s. On the
				  // first tick lastDownloaded is 0, so the figure is the whole amount already downloaded.
				  long speed = downloaded - lastDownloaded;
				  lastDownloaded = downloaded;
				  // Red is reset on every tick so the blue set for status 3 does not linger after
				  // the status changes.
				  download.setTextColor(red);
				  // Statuses 2, 4, 5, 8 and 9 show the per-second speed, while 3 and 6 show fixed
				  // text. Status 10 changes only the button and leaves the previous status text.
				  switch(downloadStatus){
				  case 2: 
					  download.setText("下载中");
					  download.setBackgroundResource(redbtn);
					  status.setText(Formatter.formatShortFileSize(
			              		 context, speed) + "/s");
					  break;
				  case 3:
					  download.setText("暂停中");
					  download.setTextColor(blue);
					  download.setBackgroundResource(bluebtn);
					  status.setText("已暂停");
					  break;
				  case 5: 
					  download.setText("下载失败");
					  download.setBackgroundResource(redbtn);
					  status.setText(Formatter.formatShortFileSize(
			              		 context, speed) + "/s");
					  break;
				  case 9:
					  download.setBackgroundResource(redbtn);
					  download.setText("暂无下载");
					  status.setText(Formatter.formatShortFileSize(
			              		 context, speed) + "/s");
					  break;
				  case 8:
					  download.setText("重新下载");
					  download.setBackgroundResource(redbtn);
					  status.setText(Formatter.formatShortFileSize(
			              		 context, speed) + "/s");
					  break;
				  case 6:
					  download.setText("安装");
					  download.setBackgroundResource(redbtn);
					  status.setText("已完成");
					  break;
				  case 4:
					  download.setText("下载游戏");
					  download.setBackgroundResource(redbtn);
					  status.setText(Formatter.formatShortFileSize(
			              		 context, speed) + "/s");
					  break;
				  case 10:
					  download.setText("打开");
					  download.setBackgroundResource(redbtn);
					  break;
				  }
				// The timer reposts itself only after a tick finishes. An exception thrown earlier
				// skips this line, and nothing in this class schedules the timer again.
				handler.postDelayed(this, 1000);             // Timer defer time 定时器延迟的时间
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	 /** 停止timer*/
	public void stopRunnable() 
	{
		 System.out.println("停止timer");
		// Drops any pending tick, so polling stops until something posts the runnable again.
		handler.removeCallbacks(runnable);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRunnable();
	}
	
	/**
	 * Click handler for the download button. It decides between pausing, resuming and starting by
	 * the state stored in AppConfig's URL map.
	 */
	private class ItemClick implements OnClickListener {		
		private GameDetail itemGame = null;
		private AlertDialog dialog = null;
		private Button button;

		public ItemClick( GameDetail game, Button button) {
			this.itemGame = game;
			this.button = button;
		}
				
		private void downGameNoDialog() {
			try {
				// Replacing "#" with "&" builds the key used both for AppConfig's list and for
				// mapTask.
				String url = itemGame.getApkurl().replace("#", "&");
				// When isUrlEnable returns true, the only effect is setting status 9 on itemGame:
				// no task starts and the button is not changed.
				if(UtilTools.isUrlEnable(url)){
					itemGame.setDownloadStatus(9);
				}else{
					Map<String, GameDetail> listUrl = AppConfig.getInstance().getListUrl();
					// The state is read from the stored record for this URL, not from itemGame.
					if (listUrl.containsKey(url)) {
				    	GameDetail game = listUrl.get(url);
						int state = game.getDownloadStatus();
						button.setTextColor(red);
						switch (state) {
						// For status 2, an existing task is paused. Otherwise a new task is
						// registered, executed and then paused straight away.
						case 2:
							button.setText("暂停中");
							button.setTextColor(blue);

							if(MyConstantsbase.mapTask.get(url) != null){
								Async asyncTask = MyConstantsbase.mapTask.get(url);
								asyncTask.pause();
								//暂停下载任务
							}else{
								Async asyncTask = new Async(context,itemGame);
								MyConstantsbase.mapTask.put(url, asyncTask);
								asyncTask.executeOnExecutor(exec,new Integer[]{});
								asyncTask.pause();
							}
							break;
						// For status 3, a registered task is continued. A new one is executed and
						// then continued as well.
						case 3:
							button.setText("下载中");
							if(MyConstantsbase.mapTask.get(url) != null){
								Async asyncTask = MyConstantsbase.mapTask.get(url);
								asyncTask.continued();
							}else{
								Async asyncTask = new Async(context,itemGame);
								MyConstantsbase.mapTask.put(url, asyncTask);
								asyncTask.executeOnExecutor(exec,new Integer[]{});
								asyncTask.continued();
							}
							break;
						// For statuses 4 and 5, a new task is only executed, without the continued
						// call that status 3 makes.
						case 4:
							button.setText("下载中");
							 if(MyConstantsbase.mapTask.get(url) != null){
								Async asyncTask = MyConstantsbase.mapTask.get(url);
								asyncTask.continued();
							}else{
								Async asyncTask = new Async(context,itemGame);
								MyConstantsbase.mapTask.put(url, asyncTask);
								asyncTask.executeOnExecutor(exec,new Integer[]{});
							}
							break;
						case 5:
							button.setText("下载中");
							if(MyConstantsbase.mapTask.get(url)!=null){
								Async asyncTask = MyConstantsbase.mapTask.get(url);
								asyncTask.continued();
							}else{
								Async asyncTask = new Async(context,itemGame);
								MyConstantsbase.mapTask.put(url, asyncTask);
								asyncTask.executeOnExecutor(exec,new Integer[]{});
							}
							break;
						// Statuses 6 and 8 only relabel the button here.
						case 6:
							button.setText("安装");
							break;
						case 8:
							button.setText("重新下载");
							break;
						case 10:
							button.setText("打开");
							// Opens the app by the stored record's package name. A result of 1
							// shows a toast.
							int result = UtilTools.open_app(game.getPackageName(), context);
							if(result == 1){
								UtilTools.showToast(
										"没有找到这款应用", context);
							}
							break;
						}
					} else {
						// With no stored record, itemGame is marked status 2 and a fresh task is
						// registered and started.
						button.setText("下载中");
						itemGame.setDownloadStatus(2);
						Async asyncTask = new Async(
								context,
								itemGame);
				    	MyConstantsbase.mapTask.put(url,asyncTask);
		    			asyncTask.executeOnExecutor(exec,new Integer[]{});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Status 2 pauses without asking, after sending a broadcast, and sets itemGame to 3.
		 * Statuses 6, 8 and 10 behave as in downGameNoDialog. Every other status, and a missing
		 * record, goes through the dialog.
		 */
		private void downGameDialog() {
			try {
				String url = itemGame.getApkurl().replace("#", "&");
				if(UtilTools.isUrlEnable(url)){
					itemGame.setDownloadStatus(9);
				}else{
					Map<String, GameDetail> listUrl = AppConfig.getInstance().getListUrl();
					if (listUrl.containsKey(url)) {
				    	GameDetail game = listUrl.get(url);
						int state = game.getDownloadStatus();
						button.setTextColor(red);
						switch (state) {
						case 2:
							UtilTools.sendmybroadcastNoManager(context, "com.jalnotra.xinkuai.game.puase",itemGame);
							button.setText("暂停中");
							button.setTextColor(blue);
							itemGame.setDownloadStatus(3);
							Async asyncTask = MyConstantsbase.mapTask.get(url);
							asyncTask.pause();
							break;
						case 6:
							button.setText("安装");
							break;
						case 8:
							button.setText("重新下载");
							break;
						case 10:
							button.setText("打开");
							int result = UtilTools.open_app(game.getPackageName(), context);
							if(result == 1){
								UtilTools.showToast(
										"没有找到这款应用", context);
							}
							break;
						default:
							// Passes the stored state with isLoading true. On confirm, only states
							// 3, 4 and 5 start or resume anything; any other state just closes the
							// dialog.
							dialogShow(state,url,true);
							break;
						}
					} else {
						dialogShow(0,url,false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The context must be an Activity because of the cast below. The dialog is shown only
		 * while that activity is not finishing.
		 */
		public void dialogShow(final int state, final String url,final boolean isLoading) {
			dialog = new AlertDialog.Builder(context).create();
			if(!(((Activity) context).isFinishing())){
				dialog.show();
			}
			Window window = dialog.getWindow();
			// The custom layout is set on the window after show(), which replaces the alert's
			// default content.
			window.setContentView(R.layout.dialog_notic);
			TextView title = (TextView) window.findViewById(R.id.dialog2_title);
			title.setText("温馨提示");
			TextView content = (TextView) window
					.findViewById(R.id.dialog2_content);
			Button updateBtn = (Button) window.findViewById(R.id.dialog2_confirm);
			Button cancelBtn = (Button) window.findViewById(R.id.dialog2_cancel);
			content.setText("你正在使用手机流量哟~是否下载游戏？(在设置-下载及流量设置中可以取消该提醒)");
			cancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			
			// Confirm resumes or starts the task for the given state. Without a stored record it
			// starts a fresh task at status 2. The dialog is cancelled on every path.
			updateBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isLoading){
						switch (state) {
						case 3:
							button.setText("下载中");
							
							if(MyConstantsbase.mapTask.get(url) != null){
									Async asyncTask = MyConstantsbase.mapTask.get(url);
								asyncTask.continued();
							}else{
								Async asyncTask = new Async(context,itemGame);
								MyConstantsbase.mapTask.put(url, asyncTask);
								asyncTask.executeOnExecutor(exec,new Integer[]{});
								asyncTask.continued();
							}
							break;
						case 4:
							button.setText("下载中");
							if(MyConstantsbase.mapTask.get(url)!=null){
								Async asyncTask = MyConstantsbase.mapTask.get(url);
								asyncTask.continued();
							}else{
								Async asyncTask = new Async(context,itemGame);
								MyConstantsbase.mapTask.put(url, asyncTask);
								asyncTask.executeOnExecutor(exec,new Integer[]{});
							}
							break;
						case 5:
							button.setText("下载中");
							if(MyConstantsbase.mapTask.get(url) != null){
								Async asyncTask = MyConstantsbase.mapTask.get(url);
									asyncTask.continued();
							}else{
								Async asyncTask = new Async(context,itemGame);
								 MyConstantsbase.mapTask.put(url, asyncTask);
								asyncTask.executeOnExecutor(exec,new Integer[]{});
							}
							break;
						}
					}else{
						button.setText("下载中");
						itemGame.setDownloadStatus(2);
						Async asyncTask = new Async(
								context,
								itemGame);
				    	MyConstantsbase.mapTask.put(url,asyncTask);
		    			asyncTask.executeOnExecutor(exec,new Integer[]{});
					}
					dialog.cancel();
				}
			});
		}
		

		@Override
		public void onClick(View v) {
			// The dialog path is taken only when getWifiGame returns true and isWifi returns
			// false. Every other combination downloads without asking.
			if(AppConfig.getInstance().getWifiGame(context)){
				if(UtilTools.isWifi(context)){
					downGameNoDialog();
				}else {
					downGameDialog();
				}
			}else{
				downGameNoDialog();
			}
		}
	} 
}
