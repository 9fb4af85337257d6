/*
 * Shows one article in a WebView and, when the article is linked to a game, a download button that
 * mirrors that game's download state. onCreate reads the game and strategy extras and registers a
 * local broadcast receiver. initView then sets up the views and WebView zoom, and initData posts
 * to the content endpoint. A successful reply fills the title, time and HTML, then either calls
 * setDownload directly or first fetches the game through getGame. Progress arrives from an Async
 * task kept in MyConstantsbase.mapTask under the APK URL, which posts to mHandler, and from
 * download broadcasts; onDestroy detaches both.
 */
package com.jalnotra.game.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailResult;
import com.jalnotra.bean.GameStrategy;
import com.jalnotra.bean.GameStrategyDetail;
import com.jalnotra.bean.GameStrategyDetailResult;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.download.DownLoadManager;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.ShareUtils;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.utils.onclick.ButtonClick;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GameStrategyDetailClass extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout loadingLayout, loadingBeginLayout, loadingAgainLayout;
	private Button loadingAgainBtn, collect, downbtn, downloadManager;
	private TextView loadingNodata, title, time;
	private LinearLayout back, share;
	private ScrollView scrollView;
	private String[] imgUrl;
	private WebView webView;
	private Context context;
	private List<String> list = new ArrayList<String>();
	private List<String> list1 = new ArrayList<String>();
	private ProgressBar pb;
	private GameStrategy strategy;
	private GameDetail game;
	/**
	 * Drawable ids for button backgrounds; bluebtn appears only with state 5, in setDownload and
	 * in the failure broadcast, and redbtn with the other coloured states.
	 */
	private int redbtn = R.drawable.shape_button_ff6b3a;
    private int bluebtn = R.drawable.shape_button_4a95ff;
    /**
     * Filled by setDownload from the game's APK URL. It is both the key into
     * MyConstantsbase.mapTask and the value that broadcasts are matched against.
     */
    private String url = null;
    private String gametitle = null;
    /**
     * Static, so every instance of this activity shares one value; it starts at 4 and is
     * overwritten by each setDownload call.
     */
    private static int state = 4;
    /**
     * id is the article id sent to the server: taken from the strategy extra in onCreate, and
     * replaced by the game's id in initData when the game's type is "1".
     */
    private String id,type;
    private LocalBroadcastManager broadcastManager;

	private GameStrategyDetail strategyDetail;
	
	/**
	 * Article URL from the server reply; while it is empty the share button falls back to a
	 * generic share.
	 */
	private String shareUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
		 context=this;
		 
		 broadcastManager = LocalBroadcastManager
	                .getInstance(this);
		 
		 // Only the single download-type action is listened for; the specific change travels in
		 // the "action" extra.
		 IntentFilter myIntentFilter = new IntentFilter();
		 myIntentFilter.addAction("com.jalnotra.xinkuai.game.downloadType");
		 broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		 
		   Intent intent =getIntent();
		   game=(GameDetail) intent.getSerializableExtra("game");
		   strategy=(GameStrategy) intent.getSerializableExtra("strategy");
		   type=intent.getStringExtra("type");
		   // Without a strategy extra, id stays null unless initData takes it from a game of type
		   // "1".
		   if(strategy!=null){
			   id=strategy.getId();
		   }
	        // initView must run first, because the callbacks from initData write into the views
	        // that it looks up.
	        initView();
	        initData();
	    }
	    private void initView() {
	    	loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
	    	loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
	    	loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
	    	loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
	    	loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
	    	loadingAgainBtn.setOnClickListener(this);
	    	// The no-data notice starts hidden and is shown only when the server reports success
	    	// without an article.
	    	loadingNodata.setVisibility(View.GONE);
	    	 
	    	scrollView=(ScrollView) findViewById(R.id.article_scrollview);
	    	scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
	    	collect=(Button) findViewById(R.id.article_detail_collect);
	    	collect.setOnClickListener(this);
	    	downbtn=(Button) findViewById(R.id.game_detail_down_btn);
	    	pb=(ProgressBar) findViewById(R.id.game_detail_down_pb);
	    	title=(TextView) findViewById(R.id.article_detail_title);
		 	time=(TextView) findViewById(R.id.article_detail_time);
		 	webView=(WebView) findViewById(R.id.article_detail_webview);
		 	downloadManager = (Button) findViewById(R.id.article_detail_download);
		    downloadManager.setOnClickListener(this);
		    
		    share = (LinearLayout) findViewById(R.id.game_detail_share_btn);
			
			share.setOnClickListener(this);
		    
		    back=(LinearLayout) findViewById(R.id.article_detail_back);
		    back.setOnClickListener(this);
	    	// Article HTML is rendered with JavaScript enabled and without on-screen zoom buttons.
	    	WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setDisplayZoomControls(false);

	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        int densityDpi = metrics.densityDpi;
	         System.out.println("=================================densityDpi = " + densityDpi);
	              Log.d("==dev==", "densityDpi = " + densityDpi);
	        // Layout is tuned by exact screen density: 120 and 160 dpi set a default zoom, 240
	        // widens the viewport and fixes the font size at 15, and 320, 480 and any other value
	        // all use single-column layout. A density of 213, for example, falls to the last
	        // branch.
	        if (densityDpi == 120) {
	            webSettings.setDefaultZoom(ZoomDensity.CLOSE);
	        } else if (densityDpi == 160){
	            webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
	        } else if (densityDpi == 240){
	        	webSettings.setUseWideViewPort(true);      //将图片调整到适合webview的大小
		        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		        webSettings.setDefaultFontSize(15);
	        } else if (densityDpi == 320) {
	        	  webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
	        } else if (densityDpi == 480){
	             webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
	        }else {
		        	 webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
	        }
	        
	
	    }
	  
	    
	    /**
	     * Derives the game's download state and paints the button and progress bar for it.
	     * Requires game to be non-null; it is called from initData when the extra supplied a game
	     * and from getGame once the server returns one. The computed state is stored on game
	     * before ButtonClick receives that game.
	     */
	    private void setDownload() {

			url = game.getApkurl();
			gametitle = game.getTitle();
			// A URL for which isUrlEnable returns true forces state 9 without consulting the
			// database; otherwise OperateDB looks the state up by URL and title.
			if (UtilTools.isUrlEnable(url)) {
				state = 9;
			} else {
				state = OperateDB.getDownloadedState(this, url, gametitle);
			}
			game.setDownloadStatus(state);
			// A task already running for this URL gets mHandler so its progress messages reach
			// this screen; with no task the bar is reset to 0.
			if (MyConstantsbase.mapTask.containsKey(url)) {
				Async asyncTask = MyConstantsbase.mapTask.get(url);
				asyncTask.setDetailHandler(mHandler);
			} else {
				pb.setProgress(0);
			}
			downbtn.setTextColor(getResources().getColor(android.R.color.white));
			// States without a case here keep the button's previous text and background; only the
			// white text colour is applied.
			switch (state) {
			case 5:
				downbtn.setText("下载失败");
				downbtn.setBackgroundResource(bluebtn);
				if (MyConstantsbase.mapTask.get(url) != null) {
					Async asyncTask = MyConstantsbase.mapTask.get(url);
					asyncTask.setDetailHandler(mHandler);
					pb.setProgress(0);
				}
				break;
			case 2:
				downbtn.setBackgroundResource(android.R.color.transparent);
				if (MyConstantsbase.mapTask.get(url) != null) {
					Async asyncTask = MyConstantsbase.mapTask.get(url);
					asyncTask.setDetailHandler(mHandler);
					// This local game shadows the field and is the task's own data, so the
					// progress shown is the task's value, not the one on the field.
					GameDetail game = asyncTask.getDataMap();
					int progress = game.getDownloadProgress();
					pb.setProgress(progress);
					downbtn.setText("下载中     " + progress + "%");
				}
				break;
			case 3:
				downbtn.setBackgroundResource(android.R.color.transparent);
				if (MyConstantsbase.mapTask.get(url) != null) {
					Async asyncTask = MyConstantsbase.mapTask.get(url);
					asyncTask.setDetailHandler(mHandler);
					GameDetail game = asyncTask.getDataMap();
					pb.setProgress(game.getDownloadProgress());
					downbtn.setText("暂停中     "+ game.getDownloadProgress() + "%");
				} else {
					downbtn.setText("暂停中");
				}
				break;
			case 6:
				downbtn.setText("安装");
				pb.setProgress(100);
				downbtn.setBackgroundResource(redbtn);
				break;
			case 8:
				downbtn.setText("重新下载");
				pb.setProgress(0);
				downbtn.setBackgroundResource(redbtn);
				break;
			case 9:
				downbtn.setText("暂无下载");
				downbtn.setBackgroundResource(redbtn);
				break;
			case 4:
				// For example, with a file size of "25M" the label becomes the article_download
				// string followed by "(25M)".
				downbtn.setText(getResources().getText(R.string.article_download)+"("+game.getFilesize()+")");
				downbtn.setBackgroundResource(redbtn);
				break;
			case 10:
				downbtn.setText("启动游戏");
				downbtn.setBackgroundResource(redbtn);
				break;
			}

			// The listener is replaced on every call and holds the current game, button and bar,
			// so it acts on the state just set.
			downbtn.setOnClickListener(new ButtonClick(context, game, downbtn, pb));
		}

	/**
	 * Requests the article and fills the page from the reply; it is also what the retry button
	 * calls. The session id is sent only when logged in.
	 */
	private void initData(){
		RequestParams params = new RequestParams();
		if(AppConfig.getInstance().getlogined(context)){
		 params.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		// The type starts as "special" and becomes "content" in either case below. With a strategy
		// whose catid is "12", the params become type=content, catid=12 and id set to the
		// strategy's id. When a game of type "1" is also present, its id wins, because the
		// strategy branch leaves id alone.
		String types="special";
		if(game!=null&&game.getType()!=null&&game.getType().equals("1")){
			 types="content";
			 id=game.getId();
		}
		if(strategy!=null&&!strategy.getCatid().equals("0")){
			params.put("catid", strategy.getCatid());
			types="content";
		}
		params.put("type", types);
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("id", id);
		client.post(MyConstantsbase.CONTENT, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {

						// The loading overlay is hidden before parsing, so a parse error leaves an
						// empty page rather than the spinner.
						loadingLayout.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							GameStrategyDetailResult result = gson
									.fromJson(
											new String(response, "UTF-8"),
											new TypeToken<GameStrategyDetailResult>() {
											}.getType());
							if (result.getRet() == 0) {
								if (result.getData() == null) {
									loadingNodata.setVisibility(View.VISIBLE);
									return;// 没有文章，页面其余部分无可填
								} else {
									loadingNodata.setVisibility(View.GONE);
								}
								strategyDetail=result.getData();
								// Islike 1 shows the collected drawable and any other value shows
								// the selectable one; followArticle flips this later.
								if(strategyDetail.getIslike()==1){
									collect.setBackgroundResource(R.drawable.collect);
								}else{
									collect.setBackgroundResource(R.drawable.selector_button_collect_title);
								}
								title.setText(strategyDetail
										.getTitle());
								shareUrl=strategyDetail.getUrl();
								// inputtime is in seconds and is scaled to milliseconds, so
								// "1500000000" becomes 1500000000000. A non-numeric value throws
								// NumberFormatException, which is caught below and leaves the
								// time, body and download button unset.
								String timeDate = UtilTools.getDateToString(Long
										.parseLong(strategyDetail
												.getInputtime()) * 1000, "yyyy-MM-dd HH:mm:ss");
								String copyfrom = strategyDetail.getCopyfrom();
								time.setText("发表时间："+timeDate+"  来源："+ copyfrom);
								 String content = null;
								// Images go through repImageURL only when the wifi-only image
								// setting is on and the device is not on wifi.
								if (AppConfig.getInstance().getWifiImg(context)
										&& !UtilTools.isWifi(context)) {
									content = UtilTools.repImageURL(strategyDetail.getContent());
								} else {
									content = strategyDetail.getContent();
								}
								// With a null base URL the page is loaded as about:blank, so
								// relative links in the HTML do not resolve against the article's
								// site.
								webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
								// A special id links the article to a game: an existing game extra
								// is used directly, otherwise getGame fetches it first. Without a
								// special id the button is disabled with a transparent background.
								if(strategyDetail.getSpecialid()!=null){
									 		if(game==null){
													getGame();
											}else{
												 setDownload();
											} 
								}else{
									downbtn.setText("暂无下载");
									downbtn.setBackgroundResource(android.R.color.transparent);
								    pb.setProgress(0);
								    downbtn.setClickable(false);
								} 
							} else {
								// A non-zero ret leaves the page empty apart from a toast with the
								// server's message.
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// On network failure the spinner part is swapped for the retry layout,
						// whose button calls initData again.
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);

					}

				});

	}
	
	/**
	 * Fetches the game for the article's special id and hands it to setDownload; it is only called
	 * after strategyDetail is set. A reply without data, or with a non-zero ret, leaves the button
	 * as it was.
	 */
	private void getGame() {
		RequestParams params = new RequestParams();
	
		params.put("specialid", strategyDetail.getSpecialid());
		if (AppConfig.getInstance().getlogined(context)) {
			params.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.GAMEDETAIL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {

						try {
							Gson gson = new Gson();
							GameDetailResult result = gson.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<GameDetailResult>() {
									}.getType());
							if (result.getRet() == 0) {
								if(result.getData()!=null){
								game=result.getData();
								setDownload();
								}
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UtilTools.showToast("获取数据失败，请检查您的网络连接", context);
					}
				});
	}
	
	/**
	 * Receives progress messages from whichever download task setDownload or onResume attached it
	 * to. Only PROGRESS_BUTTON is handled, and returning false lets the Handler's own
	 * handleMessage also see every message.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MyConstantsbase.PROGRESS_BUTTON:
				UtilTools.Showdetail_downloading(pb, downbtn, msg);
				break;
			}
			return false;
		}
	});

	// Updates the download button when the shown game's download state changes
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("action");
			GameDetail gameDetail = (GameDetail) intent
					.getSerializableExtra("gameDetail");
			String apkUrl = gameDetail.getApkurl();
			// Broadcasts that arrive before any game is known are ignored. Every branch below also
			// needs the APK URL to equal url, so downloads of other games leave this screen alone.
			if (game == null) {
				return;
			}

			if (state.equals("com.jalnotra.xinkuai.game.delete")
					&& apkUrl.equals(url)) {
				downbtn.setText("重新下载");
				downbtn.setBackgroundResource(redbtn);
				game.setDownloadStatus(8);
			}

			if (state.equals("com.jalnotra.xinkuai.game.continue") && apkUrl.equals(url)) {
			    	// Progress is read from the task registered under url, so this branch expects
			    	// that task to exist when the continue broadcast arrives.
			    	Async asyncTask = MyConstantsbase.mapTask.get(url);
			    	downbtn.setText("下载中   " + asyncTask.getDataMap().getDownloadProgress() + "%");
			    	game.setDownloadStatus(2);
			}
			
			if (state.equals("com.jalnotra.xinkuai.game.puase") && apkUrl.equals(url)) {
				downbtn.setBackgroundResource(android.R.color.transparent);
				downbtn.setText("暂停中");
				game.setDownloadStatus(3);
			}

			// Finishing fills the bar to 100 and records state 6, the state that setDownload also
			// paints with a full bar.
			if (state.equals("com.jalnotra.xinkuai.game.finish") && apkUrl.equals(url)) {
				downbtn.setText("下载成功");
				downbtn.setBackgroundResource(redbtn);
				pb.setProgress(100);
				game.setDownloadStatus(6);
			}

			if (state.equals("com.jalnotra.xinkuai.game.faild")
					&& apkUrl.equals(url)) {
				downbtn.setText("下载失败");
				downbtn.setBackgroundResource(bluebtn);
				game.setDownloadStatus(5);
			}

			if (state.equals("com.jalnotra.xinkuai.game.installed")
					&& apkUrl.equals(url)) {
				downbtn.setText("启动游戏");
				downbtn.setBackgroundResource(redbtn);
				game.setDownloadStatus(10);
			}
		}
	};
	@Override
	public void onClick(View v) {
	// One listener serves the five clickable views below, dispatching on view id; the download
	// button has its own ButtonClick listener.
	switch (v.getId()) {
	case R.id.article_detail_collect:
		if(AppConfig.getInstance().getlogined(context)){
			// Does nothing until initData has loaded strategyDetail.
			if(strategyDetail != null){
				followArticle(strategyDetail.getIslike());
			}
		}else{
			Intent intent=new Intent(context,Login.class);
			startActivity(intent);
		}
		break;
	case R.id.article_detail_download:
		Intent intent=new Intent(context,DownLoadManager.class);
		startActivity(intent);
		break;
	case R.id.loading_again_btn:
		initData();
		break;
	// A non-empty article URL is shared with type 4 and the article title. Before the article
	// loads, or when it has no URL, a fixed link is shared with type 2 and no title.
	case R.id.game_detail_share_btn:
		if(!UtilTools.isEmpty(shareUrl)){
		ShareUtils.share(context, 4, strategyDetail.getTitle(), shareUrl);
		}else{
			ShareUtils.share(context, 2, null, "http://www.app.example/special/share");
		}
		break;
	case R.id.article_detail_back:
		finish();
		break;
	}
	}
	
	/**
	 * Toggles the collected flag on the server. type is the current islike value: 1 posts to the
	 * remove endpoint and anything else to the follow endpoint. hit is the prefix of every toast
	 * shown for the result.
	 */
	private void followArticle(final int type) {
		String url;
		final String hit;
		RequestParams params = new RequestParams();
		params.put("id", strategyDetail.getId());
		params.put("catid", strategyDetail.getCatid());
		params.put("sessionid", AppConfig.getInstance().getSessionid(context));
		// This "type" is a fixed 2 sent to the server and is separate from the method's own type
		// argument.
		params.put("type", 2);
		System.out.println("id===" + strategyDetail.getId()+"====catid===="+strategyDetail.getCatid());
		if (type == 1) {
			url = MyConstantsbase.REMOVEWGAME;
			hit = "取消收藏";
		} else {
			url = MyConstantsbase.FOLLOWGAME;
			hit = "收藏";
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					Gson gson = new Gson();
					ResultNoData result = gson
							.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<ResultNoData>() {
									}.getType());
					if (result.getRet() == 0) {
						// Success flips islike and the drawable, so the next tap calls the
						// opposite endpoint; on failure both stay as they were.
						if (type == 1) {
							strategyDetail.setIslike(0);
							collect.setBackgroundResource(R.drawable.selector_button_collect_title);
						} else {
							strategyDetail.setIslike(1);
							collect.setBackgroundResource(R.drawable.collect);
						}
						UtilTools.showToast(hit + "文章成功~", context);
					} else {
						UtilTools.showToast(hit + "文章失败", context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				UtilTools.showToast(hit + "文章失败，请检查您的网络连接", context);
			}
		});
	}

	 @Override
	    protected void onResume() {
		 super.onResume();
		 // url stays null until setDownload runs. If a task for the URL exists, this reattaches
		 // the handler after the screen returns and rewrites the label as downloading, unless
		 // the task is paused (3) or failed (5).
		 if(MyConstantsbase.mapTask.get(url) != null) {
			Async asyncTask = MyConstantsbase.mapTask.get(url);
			asyncTask.setDetailHandler(mHandler);
			int taskState = asyncTask.getDataMap().getDownloadStatus();
			if(taskState != 3 && taskState != 5){
				downbtn.setText("下载中   " + asyncTask.getDataMap().getDownloadProgress() + "%");
			}
		 }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (MyConstantsbase.mapTask.get(url) != null) {
				MyConstantsbase.mapTask.get(url).setDetailHandler(null);
			}
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
