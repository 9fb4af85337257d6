/*
 * Lists games returned by a server for the user's installed non-system apps, and keeps each
 * entry's download status current from local broadcasts. onCreate registers the broadcast
 * receiver, builds the app list as JSON in checkUpdate, then posts it in initData. The response
 * fills the list the adapter shares, and a failure or parse error shows a retry layout whose
 * button repeats the same post. A top button fades in once the list is scrolled far enough and
 * jumps back to the first row. onDestroy unregisters the receiver.
 */
package com.jalnotra.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import com.jalnotra.adapter.MyGameListAdapter;
import com.jalnotra.bean.AppInfo;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailListResult;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGame extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, View.OnClickListener,
		AbsListView.OnScrollListener {
	private PullToRefreshListView pullListView;
	private ListView listView;
	private LayoutInflater inflater;
	private View headView;
	private View wholeView;
	private Context context;
	private Intent intent = new Intent();
	LocalBroadcastManager broadcastManager;
	private MyGameListAdapter gameThemeListAdapter;
	private List<GameDetail> list = new ArrayList<GameDetail>();

	/**
	 * totalPage, page and nowpage are only reset and read here. nowpage is set to 1 and never
	 * advanced, so each response is handled as the first page.
	 */
	private int totalPage = 0;
	private int page = 1;
	private int nowpage = 1;

	private boolean loadfinish = true;
	private boolean lastPageReached = false;

	private Button clickTop;

	private LinearLayout back;
	private LinearLayout loadingLayout;
	private LinearLayout loadingBeginLayout;
	private LinearLayout loadingAgainLayout;
	private Button loadingAgainBtn;
	private TextView loadingNodata;

	/**
	 * Built by checkUpdate, then sent unchanged as the "appinfo" parameter by every initData call,
	 * including retries.
	 */
	private JSONArray jsonArray;

	private ArrayList<AppInfo> appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		wholeView = inflater.inflate(R.layout.fragment_mygame, null);
		setContentView(wholeView);
		context = this;

		// This is a local broadcast, so only senders inside this app reach the receiver. It is
		// registered before any data loads, so status changes can arrive while the post is in
		// flight.
		broadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalnotra.xinkuai.game.downloadType");
		// 注册广播
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		initView();
		// checkUpdate must run before initData because initData reads jsonArray, which checkUpdate
		// builds.
		checkUpdate();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		clickTop = (Button) findViewById(R.id.mygame_button_top);
		clickTop.setOnClickListener(this);

		back = (LinearLayout) findViewById(R.id.mygame_back);
		back.setOnClickListener(this);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		pullListView = (PullToRefreshListView) findViewById(R.id.mygame_listview);
		// 设置可以上拉和下拉
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 配置ListView
		UtilTools.ClearpullToRefresh(pullListView);
		listView = pullListView.getRefreshableView();
		// The adapter holds this same list instance, so every change to list needs
		// notifyDataSetChanged to appear.
		gameThemeListAdapter = new MyGameListAdapter(list, context, listView);
		listView.setAdapter(gameThemeListAdapter);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(this);
		gameThemeListAdapter.notifyDataSetChanged();

	}

	/**
	 * Fades from 30% to full opacity over 300 ms. The visibility guard stops repeated scroll calls
	 * from restarting the animation.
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
	 * 加载网络数据
	 */
	private void initData() {
		RequestParams map = new RequestParams();
		// The full installed-app array goes as one string. No page number is sent, so one reply
		// carries the whole list.
		map.put("appinfo", jsonArray.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(MyConstantsbase.UPDATEGAME, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {// 开始执行前
					}

					@Override// 成功后
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							// Refresh and loading indicators are cleared before parsing, so they
							// stop even when parsing throws.
							pullListView.onRefreshComplete();
							loadingLayout.setVisibility(View.GONE);
							Gson gson = new Gson();
							GameDetailListResult gameListResult = gson
									.fromJson(
											new String(response, "UTF-8"),
											new TypeToken<GameDetailListResult>() {
											}.getType());
							// A ret of 0 means success. Any other value shows the server's msg and
							// leaves the list as it was.
							if (gameListResult.getRet() == 0) {
								// Because nowpage is always 1, each successful reply clears list
								// first and switches between the no-data text and the list.
								if (nowpage == 1) {
									totalPage = 1;
									list.clear();
									if (gameListResult.getData() == null) {
										loadingNodata.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									} else {
										loadingNodata.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
								}
								if (gameListResult.getData() != null) {
									// With data present the count goes from 1 to 2. With no data
									// it stays 1 and the no-data text shows.
									totalPage++;
									list.addAll(gameListResult.getData());
								} else {
									// A null data field sets lastPageReached.
									lastPageReached = true;
								}
							} else {
								UtilTools.showToast(gameListResult.getMsg(),
										context);
							}
							gameThemeListAdapter.notifyDataSetChanged();
							// UtilTools.downData is called on the whole list after each reply,
							// including when ret is nonzero.
							UtilTools.downData(list);
						} catch (Exception e) {
							e.printStackTrace();
							// 和请求失败一样显示重试
							loadingLayout.setVisibility(View.VISIBLE);
							// A parse failure reuses the network-failure path, so the user sees
							// the same retry layout.
							onFailure(statusCode, headers, response, e);
						}

					}

					@Override// 失败
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable error) {
						// The spinner part of the loading layout is hidden and the retry part is
						// shown. The outer layout stays visible.
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);
						pullListView.onRefreshComplete();
					}

					@Override
					public void onRetry(int retryNo) {
						// 返回重试次数
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds appList and jsonArray from scratch. Each non-system package adds {"name": label,
	 * "version": versionName}. A null versionName drops the "version" key, because org.json
	 * removes a key put with null.
	 */
	private void checkUpdate() {
		appList = null;
		jsonArray = null;
		appList = new ArrayList<AppInfo>();
		jsonArray = new JSONArray();
		PackageManager pckMan = getPackageManager();
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : packs) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Only packages whose flags lack FLAG_SYSTEM are added, in the order the
			// PackageManager returns them.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				AppInfo tmpInfo = new AppInfo();
				tmpInfo.setAppName(appInfo.loadLabel(pckMan).toString());
				tmpInfo.setPackageName(packageInfo.packageName);
				tmpInfo.setVersionName(packageInfo.versionName);
				tmpInfo.setVersionCode(packageInfo.versionCode);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("name", tmpInfo.getAppName());
					jsonObject.put("version", tmpInfo.getVersionName());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				appList.add(tmpInfo);
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Uses the last visible row, not firstVisibleItem. For example, last position 15 shows the
		// button and 14 hides it.
		if (listView.getLastVisiblePosition() >= 15) {
			if (clickTop.getVisibility() == View.GONE) {
				setVisibileAnimation();
			}
		} else {
			if (clickTop.getVisibility() == View.VISIBLE) {
				setGoneAnimation();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_again_btn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			// Resets the counters so the reply takes the first-page branch and replaces the list.
			// jsonArray is not rebuilt.
			nowpage = 1;
			page = 1;
			initData();
			UtilTools.showToast("刷新重试", context);
			break;
		case R.id.mygame_back:
			finish();
			break;
		case R.id.mygame_button_top:
			listView.setSelection(0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are one ahead of list indices: row 1 opens list.get(0).
		if (list.get(position - 1) != null) {
			Intent intent = new Intent(context, GameDetailClass.class);
			intent.putExtra("data", list.get(position - 1));
			startActivity(intent);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Drops broadcasts that arrive before the list or adapter exist.
			if (list == null || gameThemeListAdapter == null) {
				return;
			}
			String state = intent.getStringExtra("action");
			GameDetail changedGame = (GameDetail) intent
					.getSerializableExtra("gameDetail");
			// Each branch below updates every entry whose apk URL equals this one, so duplicate
			// URLs all change.
			String url = changedGame.getApkurl();
			Log.e("==题材==BroadcastReceiver==state=", state);
			// "fresh" recomputes the list's state through UtilTools.downData instead of matching
			// one URL.
			if (state.equals("com.jalnotra.xinkuai.game.fresh")) {
				UtilTools.downData(list);
				gameThemeListAdapter.notifyDataSetChanged();
			}
			// Besides the status change, "delete" reloads the adapter's URL list from AppConfig.
			if (state.equals("com.jalnotra.xinkuai.game.delete")) {
				for (GameDetail gameDetail : list) {
					if (gameDetail.getApkurl().equals(url)) {
						gameDetail.setDownloadStatus(8);
					}
				}
				gameThemeListAdapter.setListUrl(AppConfig.getInstance().getListUrl());
				gameThemeListAdapter.notifyDataSetChanged();
			}
			// "continue" and "add" set the same status value, 2.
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

	@Override
	protected void onResume() {
		super.onResume();
		// Page name must match the one in onPause so the analytics start and end calls pair up.
		MobclickAgent.onPageStart("我的游戏"); // 统计页面
		MobclickAgent.onResume(this);

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的游戏"); // 统计页面
		MobclickAgent.onPause(this);
	}

}
