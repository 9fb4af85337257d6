/*
 * Shows collected topics as a paged pull-to-refresh list. Each page is fetched by a POST to the
 * collect endpoint and appended to topiclist, which backs TopicListAdapter. onCreateView builds
 * the views once and requests page 1. Later pages come from onScroll near the list end or from a
 * pull-up, while pull-down and the retry button restart from page 1. These callbacks and the
 * asynchronous response handler share the nowpage, page and totalPage counters and the loadfinish
 * flag. onBulletin switches the adapter's edit mode.
 */
package com.jalnotra.mine.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.jalnotra.adapter.TopicListAdapter;
import com.jalnotra.bean.Topic;
import com.jalnotra.bean.TopicResult;
import com.jalnotra.circle.BulletinDetail;
import com.jalnotra.interfaces.OnBulletinCollect;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragment;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectionMessage extends BaseFragment implements OnClickListener, OnScrollListener, OnItemClickListener,
		OnRefreshListener2<ListView>,OnBulletinCollect {

	private Context context = null;
	private LinearLayout loadingLayout;
	private LinearLayout loadingBeginLayout;
	private LinearLayout loadingAgainLayout;
	private Button loadingAgainBtn;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private Button clickTop; // 顶部按钮

	private TopicListAdapter topicListAdapter;
	private View footView;
	private TextView loadingNodata;
	private View view;

	/**
	 * Stays one ahead of nowpage while pages keep returning data, because each non-empty response
	 * increments it. For example, page 1 with data gives 2, so page 2 may be requested. A page
	 * with no data leaves it equal to nowpage, which stops further requests.
	 */
	private int totalPage = 0; // 总的页数
	/**
	 * Raised together with nowpage through nowpage = ++page, so the two hold the same value. Both
	 * are reset to 1 on refresh or retry and decremented on failure.
	 */
	private int page = 1;// 每页
	private int nowpage = 1; // 当前页
	/**
	 * Gates scroll-triggered loads to one request at a time. It starts false, so scrolling loads
	 * nothing before the first response arrives.
	 */
	private boolean loadfinish = false;
	private boolean lastPageReached = false; // 判断是否已经拉倒底了

	private List<Topic> topiclist = new ArrayList<Topic>();
	/**
	 * Only the value "collect" changes behaviour, by tagging the list view in initView.
	 */
	private String from;

	public CollectionMessage(String from) {
		this.from = from;
	}

	// 系统重建时调用，MyCollection 是唯一的宿主
	public CollectionMessage() {
		this("collect");
	}

	public static CollectionMessage newInstance(String from) {
		return new CollectionMessage(from);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and page 1 requested only once per fragment instance. Later calls
		// return the cached view, so the list contents and page counters survive.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_mycollection_bulletion, container, false);
			footView = inflater.inflate(R.layout.footer_listview_complete, null);
			context = getActivity();
			initView();
			nowpage = 1;
			page = 1;
			initData(nowpage);
		} else {
			// 缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {

		clickTop = (Button) view.findViewById(R.id.mycollection_bulletin_button_top);
		clickTop.setOnClickListener(this);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) view.findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) view.findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) view.findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) view.findViewById(R.id.loading_nodata_tv);

		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		pullListView = (PullToRefreshListView) view.findViewById(R.id.mycollection_bulletin_listview);
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();

		// Any other from value leaves the list view untagged.
		if (from.equals("collect")) {// 标记编辑收藏帖子
			listView.setTag("collect_bulletin");
		}

		topicListAdapter = new TopicListAdapter(topiclist, context);
		listView.setAdapter(topicListAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		topicListAdapter.notifyDataSetChanged();

	}

	// 底部按钮显示动画
	private void setVisibileAnimation() {

		if (clickTop.getVisibility() == View.GONE) {
			clickTop.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}

	}

	// 底部按钮隐藏动画
	private void setGoneAnimation() {

		if (clickTop.getVisibility() == View.VISIBLE) {
			clickTop.setVisibility(View.GONE);
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.3f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}

	}

	/**
	 * Requests one page. A sessionid is sent only when logged in, and type 3 is sent with every
	 * call. The handler below either appends the page or rolls the counters back.
	 */
	private void initData(int pagenum) {

		RequestParams map = new RequestParams();
		if (AppConfig.getInstance().getlogined(context))
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("type", 3);
		map.put("page", String.valueOf(pagenum));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.COLLECT, map, new AsyncHttpResponseHandler() {

			public void onStart() {
				super.onStart();
				// Allowing only pull-down while the request runs keeps a pull-up from starting a
				// second page request.
				pullListView.setMode(Mode.PULL_FROM_START);
			};

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
				pullListView.setMode(Mode.BOTH);
				Gson gson = new Gson();
				try {
					loadfinish = true;
					pullListView.onRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					TopicResult result = gson.fromJson(new String(responseBody, "UTF-8"),
							new TypeToken<TopicResult>() {
							}.getType());
					// A nonzero ret shows the server's message as a toast and leaves the list as
					// it is.
					if (result.getRet() == 0) {
						// Page 1 replaces the list, so totalPage restarts at 1 before the
						// increment below. With no data, the empty-state text takes the list's
						// place.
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
						// Null data ends paging. The completion footer is added and pull-up is
						// disabled. totalPage is not incremented, so nowpage is no longer below
						// it.
						if (result.getData() != null) {
							totalPage++;
							topiclist.addAll(result.getData());
						} else {
							lastPageReached = true;
							listView.addFooterView(footView, null, false);
							pullListView.setMode(Mode.PULL_FROM_START);
						}
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
					topicListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// 和请求失败一样：退回页码，显示重试
					loadingLayout.setVisibility(View.VISIBLE);
					// A parse error takes the failure path below, so the counters are rolled back
					// and the retry layout is shown.
					onFailure(statusCode, header, responseBody, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] responseBody, Throwable error) {

				pullListView.setMode(Mode.BOTH);
				loadfinish = true;
				// Rolls the counters back so the failed page is requested again. After a failed
				// first page they sit at 0 until pull-down or retry resets them to 1.
				nowpage--;
				page--;
				loadingBeginLayout.setVisibility(View.GONE);
				loadingAgainLayout.setVisibility(View.VISIBLE);
				pullListView.onRefreshComplete();
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Resets to page 1 and removes the footer so a list that had ended can grow again. The old
		// items stay until page 1 succeeds and clears topiclist.
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		nowpage = 1;
		page = 1;
		pullListView.setMode(Mode.BOTH);
		listView.removeFooterView(footView);
		topicListAdapter.notifyDataSetChanged();
		initData(nowpage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// Fetches the next page only while totalPage is ahead. Otherwise, once the end has been
		// seen, it just closes the refresh indicator.
		if (nowpage < totalPage) {
			nowpage = ++page;
			initData(nowpage);
		} else {
			if (lastPageReached) {
				topicListAdapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, BulletinDetail.class);
		// The item is taken at position - 1, so a click at position 1 opens the first topic in
		// topiclist.
		intent.putExtra("data", topiclist.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastItemid = listView.getLastVisiblePosition(); // 当前ListView中可见的最后一个Item的ID（从0开始）。

		// The back-to-top button fades in once the row at index 15 is visible and fades out when
		// the last visible row is above it.
		if (lastItemid >= 15) {
			if (clickTop.getVisibility() == View.GONE) {
				setVisibileAnimation();
			}
		} else {
			if (clickTop.getVisibility() == View.VISIBLE) {
				setGoneAnimation();
			}
		}

		// The second test includes the first, so this fires once the last visible row is within
		// ten of the end. For example, with 30 rows a last visible index of 19 gives 20 >= 20.
		if (lastItemid + 1 >= totalItemCount - 5 || lastItemid + 1 >= totalItemCount - 10) {
			if (totalItemCount <= 0) {
				return;
			}

			// Clearing loadfinish before the request stops later scroll events from sending the
			// same page again until a response sets it back.
			if (nowpage < totalPage && loadfinish) {
				loadfinish = false;
				nowpage = ++page;
				initData(nowpage);
			} else if (nowpage >= totalPage && loadfinish) {

				loadfinish = false;
				lastPageReached = true;
				topicListAdapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry shows the loading layout and restarts from page 1 with the same resets as
		// pull-down.
		case R.id.loading_again_btn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			nowpage = 1;
			page = 1;
			pullListView.setMode(Mode.BOTH);
			listView.removeFooterView(footView);
			topicListAdapter.notifyDataSetChanged();
			initData(nowpage);
			UtilTools.showToast("刷新重试", context);
			break;
		case R.id.mycollection_bulletin_button_top:
			listView.setSelection(0);
			break;
		}
	}

	@Override
	public void onBulletin(boolean edit) {
		topicListAdapter.setEdit(edit);
	}

}
