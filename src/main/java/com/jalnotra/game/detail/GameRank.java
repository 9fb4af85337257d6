/*
 * Shows a paged ranking list of games fetched by POST and keeps each row's download status in step
 * with local broadcasts. onCreateView registers the receiver, builds the views and requests page
 * 1. initData's callback then fills the shared list and redraws the adapter. The paging fields
 * (page, nowpage, totalPage, loadfinish, lastPageReached) are shared by the scroll,
 * pull-to-refresh and retry handlers, which each advance or reset page before calling initData. A
 * touch listener hides or fades in an outside header strip on the first move of each gesture, but
 * only while this fragment is visible.
 */
package com.jalnotra.game.detail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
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

/**
 * 排行榜
 */
@SuppressLint("ValidFragment")
public class GameRank extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener

{
	private PullToRefreshListView pullListView;

	private ListView listView;
	private GameThemeListAdapter gameThemeListAdapter;
	/**
	 * The list is never reassigned, only changed in place (clear, addAll, status edits), and each
	 * change is followed by notifyDataSetChanged on the adapter built from it in initView.
	 */
	private List<GameDetail> list = new ArrayList<GameDetail>();

	private Context context = null;
	private View view;
	private String url;
	private String positionKey;
	private LinearLayout header;// 头部

	private LinearLayout loadingLayout;// 加载布局
	private LinearLayout loadingBeginLayout;// 正在加载布局
	private TextView loadingNodata;// 没有
	private LinearLayout loadingAgainLayout;// 重新加载
	private Button loadingAgainBtn;// 重新加载按钮
	/**
	 * Counts pages that returned data, plus one, so nowpage < totalPage means another page may
	 * exist; e.g. page 1 with data gives 1 then ++ to 2, allowing page 2; if page 2 returns null
	 * data it stays 2 and lastPageReached is set.
	 */
	private int totalPage = 0;// 总页数
	private int page = 1;// 当前页数
	/**
	 * Mirrors page after each increment; the success callback tests it against 1 to decide whether
	 * to reset the list.
	 */
	private int nowpage = 1;
	/**
	 * Cleared before onScroll starts a request and set again in both network callbacks, so only
	 * one scroll-triggered request runs at a time.
	 */
	private boolean loadfinish = true;// 是否加载完成
	private boolean lastPageReached = false;// 是否加载到最后一页
	private boolean isShow = false;// 是否当前fragment显示
	private int catid;
	private boolean firstMove = true;// 标记是否需要判断——当上下移动时判断
	private int mLastMotionY;
	LocalBroadcastManager broadcastManager;

	/**
	 * Listens only for the downloadType action; the "action" extra picks the state and the
	 * gameDetail extra names the game. Matching is by apk url, so every row with that url changes,
	 * duplicates included.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips broadcasts that arrive before initView has built the adapter.
			if (list == null || gameThemeListAdapter == null) return;

			String state = intent.getStringExtra("action");
			GameDetail changedGame = (GameDetail) intent.getSerializableExtra("gameDetail");
			// Read for every state, though only the non-fresh branches use it.
			String url = changedGame.getApkurl();
			Log.e("==题材==BroadcastReceiver==state=", state);

			if (state.equals("com.jalnotra.xinkuai.game.fresh")) {
				// The fresh state recomputes statuses for the whole list through UtilTools instead
				// of matching one url.
				UtilTools.downData(list);
				gameThemeListAdapter.notifyDataSetChanged();
			}
			if (state.equals("com.jalnotra.xinkuai.game.delete")) {
				for (GameDetail gameDetail : list) {
					if (gameDetail.getApkurl().equals(url)) {
						gameDetail.setDownloadStatus(8);
					}
				}
				// Delete also reloads the adapter's url list from AppConfig before redrawing.
				gameThemeListAdapter.setListUrl(AppConfig.getInstance().getListUrl());
				gameThemeListAdapter.notifyDataSetChanged();
			}
			if (state.equals("com.jalnotra.xinkuai.game.continue")) {
				for (GameDetail gameDetail : list) {
					if (gameDetail.getApkurl().equals(url)) {
						gameDetail.setDownloadStatus(2);
					}
				}
				gameThemeListAdapter.notifyDataSetChanged();
			}
			if (state.equals("com.jalnotra.xinkuai.game.puase")) {
				for (GameDetail gameDetail : list) {
					if (gameDetail.getApkurl().equals(url)) {
						gameDetail.setDownloadStatus(3);
					}
				}
				gameThemeListAdapter.notifyDataSetChanged();
			}
			if (state.equals("com.jalnotra.xinkuai.game.faild")) {
				for (GameDetail gameDetail : list) {
					if (gameDetail.getApkurl().equals(url)) {
						gameDetail.setDownloadStatus(5);
					}
				}
				gameThemeListAdapter.notifyDataSetChanged();
			}
			if (state.equals("com.jalnotra.xinkuai.game.add")) {
				for (GameDetail gameDetail : list) {
					if (gameDetail.getApkurl().equals(url)) {
						gameDetail.setDownloadStatus(2);
					}
				}
				gameThemeListAdapter.notifyDataSetChanged();
			}
			if (state.equals("com.jalnotra.xinkuai.game.installed")) {
				for (GameDetail gameDetail : list) {
					if (gameDetail.getApkurl().equals(url)) {
						gameDetail.setDownloadStatus(10);
					}
				}
				gameThemeListAdapter.notifyDataSetChanged();
			}
		}
	};

	public GameRank() {
		super();
	}

	/**
	 * header is set only here; a fragment rebuilt by the system through the no-arg constructor has
	 * a null header, which the touch listener checks.
	 */
	public GameRank(LinearLayout header) {
		super();
		this.header = header;
	}

	public static GameRank newInstance(LinearLayout header) {
		return new GameRank(header);
	}

	/**
	 * 用于判断当前fragment是否处于显示状态
	 * */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isShow gates the header toggling in TouchListenerImpl.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isShow = true;

		} else {
			isShow = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_gamedetail_rank, container, false);
		context = getActivity();

		// Paired with the unregister in onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalnotra.xinkuai.game.downloadType");
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);

		positionKey = "posid";
		url = MyConstantsbase.POSITION;

		initView();
		// Every fresh view starts from page 1, and the page-1 response clears the list.
		nowpage = 1;
		page = 1;
		initData(nowpage);

		return view;
	}

	private void initView() {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) view.findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) view.findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) view.findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) view.findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		listView = (ListView) view.findViewById(R.id.game_detail_list);
		gameThemeListAdapter = new GameThemeListAdapter(list, context, listView, "rank");
		listView.setAdapter(gameThemeListAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(new TouchListenerImpl());

		gameThemeListAdapter.notifyDataSetChanged();
		// Called again after each load, so the list height tracks its row count.
		UtilTools.setListViewHeightBasedOnChildren(listView);

	}

	private void initData(int pagenum) {
		RequestParams map = new RequestParams();
		// posid is fixed at 45 on every request; only page varies.
		map.put(positionKey, 45);
		map.put("page", String.valueOf(pagenum));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					Gson gson = new Gson();
					// Set before parsing, so a parse failure still leaves scrolling able to
					// trigger a new request.
					loadfinish = true;
					loadingLayout.setVisibility(View.GONE);
					GameDetailListResult result = gson.fromJson(new String(response, "UTF-8"), new TypeToken<GameDetailListResult>() {
					}.getType());
					if (result.getRet() == 0) {
						// A page-1 response resets the list and totalPage, and an empty first page
						// swaps the list for the no-data text.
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
						// Non-null data is appended and raises totalPage; null data marks the end.
						if (result.getData() != null) {
							totalPage++;
							list.addAll(result.getData());
						} else {
							lastPageReached = true;
						}
					} else {
						// A nonzero ret leaves the list as it was and shows the server message.
						UtilTools.showToast(result.getMsg(), context);
					}
					gameThemeListAdapter.notifyDataSetChanged();
					UtilTools.setListViewHeightBasedOnChildren(listView);
					/** 判断已安装应用是否已经存在 */
					UtilTools.downData(list);
				} catch (JsonSyntaxException e) {
					// Parse errors are only logged; the list keeps its earlier rows.
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadfinish = true;
				// Rolls both counters back so the next trigger asks for the same page again; e.g.
				// a failed page 3 leaves page = 2, and the next scroll load requests 3.
				nowpage--;
				page--;
				loadingBeginLayout.setVisibility(View.GONE);
				// Shows the retry button, whose handler restarts from page 1.
				loadingAgainLayout.setVisibility(View.VISIBLE);
				UtilTools.setListViewHeightBasedOnChildren(listView);
			}

		});
	}

	/**
	 * 设置可见动画
	 * */
	private void setVisibleAnimation() {
		// Only a hidden header is animated, so repeated calls don't restart the fade.
		if (header.getVisibility() == View.GONE) {
			header.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
			aa.setDuration(300);
			header.startAnimation(aa);
		}
	}

	/**
	 * 隐藏头部
	 * */
	private void setGoneHeader() {
		if (header.getVisibility() == View.VISIBLE) {
			header.setVisibility(View.GONE);
		}
	}

	/**
	 * listView的触摸监听器，listView上滑隐藏头部，下拉显示
	 * */
	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A fragment the system rebuilt with the empty constructor has no header to move.
			if (isShow && header != null) {
				final int action = event.getAction();
				// Raw screen coordinates, so the list's own scrolling does not shift the reference
				// point.
				final int y = (int) event.getRawY();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// A new gesture lets only its first MOVE decide the header state; firstMove is
						// cleared after that.
						firstMove = true;
						mLastMotionY = y;
						break;
					case MotionEvent.ACTION_UP:
						// Position 0 is treated as being at the top of the list.
						int scrollY = listView.getFirstVisiblePosition();
						if (scrollY == 0) {
							// Ten-pixel dead zone: down at y 500 and up at 480 gives -20 and hides
							// the header; up at 505 gives 5 and changes nothing.
							int deltaY = y - mLastMotionY;
							if (deltaY < -10) {
								setGoneHeader();
							} else if (deltaY > 10) {
								setVisibleAnimation();
							}
						} else {
							// Past the first row the header is always hidden, whatever the
							// direction.
							setGoneHeader();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Applies the same rule as ACTION_UP, but only on the first move of the
						// gesture.
						if (firstMove) {
							scrollY = listView.getFirstVisiblePosition();
							if (scrollY == 0) {
								int deltaY = y - mLastMotionY;
								if (deltaY < -10) {
									setGoneHeader();
								} else if (deltaY > 10) {
									setVisibleAnimation();
								}
							} else {
								setGoneHeader();
							}
							firstMove = false;
						}

						break;
					case MotionEvent.ACTION_CANCEL:
						break;
				}
			}

			// Returning false leaves scrolling and item clicks to the ListView.
			return false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down resets to page 1; the page-1 response then replaces the list.
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		nowpage = 1;
		page = 1;
		initData(nowpage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// Pull-up requests the next page only while totalPage says one may exist.
		if (nowpage < totalPage) {
			nowpage = ++page;
			// 加载数据
			initData(nowpage);
		} else if (lastPageReached) {
			gameThemeListAdapter.notifyDataSetChanged();
			pullListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// position indexes list directly, with no offset for list headers.
		if (list.get(position) != null) {
			Intent intent = new Intent(context, GameDetailClass.class);
			intent.putExtra("data", list.get(position));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.loading_again_btn:
				// Retry shows the loading state and reloads from page 1.
				loadingLayout.setVisibility(View.VISIBLE);
				loadingBeginLayout.setVisibility(View.VISIBLE);
				loadingAgainLayout.setVisibility(View.GONE);
				nowpage = 1;
				page = 1;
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
	public void onScroll(AbsListView views, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastItemid = listView.getLastVisiblePosition(); // 获取当前屏幕最后Item的ID
		// Fires only when the last visible index plus one equals exactly total minus 5 or minus
		// 10; e.g. with 20 rows, last index 14 (15 = 20-5) or 9 (10 = 20-10) triggers a load.
		if (((lastItemid + 1) == (totalItemCount - 5) || (lastItemid + 1) == (totalItemCount - 10)) && totalItemCount > 0) {
			if (nowpage < totalPage && loadfinish) {
				loadfinish = false;
				nowpage = ++page;
				// 加载数据
				initData(nowpage);
			} else if (loadfinish) {
				// loadfinish stays false until a later request completes, so the last-page toast
				// appears once rather than on every scroll.
				loadfinish = false;
				lastPageReached = true;
				gameThemeListAdapter.notifyDataSetChanged();
				UtilTools.setListViewHeightBasedOnChildren(listView);
				UtilTools.showToast("已经是最后一页了！", context);
			}
		}
	}
}
