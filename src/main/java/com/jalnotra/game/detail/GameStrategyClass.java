/*
 * Shows a paged, pull-to-refresh list of strategies, either for one game (strategy endpoint, keyed
 * by special id) or, when no game is given, the user's collected strategies (collect endpoint,
 * keyed by session id with type 2). initData posts a page request whose callbacks fill the shared
 * list and adjust the counters page, nowpage, totalPage, loadfinish and lastPageReached. Scrolling
 * near the end and pulling up both request the next page, while pulling down or the retry button
 * restarts from page 1. Each load sets the pull mode from two facts: whether the outer header is
 * shown and whether the last page has been reached.
 */
package com.jalnotra.game.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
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
import com.jalnotra.adapter.GameStrategyAdapter;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameStrategy;
import com.jalnotra.bean.GameStrategyResult;
import com.jalnotra.interfaces.OnStrategyCollect;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.dragtoplayout.AttachUtil;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.Mode;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.OnRefreshListener2;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint({ "InflateParams", "NewApi" })
public class GameStrategyClass extends BaseFragment implements OnRefreshListener2<ListView>,
		OnItemClickListener, OnClickListener, OnScrollListener,OnStrategyCollect {
	private PullToRefreshListView pullListView;
	private LinearLayout header;//外面的协调的头布局
	
	private ListView listView;
	private Button clickTop;
	// Owned by this fragment and handed to the adapter, which reads it in place, so every change
	// here must be followed by notifyDataSetChanged.
	private List<GameStrategy> list = new ArrayList<GameStrategy>();
	private GameStrategyAdapter adapter;
	private TextView loadingNodata;
	private LinearLayout loadingLayout, loadingBeginLayout,
			loadingAgainLayout;
	private Button loadingAgainBtn;

	private Context context = null;
	// One more than the number of pages that returned data, so nowpage < totalPage means the last
	// page fetched was not empty and another may follow. Example: page 1 with data gives 2, page 2
	// with data gives 3, and a page 3 with no data leaves 3, so loading stops.
	private int totalPage = 0;
	// Counter that ++page advances for each next page; it is kept equal to nowpage.
	private int page = 1;
	// The page most recently requested; responses for any other page are dropped.
	private int nowpage = 1;
	private String specialid;
	private String url;
	// False while a request is in flight or before the first response, so onScroll starts at most
	// one next-page load at a time.
	private boolean loadfinish = false;
	// Added to the list when a page comes back empty and removed again by pull-down or retry.
	private View footView;
	private GameDetail game;// 用来表示当前攻略对应的游戏详情
	private String from;
	private boolean lastPageReached = false;//到最后一页
	private View view;
	private boolean isShow = false;
	private boolean isSpecial = true;//有攻略
	public GameStrategyClass(){}
	public GameStrategyClass(GameDetail game,LinearLayout header,String from) {
		this.header = header;
		this.game = game;
		this.from = from;
		if (game != null && game.getSpecialid() != null
				&& !game.getSpecialid().equals("")) {//详情和收藏页面
			specialid = game.getSpecialid();
		}
	}
	public static GameStrategyClass newInstance(GameDetail game,LinearLayout header,String from) {
		GameStrategyClass newFragment = new GameStrategyClass(game,header,from);
		// 系统用空构造重建时，onCreateView从这里取回游戏、攻略id和来源；头布局取不回
		Bundle args = new Bundle();
		args.putSerializable("game", game);
		args.putString("specialid", newFragment.specialid);
		args.putString("from", from);
		newFragment.setArguments(args);
		return newFragment;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// isShow decides whether request callbacks read the header's visibility when choosing
			// a pull mode, and gates the touch handler.
			isShow = true;
			// Mode rules: a shown header allows pull-down, a gone header does not, and lastPageReached
			// turns off pull-up. That gives BOTH, PULL_FROM_START,
			// PULL_FROM_END or DISABLED.
			// Before onCreateView there is no list yet; initData sets its mode once it is built.
			if(header != null && pullListView != null){
				if(header.getVisibility() == View.GONE){
					if(lastPageReached){
						pullListView.setMode(Mode.DISABLED);
					}else{
					    pullListView.setMode(Mode.PULL_FROM_END);
					}
					
				}
			}
		}else{
			isShow = false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a second onCreateView only detaches it from its old
		// parent and returns it, without reloading data.
		if (view == null) {
			if (from == null) {// 系统用空构造重建的，从参数取回
				game = (GameDetail) getArguments().getSerializable("game");
				specialid = getArguments().getString("specialid");
				from = getArguments().getString("from");
			}
			view = inflater.inflate(
					R.layout.fragment_game_strategy, container,
					false);
			footView = inflater.inflate(R.layout.footer_listview_complete,
					null);
			context = getActivity();
			initView();
			initAnim();
			nowpage = 1;
			page = 1;
			initData(nowpage);
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null){
				// A view can have only one parent, so it must leave the old container before the
				// framework adds it again.
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		clickTop = (Button) view.findViewById(R.id.game_strategy_button_top);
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
		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.game_strategy_listview);
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		if(from.equals("collect")){
			listView.setTag("collect_strategy");
		}
		adapter = new GameStrategyAdapter(list, context);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
	}
	private Animation mExpandAnimation,mCollapseAnimation;
	private void initAnim(){
		// Expand shows the header as soon as it starts, while collapse hides it only when it ends,
		// so the header stays visible during both animations.
		mExpandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.expand);
		mExpandAnimation.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				header.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		mCollapseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.collapse);
		mCollapseAnimation.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				header.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
	
	private void setVisibleHeader(){
		// Does nothing if the header is already shown; otherwise it also allows pull-down again,
		// plus pull-up unless the last page was reached.
		if(header.getVisibility() == View.GONE){//从顶部往下拉
			header.startAnimation(mExpandAnimation);
			if(lastPageReached){
				pullListView.setMode(Mode.PULL_FROM_START);
			}else{
			    pullListView.setMode(Mode.BOTH);
			}
			
		}
	}
	private void setGoneHeader(){
		// Mirrors setVisibleHeader: it acts only on a visible header and removes pull-down,
		// leaving pull-up or nothing.
		if(header.getVisibility() == View.VISIBLE){
			header.startAnimation(mCollapseAnimation);
			if(lastPageReached){
				pullListView.setMode(Mode.DISABLED);
			}else{
			    pullListView.setMode(Mode.PULL_FROM_END);
			}
			
		}
	}
	private void setVisibleAnimation(){//listview往下滚动一段距离
		if (clickTop.getVisibility() == View.GONE) {
			clickTop.setVisibility(View.VISIBLE);
			// Fades the back-to-top button from 30% to full opacity over 300 ms; setGoneAnimation
			// runs the reverse fade after hiding it.
			AlphaAnimation aa = new AlphaAnimation(0.3f, 1);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}
	
	private void setGoneAnimation(){
		if (clickTop.getVisibility() == View.VISIBLE) {
			clickTop.setVisibility(View.GONE);
			AlphaAnimation aa = new AlphaAnimation(1, 0.3f);
			aa.setDuration(300);
			clickTop.startAnimation(aa);
		}
	}
	
	private void initData(final int pagenum) {// 加载数据
		RequestParams map = new RequestParams();

		// 传了null，刚收藏进来的
		if (game != null) {
			map.put("specialid", specialid);
			// Special id "0" means the game has no strategies, so no request is sent and the empty
			// text is shown instead. A game without one is asked for like one with an empty one.
			if("0".equals(game.getSpecialid())){
				// isSpecial is never set back to true in this class, so every later call on this
				// fragment also skips the request.
				isSpecial = false;//没有攻略
			}
			url = MyConstantsbase.STRATEGY;
		} else {
			url = MyConstantsbase.COLLECT;
			map.put("sessionid", AppConfig.getInstance()
					.getSessionid(context));
			map.put("type", 2);
		}
		map.put("page", String.valueOf(pagenum));
		// Only in this branch is a request sent; otherwise the no-data text replaces the list at
		// once.
		if(isSpecial){//有攻略
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url, map, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Pull-up is switched off while the request runs, and pull-down too if the header
				// is gone, so a second load cannot start from a gesture.
				super.onStart();
				if(isShow && header!= null){
					if(header.getVisibility() == View.GONE){
						pullListView.setMode(Mode.DISABLED);
					}else{
						pullListView.setMode(Mode.PULL_FROM_START);
					}
				}else{
					pullListView.setMode(Mode.PULL_FROM_START);
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				if (pagenum != nowpage) {// 下拉刷新后才到的旧页
					return;
				}
				// The mode is restored before parsing, so a parse error still leaves the list
				// pullable.
				if(isShow && header!= null){
					if(header.getVisibility() == View.GONE){
						pullListView.setMode(Mode.PULL_FROM_END);
					}else{
						pullListView.setMode(Mode.BOTH);
					}
				}else{
					pullListView.setMode(Mode.BOTH);
				}
				Gson gson = new Gson();
				try {
					// Set before parsing, so even a malformed body lets the next scroll trigger a
					// load; notifyDataSetChanged below is skipped when parsing throws.
					loadfinish = true;
					pullListView.onRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					GameStrategyResult result = gson.fromJson(new String(
							response, "UTF-8"),
							new TypeToken<GameStrategyResult>() {
							}.getType());
					if (result.getRet() == 0) {
						// Page 1 resets totalPage and clears the old rows, which is how pull-down
						// and retry replace the list rather than append to it.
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
							// An empty page ends paging: the footer is shown and pull-up is
							// removed from whatever mode applies.
							lastPageReached = true;
							listView.addFooterView(footView, null, false);
							if(isShow && header!= null){
								if(header.getVisibility() == View.GONE){
									pullListView.setMode(Mode.DISABLED);
								}else{
									pullListView.setMode(Mode.PULL_FROM_START);
								}
							}else{
								pullListView.setMode(Mode.PULL_FROM_START);
							}
						}

					} else {

						// A non-zero ret shows the server's message and leaves the list and
						// counters as they were.
						UtilTools.showToast(result.getMsg(), context);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (pagenum != nowpage) {// 下拉刷新后才到的旧页
					return;
				}
				if(isShow && header!= null){
					if(header.getVisibility() == View.GONE){
						pullListView.setMode(Mode.PULL_FROM_END);
					}else{
						pullListView.setMode(Mode.BOTH);
					}
				}else{
					pullListView.setMode(Mode.BOTH);
				}
				loadfinish = true;
				// Rolls the counters back so the next trigger asks for the same page again; a
				// failed page 1 leaves nowpage at 0 until retry or pull-down sets it to 1.
				nowpage--;
				page--;
				loadingBeginLayout.setVisibility(View.GONE);
				loadingAgainLayout.setVisibility(View.VISIBLE);
				pullListView.onRefreshComplete();
				UtilTools.setListViewHeightBasedOnChildren(listView);
			}

		});
	}else{
		loadingLayout.setVisibility(View.GONE);
		loadingNodata.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(game!=null){
		// Runs on every scroll callback, but only for a game's list, not for collected strategies.
		EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
		}
		int lastItemid = listView.getLastVisiblePosition();
		// The back-to-top button appears once the last visible position reaches 15 and hides again
		// below that.
		if(lastItemid >= 15){
			if(clickTop.getVisibility() == View.GONE){
				setVisibleAnimation();
			}
		}else{
			if(clickTop.getVisibility() == View.VISIBLE){
				setGoneAnimation();
			}
		}
		// The second test covers the first, so this fires when the last visible row is within ten
		// of totalItemCount. Example: with 30 items it fires once getLastVisiblePosition returns
		// 19 or more.
		if ((lastItemid + 1 >= totalItemCount - 5 || lastItemid + 1 >= totalItemCount - 10)
				&& totalItemCount > 0) {
			if (nowpage < totalPage && loadfinish) {
				loadfinish = false;
				nowpage = ++page;
				initData(nowpage);
			} else if (nowpage >= totalPage && loadfinish) {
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
		case R.id.loading_again_btn:// 重新加载
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			// Retry resets paging to page 1 and removes the end footer before requesting again.
			nowpage = 1;
			page = 1;
			pullListView.setMode(Mode.BOTH);
			listView.removeFooterView(footView);
			adapter.notifyDataSetChanged();
			initData(nowpage);
			UtilTools.showToast("刷新重试", context);
			break;
		case R.id.game_strategy_button_top:
			// Jumps straight to the top without scrolling through the rows.
			listView.setSelection(0);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, GameStrategyDetailClass.class);
		// The clicked position is reduced by one before indexing list, so item rows are taken to
		// start at position 1.
		intent.putExtra("strategy", list.get(position - 1));
		intent.putExtra("game", game);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		// Resetting nowpage before the request makes any older page still in flight fail the
		// pagenum check and be ignored.
		nowpage = 1;
		page = 1;
		lastPageReached = false;
		pullListView.setMode(Mode.BOTH);
		listView.removeFooterView(footView);
		adapter.notifyDataSetChanged();
		initData(nowpage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// Pull-up fetches the next page only if the last fetched page had data, using the same
		// totalPage rule as onScroll.
		if (nowpage < totalPage) {// 还有更多数据
			nowpage = ++page;
			initData(nowpage);
		} else {
			if (lastPageReached) {
				adapter.notifyDataSetChanged();
			}
			// 首页没加载成功时也一样：没有下一页可取
			pullListView.onRefreshComplete();
		}
	}

	@Override
	public void onStrategy(boolean edit) {// 收藏页面，需要隐藏和显示所有item的收藏按钮
		// The adapter keeps the edit flag that decides whether each row shows its collect button.
		adapter.setEdit(edit);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking with Umeng analytics; onPause closes the page with the same name.
		MobclickAgent.onPageStart("游戏详情攻略列表"); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏详情攻略列表");
	}
	private class TouchListenerImpl implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {//分发touch事件
			if(isShow){//显示的才分发
			// Raw screen Y is used, so the distance is measured in screen pixels, not relative to
			// the list.
			final int y = (int) event.getRawY();
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				// firstMove makes each ACTION_DOWN drive at most one header change during the move
				// that follows.
				firstMove = true;
				mLastMotionY = y;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (firstMove) {
					// The header is expanded or collapsed only while the first row is at position
					// 0; once the list has scrolled away from its start, any gesture collapses it.
					int scrollY = listView.getFirstVisiblePosition();
					if (scrollY == 0) {
						// Positive deltaY means the finger moved down the screen. Moves within 10 px
						// either way are ignored.
						int deltaY = y - mLastMotionY;
						if (deltaY < -10) {
							setGoneHeader();
						} else if (deltaY > 10) {
							setVisibleHeader();
						}
					} else {
						setGoneHeader();
					}
					// Later moves in the same gesture are ignored, and ACTION_UP checks the whole
					// distance again.
					firstMove = false;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				int scrollY = listView.getFirstVisiblePosition();
				if (scrollY == 0) {
					int deltaY = y - mLastMotionY;
					if (deltaY < -10) {
						setGoneHeader();
					} else if (deltaY > 10) {
						setVisibleHeader();
					}
				}else{
					setGoneHeader();
				}
				
				break;
			}
			}
			}
			// Always returns false, so the list still receives and handles every touch.
			return false;
		}
		
	}
	// Raw Y at the last ACTION_DOWN, the start point of each gesture's distance.
	private int mLastMotionY;
	private boolean firstMove = true;//每down一次，就只执行一次
}
