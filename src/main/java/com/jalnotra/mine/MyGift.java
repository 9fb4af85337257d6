/*
 * Shows the signed-in user's gift list as a pull-to-refresh ListView that loads one page at a time
 * from a POST endpoint. initData fetches a page, and its handler appends the results to the shared
 * list that the adapter displays. Scrolling near the end, pulling up, pulling down and the retry
 * button all drive initData through the page, nowpage, totalPage and loadfinish counters. A page
 * with no data ends paging by adding a footer and turning pull-up off. Tapping a row passes its
 * card number to UtilTools and shows it in a dialog.
 */
package com.jalnotra.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.WelfareGiftListAdapter;
import com.jalnotra.bean.WelfareGift;
import com.jalnotra.bean.WelfareGiftListResult;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UpdateAppUtil;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyGift extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AbsListView.OnScrollListener, android.widget.AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView pullListView;
	private ListView listView;
	private WelfareGiftListAdapter giftListAdapter;
	/**
	 * Backing list shared with the adapter; only the network callback adds to it or clears it, and
	 * the adapter is notified afterwards.
	 */
	private List<WelfareGift> list = new ArrayList<WelfareGift>();
	private int type;
	/**
	 * One more than the number of pages that returned data, so nowpage < totalPage means another
	 * page may exist: after pages 1 and 2 both return data it is 3, which lets page 3 be
	 * requested.
	 */
	private int totalPage = 0;
	/**
	 * page is the counter advanced by ++page, and nowpage is the page of the latest request; every
	 * path that changes one changes the other, keeping them equal.
	 */
	private int page = 1;
	private int nowpage = 1;
	private LinearLayout back;
	/**
	 * Gate for onScroll. It is false while a request is outstanding (and before the first one
	 * returns) and true after each response, so scrolling starts at most one load at a time.
	 */
	private boolean loadfinish = false;
	private LinearLayout loadingLayout;
	private LinearLayout loadingBeginLayout;
	private LinearLayout loadingAgainLayout;
	private Button loadingAgainBtn;
	private TextView loadingNodata;
	private LayoutInflater inflater;
	private View footView;
	private Context context;
	private Button clickTop;
	/**
	 * Set once an empty page or the scroll check shows there is nothing more; onPullUpToRefresh
	 * then only closes the refresh indicator.
	 */
	private boolean lastPageReached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		// Inflated once with no parent, so the same end-of-list footer can be added to and removed
		// from the ListView repeatedly.
		footView = inflater.inflate(R.layout.footer_listview_complete, null);

		setContentView(R.layout.activity_mygift);
		context = this;
		initView();
		nowpage = 1;
		page = 1;
		initData(nowpage);
	}

	private void initView() {
		clickTop = (Button) findViewById(R.id.mygift_button_top);
		clickTop.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.mine_mygift_back);
		back.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);
		pullListView = (PullToRefreshListView) findViewById(R.id.mine_mygift_listview);
		// BOTH allows pull-down refresh and pull-up loading; the request handlers change this mode
		// while a page loads and at the last page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		giftListAdapter = new WelfareGiftListAdapter(context, list);
		listView.setAdapter(giftListAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		giftListAdapter.notifyDataSetChanged();
	}

	private void setVisibileAnimation(){
		if(clickTop.getVisibility() == View.GONE){
			clickTop.setVisibility(View.VISIBLE);
			//启动动画
			AlphaAnimation aa = new AlphaAnimation(0.3f,1.0f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}

	private void setGoneAnimation(){
		if(clickTop.getVisibility() == View.VISIBLE){
			clickTop.setVisibility(View.GONE);
			//启动动画
			AlphaAnimation aa = new AlphaAnimation(1.0f,0.3f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}

	private void initData(final int pagenum) {
		RequestParams map = new RequestParams();
		map.put("page", String.valueOf(pagenum));
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		final AsyncHttpClient client = new AsyncHttpClient();
		client.post(MyConstantsbase.MYGIFT, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Pull-up is turned off while a request is in flight, so the gesture
						// cannot start another page.
						pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// A page asked for before a pull-down reset the paging is dropped.
						if (pagenum != nowpage) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						Gson gson = new Gson();
						try {
							loadingLayout.setVisibility(View.GONE);
							WelfareGiftListResult result = gson.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<WelfareGiftListResult>() {
									}.getType());
							// Only ret 0 is handled as data; any other code shows the server
							// message and leaves the list as it was.
							if (result.getRet() == 0) {
								//初始页面就没有数据
								if(nowpage == 1){
									// Restarting at page 1 resets totalPage to 1 and clears the
									// old rows here, in the response, so the previous list stays
									// visible until new data arrives.
									totalPage = 1;
									list.clear();
									if(result.getData() == null){
										loadingNodata.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									}else{
										loadingNodata.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
								}
								if(result.getData() != null){
									// Each non-empty page raises totalPage by one, keeping it one
									// ahead of nowpage so the next scroll requests the following
									// page.
									totalPage++;
									list.addAll(result.getData());
								}else{
									// An empty page ends paging: nowpage is no longer below
									// totalPage, the footer appears as a non-selectable row and
									// pull-up stays off. Example: pages 1 and 2 return data and
									// page 3 returns none, leaving nowpage and totalPage both at
									// 3.
									pullListView.onRefreshComplete();
									lastPageReached = true;
									listView.addFooterView(footView,null,false);
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
							loadfinish = true;
							giftListAdapter.notifyDataSetChanged();
							pullListView.onRefreshComplete();
						} catch (Exception e) {
							e.printStackTrace();
							// 和请求失败一样：退回页码，显示重试
							loadingLayout.setVisibility(View.VISIBLE);
							// Calls this handler's own onFailure, which passes the pagenum check
							// and rolls the counters back.
							onFailure(statusCode, headers, response, e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Same stale-request guard as in onSuccess, so a late failure cannot roll
						// back the counters of a newer request.
						if (pagenum != nowpage) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						loadfinish = true;
						// Rolling back nowpage and page makes the next scroll or pull-up ask for
						// the same page again: a failed page 3 leaves both at 2 while totalPage
						// stays 3.
						nowpage--;
						page--;
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);
						pullListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mine_mygift_back:
			finish();
			break;
		case R.id.mygift_button_top:
			listView.setSelection(0);
			break;
		case R.id.loading_again_btn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			// Retry restarts from page 1, turns pull-up back on and removes the end footer,
			// matching a pull-down refresh.
			nowpage = 1;
			page = 1;
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.removeFooterView(footView);
			giftListAdapter.notifyDataSetChanged();
			initData(nowpage);
			UtilTools.showToast("刷新重试", context);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter positions are one ahead of list indexes, so position 1 reads list.get(0).
		String cardNum = list.get(position - 1).getCardnumber();
		UtilTools.getCardNumber(cardNum, context);
		UpdateAppUtil.newInstance(context).dialogShow("卡号：" + cardNum, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// The back-to-top button appears once the last visible position reaches 15 and hides below
		// that; the animation helpers make no change if the button is already in that state.
		int lastItemid = listView.getLastVisiblePosition();
		if(lastItemid >= 15){
			if(clickTop.getVisibility() == View.GONE)
				setVisibileAnimation();
		}else{
			if(clickTop.getVisibility() == View.VISIBLE)
				setGoneAnimation();
		}

		// Fires when the last visible row is within ten rows of totalItemCount; for example, 30
		// items with last position 19 gives 20 >= 20.
		if (lastItemid + 1 >= totalItemCount - 5 || lastItemid + 1 >= totalItemCount - 10) {
			// An empty list never starts a load from scrolling.
			if (totalItemCount > 0) {
				if (nowpage < totalPage && loadfinish == true) {
					// loadfinish is cleared before the request, so further scroll events cannot
					// start a second one.
					loadfinish = false;
					nowpage = ++page;
					initData(nowpage);
				} else if (nowpage >= totalPage && loadfinish == true) {
					// At the last known page this branch runs once per completed response, marking
					// the end and closing any refresh indicator.
					loadfinish = false;
					lastPageReached = true;
					giftListAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		// Pull-down restarts paging at page 1; the list itself is cleared only when that response
		// arrives.
		nowpage = 1;
		page = 1;
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.removeFooterView(footView);
		giftListAdapter.notifyDataSetChanged();
		initData(nowpage);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// Pull-up uses the same nowpage < totalPage test as scrolling, but without the loadfinish
		// gate.
		if (nowpage < totalPage) {
			nowpage = ++page;
			initData(nowpage);
		} else if(lastPageReached) {
			giftListAdapter.notifyDataSetChanged();
			pullListView.onRefreshComplete();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause use the same page name, so the analytics library pairs the page
		// start and end.
		MobclickAgent.onPageStart("我的礼包");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的礼包");
		MobclickAgent.onPause(this);
	}
	
}
