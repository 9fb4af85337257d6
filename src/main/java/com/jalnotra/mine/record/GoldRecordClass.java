/*
 * Shows gold records as a paged pull-to-refresh list. A page number is posted to the gold record
 * endpoint, and each returned page is appended to list, which backs GoldRecordAdapter.
 * onCreateView builds the views once and requests page 1. onScroll near the end and pull-up
 * request the next page, while pull-down and the retry button start again at page 1. The
 * asynchronous handler and these callbacks share nowpage, page, totalPage and loadfinish: a
 * non-empty page moves totalPage ahead to allow another request, an empty page ends paging, and a
 * failure rolls the page counters back.
 */
package com.jalnotra.mine.record;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.GoldRecordAdapter;
import com.jalnotra.bean.GoldRecord;
import com.jalnotra.bean.GoldRecordResult;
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

public class GoldRecordClass extends BaseFragment implements OnClickListener, OnScrollListener,
		OnRefreshListener2<ListView> {
	private Context context = null;
	private LinearLayout loadingLayout;
	private LinearLayout loadingBeginLayout;
	private LinearLayout loadingAgainLayout;
	private Button loadingAgainBtn;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private Button clickTop; // 顶部按钮

	private GoldRecordAdapter adapter;
	private View footView;
	private TextView loadingNodata;
	private View view;

	/**
	 * One ahead of nowpage while pages return data. For example, after pages 1 and 2 both return
	 * records it is 3 with nowpage 2, so one more request is allowed.
	 */
	private int totalPage = 0; // 总的页数
	private int page = 1;// 每页
	private int nowpage = 1; // 当前页
	/**
	 * Gates scroll-triggered loads. It is false until the first response and between a request and
	 * its response.
	 */
	private boolean loadfinish = false;
	private boolean lastPageReached = false; // 判断是否已经拉倒底了

	/**
	 * Shared with the adapter: records are appended here, and the adapter is notified after each
	 * change.
	 */
	private List<GoldRecord> list = new ArrayList<GoldRecord>();

	public static GoldRecordClass newInstance() {
		return new GoldRecordClass();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once per instance. A reused fragment returns the cached view with its records and
		// counters intact.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_goldrecord, container, false);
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
		clickTop = (Button) view.findViewById(R.id.goldrecord_button_top);
		clickTop.setOnClickListener(this);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) view.findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) view.findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) view.findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) view.findViewById(R.id.loading_nodata_tv);

		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		pullListView = (PullToRefreshListView) view.findViewById(R.id.goldrecord_listview);
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		adapter = new GoldRecordAdapter(list, context);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		adapter.notifyDataSetChanged();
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

	private void initData(int pagenum) {

		RequestParams map = new RequestParams();
		// The sessionid is sent only for a logged-in user, and the page number is the only other
		// parameter.
		if (AppConfig.getInstance().getlogined(context))
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("page", String.valueOf(pagenum));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.GOLDRECORD, map, new AsyncHttpResponseHandler() {

			public void onStart() {
				super.onStart();
				// Only pull-down is allowed while the request is pending, so a pull-up cannot
				// request a second page.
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
					GoldRecordResult result = gson.fromJson(new String(responseBody, "UTF-8"),
							new TypeToken<GoldRecordResult>() {
							}.getType());
					if (result.getRet() == 0) {
						// A successful page 1 resets totalPage to 1 and empties the list before
						// adding. It shows either the list or the empty-state text, depending on
						// whether data came back.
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
						if (result.getData() != null) {
							totalPage++;
							list.addAll(result.getData());
						} else {
							lastPageReached = true;
							listView.addFooterView(footView, null, false);
							pullListView.setMode(Mode.PULL_FROM_START);
						}
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] responseBody, Throwable error) {
				pullListView.setMode(Mode.BOTH);
				loadfinish = true;
				// Steps back so the failed page is requested again by the next scroll or pull-up,
				// and shows the retry layout.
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
		// Restarts at page 1 and drops the footer. The old records stay visible until page 1
		// succeeds and clears list.
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		nowpage = 1;
		page = 1;
		pullListView.setMode(Mode.BOTH);
		listView.removeFooterView(footView);
		adapter.notifyDataSetChanged();
		initData(nowpage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// While totalPage is ahead the next page is fetched. Otherwise the pull-up indicator is
		// closed once the end has been reached.
		if (nowpage < totalPage) {
			nowpage = ++page;
			initData(nowpage);
		} else {
			if (lastPageReached) {
				adapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastItemid = listView.getLastVisiblePosition(); // 当前ListView中可见的最后一个Item的ID（从0开始）。

		// The back-to-top button fades in once the last visible row index reaches 15 and fades out
		// below it.
		if (lastItemid >= 15) {
			if (clickTop.getVisibility() == View.GONE) {
				setVisibileAnimation();
			}
		} else {
			if (clickTop.getVisibility() == View.VISIBLE) {
				setGoneAnimation();
			}
		}

		// Because the second test covers the first, loading starts when the last visible row is
		// within ten of the total. For example, totalItemCount 25 and last index 14 gives 15 >=
		// 15.
		if (lastItemid + 1 >= totalItemCount - 5 || lastItemid + 1 >= totalItemCount - 10) {
			if (totalItemCount <= 0) {
				return;
			}

			// Clearing loadfinish first lets only one page request run per response.
			if (nowpage < totalPage && loadfinish) {
				loadfinish = false;
				nowpage = ++page;
				initData(nowpage);
			} else if (nowpage >= totalPage && loadfinish) {

				// Past the last page, loadfinish is cleared so this end handling runs once until a
				// new response arrives.
				loadfinish = false;
				lastPageReached = true;
				adapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry shows the loading layout again and reloads from page 1, with the same resets as
		// pull-down.
		case R.id.loading_again_btn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			nowpage = 1;
			page = 1;
			pullListView.setMode(Mode.BOTH);
			listView.removeFooterView(footView);
			adapter.notifyDataSetChanged();
			initData(nowpage);
			UtilTools.showToast("刷新重试", context);
			break;
		case R.id.goldrecord_button_top:
			// Scrolls the list back to the first row.
			listView.setSelection(0);
			break;
		}
	}


}
