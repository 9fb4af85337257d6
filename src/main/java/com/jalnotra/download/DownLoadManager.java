/*
 * Shows the game download manager screen: two sections of download rows read from the local
 * xinkuai_game table, plus two grids of suggested games fetched from the server. Each section is
 * filled by a pair of methods. A refresh method builds a main-thread Handler, then a worker thread
 * queries the table into a shared list and count and sends that Handler a message, which redraws
 * the section from the list. A local broadcast receiver reacts to finished or deleted downloads,
 * either by requerying both sections or by lowering one count. Tapping a grid cell opens the game
 * detail screen for that entry.
 */
package com.jalnotra.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.ManagerGridViewAdapter;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailListResult;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.MyGridView;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.DBHelper;
import com.jalnotra.utils.download.DownloadItemView;
import com.jalnotra.utils.download.InstallItemView;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 下载管理
 */
public class DownLoadManager extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout back;
	private Context context;
	private ScrollView scroll;
	private MyGridView otherLoad, otherLike;
	/**
	 * These lists back the two suggestion grids. Their adapters hold these same list objects, so
	 * the lists are cleared and refilled in place rather than replaced, and onItemClick indexes
	 * them by grid position.
	 */
	private List<GameDetail> loadList = new ArrayList<GameDetail>();
	private List<GameDetail> likeList = new ArrayList<GameDetail>();
	private ManagerGridViewAdapter loadAdapter, likeAdapter;
	private Handler loadingHandler = null, completeHandler = null;
	private LinearLayout downloadLayout, completeLayout;
	private TextView loadingNum, completeNum, loadingNodata, completeNodata;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Filled by the worker threads and read by the Handlers on the main thread. Each query clears
	 * its list before reading rows.
	 */
	private List<GameDetail> loadingList = new ArrayList<GameDetail>();
	private List<GameDetail> completeList = new ArrayList<GameDetail>();
	/**
	 * Section counts shown in the headers. Each is set to the list size after its query and
	 * lowered by one when a delete broadcast arrives.
	 */
	private int loadingnum, completenum;
	/**
	 * initView must run before the refreshes start, because the Handlers write into
	 * downloadLayout, completeLayout and the count labels. The two getOtherLoad calls are
	 * independent requests, so either grid may fill first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		context = this;
		initView();
		broadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalnotra.xinkuai.game.downloadType");
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		refreshLoadingList();
		refreshCompleteList();
		getOtherLoad("45");
		getOtherLoad("44");
	}

	private void initView() {
		loadingNum = (TextView) findViewById(R.id.download_loading_num);
		completeNum = (TextView) findViewById(R.id.download_complete_num);
		loadingNodata = (TextView) findViewById(R.id.download_loading_nodata);
		completeNodata = (TextView) findViewById(R.id.download_complete_nodata);
		back = (LinearLayout) findViewById(R.id.download_manager_back);
		back.setOnClickListener(this);
		scroll = (ScrollView) findViewById(R.id.download_manager_scroll);
		scroll.setSmoothScrollingEnabled(true);
		downloadLayout = (LinearLayout) findViewById(R.id.download_loading);
		downloadLayout.setOrientation(LinearLayout.VERTICAL);
		completeLayout = (LinearLayout) findViewById(R.id.download_complete);
		completeLayout.setOrientation(LinearLayout.VERTICAL);
		otherLoad = (MyGridView) findViewById(R.id.download_gridview_otherload);
		loadAdapter = new ManagerGridViewAdapter(loadList, context);
		otherLoad.setAdapter(loadAdapter);
		otherLoad.setOnItemClickListener(this);
		otherLike = (MyGridView) findViewById(R.id.download_gridview_otherlike);
		likeAdapter = new ManagerGridViewAdapter(likeList, context);
		otherLike.setAdapter(likeAdapter);
		otherLike.setOnItemClickListener(this);
	}

	private void refreshLoadingList() {
		// The Handler is made here, on the main thread, so its callback runs where views can be
		// touched. It must exist before getLoadGameData starts, because the worker thread sends to
		// loadingHandler when it finishes. Each refresh replaces the previous Handler.
		loadingHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The callback ignores the message fields, including what = -1 on failure, and
				// redraws from whatever loadingList holds now. Old rows are removed first so that
				// repeated refreshes do not stack duplicate views.
				try {
					if (downloadLayout.getChildCount() > 0) {
						downloadLayout.removeAllViews();
					}
					if (loadingList.size() == 0) {
						loadingNodata.setVisibility(View.VISIBLE);
						downloadLayout.setVisibility(View.GONE);
					} else {
						loadingNodata.setVisibility(View.GONE);
						downloadLayout.setVisibility(View.VISIBLE);
					}
					loadingNum.setText("进行中(" + loadingnum + ")");
					for (GameDetail game : loadingList) {
						int state = game.getDownloadStatus();
						// Rows with status 6 or 4 get no item view, though they are still counted
						// in loadingnum.
						if (state != 6 && state != 4) {
							DownloadItemView downloadItemView = new DownloadItemView(
									context, downloadLayout, game);
							downloadLayout.addView(downloadItemView);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		getLoadGameData();
	}

	private void getLoadGameData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the main thread so the database read does not block the UI. Rows
					// with status 2, 3 or 5 form the in-progress section.
					loadingList.clear();
					String sql = "SELECT  *   FROM    xinkuai_game   WHERE downloadStatus  in (2,3,5)";
					Cursor cursor = DBHelper.getDb().rawQuery(sql, null);
					while (cursor.moveToNext()) {
						GameDetail game = new GameDetail();
						// Every '#' in the stored URL is turned into '&' before use, so
						// "a?x=1#y=2" becomes "a?x=1&y=2".
						String url = cursor.getString(cursor
								.getColumnIndex("downloadUrl")).replaceAll("#",
								"&");
						game.rowId = cursor.getLong(cursor
								.getColumnIndex("_id"));
						game.setTitle(cursor.getString(cursor
								.getColumnIndex("name")));
						game.setThumb(cursor.getString(cursor
								.getColumnIndex("thumb")));
						game.setLanguage(cursor.getString(cursor
								.getColumnIndex("language")));
						game.setCatname(cursor.getString(cursor
								.getColumnIndex("catname")));
						game.setDownloadStatus(cursor.getInt(cursor
								.getColumnIndex("downloadStatus")));
						game.setApkurl(url);
						long totalBytes = cursor.getLong(cursor
								.getColumnIndex("totalBytes"));
						long curSize = cursor.getLong(cursor
								.getColumnIndex("downloadBytes"));
						game.setLength(totalBytes);
						game.setFilesize(cursor.getString(cursor
								.getColumnIndex("size")));
						game.setDownloadSize(curSize);
						// Multiplying by 100.0f makes this float division, so a partial download
						// does not truncate to 0. For example, 512 of 2048 bytes gives 25. An unknown total gives 0.
						game.setDownloadProgress(totalBytes > 0 ? (int) (curSize * 100.0f / totalBytes) : 0);
						game.setSpecialid(cursor.getString(cursor
								.getColumnIndex("appId")));
						loadingList.add(game);
					}
					// The count is taken after the loop, so it equals the number of rows read. If
					// an exception is thrown, this assignment is skipped and the previous count
					// stays.
					loadingnum = loadingList.size();
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent after both success and failure, so the section is redrawn once the query
				// ends either way.
				loadingHandler.sendMessage(msg);
			}
		}.start();
	}

	private void refreshCompleteList() {
		// Follows the same pattern as refreshLoadingList, for the completed section: the Handler
		// is built first, then the worker thread that sends to it is started.
		completeHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				try {
					if (completeLayout.getChildCount() > 0) {
						completeLayout.removeAllViews();
					}
					if (completeList.size() == 0) {
						completeNodata.setVisibility(View.VISIBLE);
						completeLayout.setVisibility(View.GONE);
					} else {
						completeNodata.setVisibility(View.GONE);
						completeLayout.setVisibility(View.VISIBLE);
					}
					completeNum.setText("已完成(" + completenum + ")");
					// Unlike the in-progress section, every completed row gets an item view.
					for (GameDetail game : completeList) {
						InstallItemView itemLayout = new InstallItemView(
								context, completeLayout, game);
						completeLayout.addView(itemLayout);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		getCompleteGameData();
	}

	private void getCompleteGameData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					completeList.clear();
					// Statuses 6, 10 and 11 form the completed section. This query also reads
					// packageName, which the in-progress query does not.
					String sql = "SELECT * FROM   xinkuai_game   WHERE downloadStatus  in (6,10,11)";
					Cursor cursor = DBHelper.getDb().rawQuery(sql, null);
					while (cursor.moveToNext()) {
						GameDetail game = new GameDetail();
						int downloadStatus = cursor.getInt(cursor
								.getColumnIndex("downloadStatus"));
						game.setDownloadStatus(downloadStatus);
						String url = cursor.getString(cursor.getColumnIndex("downloadUrl")).replaceAll("#","&");
						game.setApkurl(url);
						game.setThumb(cursor.getString(cursor
								.getColumnIndex("thumb")));
						game.setLanguage(cursor.getString(cursor
								.getColumnIndex("language")));
						game.setCatname(cursor.getString(cursor
								.getColumnIndex("catname")));
						long totalBytes = cursor.getLong(cursor
								.getColumnIndex("totalBytes"));
						game.setLength(totalBytes);
						game.setSpecialid(cursor.getString(cursor
								.getColumnIndex("appId")));
						game.setTitle(cursor.getString(cursor
								.getColumnIndex("name")));
						game.setPackageName(cursor.getString(cursor
								.getColumnIndex("packageName")));
						game.rowId = cursor.getLong(cursor
								.getColumnIndex("_id"));
						game.setFilesize(cursor.getString(cursor
								.getColumnIndex("size")));
						completeList.add(game);
					}
					completenum = completeList.size();
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				completeHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Asks the server for up to four games (pagesize 4) for the given position id, then fills the
	 * grid that matches that id.
	 */
	private void getOtherLoad(final String posid) {
		RequestParams map = new RequestParams();
		map.put("posid", posid);
		map.put("pagesize", "4");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.POSITION, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						Gson gson = new Gson();
						try {
							GameDetailListResult result = gson.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<GameDetailListResult>() {
									}.getType());
							// A ret of 0 means success. Id "45" refills the otherLoad grid's list
							// and "44" the otherLike grid's list, and a null data field leaves
							// that grid empty. Any other ret shows the server's message as a
							// toast, and any other posid is ignored.
							if (result.getRet() == 0) {
								if (posid.equals("45")) {
									loadList.clear();
									if (result.getData() != null) {
										loadList.addAll(result.getData());
									}
									loadAdapter.notifyDataSetChanged();
								} else if (posid.equals("44")) {
									likeList.clear();
									if (result.getData() != null) {
										likeList.addAll(result.getData());
									}
									likeAdapter.notifyDataSetChanged();
								}
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							// Parse errors are only logged, and the grids keep their current
							// contents.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Any failed request, whatever its status code, shows the same
						// network-check toast.
						UtilTools.showToast("请检查您的网络连接", context);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.download_manager_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is logged rather than thrown.
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid's id picks the list: position indexes the same list that grid's adapter draws
		// from. That GameDetail is passed to GameDetailClass under the "data" extra.
		switch (parent.getId()) {
		case R.id.download_gridview_otherload:
			Intent intent = new Intent(context, GameDetailClass.class);
			intent.putExtra("data", loadList.get(position));
			startActivity(intent);
			break;
		case R.id.download_gridview_otherlike:
			intent = new Intent(context, GameDetailClass.class);
			intent.putExtra("data", likeList.get(position));
			startActivity(intent);
			break;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast carries an "action" string extra and a serialized GameDetail.
			// "finish" requeries both sections, while "delete" only adjusts the counts and
			// visibility without requerying.
			String state = intent.getStringExtra("action");
			GameDetail changedGame = (GameDetail) intent.getSerializableExtra("gameDetail");
			if (state.equals("com.jalnotra.xinkuai.game.finish")) {
				refreshLoadingList();
				refreshCompleteList();
			}
			if (state.equals("com.jalnotra.xinkuai.game.delete")) {
				// A deleted game with status 10 or 6 is taken off the completed count; any other
				// status, including 11, lowers the in-progress count. For example, a completed
				// count of 1 drops to 0, which hides completeLayout and shows its no-data label.
				if (changedGame.getDownloadStatus() == 10 ||changedGame.getDownloadStatus() == 6) {
					completenum-=1;
					if(completenum==0){
						completeNodata.setVisibility(View.VISIBLE);
						completeLayout.setVisibility(View.GONE);
					}
					completeNum.setText("已完成(" + completenum+ ")");
				} else {
					loadingnum-=1;
					if(loadingnum==0){
						loadingNodata.setVisibility(View.VISIBLE);
						downloadLayout.setVisibility(View.GONE);
					}
					loadingNum.setText("进行中(" + loadingnum + ")");
				}
			}
		}
	};
	/**
	 * onPageStart here pairs with onPageEnd in onPause under the same page name, so analytics
	 * records time on this screen between the two calls.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("下载管理");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("下载管理");
		MobclickAgent.onPause(this);
	}
}
