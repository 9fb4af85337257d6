/*
 * Shows a game's comments as a pull-to-refresh list, loading them a page at a time by POSTing the
 * game's commentid and a page number. onCreate, a pull-down and the retry button all start again
 * at page 1, and scrolling near the end or pulling up asks for the next page. The fields page,
 * nowpage and totalPage are shared by these paths and by the response handlers. After each answer
 * with data, totalPage is one more than that page's number, so a page that answers with no data
 * stops further loads and shows a footer. loadfinish keeps onScroll from starting a new request
 * until the previous answer has arrived.
 */
package com.jalnotra.game.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.AllCommentAdapter;
import com.jalnotra.bean.GameComment;
import com.jalnotra.bean.GameCommentResult;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GameAllComment extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
	// 游戏评论
	private List<GameComment> listComment = new ArrayList<GameComment>();
	/**
	 * Starts at 0, so no next page is offered before the first answer; a page-1 success sets it to
	 * 1 and each page with data adds 1. Example: pages 1 and 2 return data and page 3 returns
	 * none, so it ends at 3 and nowpage 3 is not below it.
	 */
	private int totalPage = 0;
	/**
	 * The next-page paths pre-increment this counter and copy it into nowpage, so the two move
	 * together and are rolled back together on failure.
	 */
	private int page = 1;
	private int nowpage = 1;
	/**
	 * False until an answer arrives, so onScroll cannot start a request before the first page
	 * returns.
	 */
	private boolean loadfinish = false;
	private boolean lastPageReached = false;
	// 加载完毕
	private View footView;

	private Context context;
	private LayoutInflater inflater;
	private View wholeView;
	private View headView;
	private LinearLayout headerTopicLL;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private AllCommentAdapter adapter;
	// 标题
	private LinearLayout back;
	private TextView backText;
	private TextView num;
	private LinearLayout loadingLayout;
	private LinearLayout loadingBeginLayout;
	private LinearLayout loadingAgainLayout;
	private Button loadingAgainBtn;
	private TextView loadingNodata;

	private GameDetail game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		wholeView = inflater.inflate(R.layout.activity_game_allcomment, null);
		footView = inflater.inflate(R.layout.footer_listview_complete, null);
		setContentView(wholeView);
		
		// initView and every request read this object, so the activity must be started with a
		// GameDetail under "data".
		game = (GameDetail) getIntent().getSerializableExtra("data");

		initView();

		nowpage = 1;
		page = 1;
		initData(nowpage);
	}

	private void initView() {
		headView = inflater.inflate(R.layout.header_game_allcomment, null);
		num = (TextView) headView.findViewById(R.id.header_allcomment_num);
		// 标题
		back = (LinearLayout) findViewById(R.id.allcomment_back);
		back.setOnClickListener(this);

		backText = (TextView) findViewById(R.id.allcomment_back_text);
		backText.setText(game.getTitle());

		// 加载层
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		// 列表
		pullListView = (PullToRefreshListView) findViewById(R.id.allcomment_listview);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();

		// Added before setAdapter, which older Android versions require for header views.
		listView.addHeaderView(headView);

		adapter = new AllCommentAdapter(listComment, game, context);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The parameter shadows the field, so the handler reads the field through GameAllComment.this.
	 * An answer for a page other than the field's, one a pull-down has overtaken, is dropped.
	 */
	private void initData(final int nowpage) {
		RequestParams map = new RequestParams();
		map.put("commentid", game.getCommentid());
		map.put("page", String.valueOf(nowpage));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.GAMECOMMENT, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Turns off pull-up while the request runs; both answer handlers set BOTH
						// again.
						pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}

					@Override
					public void onSuccess(int statusCode, Header[] header,
							byte[] body) {
						// Example: page 3 is in flight, a pull-down sets the field to 1, and the
						// page-3 answer is then ignored.
						if (nowpage != GameAllComment.this.nowpage) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						try {
							GameAllComment.this.loadfinish = true;
							pullListView.onRefreshComplete();
							loadingLayout.setVisibility(View.GONE);
							Gson gson = new Gson();
							TypeToken<GameCommentResult> typeToken = new TypeToken<GameCommentResult>() {
							};
							GameCommentResult result = gson.fromJson(
									new String(body, "UTF-8"),
									typeToken.getType());

							if (result.getRet() == 0) {
								// A page-1 answer replaces the list rather than appending to it,
								// and restarts the count at 1 before this page's data adds to it.
								if (GameAllComment.this.nowpage == 1) {
									GameAllComment.this.totalPage = 1;
									listComment.clear();
									if(result.getData() == null){
										//首次进来没有数据
										loadingNodata.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									}else{
										loadingNodata.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
								}
								if (result.getData() != null) {
									GameAllComment.this.totalPage++;
									listComment.addAll(result.getData());

									// Only page 1 fills the header number, from the first entry of
									// the freshly cleared list, so later pages leave it unchanged.
									if(GameAllComment.this.nowpage == 1){
										num.setText(String.valueOf(listComment.get(0).getFloor()));
									}
								} else {
									// 加完了
									lastPageReached = true;
									// The footer is added as not selectable; the pull-down and
									// retry paths remove it before reloading.
									listView.addFooterView(footView, null,false);
									// Runs after the BOTH at the top of this handler, so at the
									// end of the list only pull-down stays enabled.
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								// On an error code the list and totalPage are left as they were,
								// so no further page is requested until a reload.
								UtilTools.showToast(result.getMsg(), context);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						if (nowpage != GameAllComment.this.nowpage) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						GameAllComment.this.loadfinish = true;
						// Rolls both counters back to the last page answered, so the next scroll
						// or pull-up asks for the failed page again; a failed first page leaves
						// them at 0, and the retry button is then the way back.
						GameAllComment.this.nowpage--;
						GameAllComment.this.page--;
						// Inside the loading layer, the retry button takes the place of the
						// loading view; the retry case in onClick reverses this.
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);
						pullListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		// Resetting the field to 1 also makes any answer still pending for a later page stale, so
		// the handler check drops it.
		nowpage = 1;
		page = 1;
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The end-of-list footer goes, so it can be added again if the reloaded data ends early.
		listView.removeFooterView(footView);
		adapter.notifyDataSetChanged();
		initData(nowpage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// Pull-up fetches the next page only while totalPage is above nowpage; unlike onScroll, it
		// does not check loadfinish.
		if (nowpage < totalPage) {
			nowpage = ++page;
			initData(nowpage);
		} else {
			// 加完了
			if (lastPageReached) {
				adapter.notifyDataSetChanged();
			}
			// 首页没加载成功时也一样：没有下一页可取
			pullListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_again_btn:// 加载
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			// Restarts from page 1 like a pull-down, and also shows the loading layer again.
			nowpage = 1;
			page = 1;
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.removeFooterView(footView);
			adapter.notifyDataSetChanged();
			initData(nowpage);
			UtilTools.showToast("刷新重试", context);
			break;
		case R.id.allcomment_back://返回
			finish();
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
		// A load starts once the last visible position is within ten rows of totalItemCount, which
		// includes the header view. Example: with 25 rows and position 14 visible, 15 >= 15, so it
		// fires.
		int lastItemid = listView.getLastVisiblePosition();
		if ((lastItemid + 1 >= totalItemCount - 5)
				|| (lastItemid + 1 >= totalItemCount - 10)) {
			if (totalItemCount > 0) {
				if (nowpage < totalPage && loadfinish) {
					// Cleared before the call, so further scroll events cannot start a second
					// request for the same page.
					loadfinish = false;
					nowpage = ++page;
					initData(nowpage);
				} else if (nowpage >= totalPage) {
					// 加完了
					if (loadfinish) {
						// Clearing loadfinish makes this end-of-list handling run once per answer
						// rather than on every scroll event.
						loadfinish = false;
						lastPageReached = true;
						adapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	
}
