/*
 * Shows a paged list of circles fetched by HTTP POST, with pull-down to reload from page 1 and
 * pull-up or scrolling near the end to fetch the next page. initData sends one request per page.
 * Its callback appends the results to circlelist, which the adapter displays, and raises totalPage
 * so that one more page may be asked for. The paging fields page, nowpage, totalPage, loadfinish
 * and lastPageReached are shared by the request callbacks, the pull handlers and the scroll
 * listener. Every reset sets nowpage and page to 1 before calling initData.
 */
package com.jalnotra.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.CircleListAdapter;
import com.jalnotra.bean.Circle;
import com.jalnotra.bean.CircleListResult;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.Mode;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.OnRefreshListener2;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 更多圈子
 */
public class MoreInterestCircle extends BaseActivity implements OnClickListener, OnRefreshListener2<ListView>, OnItemClickListener, OnScrollListener {
	private LayoutInflater inflater;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private View footView;
	private CircleListAdapter circleListAdapter;
	private List<Circle> circlelist = new ArrayList<Circle>();
	// 判断是否到达总页数
	private int totalPage = 0;
	/**
	 * page counts pages requested so far and nowpage is the page whose response is awaited; they
	 * move together, and a failure steps both back.
	 */
	private int page = 1;
	private int nowpage = 1;
	private LinearLayout loadingLayout, loadingBeginLayout, loadingAgainLayout;
	private Button loadingAgainBtn, clickTop;
	private TextView loadingNodata;
	private LinearLayout back;
	private Context context;
	/**
	 * Set false just before a scroll-triggered request and true when its response arrives, so the
	 * repeatedly fired onScroll starts only one request at a time.
	 */
	private boolean loadfinish = false;
	private boolean lastPageReached = false;
	public static MoreInterestCircle newInstance() {
		return new MoreInterestCircle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		// Footer shown under the list once the server returns no more data; inflated without a
		// parent so it can be added to and removed from the list later.
		footView = inflater.inflate(R.layout.footer_listview_complete, null);
		setContentView(R.layout.activity_circle_more);
		context = this.getApplicationContext();
		initView();
		// The first request is page 1, whose success clears the list and resets totalPage.
		nowpage = 1;
		page = 1;
		initData(nowpage);
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		clickTop = (Button) findViewById(R.id.circle_more_button_top);
		clickTop.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.circle_more_back);
		back.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);
		pullListView = (PullToRefreshListView) findViewById(R.id.category_new_listview);
		// Both pull directions are enabled; each request's onStart narrows this to pull-down until
		// its response arrives.
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		// The adapter is given circlelist; the callbacks change that list and then call
		// notifyDataSetChanged.
		circleListAdapter = new CircleListAdapter(circlelist, this, null);
		listView.setAdapter(circleListAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		circleListAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载滚动到顶部按钮动画
	 */
	private void setVisibleAnimation() {
		// Checking visibility first keeps repeated onScroll calls from restarting the fade on
		// every frame.
		if (clickTop.getVisibility() == View.GONE) {
			clickTop.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}

	/**
	 * 滚动到顶部按钮动画消失
	 */
	private void setGoneAnimation() {
		if (clickTop.getVisibility() == View.VISIBLE) {
			clickTop.setVisibility(View.GONE);
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.3f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}

	/**
	 * 加载数据
	 */
	private void initData(int pagenum) {
		RequestParams map = new RequestParams();
		// The session id is sent only when logged in; the 1-based page number is always sent as a
		// string.
		if (AppConfig.getInstance().getlogined(context)) {
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		map.put("page", String.valueOf(pagenum));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.CIRCLELIST, map, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// While a request runs only pull-down is allowed, so a pull-up cannot start a
				// second page request.
				pullListView.setMode(Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] response) {
				// A page asked for before a pull-down reset the paging is stale: it changes nothing.
				if (pagenum != nowpage) {
					return;
				}
				pullListView.setMode(Mode.BOTH);
				Gson gson = new Gson();
				try {
					pullListView.onRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					// Any exception from decoding, parsing or a null result is caught and printed,
					// leaving the list unchanged.
					String result = new String(response, "UTF-8");
					TypeToken<CircleListResult> token = new TypeToken<CircleListResult>() {
					};
					CircleListResult circleListResult = gson.fromJson(result, token.getType());
					// Any ret other than 0 shows the server's msg as a toast and leaves the list
					// as it is.
					if (circleListResult.getRet() == 0) {
						if (nowpage == 1) {
							// totalPage stays one ahead of the last page that had data: page 1
							// with data gives 1 then 2, so nowpage 1 < 2 allows page 2, and so on.
							totalPage = 1;
							circlelist.clear();
							if (circleListResult.getData() == null) {
								loadingNodata.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								loadingNodata.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
						if (circleListResult.getData() != null) {
							totalPage++;
							circlelist.addAll(circleListResult.getData());
						} else {
							// A page with no data ends paging: totalPage is not raised, the footer
							// is added and pull-up is turned off.
							lastPageReached = true;
							listView.addFooterView(footView, null, false);
							pullListView.setMode(Mode.PULL_FROM_START);
						}
					} else {
						UtilTools.showToast(circleListResult.getMsg(), context);
					}
					loadfinish = true;
					circleListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] response, Throwable error) {
				if (pagenum != nowpage) {
					return;
				}
				pullListView.setMode(Mode.BOTH);
				// Rolling both counters back makes the same page be asked for again, e.g. page 3
				// fails, both become 2, and the next pull-up or scroll requests 3 again.
				nowpage--;
				page--;
				loadingBeginLayout.setVisibility(View.GONE);
				loadingAgainLayout.setVisibility(View.VISIBLE);
				pullListView.onRefreshComplete();
				loadfinish = true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重新加载
			case R.id.loading_again_btn:
				// Retry shows the loading view again and restarts from page 1 with the footer
				// removed.
				loadingLayout.setVisibility(View.VISIBLE);
				loadingBeginLayout.setVisibility(View.VISIBLE);
				loadingAgainLayout.setVisibility(View.GONE);
				nowpage = 1;
				page = 1;
				pullListView.setMode(Mode.BOTH);
				listView.removeFooterView(footView);
				circleListAdapter.notifyDataSetChanged();
				initData(nowpage);
				UtilTools.showToast("刷新重试", context);
				break;
			case R.id.circle_more_back:
				finish();
				break;
			case R.id.circle_more_button_top:
				// Jumps the list straight back to its first row.
				listView.setSelection(0);
				break;
			default:
				break;
		}

	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		nowpage = 1;
		page = 1;
		pullListView.setMode(Mode.BOTH);
		// The footer is removed before reloading so it comes back only if paging ends again.
		listView.removeFooterView(footView);
		circleListAdapter.notifyDataSetChanged();
		initData(nowpage);
	}

	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// A new page is requested only while totalPage is ahead of nowpage; once paging has ended
		// the pull just closes its indicator.
		if (nowpage < totalPage) {
			nowpage = ++page;
			initData(nowpage);
		} else if (lastPageReached) {
			circleListAdapter.notifyDataSetChanged();
			pullListView.onRefreshComplete();
		}
	}

	// ItemClick
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, TopicClass.class);
		// The adapter position is one past the index into circlelist, so one is subtracted.
		Circle circle = circlelist.get(position - 1);
		intent.putExtra("data", circle);
		startActivity(intent);
	}

	// listView滚动监听
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// listView滚动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后可见位置达到15时出现
		int lastItemid = listView.getLastVisiblePosition();
		// The jump-to-top button appears once the last visible position reaches 15 and hides below
		// that.
		if (lastItemid >= 15) {
			if (clickTop.getVisibility() == View.GONE) {
				setVisibleAnimation();
			}
		} else {
			if (clickTop.getVisibility() == View.VISIBLE) {
				setGoneAnimation();
			}
		}
		// Together the two clauses hold whenever the last visible row is within ten of the end,
		// e.g. 30 rows with position 19 visible gives 20 >= 20.
		if ((lastItemid + 1) >= totalItemCount - 5 || (lastItemid + 1) >= totalItemCount - 10) {
			// Nothing is triggered while the list has no rows.
			if (totalItemCount > 0) {
				if (nowpage < totalPage && loadfinish) {
					loadfinish = false;
					nowpage = ++page;
					initData(nowpage);
				} else if (nowpage >= totalPage && loadfinish) {
					loadfinish = false;
					lastPageReached = true;
					pullListView.onRefreshComplete();
					circleListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page and session tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart("更多圈子");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多圈子");
		MobclickAgent.onPause(this);
	}
}
