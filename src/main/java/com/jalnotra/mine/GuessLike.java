/*
 * Shows a paged list of games posted for by posid 44 and loads more as the user scrolls near the
 * end or pulls up. Pull-down and the retry button restart at page one. initData requests one page,
 * and its handler merges the result into the list the adapter shows. nowpage, page, totalPage,
 * loadfinish and lastPageReached coordinate paging between onScroll, the pull callbacks and the
 * responses. Two local broadcast receivers, registered in onCreate and removed in onDestroy, show
 * or hide a login header and update download status codes by apk url.
 */
package com.jalnotra.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.GameThemeListAdapter;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailListResult;
import com.jalnotra.download.DownLoadManager;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.search.Search;
import com.jalnotra.user.Login;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own refresh, item-click, click and scroll listener, so initView wires every control
 * to this one instance.
 */
public class GuessLike extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener, android.widget.AbsListView.OnScrollListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * One Intent is reused for every navigation; setClass only changes the target, so a "data"
     * extra put by onItemClick stays on it for later Search, DownLoadManager or Login launches.
     */
    private Intent intent = new Intent();
    private PullToRefreshListView pullListView;
    private ListView listView;

    /**
     * Same list instance the adapter and the download receiver work on; it is emptied only when
     * page 1 succeeds and is appended to for each later page with data.
     */
    private List<GameDetail> list = new ArrayList<GameDetail>();
    private GameThemeListAdapter gameThemeListAdapter;

    private View footView;
    private View headView;
    private View wholeView;

    /**
     * totalPage runs one ahead of the last page that returned data: page 1 with data sets it to 1
     * then 2, page 2 with data makes it 3, so nowpage < totalPage keeps asking for the next page
     * until one comes back empty.
     */
    private int totalPage = 0;
    /**
     * page and nowpage move together: ++page feeds nowpage before each next-page request, a
     * failure lowers both by one, and every reset sets both to 1.
     */
    private int page = 1;
    private int nowpage = 1;
    /**
     * Gates scroll-triggered loading: it starts false, so scrolling loads nothing before the first
     * response; it is cleared before each scroll request and set when a current-page response
     * arrives.
     */
    private boolean loadfinish = false;
    /**
     * Set once a page returns no data; onPullUpToRefresh then only completes the refresh instead
     * of requesting.
     */
    private boolean lastPageReached = false;
    private Button clickTop;

    private LinearLayout loadingLayout;
    private LinearLayout loadingBeginLayout;
    private LinearLayout loadingAgainLayout;
    private Button loadingAgainBtn;
    private TextView loadingNodata;

    private LinearLayout back;
    private Button search;
    private Button downManager;
    private TextView headLogin;

    LocalBroadcastManager broadcastManager;
    LocalBroadcastManager broadcastManagerLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);

        // Inflated once and reused as the end-of-list marker that onSuccess adds and the retry and
        // pull-down paths remove.
        footView = inflater.inflate(R.layout.footer_listview_complete, null);
        wholeView = inflater.inflate(R.layout.fragment_like, null);

        setContentView(wholeView);

        context = GuessLike.this;
        // Receivers are registered before the views exist; mBroadcastReceiver returns early until
        // initView has created the adapter.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.jalnotra.xinkuai.game.downloadType");
        broadcastManager.registerReceiver(mBroadcastReceiver, downloadFilter);

        broadcastManagerLogin = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.jalnotra.xinkuai.logintype");
        broadcastManagerLogin.registerReceiver(mBroadcastReceiverLogin, loginFilter);


        // initHeaderView must run first, because initView adds headView to the list when the user
        // is logged out.
        initHeaderView();
        initView();
        // The first request is for page 1; loadingLayout stays up until onSuccess hides it.
        nowpage = 1;
        page = 1;
        initData(nowpage);

    }

    private void initView() {

        clickTop = (Button) findViewById(R.id.guesslike_button_top);
        clickTop.setOnClickListener(this);
        back = (LinearLayout) findViewById(R.id.guesslike_back);
        back.setOnClickListener(this);
        search = (Button) findViewById(R.id.guesslike_search);
        search.setOnClickListener(this);
        downManager = (Button) findViewById(R.id.guesslike_down);
        downManager.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
        loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
        loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
        loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
        loadingAgainBtn.setOnClickListener(this);
        loadingNodata.setVisibility(View.GONE);

        pullListView = (PullToRefreshListView) findViewById(R.id.guesslike_listview);
        // BOTH lets pull-up fetch the next page as well as pull-down restarting at page 1.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();

        // The login prompt header is added only for logged-out users; mBroadcastReceiverLogin adds
        // or removes it later.
        if (!AppConfig.getInstance().getlogined(context)) {
            listView.addHeaderView(headView);
        }

        // The adapter wraps this same list, so later edits to list need only notifyDataSetChanged.
        gameThemeListAdapter = new GameThemeListAdapter(list, context, listView, "default");
        listView.setAdapter(gameThemeListAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        gameThemeListAdapter.notifyDataSetChanged();

    }

    /**
     * Fades the back-to-top button in from 0.3 to full opacity over 300 ms; the visibility check
     * stops repeated scroll events from restarting the animation.
     */
    private void setVisibileAnimation() {
        if (clickTop.getVisibility() == View.GONE) {
            clickTop.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
            aa.setDuration(300);
            clickTop.startAnimation(aa);
        }
    }

    /**
     * Mirror of setVisibileAnimation: hides the button and plays a 300 ms fade from full to 0.3
     * opacity.
     */
    private void setGoneAnimation() {
        if (clickTop.getVisibility() == View.VISIBLE) {
            clickTop.setVisibility(View.GONE);
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.3f);
            aa.setDuration(300);
            clickTop.startAnimation(aa);
        }
    }

    private void initHeaderView() {
        headView = inflater.inflate(R.layout.header_guesslike, null);
        headLogin = (TextView) headView.findViewById(R.id.header_guesslike_login);
        headLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry after a failure: swaps the retry view back to the spinner, resets paging to
            // page 1, removes the end footer and requests page 1 again.
            case R.id.loading_again_btn:
                loadingLayout.setVisibility(View.VISIBLE);
                loadingBeginLayout.setVisibility(View.VISIBLE);
                loadingAgainLayout.setVisibility(View.GONE);
                nowpage = 1;
                page = 1;

                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                listView.removeFooterView(footView);
                gameThemeListAdapter.notifyDataSetChanged();

                initData(nowpage);
                UtilTools.showToast("刷新重试", context);
                break;

            case R.id.guesslike_back:
                finish();
                break;
            case R.id.guesslike_search:
                intent.setClass(context, Search.class);
                startActivity(intent);
                break;
            case R.id.guesslike_down:
                intent.setClass(context, DownLoadManager.class);
                startActivity(intent);
                break;
            case R.id.guesslike_button_top:
                listView.setSelection(0);
                break;

            case R.id.header_guesslike_login:
                intent.setClass(context, Login.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts posid 44 and the page number to MyConstantsbase.POSITION with a new AsyncHttpClient
     * per call. pagenum is captured so both handlers can compare it with nowpage.
     */
    private void initData(final int pagenum) {
        RequestParams map = new RequestParams();
        map.put("posid", "44");
        map.put("page", String.valueOf(pagenum));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(MyConstantsbase.timeout);
        client.post(MyConstantsbase.POSITION, map, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                // Pull-up is disabled while a request is in flight; every response kept sets the
                // mode again.
                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A page asked for before a pull-down reset the paging is dropped.
                if (pagenum != nowpage) {
                    return;
                }

                pullListView.setMode(PullToRefreshBase.Mode.BOTH);

                Gson gson = new Gson();
                try {
                    // loadfinish is set before parsing, so even a parse error leaves scrolling
                    // able to trigger the next request.
                    loadfinish = true;
                    pullListView.onRefreshComplete();
                    loadingLayout.setVisibility(View.GONE);

                    // The body is decoded as UTF-8 and parsed into GameDetailListResult; malformed
                    // JSON lands in the JsonSyntaxException catch and leaves the list unchanged.
                    GameDetailListResult result = gson.fromJson(new String(response, "UTF-8"), new TypeToken<GameDetailListResult>() {
                    }.getType());

                    // Only ret 0 is handled as data; any other value just shows the server's msg
                    // as a toast.
                    if (result.getRet() == 0) {
                        // Page 1 restarts paging: totalPage goes to 1, the list is emptied, and a
                        // null data field replaces the list with the no-data text.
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

                        // A page with data raises totalPage so the next one will be requested; a
                        // page without data ends paging by adding the non-selectable footer and
                        // limiting pulls to pull-down.
                        if (result.getData() != null) {
                            totalPage++;
                            list.addAll(result.getData());
                        } else {
                            lastPageReached = true;
                            listView.addFooterView(footView, null, false);
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        UtilTools.showToast(result.getMsg(), context);
                    }

                    // Runs whatever ret was, so the adapter is redrawn and downData gets the whole
                    // list after every parsed response.
                    gameThemeListAdapter.notifyDataSetChanged();
                    UtilTools.downData(list);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (pagenum != nowpage) {
                    return;
                }
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadfinish = true;
                // Lowering both counters makes the next trigger ask for the failed page again:
                // failing page 3 leaves both at 2, and ++page gives 3.
                nowpage--;
                page--;

                // Swaps the spinner for the retry button inside loadingLayout.
                loadingBeginLayout.setVisibility(View.GONE);
                loadingAgainLayout.setVisibility(View.VISIBLE);
                pullListView.onRefreshComplete();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the handler of every entry in the shared MyConstantsbase.mapTask to null.
        for(Object key : MyConstantsbase.mapTask.keySet()) {
            MyConstantsbase.mapTask.get(key).setHandler(null);
        }
        // Both unregistrations share one try, so an exception from the first skips the second; the
        // exception is only printed.
        try {
            broadcastManager.unregisterReceiver(mBroadcastReceiver);
            broadcastManagerLogin.unregisterReceiver(mBroadcastReceiverLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Uses the list's last visible position rather than the callback arguments; from position
        // 15 the back-to-top button fades in, and below it the button fades out.
        int lastItemid = listView.getLastVisiblePosition();
        if (lastItemid >= 15) {
            if (clickTop.getVisibility() == View.GONE) setVisibileAnimation();
        } else {
            if (clickTop.getVisibility() == View.VISIBLE) setGoneAnimation();
        }
        // Any value passing the first test also passes the second, so loading starts once
        // lastItemid + 1 reaches totalItemCount - 10; with 40 rows, headers and footer included,
        // that is from position 29. totalItemCount > 0 keeps an empty list from triggering.
        if (lastItemid + 1 >= totalItemCount - 5 || lastItemid + 1 >= totalItemCount - 10) {
            if (totalItemCount > 0) {
                // Requests the next page only when one may exist and the previous response has
                // arrived; loadfinish is cleared first, so scroll events during the request do
                // nothing.
                if (nowpage < totalPage && loadfinish) {
                    loadfinish = false;
                    nowpage = ++page;
                    initData(nowpage);
                } else {
                    // At the last known page the end is recorded once; loadfinish stays false
                    // until another response, so later scroll events skip this branch.
                    if (nowpage >= totalPage && loadfinish) {
                        loadfinish = false;
                        lastPageReached = true;
                        gameThemeListAdapter.notifyDataSetChanged();
                        pullListView.onRefreshComplete();
                    }
                }
            }
        }
    }


    /**
     * Acts only when the "action" extra equals the login action, removing headView when logged in
     * and adding it otherwise; the extra must be present, since equals is called on it.
     */
    private BroadcastReceiver mBroadcastReceiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action.equals("com.jalnotra.xinkuai.action.login")) {
                if (AppConfig.getInstance().getlogined(context)) {
                    listView.removeHeaderView(headView);
                } else {
                    listView.addHeaderView(headView);
                }
            }
        }
    };

    /**
     * Each broadcast must carry a non-null "action" and a GameDetail extra, whose apkurl is
     * compared with every list item's. Each recognised action gives its status code to all
     * matching items, so duplicates of one apk all change, and then redraws the list.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (list == null || gameThemeListAdapter == null) {
                return;
            }
            String state = intent.getStringExtra("action");
            GameDetail changedGame = (GameDetail) intent.getSerializableExtra("gameDetail");
            String url = changedGame.getApkurl();
            Log.e("==题材==BroadcastReceiver==state=", state);
            // fresh changes no single item; it reapplies downData to the whole list.
            if (state.equals("com.jalnotra.xinkuai.game.fresh")) {
                UtilTools.downData(list);
                gameThemeListAdapter.notifyDataSetChanged();
            }
            if (state.equals("com.jalnotra.xinkuai.game.delete")) {

                for (GameDetail gameDetail : list) {
                    if (gameDetail.getApkurl().equals(url)) {
                        gameDetail.setDownloadStatus(8);
                    }
                }
                // Only delete also reloads the adapter's url list from AppConfig before redrawing.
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
            // add sets the same code, 2, as continue.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list's own header, and the login header while logged out, come before the games.
        if (parent.getItemAtPosition(position) == null) {
            return;
        }

        intent.setClass(context, GameDetailClass.class);
        intent.putExtra("data", (GameDetail) parent.getItemAtPosition(position));
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets nowpage and page before the request, so a response still in flight for a later
        // page fails the pagenum check, and removes the end footer because more pages may exist
        // again.
        UtilTools.pullDownToRefresh(pullListView, refreshView);

        nowpage = 1;
        page = 1;

        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.removeFooterView(footView);
        gameThemeListAdapter.notifyDataSetChanged();

        initData(nowpage);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        UtilTools.pullUpToRefresh(pullListView, refreshView);
        // Unlike onScroll, this path does not check loadfinish: it requests the next page whenever
        // nowpage < totalPage, and otherwise, once the end was reached, only stops the refresh
        // indicator.
        if (nowpage < totalPage) {
            nowpage = ++page;
            initData(nowpage);
        } else {
            if (lastPageReached) {
                gameThemeListAdapter.notifyDataSetChanged();
                pullListView.onRefreshComplete();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name given to onPageStart matches the one given to onPageEnd in onPause, so the
        // two calls pair up.
        MobclickAgent.onPageStart("猜你喜欢");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("猜你喜欢");
        MobclickAgent.onPause(this);
    }
}
