/*
 * Shows a scrolling home list of games with a banner carousel above it, loading list pages and
 * banners by HTTP POST and parsing the JSON with Gson. The first view creation, pull-down and the
 * retry button reset to page 1. Pull-up and scrolling near the end ask for the next page, and
 * page, nowpage, totalPage and loadfinish decide whether a request goes out and whether a late
 * answer is kept. Plain and recommended games sit in two lists shared with the adapter, and a row
 * click is mapped back into one of them. A local broadcast receiver updates download statuses in
 * place, and a timer advances the banner every five seconds through a Handler.
 */
package com.jalnotra.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.HomeGalleryAdapter;
import com.jalnotra.adapter.SelectListAdapter;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailListResult;
import com.jalnotra.bean.SelectGameResult;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.game.detail.GameStrategyDetailClass;
import com.jalnotra.home.welfare.WelfareDetail;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.CustomGallery;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class HomeSelect extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,AbsListView.OnScrollListener{

	private PullToRefreshListView pullListView;
	private View footView,headView,view;
	/**
	 * One page indicator dot per banner, in the same order as bannerList; initGallery rebuilds it.
	 */
	private ImageView[] imgItems = null;
	private List<GameDetail> bannerList = new ArrayList<GameDetail>();
	
	/**
	 * list and recList are the same objects the adapter was built with, so they are cleared and
	 * filled in place and the adapter is then notified rather than replaced.
	 */
	private List<GameDetail> list = new ArrayList<GameDetail>();
	private List<GameDetail> recList = new ArrayList<GameDetail>();
	
	/**
	 * Set to 1 when page 1 answers successfully and raised by one for each answer that carries
	 * data, so it stays one above nowpage while pages keep coming: page 1 with data gives 2, page
	 * 2 with data gives 3, and an empty page 3 leaves it at 3, equal to nowpage, which stops
	 * further requests.
	 */
	private int totalPage=0;
	/**
	 * page and nowpage are set together everywhere; page is the newest page asked for, which the
	 * response handlers compare against.
	 */
	private int page=1;
	private int nowpage=1;
	/**
	 * True once the last request has answered; scroll-triggered loads run only while it is true
	 * and clear it first, so one scroll burst sends one request.
	 */
	private boolean loadfinish = false;
	private boolean lastPageReached = false;
	private CustomGallery gallery;
	private LinearLayout imgItemsGroup;
	private SelectListAdapter adapter;
	private ListView listView;
	private Button clickTop;
	private Context context;
	private HomeGalleryAdapter galleryadapter;
	
	private LinearLayout loadingAgainLayout,loadingBeginLayout,loadingLayout;
	private TextView loadingNodata;
	private Button loadingAgainBtn;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Drives banner auto-scrolling; replaced on each banner load.
	 */
	private Timer autoGallery;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Downloads are saved when the fragment stops being visible; a failure is only printed.
		if(!isVisibleToUser){
            try {
				OperateDB.saveDownloads();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static HomeSelect newInstance() {
		HomeSelect newFragment = new HomeSelect();
        return newFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls, so views, the receiver and the
		// first loads are set up once per fragment instance; on later calls the cached view is
		// detached from its old parent so it can be returned again.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_selects, container, false);
			headView=inflater.inflate(R.layout.header_home_select, null);
			footView=inflater.inflate(R.layout.footer_listview_complete,null);
			context = getActivity(); 
			broadcastManager=LocalBroadcastManager.getInstance(context);
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("com.jalnotra.xinkuai.game.downloadType"); 
			// One action is registered; which event happened travels in the intent's "action"
			// extra, read in mBroadcastReceiver.
			broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
			initView();
			initBanner();
			nowpage=1;
	    	page=1;
			initData(nowpage);
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}
		return view;
	}
	
	private void initView(){
		clickTop=(Button) view.findViewById(R.id.select_button_top);
		clickTop.setOnClickListener(this);
		
		loadingLayout=(LinearLayout)view.findViewById(R.id.loading_layout);
		loadingBeginLayout=(LinearLayout)view.findViewById(R.id.loading_begin_layout);
		loadingAgainLayout=(LinearLayout)view.findViewById(R.id.loading_again_layout);
		loadingAgainBtn=(Button)view.findViewById(R.id.loading_again_btn);
		loadingNodata=(TextView)view.findViewById(R.id.select_loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);
		
		gallery=(CustomGallery)headView.findViewById(R.id.home_viewpager);
		imgItemsGroup=(LinearLayout)headView.findViewById(R.id.game_img_group);
		pullListView=(PullToRefreshListView)view.findViewById(R.id.home_select_listview);
		// BOTH allows pull-down refresh and pull-up for more; initData switches this while a
		// request runs.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		
		listView=pullListView.getRefreshableView();
		// The banner header occupies a row ahead of the adapter rows, which onItemClick subtracts.
		listView.addHeaderView(headView);
		adapter=new SelectListAdapter(list, recList,context,listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
		
		gallery.setOnItemClickListener(new GalleryItemClick());
		gallery.setOnItemSelectedListener(this);
	}
	
	/**
	 * Fades the back-to-top button in from 30% opacity over 300 ms, only if it is hidden;
	 * setGoneAnimation is the mirror image.
	 */
	private void setVisibileAnimation(){
		if(clickTop.getVisibility()==View.GONE){
			clickTop.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation (0.3f, 1.0f); 
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}
	
	private void setGoneAnimation(){
		if(clickTop.getVisibility()==View.VISIBLE){
			clickTop.setVisibility(View.GONE);
			AlphaAnimation aa = new AlphaAnimation (1.0f,0.3f); 
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}
	
	/**
	 * Posts the page number; on page 1 the answer replaces both lists, on later pages it appends
	 * to them.
	 */
	private void initData(final int pagenum){
		RequestParams map=new RequestParams();
		map.put("page", String.valueOf(pagenum));
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.INDEX, map, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// Pull-up is blocked while the request is in flight; success or failure restores
				// BOTH.
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] response) {
				// An answer for a page asked before a pull-down or retry is dropped; the new first
				// page's answer replaces the list.
				if(pagenum>page){
					return;
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				Gson gson=new Gson();
				try {
					// Set before parsing, so a parse exception still leaves scroll loading
					// unblocked.
					loadfinish=true;
					pullListView.onRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					SelectGameResult result=gson.fromJson(new String(response,"UTF-8"),
							new TypeToken<SelectGameResult>(){}.getType());
					if(result.getRet()==0){
						// After this reset, the data check below raises totalPage to 2 if page 1
						// had data.
						if(nowpage==1){
							totalPage=1;
							list.clear();
							recList.clear();
							if(result.getData()==null){
								loadingNodata.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}else{
								loadingNodata.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
						if(result.getData()!=null){
							totalPage+=1;
							if(result.getData().getGame()!=null){
								list.addAll(result.getData().getGame());
							}
							if(result.getData().getRec()!=null){
								recList.addAll(result.getData().getRec());
							}
						}else{
							// lastPageReached marks that the end was reached. The non-selectable footer shows
							// the end of the list, and pull-up is turned off until a refresh
							// removes the footer.
							lastPageReached=true;
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							listView.addFooterView(footView, null, false);
						}
					}else{
						UtilTools.showToast(result.getMsg(), context);
					}
					adapter.notifyDataSetChanged();
					// After each parsed answer the download states of the listed games are
					// recomputed by UtilTools.downData.
					UtilTools.downData(list);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if(pagenum>page){
					return;
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				loadfinish=true;
				// Stepping page and nowpage back lets the next scroll or pull ask for the same
				// page again, and loadfinish is set so that it can.
				nowpage--;
				page--;
				loadingBeginLayout.setVisibility(View.GONE);
				loadingAgainLayout.setVisibility(View.VISIBLE);
				pullListView.onRefreshComplete();
			}
		});
	}
	
	private void initGallery(){
		try {
			if(bannerList.size() >= 0){
				if((imgItems != null)){
					imgItems=null;
				}
				// Old dots are removed first so a repeated banner load does not double the
				// indicators.
				if(imgItemsGroup.getChildCount()>0){
					imgItemsGroup.removeAllViews();
				}
				imgItems=new ImageView[bannerList.size()];
				for (int i =0; i < bannerList.size(); i++) {
					LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(20,20);
			    	imageparams.rightMargin = 10;
					ImageView imgItem =new ImageView(context);
					imgItem.setLayoutParams(imageparams);
					imgItems[i]=imgItem;
					// The first dot starts selected, matching the gallery's first position.
					if(i==0){
						imgItems[i].setBackgroundResource(R.drawable.pager_bg_sel); 
					}else {
						imgItems[i].setBackgroundResource(R.drawable.pager_bg_nosel); 
					}
					imgItemsGroup.setOrientation(LinearLayout.HORIZONTAL);
					imgItemsGroup.addView(imgItem);
				}
				galleryadapter=new HomeGalleryAdapter(context,bannerList);
				gallery.setAdapter(galleryadapter);
				autoScroll(bannerList.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a successful answer with non-null data replaces bannerList and rebuilds the gallery; a
	 * failure or empty answer keeps the current banners and shows nothing.
	 */
	private void initBanner(){
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.SLIDE, null, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] response) {
				try {
					Gson gson=new Gson();
					GameDetailListResult result=gson.fromJson(new String(response,"UTF-8"),
							new TypeToken<GameDetailListResult>(){}.getType());
					if(result.getRet()==0){
						if(result.getData()!=null){
							bannerList.clear();
							bannerList.addAll(result.getData());
							initGallery();
						}
					}else{
						UtilTools.showToast(result.getMsg(), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}
	
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			if(list==null||adapter==null){
				return;
			}
			String state=intent.getStringExtra("action");
			GameDetail gameDetail=(GameDetail)intent.getSerializableExtra("gameDetail");
			// Events without a game are ignored, since matching is by its apk url.
			if(gameDetail==null){
				return;
			}
			String url=gameDetail.getApkurl();
			Log.e("==题材==BroadcastReceiver==state=",state);
			// Each known state sets a fixed status code on every game in list whose apk url equals
			// the broadcast one, then redraws; recList is not touched. The "fresh" state instead
			// recomputes all statuses.
			if(state.equals("com.jalnotra.xinkuai.game.fresh")){
				UtilTools.downData(list);
				adapter.notifyDataSetChanged();
			}
			if(state.equals("com.jalnotra.xinkuai.game.delete")){
				for(GameDetail game:list){
					if(game.getApkurl().equals(url)){
						game.setDownloadStatus(8);
					}
				}
				// Delete also hands the adapter the current url list from AppConfig before
				// redrawing.
				adapter.setListUrl(AppConfig.getInstance().getListUrl());
				adapter.notifyDataSetChanged();
			}
			if(state.equals("com.jalnotra.xinkuai.game.continue")){
				for(GameDetail game:list){
					if(game.getApkurl().equals(url)){
						game.setDownloadStatus(2);
					}
				}
				adapter.notifyDataSetChanged();
			}
			if(state.equals("com.jalnotra.xinkuai.game.puase")){
				for(GameDetail game:list){
					if(game.getApkurl().equals(url)){
						game.setDownloadStatus(3);
					}
				}
				adapter.notifyDataSetChanged();
			}
			if(state.equals("com.jalnotra.xinkuai.game.faild")){
				for(GameDetail game:list){
					if(game.getApkurl().equals(url)){
						game.setDownloadStatus(5);
					}
				}
				adapter.notifyDataSetChanged();
			}
			if(state.equals("com.jalnotra.xinkuai.game.add")){
				for(GameDetail game:list){
					if(game.getApkurl().equals(url)){
						game.setDownloadStatus(2);
					}
				}
				adapter.notifyDataSetChanged();
			}
			if(state.equals("com.jalnotra.xinkuai.game.installed")){
				for(GameDetail game:list){
					if(game.getApkurl().equals(url)){
						game.setDownloadStatus(10);
					}
				}
				adapter.notifyDataSetChanged();
			}
			if(state.equals("com.jalnotra.xinkuai.game.finish")){
				for(GameDetail game:list){
					if(game.getApkurl().equals(url)){
						game.setDownloadStatus(6);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread and unregisters the receiver that onCreateView registered once;
		// an unregister failure is only printed.
		if(autoGallery!=null){
			autoGallery.cancel();
		}
		try {
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_button_top:
			listView.setSelection(0);
			break;
		case R.id.loading_again_btn:
			// Shows the loading view, resets to page 1, removes the end footer and reloads both
			// the list and the banners.
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			nowpage=1;
			page=1;
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.removeFooterView(footView);
			adapter.notifyDataSetChanged();
			initData(nowpage);
			initBanner();
			UtilTools.showToast("刷新重试", context);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Same reset as the retry button, without the loading view and toast.
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		nowpage=1;
    	page=1;
		// Until the first page answers, scrolling asks for no next page.
		loadfinish=false;
    	pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Removes the end marker added when a page came back empty.
		listView.removeFooterView(footView);
		adapter.notifyDataSetChanged();
		initData(nowpage);
		initBanner();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// As on the scroll path, a page is asked for only while nowpage is below totalPage;
		// otherwise, once the end is reached, only the pull animation is ended.
		if(nowpage<totalPage){
			nowpage=++page;
			initData(nowpage);
		}else{
			if(lastPageReached==true){
				adapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are taken modulo the banner count, so position 5 with three banners selects
		// dot 2; an empty bannerList runs no loop.
		if(bannerList.size()>=0){
			for(int i=0;i<bannerList.size();i++){
				if(i==position % bannerList.size()){
					imgItems[i].setBackgroundResource(R.drawable.pager_bg_sel); 
				}else{
					imgItems[i].setBackgroundResource(R.drawable.pager_bg_nosel); 
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * Opens a screen by the banner's type: "1" a strategy detail with the game and type, "2" a
	 * game detail, "3" a welfare detail by id; any other type opens nothing.
	 */
	class GalleryItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			GameDetail game=bannerList.get(position%bannerList.size());
			Intent intent=new Intent();
			if(game.getType().equals("1")){
				intent.putExtra("game", game);
				intent.putExtra("type", "1");
				intent.setClass(context, GameStrategyDetailClass.class);
				startActivity(intent);
			}else if(game.getType().equals("2")){
				intent.putExtra("data", game);
				intent.setClass(context, GameDetailClass.class);
				startActivity(intent);
			}else if(game.getType().equals("3")){
				intent.putExtra("snid", game.getId());
				intent.setClass(context, WelfareDetail.class);
				startActivity(intent);
			}
		}
	}
	private void autoScroll(int count){
		// setSelection runs on the thread that created this Handler rather than on the Timer's own
		// thread, where ScrollTime runs.
		Handler autoGalleryHandler = new Handler (new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) { 
					case 1:
						gallery.setSelection(msg.getData().getInt("pos")); 
						break;    
				}                                     
				return false;    
			}
		});
		// A new banner load replaces the running timer; onDestroy cancels the last one.
		if(autoGallery!=null){
			autoGallery.cancel();
		}
		autoGallery = new Timer();    
		// First tick after five seconds, then every five seconds.
		autoGallery.schedule(new ScrollTime(autoGalleryHandler,count),5000,5000);
	}
	/**
	 * Each tick reads the gallery's current position and posts the next, wrapping to 0 after the
	 * last: with four banners, 0, 1, 2, 3, 0.
	 */
	class ScrollTime extends TimerTask{
		int galleryPosition = 0;
		int count=0;
		Handler autoGalleryHandler;
		public ScrollTime(Handler autoGalleryHandler,int count) {
			this.count=count;
			this.autoGalleryHandler=autoGalleryHandler;
		}
		@Override
		public void run() {
			galleryPosition=gallery.getSelectedItemPosition();
			if(galleryPosition < (count-1)){
				galleryPosition += 1;
			}else{
				galleryPosition = 0;
			}
			Message msg =new Message();
			Bundle data = new Bundle();
			data.putInt("pos", galleryPosition);
			msg.setData(data);
			msg.what = 1;
			//发送消息
			autoGalleryHandler.sendMessage(msg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		int posi=position-2;
		// Rows 0 and 1 are the pull header and the banner header, not list rows.
		if(posi<0){
			return;
		}
		// Recommended games are taken to sit at posi 4, 11 and then every 9 rows (20, 29, ...).
		// pos counts those 9-row steps from 11, so posi 20 gives pos 1 and recList index 2;
		// integer division truncates toward zero, so posi 4 to 19 all give 0.
		int pos=(posi-11)/9;
		// A slot counts as recommended only when recList has an entry for it; otherwise the row is
		// read from list.
		if((posi==4&&1<=recList.size())||
				(posi==11&&2<=recList.size())||(posi>=20&&(posi-11)%9==0&&pos<=recList.size()-2)){
			GameDetail game=null;
			if(posi==4){
				game=recList.get(0);
			}else if(posi==11){
				game=recList.get(1);
			}else if(posi>=20&&(posi-11)%9==0){
				game=recList.get(pos+1);
			}else{
				game=recList.get(pos+1);
			}
			Intent intent=new Intent();
			if(game.getType().equals("1")){
				intent.putExtra("game", game);
				intent.putExtra("type", "1");
				intent.setClass(context, GameStrategyDetailClass.class);
				startActivity(intent);
			}else if(game.getType().equals("2")){
				intent.putExtra("data", game);
				intent.setClass(context, GameDetailClass.class);
				startActivity(intent);
			}else if(game.getType().equals("3")){
				intent.putExtra("snid", game.getId());
				intent.setClass(context, WelfareDetail.class);
				startActivity(intent);
			}
		}else{
			// Game rows subtract the recommended rows above them: posi 25 has three above (4, 11,
			// 20), pos is 1, so 25-1-2 gives list index 22. When recList runs out, all its entries
			// lie above, so its size is subtracted; rows before 4 map straight through.
			GameDetail game=null;
			if(posi>=4&&posi<11&&1<=recList.size()){
				game=list.get(posi-1);
			}else if(posi>=11&&posi<20&&2<=recList.size()){
				game=list.get(posi-2);
			}else if(posi>=20&&pos<=recList.size()-2){
				game=list.get(posi-pos-2);
			}else{
				if(posi>=4&&pos+2>recList.size()){
					game=list.get(posi-(recList.size()));
				}else{
					game=list.get(posi);
				}
			}
			if(game!=null){
				Intent intent=new Intent(context, GameDetailClass.class);
				intent.putExtra("data", game);
				startActivity(intent);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Positions include the pull header and banner header.
		int lastItemid = listView.getLastVisiblePosition();
		// The back-to-top button shows once the last visible row reaches 15 and hides below that.
		if(lastItemid>=15){
			if(clickTop.getVisibility()==View.GONE){
				setVisibileAnimation();
			}
		}else{
			if(clickTop.getVisibility()==View.VISIBLE){
				setGoneAnimation();
			}
		}
		// Loading starts once the last visible row is within ten rows of the end: 40 rows with row
		// 29 visible gives 30 >= 30.
		if (lastItemid + 1 >= totalItemCount -5||lastItemid + 1 >= totalItemCount -10) {
			if (totalItemCount > 0) {
				if(nowpage<totalPage){
					if(loadfinish==true){
						loadfinish=false;
						nowpage=++page;
						initData(nowpage);
					}
				}else{
					// At the end, the first scroll after an answer ends the refresh animation;
					// loadfinish stays false afterwards, so this runs once per answer.
					if(nowpage>=totalPage){
						if(loadfinish==true){
							loadfinish=false;
							lastPageReached=true;
				        	pullListView.onRefreshComplete();
				        	adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
