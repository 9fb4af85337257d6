/*
 * Runs the game search screen. On start it asks for eight hot games for a grid, and tapping the
 * search box opens a popup whose text box copies its text into the main box and filters
 * suggestions. A search hides the recommendation area, shows the result list and loads page one.
 * Scrolling near the end or pulling up asks for the next page, while pulling down starts over. The
 * fields page, nowpage, totalPage, loadfinish and lastPageReached are shared by these callbacks
 * and the HTTP handlers to keep paging in order, and a local broadcast receiver updates the
 * download state of listed games.
 */
package com.jalnotra.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.GameThemeListAdapter;
import com.jalnotra.adapter.HotSearchAdapter;
import com.jalnotra.adapter.SearchAssistantAdapter;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailListResult;
import com.jalnotra.bean.PromptData;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.ClearEditText;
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

/**
 * Acts as its own click, text, pull, scroll and item listener, so each callback tells its sources
 * apart by view id.
 */
public class Search extends BaseActivity implements View.OnClickListener,
		TextWatcher, PullToRefreshBase.OnRefreshListener2<ListView>,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Root layout view, kept as the anchor the popup is shown against.
	 */
	private View wholeView;
	/**
	 * Null until the search box is first tapped; each tap then replaces it with a new PopupWindow.
	 */
	private PopupWindow window = null;
	/**
	 * recommendLL and gameLL are shown one at a time: recommendLL GONE means results are on
	 * screen, which back and retry both test.
	 */
	private LinearLayout back, backpop, recommendLL, gameLL;
	private Button hisConfirm;
	/**
	 * edit is the on-screen box whose text every search request reads; hisEdit is the popup's box
	 * and copies its trimmed text into edit on each change.
	 */
	private ClearEditText edit, hisEdit;
	private ListView hisList;

	private GridView recently;

	private PullToRefreshListView pullListView;
	private HotSearchAdapter mHotSearchAdapter;
	/**
	 * Backs the hot-search grid; refilled wholesale on each successful hot search.
	 */
	private List<GameDetail> hotlist = new ArrayList<GameDetail>();

	private Button loadingAgainBtn;
	private LinearLayout loadingAgainLayout, loadingBeginLayout;
	private LinearLayout loadingLayout;
	private TextView loadingNodata;
	/**
	 * Backs the result list; cleared when page 1 answers, appended for later pages, and changed in
	 * place by the receiver.
	 */
	private List<GameDetail> list = new ArrayList<GameDetail>();

	/**
	 * Kept one ahead of the last page that returned data, so nowpage < totalPage means another
	 * page may exist: page 1 with data sets it to 2, page 2 with data to 3, and an empty page 3
	 * leaves it at 3, which stops further loads.
	 */
	private int totalPage = 0;
	private int page = 1;// 当前页数
	private int nowpage = 1;// 执行网络请求的页数
	private GameThemeListAdapter gameThemeListAdapter;
	private SearchAssistantAdapter mAssistantAdapter;
	private ListView listView;
	/**
	 * False while a paging request is pending, so onScroll does not start a second one; also left
	 * false after the last-page toast, so that toast shows once.
	 */
	private boolean loadfinish = true;
	/**
	 * Set once a page returns no data or onScroll finds no more pages; pull-up then only closes
	 * its indicator.
	 */
	private boolean lastPageReached = false;

	private Context context;

	/**
	 * Registers the download receiver before building views and starting the hot search; onDestroy
	 * unregisters it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wholeView = LayoutInflater.from(this).inflate(R.layout.activity_search,
				null);
		setContentView(wholeView);
		context = this;
		broadcastManager = LocalBroadcastManager
				.getInstance(context);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalnotra.xinkuai.game.downloadType");
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		initView();
		hotSearch();
	}

	private void initView() {

		recommendLL = (LinearLayout) findViewById(R.id.search_recommend_ll);
		gameLL = (LinearLayout) findViewById(R.id.search_game_ll);

		back = (LinearLayout) findViewById(R.id.search_back);
		back.setOnClickListener(this);

		// The grid shares this activity as item listener with the result list and the popup list;
		// onItemClick separates them by view id.
		recently = (GridView) findViewById(R.id.search_gridview_recently);
		mHotSearchAdapter = new HotSearchAdapter(hotlist, context);
		recently.setAdapter(mHotSearchAdapter);
		recently.setOnItemClickListener(this);

		edit = (ClearEditText) findViewById(R.id.search_searchedit);
		// Clicking the main box opens the search popup (see onClick).
		edit.setOnClickListener(this);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		pullListView = (PullToRefreshListView) findViewById(R.id.search_game_listview);
		// BOTH enables pull-down, which restarts at page 1, and pull-up, which loads the next
		// page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		gameThemeListAdapter = new GameThemeListAdapter(list, context,
				listView, "default");
		listView.setAdapter(gameThemeListAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		gameThemeListAdapter.notifyDataSetChanged();

	}

	/**
	 * Posts posid 48 and a page size of 8 to the POSITION endpoint with the timeout from
	 * MyConstantsbase, and fills the grid from the reply.
	 */
	private void hotSearch() {
		RequestParams map = new RequestParams();
		map.put("posid", 48);
		map.put("pagesize", 8);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.POSITION, map,
				new AsyncHttpResponseHandler() {
					// 请求成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Gson gson = new Gson();
						try {
							// The loading overlay is hidden before parsing, so it goes away even
							// when the reply carries an error code or fails to parse.
							loadingLayout.setVisibility(View.GONE);

							GameDetailListResult result = gson.fromJson(
									new String(responseBody, "UTF-8"),
									new TypeToken<GameDetailListResult>() {
									}.getType());

							if (result.getRet() == 0) {// 返回0说明无错误
								hotlist.clear();
								hotlist.addAll(result.getData());
							} else {
								// A nonzero ret keeps the previous hot list and shows the server's
								// message.
								UtilTools.showToast(result.getMsg(), context);
							}
							mHotSearchAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 请求失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The retry layout replaces the loading view; its button calls hotSearch
						// again while the recommendation area is showing.
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Dims the activity to 40% opacity, shows the popup at the top just below the status bar, and
	 * wires its back, confirm, text box and suggestion list into this activity's listeners. Must
	 * run before doSearch, which dismisses window without a null check.
	 */
	private void showDialog() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);

		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_search, null);
		// The last argument makes the popup focusable so its text box can take keyboard input.
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		int height = UtilTools.getstatusBarHeight(context);
		window.setAnimationStyle(R.style.PopupAnimation_show);
		window.showAtLocation(wholeView, Gravity.TOP, 0, height);
		window.update();
		// Restores full opacity whenever the popup closes, including through doSearch.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// The popup's back button reuses the id search_back, so onClick handles it in the same
		// case as the screen's back button.
		backpop = (LinearLayout) view.findViewById(R.id.search_back);
		backpop.setOnClickListener(this);

		hisConfirm = (Button) view.findViewById(R.id.search_confirm);
		hisConfirm.setOnClickListener(this);

		hisEdit = (ClearEditText) view.findViewById(R.id.search_searchedit); // 关键字输入文本框
		// Prefills the current keyword; the watcher is added only afterwards, so this prefill
		// neither filters suggestions nor copies back into edit.
		hisEdit.setText(edit.getText().toString().trim());
		hisEdit.setSelection((edit.getText().length()));

		hisList = (ListView) view.findViewById(R.id.search_his_listview);
		mAssistantAdapter = new SearchAssistantAdapter(context);
		hisList.setAdapter(mAssistantAdapter);
		hisList.setOnItemClickListener(this);
		hisEdit.addTextChangedListener(this);
		// Any editor action starts a search, and returning true consumes it.
		hisEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				doSearch();
				return true;
			}
		});
	}

	/**
	 * Moves focus to the confirm button so the text box no longer holds it, then toggles the soft
	 * keyboard with HIDE_NOT_ALWAYS. Needs hisConfirm, so it only works after showDialog.
	 */
	private void hiddenSoftInput() {
		hisConfirm.setFocusable(true);
		hisConfirm.setFocusableInTouchMode(true);
		hisConfirm.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 点击搜索，从第一页开始加载
	 */
	private void doSearch() {
		// window is set here because every path into doSearch starts from a popup control: the
		// editor action, the confirm button or a suggestion.
		window.dismiss();
		// Switches from recommendations to results on the first search; later searches keep the
		// result area.
		if (recommendLL.getVisibility() == View.VISIBLE) {
			recommendLL.setVisibility(View.GONE);
			gameLL.setVisibility(View.VISIBLE);
		}
		edit.setSelection(edit.getText().length());
		String keyword = edit.getText().toString().trim();
		// Stores the keyword in the search history before the request goes out.
		OperateDB.addSearchRecord(-1, keyword);
		hiddenSoftInput();
		// Resetting both counters to 1 makes any reply still pending for a higher page count as
		// stale.
		nowpage = 1;
		page = 1;
		initData(nowpage);
	}

	/**
	 * Posts the keyword from edit and the page number to SEARCH. pagenum is captured so each reply
	 * can be compared with page, while the success path tests nowpage to tell a first page from a
	 * later one.
	 */
	private void initData(final int pagenum) {
		RequestParams map = new RequestParams();
		map.put("keyword", edit.getText().toString().trim());
		map.put("page", String.valueOf(pagenum));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(MyConstantsbase.SEARCH, map,
				new AsyncHttpResponseHandler() {
					// 请求成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// An answer for a page asked before a pull-down or a new search is
						// dropped; the new first page's answer replaces the list.
						if (pagenum > page) {
							return;
						}
						Gson gson = new Gson();
						try {
							// Re-enables scroll loading and ends any pull indicator before
							// parsing, so neither stays stuck when parsing fails.
							loadfinish = true;
							pullListView.onRefreshComplete();
							loadingLayout.setVisibility(View.GONE);

							GameDetailListResult gameDetailListResult = gson
									.fromJson(new String(responseBody, "UTF-8"),
											new TypeToken<GameDetailListResult>() {
											}.getType());
							if (gameDetailListResult.getRet() == 0) {// 返回0说明无错误
								// First page: restarts the page count and the list; null data
								// shows the no-data text in place of the list.
								if (nowpage == 1) {
									totalPage = 1;
									list.clear();
									if (gameDetailListResult.getData() == null) {
										loadingNodata
												.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									} else {
										loadingNodata.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
								}
								// Each page with data raises totalPage by one; a page without data
								// marks the end and leaves totalPage equal to nowpage.
								if (gameDetailListResult.getData() != null) {
									totalPage++;
									list.addAll(gameDetailListResult.getData());
								} else {
									lastPageReached = true;
								}

							} else {
								// An error code keeps the current list and shows the server's
								// message.
								UtilTools.showToast(
										gameDetailListResult.getMsg(), context);
							}
							gameThemeListAdapter.notifyDataSetChanged();
							// downData runs over the whole list after each page, as the receiver
							// does on a fresh action.
							UtilTools.downData(list);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}

					// 请求失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Same stale rule as in onSuccess; a failure for a page above page leaves
						// the counters alone.
						if (pagenum > page) {
							return;
						}
						loadfinish = true;
						// Rolling both counters back makes the next scroll or pull-up ask for the
						// failed page again: with totalPage 3, a failed page 3 leaves page 2, and
						// the next load asks for 3.
						nowpage--;
						page--;
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);
						pullListView.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// A failure while unregistering is only logged.
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.loading_again_btn:
			UtilTools.showToast("刷新重试", context);
			// A search has run, so retry reloads the results from page 1; otherwise it retries the
			// hot list.
			if (recommendLL != null && recommendLL.getVisibility() == View.GONE) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingBeginLayout.setVisibility(View.VISIBLE);
				loadingAgainLayout.setVisibility(View.GONE);
				nowpage = 1;
				page = 1;
				initData(nowpage);
			} else {
				hotSearch();
			}
			break;

		case R.id.search_back:
			// Closes the popup first, then goes from results back to recommendations, or finishes
			// when recommendations are already showing.
			if (window != null && window.isShowing()) {
				window.dismiss();
			}

			if (recommendLL != null && recommendLL.getVisibility() == View.GONE) {
				gameLL.setVisibility(View.GONE);
				recommendLL.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.search_searchedit:
			showDialog();
			break;
		case R.id.search_confirm:
			// Reads edit, which afterTextChanged keeps equal to the popup's trimmed text.
			if (edit.getText().toString().trim().length() == 0) {
				hiddenSoftInput();
				UtilTools.showToast("请输入搜索关键词~", context);
				return;
			} else {
				doSearch();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same steps as the search_back click: close the popup, go from results back to
		// recommendations, or else finish.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}

		if (recommendLL != null && recommendLL.getVisibility() == View.GONE) {
			gameLL.setVisibility(View.GONE);
			recommendLL.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Only hisEdit has this watcher. Nonempty text filters the suggestion list, and the
		// trimmed text is always copied into edit, even when cleared, so edit holds the keyword
		// for the next request.
		if (s.length() > 0) {
			mAssistantAdapter.doFilter(hisEdit.getText().toString().trim(),
					true);
		}
		edit.setText(hisEdit.getText().toString().trim());
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts from page 1 with the same keyword, as a new search does.
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		nowpage = 1;
		page = 1;
		// Until the first page answers, scrolling asks for no next page.
		loadfinish = false;
		initData(nowpage);

	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// Requests the next page only while nowpage < totalPage; at the end it only closes the
		// indicator, and only once lastPageReached is set.
		if (nowpage < totalPage) {
			page++;
			nowpage = page;
			initData(nowpage);
		} else {
			if (lastPageReached) {
				gameThemeListAdapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}
		}
	}

	// 列表项点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.search_his_listview:
			// Setting hisEdit fires its watcher, which copies the text into edit before doSearch
			// reads it.
			PromptData prompt = (PromptData) parent.getItemAtPosition(position);
			hisEdit.setText(prompt.getTxt());
			hisEdit.setSelection((prompt.getTxt().length()));
			doSearch();
			break;

		case R.id.search_gridview_recently:
			// Grid positions index hotlist directly.
			if (hotlist.get(position) != null) {
				Intent i = new Intent(context, GameDetailClass.class);
				i.putExtra("data", hotlist.get(position));
				startActivity(i);
			}
			break;

		default:
			// Result positions are offset by one: position 1 opens list.get(0), because position 0
			// is treated as the pull list's header row.
			if (list.get(position - 1) != null) {
				Intent i = new Intent(context, GameDetailClass.class);
				i.putExtra("data", list.get(position - 1));
				startActivity(i);
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItemid = listView.getLastVisiblePosition(); // 最后一个可见项的位置
		// Loads ahead only when the last visible row is exactly 5 or 10 rows from the end: with 40
		// rows, a last visible index of 34 or 29 triggers the check.
		if (lastItemid + 1 == totalItemCount - 5
				|| lastItemid + 1 == totalItemCount - 10) { // +1是因为id是从0开始，而count是从1开始
			if (totalItemCount > 0) {
				// loadfinish blocks a second request while one is pending.
				if (nowpage < totalPage && loadfinish) {
					loadfinish = false;
					page++;
					nowpage = page;
					initData(nowpage);
				} else if (loadfinish) {
					loadfinish = false;
					lastPageReached = true;
					gameThemeListAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					UtilTools.showToast("已经是最后一页了！", context);
				}
			}
		}
	}

	// 定义广播
	LocalBroadcastManager broadcastManager;
	/**
	 * Updates the result rows whose apk URL matches the broadcast game, using the intent's action
	 * and gameDetail extras. Every matching row gets the same status code by action string: delete
	 * 8, continue 2, pause 3, failed 5, add 2, installed 10; a fresh action recomputes the list
	 * through downData instead.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Skips updates until both the list and its adapter exist.
			if (list != null && gameThemeListAdapter != null) {

				String action = intent.getStringExtra("action");
				GameDetail gameDetail = (GameDetail) intent
						.getSerializableExtra("gameDetail");
				String url = gameDetail.getApkurl();
				Log.e("==题材==BroadcastReceiver==state=", action);
				if (action.equals("com.jalnotra.xinkuai.game.fresh")) {
					UtilTools.downData(list);
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (action.equals("com.jalnotra.xinkuai.game.delete")) {
					for (GameDetail detail : list) {
						if (detail.getApkurl().equals(url)) {
							detail.setDownloadStatus(8);
						}
					}

					// A delete also hands the adapter the current URL list from AppConfig before
					// redrawing.
					gameThemeListAdapter.setListUrl(AppConfig.getInstance().getListUrl());
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (action.equals("com.jalnotra.xinkuai.game.continue")) {
					for (GameDetail detail : list) {
						if (detail.getApkurl().equals(url)) {
							detail.setDownloadStatus(2);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (action.equals("com.jalnotra.xinkuai.game.puase")) {
					for (GameDetail detail : list) {
						if (detail.getApkurl().equals(url)) {
							detail.setDownloadStatus(3);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (action.equals("com.jalnotra.xinkuai.game.faild")) {
					for (GameDetail detail : list) {
						if (detail.getApkurl().equals(url)) {
							detail.setDownloadStatus(5);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (action.equals("com.jalnotra.xinkuai.game.add")) {
					for (GameDetail detail : list) {
						if (detail.getApkurl().equals(url)) {
							detail.setDownloadStatus(2);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
				if (action.equals("com.jalnotra.xinkuai.game.installed")) {
					for (GameDetail detail : list) {
						if (detail.getApkurl().equals(url)) {
							detail.setDownloadStatus(10);
						}
					}
					gameThemeListAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
