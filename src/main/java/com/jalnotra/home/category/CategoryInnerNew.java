/*
 * Shows a paged, pull-to-refresh list of games for a tag, a category, a must-play position or the
 * user's collection, and keeps each row's download status in step with local broadcasts.
 * onCreateView inflates the view once, recovers from, catid and isrec from the arguments, picks
 * the request key and URL, and loads page 1. initData posts a page number; its success handler
 * appends rows to the shared list and counts totalPage, and its failure handler rolls the page
 * counters back and shows a retry layout. Later pages come from pulling up or scrolling near the
 * end, and both are gated by the page counters. Pulling down and the retry button restart at page
 * 1.
 */
package com.jalnotra.home.category;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.GameThemeListAdapter;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailListResult;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.interfaces.OnGameCollect;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragment;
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

import org.apache.http.Header;

@SuppressLint("ValidFragment")
public class CategoryInnerNew extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener,
		AbsListView.OnScrollListener, OnGameCollect {

	LocalBroadcastManager broadcastManager;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private View view;
	private GameThemeListAdapter gameThemeListAdapter;
	private Button clickTop;
	/**
	 * Rows shown by the adapter, holding every loaded page in order. It is cleared only when a
	 * page-1 answer arrives, and the broadcast receiver edits its items in place.
	 */
	private List<GameDetail> list = new ArrayList<GameDetail>();
	private Context context = null;
	private LinearLayout loadingLayout, // 加载布局
			loadingBeginLayout, // 加载动画
			loadingAgainLayout; // 重新加载布局

	private Button loadingAgainBtn; // 重新加载按钮

	private TextView loadingNodata;
	/**
	 * Reset to 1 by each page-1 answer and raised by one for each page that returns data. If pages
	 * 1 and 2 have data and page 3 is empty, it reads 2, then 3, then stays at 3, so nowpage 3 is
	 * no longer below it and no page 4 is asked for.
	 */
	private int totalPage = 0; //总页数
	private View footView;
	private int nowpage = 1;
	/**
	 * Gates scroll-triggered loading. It is cleared before a scroll request and set again once an
	 * answer or a failure is handled, so one burst of scroll events sends only one request.
	 */
	private boolean loadfinish = false; //上一本分是否加载完毕
	private boolean lastPageReached = false; //是否已加载到最后一页
	private String url;// 独立出来
	private boolean isCategory = false; // 是否是分类，分类有参数isrec
	private String from; // 从哪里进入的
	private String idKey; // 根据从哪里进入来区分key
	private int catid; // 分类ID
	private int isrec;
	/**
	 * Highest page number asked for. nowpage is set from it, and answers for a pagenum above it
	 * are dropped.
	 */
	private int page = 1;
	public CategoryInnerNew(){
		
	}
	public CategoryInnerNew(String from, int catid, int isrec) {
		this.from = from;
		this.catid = catid;
		this.isrec = isrec;
		// 系统用空构造重建时从参数里取回
		Bundle args = new Bundle();
		args.putString("from", from);
		args.putInt("catid", catid);
		args.putInt("isrec", isrec);
		setArguments(args);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Whenever this page stops being the visible one, the download records are saved through
		// OperateDB; any exception is only printed.
		if (!isVisibleToUser) {
			try {
				OperateDB.saveDownloads();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static CategoryInnerNew newInstance(String from, int catid, int isrec) {
		CategoryInnerNew newFragment = new CategoryInnerNew(from, catid, isrec);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation. A kept view must first be detached
		// from its old parent, because Android will not add a view that still has a parent to the
		// new container.
		if (view == null) {

			view = inflater.inflate(R.layout.fragment_category_new, container,false);
			footView = inflater.inflate(R.layout.footer_listview_complete, null);
			context = getActivity();
			// from is null only when the system rebuilt the fragment through the empty
			// constructor, so the values are read back from the arguments bundle.
			if (from == null) {
				from = getArguments().getString("from");
				catid = getArguments().getInt("catid");
				isrec = getArguments().getInt("isrec");
			}
			
			// The receiver is registered only when the view is first built, and it is unregistered
			// in onDestroy.
			broadcastManager= LocalBroadcastManager.getInstance(context);
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("com.jalnotra.xinkuai.game.downloadType");
			broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);

			// 初始化请求链接
			if (from.equals("theme")) {// 标签
				idKey = "cateid";
				url = MyConstantsbase.TICAI;
				isCategory = true;
			} else if (from.equals("type")) {// 类别
				idKey = "catid";
				url = MyConstantsbase.LIST;
				isCategory = true;
			} else if (from.equals("mustplay")) {// 必玩
				idKey = "posid";
				url = MyConstantsbase.POSITION;
			}

			initView();
			nowpage = 1;
			page = 1;
			initData(nowpage);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		
		return view;
	}

	// 初始化控件
	private void initView() {
		clickTop = (Button) view.findViewById(R.id.category_new_button_top);
		clickTop.setOnClickListener(this);

		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) view.findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) view.findViewById(R.id.loading_again_layout);

		loadingAgainBtn = (Button) view.findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) view.findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.category_new_listview);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);

		listView = pullListView.getRefreshableView();
		// 标记为收藏
		if(from.equals("collect")){
			listView.setTag("collect_game");
		}
		
		// Only the must-play page with catid 45 gets the "rank" adapter style; every other page
		// gets "default".
		if(catid==45&&from.equals("mustplay")){
			gameThemeListAdapter = new GameThemeListAdapter(list, context,listView,"rank");
		}else{
			gameThemeListAdapter = new GameThemeListAdapter(list, context,listView, "default");
		}
		
		listView.setAdapter(gameThemeListAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		gameThemeListAdapter.notifyDataSetChanged();
	}

	private void setVisibileAnimation() {
		if (clickTop.getVisibility() == View.GONE) {
			clickTop.setVisibility(View.VISIBLE);
			// Fades the button in from 30% to full opacity over 300 ms. The visibility check keeps
			// repeated scroll events from restarting the animation.
			AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}

	private void setGoneAnimation() {
		if (clickTop.getVisibility() == View.VISIBLE) {
			clickTop.setVisibility(View.GONE);
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.3f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}

	// 初始化数据
	private void initData(final int pagenum) {

		RequestParams map = new RequestParams();
		// The collection is fetched by the user's session id and type 1 instead of by a category
		// id.
		if (from.equals("collect")) {
			url = MyConstantsbase.COLLECT;
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
			map.put("type", 1);
		} else {
			map.put(idKey, catid);
		}
		if (isCategory) {
			map.put("isrec", isrec);
		}
		map.put("page", String.valueOf(pagenum));

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);

		client.post(url, map, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Pull-up is turned off while a request runs; success and failure turn it back on.
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				// An answer for a page asked before a pull-down or retry is dropped; the new first
				// page's answer replaces the list.
				if (pagenum > page) {
					return;
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				Gson gson = new Gson();
				try {
					pullListView.onRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					GameDetailListResult result = gson.fromJson(new String(body,
							"UTF-8"),	new TypeToken<GameDetailListResult>() {}.getType());
					if (result.getRet() == 0) {
						// nowpage equals 1 only after the first load, a pull-down or a retry. Here
						// the old rows are dropped and the no-data text is shown if page 1 came
						// back empty.
						if (nowpage == 1) {
							totalPage = 1;
							list.clear();
							if (result.getData() == null) {
								loadingNodata.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								loadingNodata.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
						// A page with no data marks the end: pull-up is disabled again and the
						// non-selectable "complete" footer is added.
						if (result.getData() != null) {
							totalPage = totalPage+1;
							list.addAll(result.getData());
						} else {
							lastPageReached = true;
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							listView.addFooterView(footView, null, false);
						}
					} else {
						// A non-zero ret only shows the server's message; the list is left
						// unchanged.
						UtilTools.showToast(result.getMsg(), context);
					}

					// If parsing throws above, this line is not reached, so scroll-triggered
					// loading stays off until a later request is handled.
					loadfinish = true;
					gameThemeListAdapter.notifyDataSetChanged();
					UtilTools.downData(list);

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
				if (pagenum > page) {
					return;
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				// Rolls the counters back so the next request asks for the same page again. If
				// page 3 fails, both counters return to 2, and the next scroll asks for page 3
				// once more.
				nowpage -= 1;
				page -=1;
				
				loadingBeginLayout.setVisibility(View.GONE);
				loadingAgainLayout.setVisibility(View.VISIBLE);
				pullListView.onRefreshComplete();
				loadfinish = true;
			}


		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// All cleanup sits in one try block. If a step throws, for example because the adapter
			// is still null when no view was ever built, the steps after it are skipped.
			gameThemeListAdapter.stopHandler();
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
			pullListView.releaseListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		// The old rows stay on screen until the page-1 answer clears them in onSuccess. The footer
		// is removed so the list can grow again.
		nowpage = 1;
		page = 1;
		// Until the first page answers, scrolling asks for no next page.
		loadfinish = false;
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.removeFooterView(footView);
		gameThemeListAdapter.notifyDataSetChanged();
		initData(nowpage);

	}

	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// Asks for the next page only while nowpage is below totalPage. Unlike scrolling, this
		// does not check loadfinish.
		if (nowpage < totalPage) {
			nowpage =page+1;
			page+=1;
			initData(nowpage);
		} else {
			if (lastPageReached) {
				gameThemeListAdapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}
		}
	}

	// Item点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions are one higher than list indexes, so position 1 opens list.get(0).
		if (list.get(position - 1) != null) {
			Intent intent = new Intent(context, GameDetailClass.class);
			intent.putExtra("data", list.get(position - 1));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_new_button_top:
			listView.setSelection(0);
			break;

			// 重新加载按钮
		case R.id.loading_again_btn:
			// Shows the loading animation again and restarts from page 1, in the same way as a
			// pull-down.
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			nowpage = 1;
			page = 1;
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.removeFooterView(footView);
			gameThemeListAdapter.notifyDataSetChanged();
			initData(nowpage);
			UtilTools.showToast("刷新重试", context);
			break;
		}

	}


	
	/**
	 * 广播，用于接受通知，改变下载状态
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "action" extra selects which change to apply. For "fresh", the whole list is
			// re-evaluated through UtilTools.downData. For the other actions, every row whose apk
			// URL matches the broadcast game is set to the status code in that branch, and then
			// the list is redrawn.
			if (list != null && gameThemeListAdapter != null) {
				String state = intent.getStringExtra("action");
				GameDetail changedGame = (GameDetail) intent.getSerializableExtra("gameDetail");
				String url = changedGame.getApkurl();
				Log.e("==题材==BroadcastReceiver==state=", state);
				if (state.equals("com.jalnotra.xinkuai.game.fresh")) {
					UtilTools.downData(list);
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (state.equals("com.jalnotra.xinkuai.game.delete")) {
					for (GameDetail gameDetail: list) {
						if (gameDetail.getApkurl().equals(url)) {
							gameDetail.setDownloadStatus(8);
						}
					}
					// After a delete, the adapter also takes the current URL list from AppConfig.
					gameThemeListAdapter.setListUrl(AppConfig.getInstance().getListUrl());
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (state.equals("com.jalnotra.xinkuai.game.continue")) {

					for (GameDetail gameDetail: list) {
						if (gameDetail.getApkurl().equals(url)) {
							gameDetail.setDownloadStatus(2);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (state.equals("com.jalnotra.xinkuai.game.puase")) {

					for (GameDetail gameDetail: list) {
						if (gameDetail.getApkurl().equals(url)) {
							gameDetail.setDownloadStatus(3);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (state.equals("com.jalnotra.xinkuai.game.faild")) {
					for (GameDetail gameDetail: list) {
						if (gameDetail.getApkurl().equals(url)) {
							gameDetail.setDownloadStatus(5);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (state.equals("com.jalnotra.xinkuai.game.add")) {
					for (GameDetail gameDetail: list) {
						if (gameDetail.getApkurl().equals(url)) {
							gameDetail.setDownloadStatus(2);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (state.equals("com.jalnotra.xinkuai.game.installed")) {
					for (GameDetail gameDetail: list) {
						if (gameDetail.getApkurl().equals(url)) {
							gameDetail.setDownloadStatus(10);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
			}
		}
	};


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItemid = listView.getLastVisiblePosition();
		// The back-to-top button appears once the last visible position reaches 15 and fades out
		// again below it.
		if (lastItemid >= 15) {
			if (clickTop.getVisibility() == View.GONE) {
				setVisibileAnimation();
			}
		} else {
			if (clickTop.getVisibility() == View.VISIBLE) {
				setGoneAnimation();
			}

		}
		// The two tests together hold whenever the last visible row is within ten rows of the end.
		// With 40 items, this starts at position 29.
		if (((lastItemid + 1) >= (totalItemCount - 5))
				|| ((lastItemid + 1) >= (totalItemCount - 10))) {
			if (totalItemCount > 0) {
				if (nowpage < totalPage && loadfinish) {
					loadfinish = false;
					nowpage = page+1;
					page+=1;
					initData(nowpage);
				} else if (nowpage >= totalPage && loadfinish) {
					loadfinish = false;
					lastPageReached = true;
					pullListView.onRefreshComplete();
					gameThemeListAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onGame(boolean edit) {
		// Switches the adapter's edit mode when the OnGameCollect callback fires.
		gameThemeListAdapter.setEdit(edit);
	}
	
}
