/*
 * Shows one game's detail page from a GameDetail passed as the Serializable "data" extra, with
 * three tabbed fragments in a ViewPager and two download buttons whose labels follow a numeric
 * download state. onCreate registers a local broadcast receiver, builds colour lists, wires views
 * through initView (which ends in setDownload) and then calls getGame to refresh the follow status
 * from the server. Download progress arrives two ways: the shared MyConstantsbase.mapTask, whose
 * Async task for this apk url gets mHandler attached, and broadcasts on the downloadType action
 * that relabel both buttons. EventBus registration lasts from onResume to onPause, and onDestroy
 * detaches the handler and the receiver.
 */
package com.jalnotra.game.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.CircleResult;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailResult;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.circle.TopicClass;
import com.jalnotra.home.welfare.WelfareGiftClass;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragmentActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.ShareUtils;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.ViewPagerFragmentAdatper;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.utils.dragtoplayout.DragTopLayout;
import com.jalnotra.utils.onclick.ButtonClick;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class GameDetailClass extends BaseFragmentActivity implements
		View.OnClickListener {
	private Context context;
	private LocalBroadcastManager broadcastManager;
	private LinearLayout header, back, share, circleBtn;
	private DragTopLayout dragLayout;
	private ViewPager viewPager;
	private Button downhead, downbtn, follow;
	private TextView size, backtext, language, type, install;
	private RadioGroup rgs;
	private ImageView img;
	/**
	 * Holds the three pages in tab order (synopsis, strategy, welfare), so the "current" extra
	 * indexes into this list.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private ProgressBar pb;
	private GameDetail game;
	private String url = null;
	private String title = null;
	// 红色 蓝色 边框按钮
	private int redbtn = R.drawable.shape_button_ff6b3a,
			bluebtn = R.drawable.shape_button_4a95ff,
			redStrokeBtn = R.drawable.selector_button_stroke_ff6b3a,
			blueStrokeBtn = R.drawable.selector_button_stroke_4a95ff;
	/**
	 * Built by initTextColor; they stay null if parsing either XML throws.
	 */
	private ColorStateList blue, red;
	/**
	 * Starting tab index from the "current" extra, 0 when absent.
	 */
	private int current = 0;
	/**
	 * Static, so every instance of this activity shares it; setDownload assigns it before its
	 * switch reads it.
	 */
	private static int state = 4;
	/**
	 * Receives PROGRESS_BUTTON messages from an Async task only after setDetailHandler(mHandler)
	 * is called; returning false leaves the message to the Handler's own handling as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == MyConstantsbase.PROGRESS_BUTTON) {
				UtilTools.Showdetail_downloading(pb, downbtn, msg);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);
		context = GameDetailClass.this;
		// The receiver only hears intents sent through LocalBroadcastManager with this exact
		// action; it is unregistered in onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("com.jalnotra.xinkuai.game.downloadType");
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		// Must run before initView, because setDownload (called at the end of initView) applies
		// the red and blue colour lists.
		initTextColor();
		initView();
		// Runs after initView because it reads the game set there and writes to the follow button.
		getGame();

	}

	private void initTextColor() {
		XmlResourceParser blueXml = context
				.getResources()
				.getXml(R.drawable.selector_text_4a95ff_ffffff);
		XmlResourceParser redXml = context.getResources().getXml(
				R.drawable.selector_text_ff4000_ffffff);
		try {
			blue = ColorStateList.createFromXml(context.getResources(), blueXml);
			red = ColorStateList.createFromXml(context.getResources(), redXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		dragLayout = (DragTopLayout) findViewById(R.id.game_detail_draglayout);
		dragLayout.setOverDrag(false);
		Intent intent = this.getIntent();
		// A GameDetail is required; initView dereferences game further down with no null check.
		game = (GameDetail) intent.getSerializableExtra("data");// 上个页面传递过来的值.
		current = intent.getIntExtra("current", 0);
		header = (LinearLayout) findViewById(R.id.top_view);
		fragments.add(GameSynopsis.newInstance(game, header));// 游戏简介
		fragments.add(GameStrategyClass.newInstance(game, header, "game"));// 游戏攻略
		fragments.add(WelfareGiftClass.newInstance(0, game, header));// 游戏福利
		viewPager = (ViewPager) findViewById(R.id.game_detail_viewpager);
		rgs = (RadioGroup) findViewById(R.id.game_detail_radiogroup);
		// 用于实现radiobutton点击改变，左右滑动，radiobutton跟着滑动
		new ViewPagerFragmentAdatper(this, fragments, rgs, viewPager);
		// Set after the adapter exists so the requested tab can be shown.
		viewPager.setCurrentItem(current);
		img = (ImageView) findViewById(R.id.game_detail_img);
		size = (TextView) findViewById(R.id.game_detail_size);
		language = (TextView) findViewById(R.id.game_detail_language);
		type = (TextView) findViewById(R.id.game_detail_type);
		backtext = (TextView) findViewById(R.id.game_detail_backtext);
		downbtn = (Button) findViewById(R.id.game_detail_down_btn);
		downhead = (Button) findViewById(R.id.game_detail_downhead);
		pb = (ProgressBar) findViewById(R.id.game_detail_down_pb);
		follow = (Button) findViewById(R.id.game_detail_follow);
		follow.setOnClickListener(this);
		circleBtn = (LinearLayout) findViewById(R.id.game_detail_circle_btn);
		circleBtn.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.game_detail_back);
		back.setOnClickListener(this);
		share = (LinearLayout) findViewById(R.id.game_detail_share_btn);
		share.setOnClickListener(this);
		backtext.setText(game.getTitle());
		url = game.getApkurl();
		title = game.getTitle();
		FinalBitmap fb = UtilTools.setFinalBitmapcashe(this);
		fb.display(img, game.getThumb());
		size.setText(game.getFilesize());
		language.setText(game.getLanguage());
		type.setText(game.getCatname());
		// Depends on url and title being assigned just above, since the state lookup and task map
		// are keyed by them.
		setDownload();
	}

	/**
	 * EventBus delivers posted Boolean events here only while registered, between onResume and
	 * onPause; the value turns dragging of the top layout on or off.
	 */
	public void onEvent(Boolean touchMode) {
		dragLayout.setTouchMode(touchMode);
	}

	/**
	 * Sends specialid, plus sessionid when logged in, and makes no request at all when specialid
	 * is "0". On ret 0 with data it replaces the game field, so later calls to followGame,
	 * createCircle, share and the receiver use the server's object, while the ButtonClick
	 * listeners keep the one they were given.
	 */
	private void getGame() {
		RequestParams map = new RequestParams();
		map.put("specialid", game.getSpecialid());
		if (AppConfig.getInstance().getlogined(context)) {
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		if (!"0".equals(game.getSpecialid())) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(MyConstantsbase.timeout);
			client.post(MyConstantsbase.GAMEDETAIL, map,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							try {
								Gson gson = new Gson();
								GameDetailResult result = gson
										.fromJson(
												new String(response, "UTF-8"),
												new TypeToken<GameDetailResult>() {
												}.getType());
								if (result.getRet() == 0) {
									if (result.getData() != null) {
										game = result.getData();
										// An islike of 1 shows 已关注 (followed); any other value
										// shows 关注 (follow).
										if (game.getIslike() == 1) {
											follow.setText("已关注");
										} else {
											follow.setText("关注");
										}
									}

								} else {
									UtilTools.showToast(result.getMsg(),
											context);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							UtilTools.showToast("获取数据失败，请检查您的网络连接",
									context);
						}
					});
		}
	}

	/**
	 * When UtilTools.isUrlEnable(url) returns true, the state is 9 and shows 暂无下载 (no download);
	 * otherwise the state comes from the download database by url and title. The chosen state is
	 * stored on game, then the switch sets the two buttons' texts and backgrounds.
	 */
	private void setDownload() {
		if (UtilTools.isUrlEnable(url)) {
			state = 9;
		} else {
			// 从数据库查询该游戏的下载状态
			state = OperateDB.getDownloadedState(this, url, title);
		}
		this.game.setDownloadStatus(state);
		// If a task for this url is already running, it starts sending progress to mHandler;
		// without one the bar is reset to 0.
		if (MyConstantsbase.mapTask.containsKey(url)) {
			Async asyncTask = MyConstantsbase.mapTask.get(url);
			asyncTask.setDetailHandler(mHandler);
		} else {
			pb.setProgress(0);
		}
		// Default colours for every state; only state 3 below swaps the head button's text to
		// blue.
		downhead.setTextColor(red);
		downbtn.setTextColor(getResources().getColor(android.R.color.white));
		// 下载按钮的状态显示
		switch (state) {
		case 4:
			downhead.setText("下载");
			downbtn.setText(getResources().getText(R.string.article_download));
			downhead.setBackgroundResource(redStrokeBtn);
			downbtn.setBackgroundResource(redbtn);
			break;

		// Downloading. Progress is read from the running task's own GameDetail; with progress 37
		// the button reads "下载中     37%". With no task in the map, downbtn's text is left
		// unchanged.
		case 2:
			downhead.setText("下载中");
			downhead.setBackgroundResource(redStrokeBtn);
			downbtn.setBackgroundResource(android.R.color.transparent);
			if (MyConstantsbase.mapTask.get(url) != null) {
				Async asyncTask = MyConstantsbase.mapTask.get(url);
				asyncTask.setDetailHandler(mHandler);
				GameDetail game = asyncTask.getDataMap();
				int progress = game.getDownloadProgress();
				pb.setProgress(progress);
				downbtn.setText("下载中     " + progress + "%");
			}
			break;

		// Paused. Shows the task's progress when a task exists, else just 暂停中, and uses the blue
		// stroke and blue text.
		case 3:
			downhead.setText("暂停中");
			downhead.setTextColor(blue);
			downhead.setBackgroundResource(blueStrokeBtn);
			downbtn.setBackgroundResource(android.R.color.transparent);
			if (MyConstantsbase.mapTask.get(url) != null) {
				Async asyncTask = MyConstantsbase.mapTask.get(url);
				asyncTask.setDetailHandler(mHandler);
				GameDetail game = asyncTask.getDataMap();
				pb.setProgress(game.getDownloadProgress());
				downbtn.setText("暂停中     " + game.getDownloadProgress() + "%");
			} else {
				downbtn.setText("暂停中");
			}
			break;

		// Download finished: both buttons offer 安装 (install) and the bar is filled to 100.
		case 6:
			downbtn.setText("安装");
			downhead.setText("安装");
			pb.setProgress(100);
			downhead.setBackgroundResource(redStrokeBtn);
			downbtn.setBackgroundResource(redbtn);
			break;
		// States 10 and 11 both offer 启动游戏 (launch game).
		case 10:
		case 11:
			downhead.setText("启动游戏");
			downbtn.setText("启动游戏");
			downhead.setBackgroundResource(redStrokeBtn);
			downbtn.setBackgroundResource(redbtn);
			break;
		// Failed: the main button gets the blue fill, and an existing task is given mHandler so a
		// retry reports progress here.
		case 5:
			downbtn.setText("下载失败");
			downhead.setText("下载失败");
			downhead.setBackgroundResource(redStrokeBtn);
			downbtn.setBackgroundResource(bluebtn);
			if (MyConstantsbase.mapTask.get(url) != null) {
				Async asyncTask = MyConstantsbase.mapTask.get(url);
				asyncTask.setDetailHandler(mHandler);
				pb.setProgress(0);
			}
			break;

		// State 8 offers 重新下载 (download again) and clears the bar.
		case 8:
			downhead.setText("重新下载");
			downbtn.setText("重新下载");
			pb.setProgress(0);
			downhead.setBackgroundResource(redStrokeBtn);
			downbtn.setBackgroundResource(redbtn);
			break;
		case 9:
			downhead.setText("暂无下载");
			downhead.setBackgroundResource(redStrokeBtn);
			downbtn.setText("暂无下载");
			downbtn.setBackgroundResource(android.R.color.transparent);
			break;
		}
		// Both buttons get separate ButtonClick instances built on the same game field, downbtn
		// and pb.
		downhead.setOnClickListener(new ButtonClick(context, game, downbtn, pb));
		downbtn.setOnClickListener(new ButtonClick(context, game, downbtn, pb));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_detail_back:
			finish();
			break;
		// Following needs a session; without one the Login screen is opened and nothing is sent.
		case R.id.game_detail_follow:
			if (AppConfig.getInstance().getlogined(context)) {
				followGame(game.getIslike());
			} else {
				Intent intent = new Intent(context, Login.class);
				startActivity(intent);
			}
			break;
		// With an apk url the share uses type 1, the title and the game's page url; otherwise type
		// 2 with a fixed page address and no title.
		case R.id.game_detail_share_btn:
			if (!UtilTools.isEmpty(url)) {
				ShareUtils.share(context, 1, title, game.getUrl());
			} else {
				ShareUtils.share(context, 2, null,
						"http://www.portal.example/special/zt/app2");
			}
			break;
		case R.id.game_detail_circle_btn:
			createCircle();
			break;
		default:
			break;

		}
	}

	/**
	 * Posts id and title, plus qid only when it is non-null. A loading dialog opens in onStart and
	 * is cancelled on both success and failure; on ret 0 TopicClass is opened with the returned
	 * data as its "data" extra.
	 */
	private void createCircle() {
		RequestParams map = new RequestParams();
		map.put("id", game.getId());
		map.put("title", game.getTitle());
		if (game.getQid() != null) {
			map.put("qid", game.getQid());
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.CREATECIRCLE, map,
				new AsyncHttpResponseHandler() {
					// Overrides the handler's onStart, which runs before the request is sent.
					public void onStart() {
                    	super.onStart();
                    	UtilTools.createLoadingDialog(context, 9);
                    }
                    
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						UtilTools.cancelDialog();
						try {
							Gson gson = new Gson();
							CircleResult result = gson.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<CircleResult>() {
									}.getType());
							if (result.getRet() == 0) {
								Intent intent = new Intent(context,
										TopicClass.class);
								intent.putExtra("data", result.getData());
								startActivity(intent);
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UtilTools.cancelDialog();
						UtilTools.showToast("请检查您的网络连接", context);
					}
				});
	}

	/**
	 * type is the current islike value: 1 calls the unfollow endpoint and any other value calls
	 * the follow endpoint, while the posted "type" parameter is 1 in both cases.
	 */
	private void followGame(final int type) {
		String url = null;
		String msg = null;
		RequestParams map = new RequestParams();
		map.put("id", game.getId());
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("type", 1);
		if (type == 1) {
			url = MyConstantsbase.REMOVEWGAME;
			msg = "取消关注";
		} else {
			url = MyConstantsbase.FOLLOWGAME;
			msg = "关注";
		}
		// Copied to a final local so the callbacks can build their messages, for example
		// "取消关注游戏成功~" after unfollowing.
		final String action = msg;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					Gson gson = new Gson();
					ResultNoData result = gson.fromJson(
							new String(response, "UTF-8"),
							new TypeToken<ResultNoData>() {
							}.getType());
					if (result.getRet() == 0) {
						// On success islike and the label are flipped to match, so the next tap
						// calls the opposite endpoint.
						if (type == 1) {
							game.setIslike(0);
							follow.setText("关注");
						} else {
							game.setIslike(1);
							follow.setText("已关注");
						}
						UtilTools.showToast(action + "游戏成功~", context);
					} else {
						UtilTools.showToast(action + "游戏失败", context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				UtilTools.showToast(action + "游戏失败，请检查您的网络连接", context);
			}
		});
	}

	/**
	 * Each broadcast carries an "action" string and a "gameDetail" extra, and it only changes this
	 * page when the changed game's apk url equals url. The actions delete, continue, puase,
	 * finish, faild and installed set states 8, 2, 3, 6, 5 and 10, with the same labels
	 * setDownload uses for those states. The action strings must match the senders' spelling
	 * exactly.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("action");
			GameDetail changedGame = (GameDetail) intent
					.getSerializableExtra("gameDetail");
			if (changedGame != null) {
				String changedUrl = changedGame.getApkurl();
				// Applied for any non-null game, even one whose url differs; only the pause branch
				// below switches it to blue.
				downhead.setTextColor(red);
				if (state.equals("com.jalnotra.xinkuai.game.delete")
						&& changedUrl.equals(url)) {
					downhead.setText("重新下载");
					downhead.setBackgroundResource(redStrokeBtn);
					downbtn.setText("重新下载");
					downbtn.setBackgroundResource(redbtn);
					game.setDownloadStatus(8);
				}
				if (state
						.equals("com.jalnotra.xinkuai.game.continue")
						&& changedUrl.equals(url)) {
					// The continue label takes its progress from the task registered for this url
					// in mapTask.
					Async asyncTask = MyConstantsbase.mapTask.get(url);
					downbtn.setText("下载中   "
							+ asyncTask.getDataMap().getDownloadProgress()
							+ "%");
					game.setDownloadStatus(2);
					downhead.setText("下载中");
					downhead.setBackgroundResource(redStrokeBtn);
				}

				if (state.equals("com.jalnotra.xinkuai.game.puase")
						&& changedUrl.equals(url)) {
					downbtn.setBackgroundResource(android.R.color.transparent);
					downbtn.setText("暂停中");
					game.setDownloadStatus(3);
					downhead.setText("暂停中");
					downhead.setTextColor(blue);
					downhead.setBackgroundResource(blueStrokeBtn);
				}

				if (state.equals("com.jalnotra.xinkuai.game.finish")
						&& changedUrl.equals(url)) {
					downhead.setText("安装");
					downhead.setBackgroundResource(redStrokeBtn);
					downbtn.setText("安装");
					downbtn.setBackgroundResource(redbtn);
					pb.setProgress(100);
					game.setDownloadStatus(6);
				}
				if (state.equals("com.jalnotra.xinkuai.game.faild")
						&& changedUrl.equals(url)) {
					downhead.setText("下载失败");
					downhead.setBackgroundResource(redStrokeBtn);
					downbtn.setText("下载失败");
					downbtn.setBackgroundResource(bluebtn);
					game.setDownloadStatus(5);
				}
				if (state.equals("com.jalnotra.xinkuai.game.installed")
						&& changedUrl.equals(url)) {
					downhead.setText("启动游戏");
					downhead.setBackgroundResource(redStrokeBtn);
					downbtn.setText("启动游戏");
					downbtn.setBackgroundResource(redbtn);
					game.setDownloadStatus(10);
				}
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Paired with the unregister in onPause so onEvent is only called while the page is in the
		// foreground.
		EventBus.getDefault().register(this);
		// Attaches mHandler again whenever a task exists for url, and sets the "下载中" label
		// unless that task is paused (3) or failed (5), whose labels setDownload and the
		// download broadcasts have set.
		if (MyConstantsbase.mapTask.get(url) != null) {
			Async asyncTask = MyConstantsbase.mapTask.get(url);
			asyncTask.setDetailHandler(mHandler);
			int taskState = asyncTask.getDataMap().getDownloadStatus();
			if (taskState != 3 && taskState != 5) {
				downbtn.setText("下载中   " + asyncTask.getDataMap().getDownloadProgress()
						+ "%");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops onEvent delivery while the page is not in the foreground.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Detaches mHandler so a running task no longer sends progress to this destroyed
			// page's views; any exception here or from unregistering is printed and ignored.
			if (MyConstantsbase.mapTask.get(url) != null) {
				MyConstantsbase.mapTask.get(url).setDetailHandler(null);
			}
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
