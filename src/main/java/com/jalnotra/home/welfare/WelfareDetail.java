/*
 * Shows one welfare gift and the download state of the game it belongs to. The gift comes either
 * from the launching intent or, when an snid extra is given, from a server request. setData fills
 * the gift views and then calls initData, which fetches the game by the gift's spid. setDownload
 * then labels the download button from the stored download state and attaches mHandler to any
 * running task for the game's URL. A local broadcast receiver keeps that button in step
 * afterwards, and onDestroy detaches the handler and unregisters the receiver.
 */
package com.jalnotra.home.welfare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.DrawGiftResult;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailResult;
import com.jalnotra.bean.WelfareGift;
import com.jalnotra.bean.WelfareGiftResult;
import com.jalnotra.download.DownLoadManager;
import com.jalnotra.user.BindMobile;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.ShareUtils;
import com.jalnotra.utils.UpdateAppUtil;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.utils.myVertifyCodeActivity;
import com.jalnotra.utils.onclick.ButtonClick;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class WelfareDetail extends BaseActivity implements View.OnClickListener {
	
	private Context context ;
	//back,share down
	private LinearLayout back ;
	private Button share,down ;
	//img,title.unused,used,time,description,deadline,usemethod
	private ImageView img ;
	private TextView title ;
	private TextView unused ;
	private TextView used ;
	private TextView time ;
	private TextView description ;
	private TextView deadline ;
	private TextView usemethod ;
	//downbtn,pb,drawgift
	private Button downbtn ;
	private ProgressBar pb ;
	private Button drawgift ;
	//intent snid welfareGift game
	private String snid = null ;
	/**
	 * This one Intent is re-targeted with setClass for every screen onClick opens, so extras put
	 * on it earlier stay on it for later launches.
	 */
	private Intent intent = new Intent();
	private WelfareGift welfareGift ;
	private GameDetail game;
	/**
	 * Being static, this value is shared by every instance of this activity; setDownload
	 * overwrites it from the URL check or OperateDB before using it.
	 */
	private static int state = 4;
	//flag url
	private boolean flag = false ;
	private int redbtn=R.drawable.shape_button_ff6b3a ;
	private int bluebtn=R.drawable.shape_button_4a95ff ;
	/**
	 * Holds the game's APK URL once setDownload has run and is null before that. It is the key
	 * into MyConstantsbase.mapTask and is compared with the URL carried by each broadcast.
	 */
	private String url = null ;
	private ScrollView scroll;
	private TextView loadingNodata ;
	private LinearLayout loadingLayout ;
	private LinearLayout loadingBeginLayout ;
	private LinearLayout loadingAgainLayout ;
	private Button loadingAgainBtn ;
	//broadcast value
		private LocalBroadcastManager broadcastManager;
		/**
		 * Set as the detail handler of the running Async task. PROGRESS_BUTTON messages are passed
		 * to UtilTools to redraw pb and downbtn. Returning false lets the Handler's own
		 * handleMessage run as well.
		 */
		private Handler mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MyConstantsbase.PROGRESS_BUTTON) {
					UtilTools.Showdetail_downloading(pb,downbtn,msg);
				}
				return false;
			}
		});
		/**
		 * Gets "downloadType" broadcasts and switches on their "action" extra. It only acts when
		 * the broadcast's APK URL equals this page's url. Each branch sets the label and
		 * background and writes the matching status into game, so the ButtonClick bound in
		 * setDownload acts on the current state.
		 */
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String state = intent.getStringExtra("action");
				GameDetail changedGame = (GameDetail) intent.getSerializableExtra("gameDetail");
				
				String changedUrl = changedGame.getApkurl();
				// game stays null until initData succeeds, so broadcasts that arrive earlier
				// change nothing.
				if (game != null) {
					if (state.equals("com.jalnotra.xinkuai.game.delete")) {
						if (changedUrl.equals(url)) {
						downbtn.setText("重新下载");
						downbtn.setBackgroundResource(redbtn);
						game.setDownloadStatus(8);}
					}
					if (state.equals("com.jalnotra.xinkuai.game.continue")) {
						if (changedUrl.equals(url)) {
						// A resumed download reads its current percentage from the task's data in
						// the shared task map.
						Async asyncTask = MyConstantsbase.mapTask.get(url);
						downbtn.setBackgroundResource(android.R.color.transparent);
						downbtn.setText("下载中   " + asyncTask.getDataMap().getDownloadProgress() + "%");
						pb.setProgress(asyncTask.getDataMap().getDownloadProgress());
						game.setDownloadStatus(2);}
					}
					if (state.equals("com.jalnotra.xinkuai.game.puase")) {
						if (changedUrl.equals(url)) {
						downbtn.setBackgroundResource(android.R.color.transparent);
						downbtn.setText("暂停中");
						game.setDownloadStatus(3);}
					}
					if (state.equals("com.jalnotra.xinkuai.game.finish")) {
						if (changedUrl.equals(url)) {
						downbtn.setText("下载成功");
						downbtn.setBackgroundResource(redbtn);
						pb.setProgress(100);
						game.setDownloadStatus(6);}
					}
					if (state.equals("com.jalnotra.xinkuai.game.faild")) {
						if (changedUrl.equals(url)) {
						downbtn.setText("下载失败");
						downbtn.setBackgroundResource(bluebtn);
						game.setDownloadStatus(5);}
					}
					if (state.equals("com.jalnotra.xinkuai.game.installed")) {
						if (changedUrl.equals(url)) {
						downbtn.setText("打开");
						downbtn.setBackgroundResource(redbtn);
						game.setDownloadStatus(10);}
					}
				}
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare_gift_detail);
		context = this ;
		// This local intent shadows the field; the field is kept for starting other screens.
		Intent intent=getIntent();
		welfareGift=(WelfareGift) intent.getSerializableExtra("data");
		snid = intent.getStringExtra("snid");
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalnotra.xinkuai.game.downloadType");
		// Registered here and unregistered in onDestroy, so updates are handled for as long as the
		// activity exists.
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		initView();
        // Both paths end in setData; the fetch only delays it until the response arrives.
        if(snid==null)
        {
			setData();
        }else{
	        getWelfare();
        }
		
	}
	/**
	 * Must run before setData or getWelfare, because both write to the views looked up here. The
	 * no-data text starts hidden.
	 */
	private void initView(){
		loadingLayout=(LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout=(LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout=(LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn=(Button) findViewById(R.id.loading_again_btn);
		loadingNodata=(TextView) findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);
		
		scroll = (ScrollView) findViewById(R.id.welfare_gift_detail_scroll);
		 img=(ImageView) findViewById(R.id.welfare_gift_detail_img);
		 title=(TextView) findViewById(R.id.welfare_gift_detail_title);
		 unused=(TextView) findViewById(R.id.welfare_gift_detail_unused);
		 used=(TextView) findViewById(R.id.welfare_gift_detail_used);
		 time=(TextView) findViewById(R.id.welfare_gift_detail_time);
		 description=(TextView) findViewById(R.id.welfare_gift_detail_description);
		 deadline=(TextView) findViewById(R.id.welfare_gift_detail_deadline);
		 usemethod=(TextView) findViewById(R.id.welfare_gift_detail_usemethod);
		 // Without a LinkMovementMethod, links in the HTML usage text set by setData would not
		 // respond to taps.
		 usemethod.setMovementMethod(LinkMovementMethod.getInstance());
		 downbtn=(Button) findViewById(R.id.welfare_detail_down_btn);
		 pb=(ProgressBar) findViewById(R.id.welfare_detail_down_pb);
		 drawgift=(Button) findViewById(R.id.welfare_gift_detail_drawgift);
		 drawgift.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.welfare_gift_detail_back);
		back.setOnClickListener(this);
		down = (Button) findViewById(R.id.welfare_gift_detail_download);
		down.setOnClickListener(this);
		share = (Button) findViewById(R.id.welfare_gift_detail_share);
		share.setOnClickListener(this);
	}
	
	/**
	 * 设置数据
	 */
	private void setData(){
		// Requires welfareGift to be set. Amount and unused must be integer strings, or parseInt
		// throws.
		FinalBitmap fb=UtilTools.setFinalBitmapcashe(this);
		fb.display(img,welfareGift.getThumb());
		title.setText(	"《" + welfareGift.getTitle()+"》"+welfareGift.getName()	);
		unused.setText(	welfareGift.getUnused()	);
		// For example, amount "100" and unused "30" give 70 claimed.
		int num=( Integer.parseInt(welfareGift.getAmount())-Integer.parseInt(welfareGift.getUnused()) ); 
		used.setText("已领"+num+"份");
		long endtime=UtilTools.getStringToDate(welfareGift.getTimeend(), "yyyy-MM-dd HH:mm:ss");
		long starttime=UtilTools.getStringToDate(welfareGift.getTimestart(), "yyyy-MM-dd HH:mm:ss");
		long nowtime=UtilTools.getCurrentDate(); 
		// For example, 90,061,000 ms left gives day 1, hour 25−24=1 and minute 1501−1440−60=1.
		long times =endtime-nowtime;
		if(times>0){
			long day=times/(24*60*60*1000);
            long hour=(times/(60*60*1000)-day*24);
            long minute=((times/(60*1000))-day*24*60-hour*60);
            time.setText(	"剩余时间："+day+"天"+hour+"小时"+minute+"分"	);
		}else{
			// Zero or negative time left counts as expired, which also affects the claim button
			// below.
			flag=true;
			time.setText("已过期" );
		}
		// Claimed takes precedence over expired, and expired over sold out; only the sold-out case
		// turns off clicking.
		if(welfareGift.getIshave()==1){
			drawgift.setText("已领取");
		}else if(flag){
			drawgift.setText("已过期");
		}else{
			if(Integer.parseInt(welfareGift.getUnused())==0){
				drawgift.setText("已领完");
				drawgift.setClickable(false);
			}
		}
		description.setText(welfareGift.getDescription()	);
		SimpleDateFormat sf=new SimpleDateFormat("yyyy年MM月dd日");
	    // The validity range runs from the start date to the end date, each formatted as year,
	    // month and day.
	    deadline.setText(""+sf.format(starttime)+"-"+sf.format(endtime));
		usemethod.setText(Html.fromHtml(welfareGift.getUsemethod())
				);
		// The game request depends on the spid of the gift set above, so it is only started here.
		initData() ;
	}

	/**
	 * 获取网络数据
	 */
	private void getWelfare(){
		// Posts the snid. A ret of 0 with data stores the gift and calls setData, a ret of 0
		// without data shows the no-data text, and any other ret shows the server message. Parse
		// errors are only logged. On failure the retry layout is shown.
		RequestParams map = new RequestParams();
		map.put("snid", snid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.WELFAREDETAIL, map, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] bytes) {
				// The loading overlay is hidden on any HTTP success, even when parsing then fails.
				loadingLayout.setVisibility(View.GONE);
				try {
					Gson gson=new Gson();
					WelfareGiftResult result=gson.fromJson(new String(bytes,"UTF-8") , new TypeToken<WelfareGiftResult>() {
					}.getType());
					if(result.getRet()==0){
						if(result.getData()==null){
							loadingNodata.setVisibility(View.VISIBLE);
							scroll.setVisibility(View.GONE);
						}else{
							loadingNodata.setVisibility(View.GONE);
							scroll.setVisibility(View.VISIBLE);
							welfareGift=result.getData();
							setData() ;
						}
					}else{
						UtilTools.showToast(result.getMsg(), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				loadingBeginLayout.setVisibility(View.GONE);
				loadingAgainLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * 获取GAME数据
	 */
	private void initData(){
		// Posts the gift's spid. A ret of 0 stores game and calls setDownload; any other ret
		// disables downbtn with the no-download label.
		RequestParams params = new RequestParams();
		params.put("specialid", welfareGift.getSpid());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.GAMEDETAIL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statuscode, Header[] headers,
							byte[] bytes) {
						loadingLayout.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							GameDetailResult result = gson.fromJson(
									new String(bytes, "UTF-8"),
									new TypeToken<GameDetailResult>() {
									}.getType());
							if (result.getRet() == 0) {
								loadingNodata.setVisibility(View.GONE);
								scroll.setVisibility(View.VISIBLE);
								game = result.getData();
								setDownload() ;
							} else {
								downbtn.setClickable(false);
								downbtn.setText("暂无下载");
								downbtn.setBackgroundResource(redbtn);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes,
							Throwable throwable) {
						// The retry button then calls initData again, since welfareGift is already
						// set by this point.
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);
					}
				});
	}
	
	
	
	private void setDownload(){
		// When UtilTools.isUrlEnable returns true the state is forced to 9, which shows the
		// no-download label. Otherwise the state is read from OperateDB by URL and title.
		url = game.getApkurl();
		downbtn.setText("下载（"+game.getFilesize()+"）");
		if(UtilTools.isUrlEnable(url)){
			state = 9 ;
		}else{
			state = OperateDB.getDownloadedState(this, url, game.getTitle());	
		}
		
		game.setDownloadStatus(state);
		// Attaching mHandler lets a task already running for this URL report its progress to this
		// page.
		if (MyConstantsbase.mapTask.containsKey(url)) {
			Async asyncTask = MyConstantsbase.mapTask.get(url);
			asyncTask.setDetailHandler(mHandler);
		} else {
			pb.setProgress(0);
		}
		downbtn.setTextColor(getResources().getColor(android.R.color.white));
		// Each status chooses a label and background. States 2, 3 and 5 also read progress from
		// the task, or attach to it, when one exists.
		switch (state) {
		case 6:
			downbtn.setText("安装");
			pb.setProgress(100);
			downbtn.setBackgroundResource(redbtn);
			break;
		case 10:
			downbtn.setText("打开");
			downbtn.setBackgroundResource(redbtn);
			break;
		case 5:
			downbtn.setText("下载失败");
			downbtn.setBackgroundResource(bluebtn);
			if (MyConstantsbase.mapTask.get(url) != null) {
				Async asyncTask = MyConstantsbase.mapTask.get(url);
				asyncTask.setDetailHandler(mHandler);
				pb.setProgress(0);
			}
			break;
		case 4:
			// State 4 replaces the label set above with the string resource plus the file size.
			downbtn.setText(getResources().getText(R.string.article_download) + "(" + game.getFilesize() + ")");
			downbtn.setBackgroundResource(redbtn);
			break;
		case 2:
			downbtn.setBackgroundResource(android.R.color.transparent);
			if (MyConstantsbase.mapTask.get(url) != null) {
				Async asyncTask = MyConstantsbase.mapTask.get(url);
				asyncTask.setDetailHandler(mHandler);
				GameDetail mgame = asyncTask.getDataMap();
				int progress = mgame.getDownloadProgress();
				pb.setProgress(progress);
				downbtn.setText("下载中     " + progress + "%");
			}
			break;
		case 3:
			downbtn.setBackgroundResource(android.R.color.transparent);
			if (MyConstantsbase.mapTask.get(url) != null) {
				Async asyncTask = MyConstantsbase.mapTask.get(url);
				asyncTask.setDetailHandler(mHandler);
				GameDetail mgame = asyncTask.getDataMap();
				pb.setProgress(mgame.getDownloadProgress());
				downbtn.setText("暂停中     " + mgame.getDownloadProgress() + "%");
			} else {
				downbtn.setText("暂停中");
			}
			break;
		case 8:
			downbtn.setText("重新下载");
			pb.setProgress(0);
			downbtn.setBackgroundResource(redbtn);
			break;
		case 9:
			downbtn.setClickable(false);
			downbtn.setText("暂无下载");
			downbtn.setBackgroundResource(redbtn);
			break;
		default:
			break;
		}
		// ButtonClick receives the game whose status was just set; the receiver updates that same
		// object later.
		downbtn.setOnClickListener(new ButtonClick(context, game, downbtn, pb));
	}
	

	@Override
	protected void onDestroy() {
		// Clearing the detail handler stops the task sending progress to a destroyed activity. Any
		// exception here is only logged.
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
	
	


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.loading_again_btn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			// the gift itself has not been loaded yet, so fetch it first
			if (welfareGift == null) {
				getWelfare();
			} else {
				initData();
			}
			UtilTools.showToast("刷新重试", context);
			break;
		case R.id.welfare_gift_detail_back:
			finish();
			break;
		case R.id.welfare_gift_detail_share:
			// A gift with a share URL is shared as type 3 with its title; otherwise a fixed share
			// page is sent as type 2 with no title.
			if(!UtilTools.isEmpty(welfareGift.getUrl())){
				ShareUtils.share(context, 3, "《" + welfareGift.getTitle()+"》"+welfareGift.getName(), welfareGift.getUrl() );
			}else{
				ShareUtils.share(context, 2, null, "http://www.app.example/special/zt/share2" );
			}
			break;
		case R.id.welfare_gift_detail_download:
			intent.setClass(context, DownLoadManager.class);
			startActivity(intent);
			break;
		case R.id.welfare_gift_detail_drawgift:
			// A user who is not logged in goes to Login. Otherwise, a claimed gift shows its card
			// number, an expired one shows a dialog, and an unclaimed one goes to code
			// verification if a mobile number is bound, or to BindMobile if not.
			if(AppConfig.getInstance().getlogined(context)){
				if(welfareGift.getIshave()==1){
					String cardNum=welfareGift.getCardnumber();	
						// The card number is passed to UtilTools before the dialog that shows it.
						UtilTools.getCardNumber(cardNum, context);
						UpdateAppUtil.newInstance(context).dialogShow("您已领取该礼包~\n卡号："+cardNum, 0);
				}else{
					if(flag){
						UpdateAppUtil.newInstance(context).dialogShow("该礼包已过期！", 0);
					}else{
						if (UtilTools.isMobileNO(context)) {
							intent.setClass(context,
									myVertifyCodeActivity.class);
							// The verification screen gets issucess false at launch;
							// onActivityResult reads the same key from the returned data.
							intent.putExtra("issucess", false);
							startActivityForResult(intent,
									MyConstantsbase.YZM_SUCESS_STATE);
						}else{
							intent.setClass(context, BindMobile.class);
							startActivity(intent);
							UtilTools.showToast("请先绑定手机号！！",context);
						}
					}
				}
			}else{
				intent.setClass(context, Login.class);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// drawGift runs only when the returned data exists and carries issucess true; with null
		// data nothing happens.
		if(MyConstantsbase.YZM_SUCESS_STATE == requestCode){
			Boolean success = false;
			if(data !=null){
				success = data.getExtras().getBoolean("issucess", false);
				if(success){
					drawGift(); 
				}
			}
		}
	}
	
	
	/**
	 * 领取礼包
	 */
	
	private void drawGift(){
		// Sends the snid and session id plus a signature. A ret of 1601 shows the already-claimed
		// toast, 0 shows the new card number, and anything else shows the server message.
		String username = AppConfig.getInstance().getUserName(context);
		String sessionid = AppConfig.getInstance().getSessionid(context);
		RequestParams map = new RequestParams();
		map.put("snid",welfareGift.getSnid());
		map.put("sessionid", sessionid);
		// The signed string is "snid=<snid>&username=<name>" with the key constant added directly
		// after, with no separator, and then MD5-hashed.
		map.put("sign",UtilTools.md5("snid="+welfareGift.getSnid()+"&username="+username+"YOUR_SIGN_KEY"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.DRAWGIFT,map,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] bytes) {
				try {
					Gson gson = new Gson();
					DrawGiftResult result = gson.fromJson(new String(bytes,
							"UTF-8"),
							new TypeToken<DrawGiftResult>() {
							}.getType());
					if (result.getRet() == 1601) {
						UtilTools.showToast("亲，您已经领过了~", context);
					} else if (result.getRet() == 0) {
							// The card number is passed to UtilTools and then shown in a dialog,
							// as in the already-claimed path in onClick.
							String cardNum = result.getData().getCardnumber();
							UtilTools.getCardNumber(cardNum, context);
							UpdateAppUtil.newInstance(context).dialogShow("卡号："+cardNum, 0);
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// Only a network or HTTP failure reaches here; a server error code arrives through
				// onSuccess.
				UtilTools.showToast("请检查您的网络连接", context);
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("福利详情");
		MobclickAgent.onResume(this);
		// url is set only in setDownload, after game is assigned, so a task found here means game
		// is already loaded.
		if (MyConstantsbase.mapTask.get(url) != null) {
			Async asyncTask = MyConstantsbase.mapTask.get(url);
			asyncTask.setDetailHandler(mHandler);
			// Only a running task shows its progress; a paused, failed or finished one keeps its text.
			if (game.getDownloadStatus() == 2) {
				downbtn.setText("下载中   " + asyncTask.getDataMap().getDownloadProgress() + "%");
			}
		}
	}
	
	 @Override
	 protected void onPause() {
	 // Ends the analytics page started in onResume, so the two calls stay paired.
	 super.onPause();
	 MobclickAgent.onPageEnd("福利详情");
	 MobclickAgent.onPause(this);
	 }
}
