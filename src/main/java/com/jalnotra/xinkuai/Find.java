/*
 * Shows a paged list of topics from the server, loading page 1 on creation and further pages when
 * the user pulls up or scrolls near the end. nowpage and page move together as the page being
 * requested. While pages keep returning data, totalPage stays one ahead of the pages loaded, and
 * loadfinish lets the scroll handler start only one request at a time. An answer with null data
 * marks the end: pull-up is turned off and a footer is added. Pull-down and the retry button reset
 * the counters and start again from page 1.
 */
package com.jalnotra.xinkuai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.FindListAdapter;
import com.jalnotra.bean.Topic;
import com.jalnotra.bean.TopicResult;
import com.jalnotra.circle.BulletinDetail;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Listens to its own list for scrolling, row taps and both pull directions, and to the back-to-top
 * and retry buttons.
 */
public class Find extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private Context context = null;
	private Button clickTop;
	private LinearLayout loadingLayout, loadingBeginLayout, loadingAgainLayout;
	private Button loadingAgainBtn;
	private TextView loadingNodata;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private FindListAdapter adapter;
	private List<Topic> topiclist = new ArrayList<Topic>();
	private View view;
	/**
	 * Set to 1 by page 1 and then raised by one for each page that returns data, so after page 1
	 * loads it is 2 and page 2 may be requested. Example: pages 1 and 2 return data (totalPage 3)
	 * and page 3 returns null. nowpage 3 is then no longer below totalPage, so loading stops.
	 */
	private int totalPage = 0;
	private View footView;
	/**
	 * page is the newest page asked for, and each answer's page number is compared with it to drop
	 * stale answers. nowpage moves with it and decides whether an answer resets the list.
	 */
	private int page = 1;
	private int nowpage = 1;
	/**
	 * Set when an answer or failure arrives and cleared when scrolling or pull-down starts a
	 * request, so onScroll starts no second request while one is out.
	 */
	private boolean loadfinish = false;
	/**
	 * Set once a page comes back empty or scrolling reaches totalPage; onPullUpToRefresh then only
	 * closes its indicator.
	 */
	private boolean lastPageReached = false;

	public static Find newInstance() {
		Find newFragment = new Find();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_find, container, false);
		// Inflated once and reused. It is added below the last topic when the end is reached and
		// removed on pull-down or retry.
		footView = inflater.inflate(R.layout.footer_listview_complete, null);
		context = getActivity();
		initView();
		// Both counters start at page 1 before the first request.
		nowpage = 1;
		page = 1;
		initData(nowpage);
		return view;
	}

	private void initView() {

		clickTop = (Button) view.findViewById(R.id.find_button_top);
		clickTop.setOnClickListener(this);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) view
				.findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) view
				.findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) view.findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) view.findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		/** PullList控件 */
		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.find_listview);
		// Both pull directions start enabled; initData narrows this to pull-down while a request
		// runs.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		adapter = new FindListAdapter(topiclist, context);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fades the back-to-top button in only when it is hidden, so repeated scroll events do not
	 * restart the animation.
	 */
	private void setVisibileAnimation() {
		if (clickTop.getVisibility() == View.GONE) {
			clickTop.setVisibility(View.VISIBLE);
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

	/**
	 * Posts a request for one page, adding the session id when logged in. Answers for a page newer
	 * than page are ignored. Otherwise, page 1 resets the list, and any page with data is
	 * appended.
	 */
	private void initData(final int pagenum) {
		RequestParams map = new RequestParams();
		if (AppConfig.getInstance().getlogined(context)) {
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		map.put("page", String.valueOf(pagenum));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.FIND, map, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Pull-up is disabled while the request runs; answers that are not dropped set
				// BOTH again.
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(int statusCode, Header[] header,
					byte[] response) {
				// An answer for a page asked before a pull-down or retry is dropped; the new first
				// page's answer replaces the list.
				if (pagenum > page) {
					return;
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH); // 设置pull的模式
				Gson gson = new Gson();
				try {
					pullListView.onRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					TopicResult result = gson.fromJson(new String(response,
							"UTF-8"), new TypeToken<TopicResult>() {
					}.getType());
					if (result.getRet() == 0) {
						// Page 1 clears the list and sets totalPage to 1, and the append below
						// then raises it to 2.
						if (nowpage == 1) {
							totalPage = 1;
							topiclist.clear();
							if (result.getData() == null) {
								loadingNodata.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								loadingNodata.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
						if (result.getData() != null) {
							totalPage += 1;
							topiclist.addAll(result.getData());
						} else {
							// A page with no data is the end, so pull-up is turned off and the
							// non-selectable footer is added.
							lastPageReached = true;
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							listView.addFooterView(footView, null, false);
						}
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
					// Also set after a non-zero ret, so scrolling may ask again while the list
					// stays unchanged.
					loadfinish = true;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// An unreadable answer fails like a lost one; with no topics shown, retry shows.
					loadingLayout.setVisibility(topiclist.isEmpty() ? View.VISIBLE : View.GONE);
					onFailure(statusCode, header, response, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header,
					byte[] response, Throwable error) {
				if (pagenum > page) {
					return;
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				// Both counters step back so the failed page is requested again. If page 2 fails
				// they return to 1, and the next scroll requests 2.
				nowpage -= 1;
				page -= 1;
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
		case R.id.find_button_top:
			listView.setSelection(0);
			break;
		case R.id.loading_again_btn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			// Retry restarts from page 1, shows the loading layout again and drops the end footer
			// before the request.
			nowpage = 1;
			page = 1;
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.removeFooterView(footView);
			adapter.notifyDataSetChanged();
			initData(nowpage);
			UtilTools.showToast("刷新重试", context);
			break;
		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItemid = listView.getLastVisiblePosition();
		// The back-to-top button appears once the last visible position reaches 15 and fades out
		// below that.
		if (lastItemid >= 15) {
			if (clickTop.getVisibility() == View.GONE) {
				setVisibileAnimation();
			}
		} else if (lastItemid < 15) {
			if (clickTop.getVisibility() == View.VISIBLE) {
				setGoneAnimation();
			}
		}
		// 判断滚动到底部并且Listview没有数据变化的时候去自动加载更多
		if (lastItemid + 1 >= totalItemCount - 5
				|| lastItemid + 1 >= totalItemCount - 10) {
			// Example: with 30 items, a last visible position of 19 gives 20 >= 20, which meets
			// the second test, so the next page is started if one is due.
			if (totalItemCount > 0) {
				// A next page is requested only when totalPage allows it and no earlier answer is
				// pending. At the end, the flag stays cleared until some later request answers.
				if (nowpage < totalPage && loadfinish) {
					loadfinish = false;
					nowpage += 1;
					page += 1;
					initData(nowpage);
				} else if (nowpage >= totalPage && loadfinish) {
					loadfinish = false;
					lastPageReached = true;
					pullListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, BulletinDetail.class);
		// Row position 1 maps to topiclist index 0, so the index is always one less than the
		// tapped position.
		intent.putExtra("data", topiclist.get(position - 1));
		startActivity(intent);
	}

	// PullList下拉刷新事件
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		// Pull-down restarts from page 1 and drops the end footer; removeFooterView does nothing
		// if the footer isn't attached. Until the first page answers, scrolling asks for no next page.
		nowpage = 1;
		page = 1;
		loadfinish = false;
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.removeFooterView(footView);
		adapter.notifyDataSetChanged();
		initData(nowpage);
	}

	// PullList上拉加载更多事件
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// With no page left (the end, or a failed first page at nowpage 0), the indicator is only closed.
		if (nowpage < totalPage) {
			nowpage += 1;
			page += 1;
			initData(nowpage);
		} else if (lastPageReached || nowpage == 0) {
			adapter.notifyDataSetChanged();
			pullListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing, ended under the same name in onPause.
		MobclickAgent.onPageStart("发现");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发现");
	}
}
