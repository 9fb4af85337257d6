/*
 * Shows a paged list of gifts, loading each page by HTTP POST and decoding the JSON answer with
 * Gson into a list that the adapter shares. A pull-down or the retry button resets the page
 * counters and reloads page one. A pull-up or scrolling near the bottom asks for the next page.
 * Answers are appended until a page comes back without data, which marks the end and adds a
 * footer. When built with a game, the request is keyed by that game's special id, and the fragment
 * collapses or expands a header it was given, resetting the pull mode from header visibility and
 * whether the end was reached.
 */
package com.jalnotra.home.welfare;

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
import com.jalnotra.adapter.WelfareGiftListAdapter;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.WelfareGift;
import com.jalnotra.bean.WelfareGiftListResult;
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

/**
 * 礼包分类
 */

public class WelfareGiftClass extends BaseFragment implements OnRefreshListener2<ListView> ,OnScrollListener,OnItemClickListener,OnClickListener {
    private View view;
    private Context context;
    /**
     * The same list object is handed to the adapter in initView, so clearing or appending here
     * followed by notifyDataSetChanged is what changes the rows on screen.
     */
    private List<WelfareGift> list = new ArrayList<>();
    private WelfareGiftListAdapter giftListAdapter;
    /**
     * Counts one more than the pages that came back with data: a first page with rows sets it to
     * 2, so nowpage 1 < 2 lets the next page be asked for; a later empty page leaves it unchanged
     * and stops further requests.
     */
    private int totalPage = 0;
    /**
     * The page number answers are checked against: a response for a higher pagenum than this is
     * treated as stale and dropped.
     */
    private int page = 1;
    /**
     * Moves in step with page when a next page is requested and is the value passed to initData;
     * when it equals 1, a successful answer replaces the list instead of appending.
     */
    private int nowpage = 1;
    /**
     * Gate for scroll-driven loading: cleared when a scroll request is sent and set again when an
     * answer arrives, so one scroll burst sends at most one request.
     */
    private boolean loadfinish = false;
    private View footView;
    /**
     * Set once a page returns no data; it decides whether pulling from the end stays enabled in
     * every mode change below.
     */
    private boolean lastPageReached = false;
    private int type;
    /**
     * True only while the fragment is visible and was built with a game; it enables the touch
     * handling and the header-aware pull modes.
     */
    private boolean isShow = false;
    private int mLastMotionY;
    private LinearLayout loadingLayout;
    private LinearLayout loadingBeginLayout;
    private LinearLayout loadingAgainLayout;
    private Button loadingAgainBtn;
    private TextView loadingNodata;
    private LinearLayout header;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private Button clickTop;
    /**
     * Becomes false for a special id of "0" and is never set back to true here, so later initData
     * calls send no request and show the no-data text.
     */
    private boolean isSpecial = true;
    private String url;
    private Animation mExpandAnimation;
    private Animation mCollapseAnimation;
    private boolean firstMove = true;
    private GameDetail game;


    public WelfareGiftClass() {
        super();
    }

    /**
     * Type, game and header come only through this constructor; the no-argument constructor leaves
     * game and header null and type at 0.
     */
    public WelfareGiftClass(int type, GameDetail game, LinearLayout header) {
        super();
        this.type = type;
        this.header = header;
        this.game = game;
    }

    public static WelfareGiftClass newInstance(int type, GameDetail game, LinearLayout header) {
        return new WelfareGiftClass(type, game, header);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mode is reapplied on becoming visible so a hidden header keeps pulling from the start
        // off. lastPageReached then decides whether pulling from the end stays on. Before the view exists,
        // the first load's answer sets the mode from isShow.
        if (isVisibleToUser && game != null) {
            isShow = true;
            if (pullListView != null && header.getVisibility() == View.GONE) {
                if (lastPageReached) {
                    pullListView.setMode(Mode.DISABLED);
                } else {
                    pullListView.setMode(Mode.PULL_FROM_END);
                }
            }
        } else {
            isShow = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is recreated, so the first page is
        // only loaded once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_welfare_gift, container, false);
            footView = inflater.inflate(R.layout.footer_listview_complete, null);
            context = getActivity();
            initView();
            initAnim();
            nowpage = 1;
            page = 1;
            initData(nowpage);
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView() {

        clickTop = (Button) view.findViewById(R.id.welfare_gift_button_top);
        clickTop.setOnClickListener(this);

        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingBeginLayout = (LinearLayout) view.findViewById(R.id.loading_begin_layout);
        loadingAgainLayout = (LinearLayout) view.findViewById(R.id.loading_again_layout);
        loadingAgainBtn = (Button) view.findViewById(R.id.loading_again_btn);
        loadingNodata = (TextView) view.findViewById(R.id.loading_nodata_tv);
        loadingAgainBtn.setOnClickListener(this);

        loadingNodata.setVisibility(View.GONE);

        pullListView = (PullToRefreshListView) view.findViewById(R.id.welfare_gift_listview);
        pullListView.setMode(Mode.BOTH);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();

        // Rows come from the shared list field; nothing is loaded yet, so the list starts empty
        // until initData answers.
        giftListAdapter = new WelfareGiftListAdapter(context,list);
        listView.setAdapter(giftListAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        giftListAdapter.notifyDataSetChanged();

    }

    private void initAnim() {
        mExpandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.expand);
        mExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The header is made visible when the expand animation starts, so the expansion is
                // seen.
                header.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mCollapseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.collapse);
        mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The header stays visible while collapsing and is hidden only at the end; until
                // then setVisibileHeader sees VISIBLE and does not restart the expansion.
                header.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pull modes follow two rules. A visible header allows pulling from the start, and !lastPageReached (more
     * pages) allows pulling from the end. Together they give BOTH, PULL_FROM_START, PULL_FROM_END
     * or DISABLED.
     */
    private void setVisibileHeader() {
        // Acts only on a hidden header, so repeated touch events do not restart the animation or
        // reset the mode.
        if (header.getVisibility() == View.GONE) {
            header.startAnimation(mExpandAnimation);
            if (lastPageReached) {
                pullListView.setMode(Mode.PULL_FROM_START);
            } else {
                pullListView.setMode(Mode.BOTH);
            }
        }
    }

    private void setGoneHeader() {
        if (header.getVisibility() == View.VISIBLE) {
            header.startAnimation(mCollapseAnimation);
            if (lastPageReached) {
                pullListView.setMode(Mode.DISABLED);
            } else {
                pullListView.setMode(Mode.PULL_FROM_END);
            }
        }
    }

    private void setVisibileAnimation() {
        // Visibility is set before the fade starts so the 0.3 to 1.0 alpha runs on a shown button.
        if (clickTop.getVisibility() == View.GONE) {
            clickTop.setVisibility(View.VISIBLE);
            // 透明度动画 alpha 0.3-1.0 当出现显示x到y的时候x到y的范围在0-1之间
            AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
            // 动画效果持续的时间
            aa.setDuration(300);
            // 动画开始执行
            clickTop.startAnimation(aa);
        }
    }

    private void setGoneAnimation() {
        if (clickTop.getVisibility() == View.VISIBLE) {
            clickTop.setVisibility(View.GONE);
            // 相反动画 1.0-0.3
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.3f);
            aa.setDuration(300);
            clickTop.startAnimation(aa);
        }
    }

    private class TouchListenerImpl implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Outside isShow the event passes through untouched; returning false in all cases
            // leaves scrolling to the list itself.
            if (isShow) {
                int y = (int) motionEvent.getRawY();

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture re-arms the one-shot check on the first move and records
                        // the raw screen Y it is measured from.
                        firstMove = true;
                        mLastMotionY = y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Only the first move after a press is judged, so one drag toggles the
                        // header at most once before release.
                        if (firstMove) {
                            //获取lisetview的第一个表项显示的位置
                            int firstVisible = listView.getFirstVisiblePosition();
                            if (firstVisible == 0) {
                                int deltaY = y - mLastMotionY;
                                // Movement over 10 px is needed: a press at 500 with a first move
                                // at 480 gives -20 and collapses; a first move at 505 gives 5 and
                                // does nothing.
                                if (deltaY < -10) {
                                    setGoneHeader();
                                } else if (deltaY > 10) {
                                    setVisibileHeader();
                                }
                            } else {
                                setGoneHeader();
                            }
                            firstMove = false;
                        }
                        break;
                    // On release the same rule is applied to the whole drag from the press point,
                    // catching drags whose first move was inside the 10 px dead zone.
                    case MotionEvent.ACTION_UP:
                        //获取lisetview的第一个表项显示的位置
                        int firstVisible = listView.getFirstVisiblePosition();
                        if (firstVisible == 0) {
                            int deltaY = y - mLastMotionY;
                            if (deltaY < -10) {
                                setGoneHeader();
                            } else if (deltaY > 10) {
                                setVisibileHeader();
                            }
                        } else {
                            setGoneHeader();
                        }
                        break;
                }
            }
            return false;
        }
    }

    private void initData(final int pagenum) {
        RequestParams map = new RequestParams();
        // Without a game the request is filtered by type against the general gift endpoint; with
        // one it asks the game-detail endpoint for that special id.
        if (game == null) {
            map.put("type", type);
            url = MyConstantsbase.GIFT;
        } else {
            map.put("specialid", game.getSpecialid());
            url = MyConstantsbase.GAMEDETAILGIFT;
            // A special id of "0" means no request is made at all.
            if (game.getSpecialid().equals("0")) {
                isSpecial = false;
            }
        }
        map.put("page", String.valueOf(pagenum));
        // The session id is added only for a logged-in user.
        if (AppConfig.getInstance().getlogined(context)) {
            map.put("sessionid", AppConfig.getInstance().getSessionid(context));
        }

        if (isSpecial) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(MyConstantsbase.timeout);
            client.post(url, map, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // While a request is running, pulling from the end is turned off so a second
                    // page request cannot start; pull-down stays available unless the header is
                    // hidden on a shown page.
                    if (isShow && header.getVisibility() == View.GONE) {
                        pullListView.setMode(Mode.DISABLED);
                    } else {
                        pullListView.setMode(Mode.PULL_FROM_START);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // An answer for a page asked before a pull-down or retry is dropped; the new
                    // first page's answer replaces the list.
                    if (pagenum > page) {
                        return;
                    }
                    // With the answer in, pulling from the end is enabled again; it is narrowed
                    // below if this page turns out to be the last.
                    if (isShow && header.getVisibility() == View.GONE) {
                        pullListView.setMode(Mode.PULL_FROM_END);
                    } else {
                        pullListView.setMode(Mode.BOTH);
                    }
                    Gson gson = new Gson();
                    try {
                        pullListView.onRefreshComplete();
                        loadingLayout.setVisibility(View.GONE);
                        // The refresh spinner and loading layout are closed before parsing, so
                        // they clear even if decoding throws and the catch only logs.
                        String responseStr = new String(response, "UTF-8");
                        WelfareGiftListResult giftListResult = gson.fromJson(responseStr, new TypeToken<WelfareGiftListResult>() {
                        }.getType());
                        // A ret of 0 is treated as success; any other value shows the server
                        // message and leaves the list unchanged.
                        if (giftListResult.getRet() == 0) {
                            // This tests the field nowpage, not pagenum, so a first-page answer
                            // starts counting from 1 again and empties the list before appending.
                            if (nowpage == 1) {
                                totalPage = 1;
                                list.clear();
                                if (giftListResult.getData() == null) {
                                    loadingNodata.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    loadingNodata.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                            }
                            // An answer with null data marks the end; an answer with data is
                            // appended and raises totalPage by one.
                            if (giftListResult.getData() != null) {
                                totalPage++;
                                list.addAll(giftListResult.getData());
                            } else {
                                lastPageReached = true;
                                if (isShow && header.getVisibility() == View.GONE) {
                                    pullListView.setMode(Mode.DISABLED);
                                } else {
                                    pullListView.setMode(Mode.PULL_FROM_START);
                                }
                                // The footer is added without data and unselectable, so taps on it
                                // do not reach onItemClick.
                                listView.addFooterView(footView, null, false);
                            }
                        } else {
                            UtilTools.showToast(giftListResult.getMsg(), context);
                        }
                        // Set whether or not the answer succeeded, so scrolling can trigger the
                        // next check.
                        loadfinish = true;
                        giftListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] errorResponse, Throwable e) {
                    // Stale failures are ignored, just like stale successes.
                    if (pagenum > page) {
                        return;
                    }
                    if (isShow && header.getVisibility() == View.GONE) {
                        pullListView.setMode(Mode.PULL_FROM_END);
                    } else {
                        pullListView.setMode(Mode.BOTH);
                    }
                    // Both counters step back so the next scroll or pull-up asks for the same page
                    // again; a failed first page leaves them at 0 until the retry button resets
                    // them to 1.
                    nowpage--;
                    page--;
                    loadingBeginLayout.setVisibility(View.GONE);
                    loadingAgainLayout.setVisibility(View.VISIBLE);
                    pullListView.onRefreshComplete();
                    loadfinish = true;
                }
            });
        }else {
            loadingLayout.setVisibility(View.GONE);
            loadingNodata.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        UtilTools.pullDownToRefresh(pullListView,refreshView);
        // Resetting both counters to 1 makes the response replace the list. The footer is removed
        // so it does not stay above new rows. Until the first page answers, scrolling asks for no
        // next page.
        nowpage = 1;
        page = 1;
        loadfinish = false;
        lastPageReached = false;
        pullListView.setMode(Mode.BOTH);
        listView.removeFooterView(footView);
        giftListAdapter.notifyDataSetChanged();
        initData(nowpage);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        UtilTools.pullUpToRefresh(pullListView, refreshView);
        // Pull-up requests the next page only when one is left. After the last page it only ends
        // the refresh once lastPageReached is set.
        if (nowpage < totalPage) {
            nowpage = ++page;
            initData(nowpage);
        } else {
            if (lastPageReached) {
                giftListAdapter.notifyDataSetChanged();
                pullListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (game != null) {
            // Only the game-detail case posts on the event bus, sending AttachUtil's result for
            // this list to its subscribers.
            EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
        }

        int lastItemid = listView.getLastVisiblePosition();
        // The back-to-top button fades in once the last visible position reaches 15 and fades out
        // below that.
        if (lastItemid >= 15) {
            if (clickTop.getVisibility() == View.GONE) {
                setVisibileAnimation();
            }
        } else {
            if (clickTop.getVisibility() == View.VISIBLE) {
                setGoneAnimation();
            }
        }

        // The second test covers the first, so loading starts when the last visible position is
        // within about ten rows of the end: with 30 items, position 19 gives 20 >= 20 and
        // triggers.
        if ((lastItemid + 1 >= totalItemCount - 5 || lastItemid + 1 >= totalItemCount - 10) && totalItemCount > 0) {
            if (nowpage < totalPage && loadfinish) {
                loadfinish = false;
                nowpage = ++page;
                initData(nowpage);
            } else if (nowpage >= totalPage && loadfinish) {
                loadfinish = false;
                lastPageReached = true;
                pullListView.onRefreshComplete();
                giftListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, WelfareDetail.class);
        // The clicked position is reduced by one before indexing, so position 1 opens list.get(0).
        intent.putExtra("data", list.get(position - 1));
        intent.putExtra("from", type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_again_btn:
                loadingLayout.setVisibility(View.VISIBLE);
                loadingBeginLayout.setVisibility(View.VISIBLE);
                loadingAgainLayout.setVisibility(View.GONE);
                // Retry resets the counters and end state in the same way as a pull-down, then
                // shows the loading layout while page one is fetched again.
                nowpage = 1;
                page = 1;
                lastPageReached = false;
                pullListView.setMode(Mode.BOTH);
                listView.removeFooterView(footView);
                giftListAdapter.notifyDataSetChanged();
                initData(nowpage);
                UtilTools.showToast("刷新重试", context);
                break;

            case R.id.welfare_gift_button_top:
                // Jumps to the first row without animation; onScroll then hides the button once
                // the last visible position drops below 15.
                listView.setSelection(0);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is started here and ended in onPause under the same page name so the
        // analytics library can pair the two calls.
        MobclickAgent.onPageStart("福利列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("福利列表");
    }
}
