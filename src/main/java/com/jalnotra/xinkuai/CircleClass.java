/*
 * Shows three groups of circles on one scrolling page: recently viewed ones read from a locally
 * stored history string, followed ones fetched from the server for logged-in users, and
 * recommended ones fetched from the server. initView binds each grid or list to its own field
 * list. Later code changes those lists in place and then notifies the matching adapter. The two
 * network requests run from onCreateView and again on pull-down, and each closes the refresh
 * indicator when it answers; history is reread on every resume. A Handler given to the
 * recommended-list adapter carries follow and unfollow changes into the followed grid.
 */
package com.jalnotra.xinkuai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.CircleAdapter;
import com.jalnotra.adapter.CircleListAdapter;
import com.jalnotra.bean.Circle;
import com.jalnotra.bean.CircleListResult;
import com.jalnotra.circle.MoreInterestCircle;
import com.jalnotra.circle.TopicClass;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.MyListView;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own listener for button clicks, recommended-list row taps and pull-down refresh; the
 * two grids get their own anonymous tap listeners in initView.
 */
public class CircleClass extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

    private GridView history, focus;
    private MyListView listView;
    private LinearLayout changeBtn;
    /**
     * mCircleAdapter shows historyList and mFocusCircleAdapter shows focusList; each is notified
     * after its list changes.
     */
    private CircleAdapter mCircleAdapter, mFocusCircleAdapter;
    private Context context;
    /**
     * Backing data for the three sections. Each list is only cleared, refilled or edited and is
     * never reassigned, so the adapters built in initView keep working on these same objects.
     */
    private List<Circle> historyList = new ArrayList<Circle>();
    private List<Circle> focusList = new ArrayList<Circle>();
    private List<Circle> circlelist = new ArrayList<Circle>();
    private CircleListAdapter circleListAdapter;
    private View view;
    private Button more;
    private ScrollView scrollview;
    private PullToRefreshScrollView pullToRefreshScroll;
    private TextView focusText;

    public static CircleClass newInstance() {
        CircleClass newFragment = new CircleClass();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated root is kept because initView looks up every widget through it, and it must
        // exist before the requests below whose callbacks touch those widgets.
        view = inflater.inflate(R.layout.activity_circle, container, false);
        context = getActivity();
        initView();
        // Recommendations are requested for everyone, but followed circles only when logged in,
        // since that request always sends the session id.
        initData();
        if (AppConfig.getInstance().getlogined(context)) {
            getMyFocusList();
        }
        return view;
    }

    private void initView() {
        pullToRefreshScroll = (PullToRefreshScrollView) view
                .findViewById(R.id.circle_scrollview);
        // Only pulling down from the top triggers onRefresh; this page has no pull-up loading.
        pullToRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScroll.setOnRefreshListener(this);
        scrollview = pullToRefreshScroll.getRefreshableView();

        history = (GridView) view.findViewById(R.id.circle_gridview_recently);
        mCircleAdapter = new CircleAdapter(historyList, context);
        history.setAdapter(mCircleAdapter);
        history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(context, TopicClass.class);
                // The tapped Circle is handed to TopicClass under the key data, as the other two
                // tap handlers also do.
                intent.putExtra("data", historyList.get(position));
                startActivity(intent);
            }

        });

        focus = (GridView) view.findViewById(R.id.circle_gridview_myfocus);
        mFocusCircleAdapter = new CircleAdapter(focusList, context);
        focus.setAdapter(mFocusCircleAdapter);
        focus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(context, TopicClass.class);
                intent.putExtra("data", focusList.get(position));
                startActivity(intent);
            }

        });
        // Heading above the followed grid; it is shown and hidden together with the grid.
        focusText = (TextView) view.findViewById(R.id.circle_text_myfocus);

        listView = (MyListView) view.findViewById(R.id.circle_listview_recommend);
        circleListAdapter = new CircleListAdapter(circlelist, context,
                listView);
        listView.setAdapter(circleListAdapter);
        // Called here on the still-empty list and again after each recommendation answer arrives.
        UtilTools.setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(this);

        circleListAdapter.notifyDataSetChanged();
        // Gives the adapter mHandler; messages sent to it with what equal to CIRCLE_FOCUS update
        // the followed grid.
        circleListAdapter.setHandler(mHandler);

        more = (Button) view.findViewById(R.id.circle_more_btn);
        more.setOnClickListener(this);
        changeBtn = (LinearLayout) view.findViewById(R.id.circle_change_btn);
        changeBtn.setOnClickListener(this);

    }

    /**
     * Rebuilds historyList from one stored string in which JSON Circle objects are joined by the
     * separator &%. For "A&%B" the split gives A and B. For "&%A" it gives an empty first piece,
     * which the check below skips; String.split already drops trailing empty pieces.
     */
    private void getCircleHistory() {
        Gson gson = new Gson();
        String history = AppConfig.getInstance().getCircleHistory(context);
        // Cleared first so each resume replaces the history instead of appending to it.
        historyList.clear();
        String[] entries = history.split("&%");
        for (String entry : entries) {
            if (!entry.equals("")) {
                Circle circle = gson.fromJson(entry,
                        new TypeToken<Circle>() {
                        }.getType());
                historyList.add(circle);
            }
        }
        // Guards the case where the adapter has not been created yet.
        if (mCircleAdapter != null) {
            mCircleAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Asks the recommendation endpoint for circles, sending the session id only when logged in.
     */
    private void initData() {
        RequestParams map = new RequestParams();
        if (AppConfig.getInstance().getlogined(context)) {
            map.put("sessionid", AppConfig.getInstance().getSessionid(context));
        } else {
            // When logged out, post receives no parameters object at all.
            map = null;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(MyConstantsbase.timeout);
        client.post(MyConstantsbase.CIRCLERECOMMEND, map,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] header,
                            byte[] response) {
                        // The indicator is closed before parsing, so a parse failure below does
                        // not leave it spinning.
                        pullToRefreshScroll.onRefreshComplete();
                        Gson gson = new Gson();
                        try {
                            CircleListResult result = gson
                                    .fromJson(
                                            new String(response, "UTF-8"),
                                            new TypeToken<CircleListResult>() {
                                            }
                                                    .getType());
                            // A ret of 0 counts as success. Any other value shows the server
                            // message and leaves the current list in place.
                            if (result.getRet() == 0) {
                                circlelist.clear();
                                // A null data field leaves the recommended list empty after the
                                // clear.
                                if (result.getData() != null) {
                                    circlelist.addAll(result.getData());
                                }

                            } else {
                                UtilTools.showToast(result.getMsg(), context);
                            }
                            circleListAdapter.notifyDataSetChanged();
                            UtilTools.setListViewHeightBasedOnChildren(listView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header,
                            byte[] response, Throwable error) {
                        // On a network failure only the indicator is closed; the old
                        // recommendations stay.
                        pullToRefreshScroll.onRefreshComplete();
                    }
                });
    }

    /**
     * 获取我的关注
     */
    private void getMyFocusList() {
        // Always sends the session id; both callers reach this only after checking the login
        // state.
        RequestParams map = new RequestParams();
        map.put("sessionid", AppConfig.getInstance().getSessionid(context));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(MyConstantsbase.timeout);
        client.post(MyConstantsbase.CIRCLEFOCUS, map,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] header,
                            byte[] response) {
                        // Both requests close the same indicator, so after a pull-down it closes
                        // when the first of them answers.
                        pullToRefreshScroll.onRefreshComplete();
                        Gson gson = new Gson();
                        try {
                            CircleListResult result = gson
                                    .fromJson(
                                            new String(response, "UTF-8"),
                                            new TypeToken<CircleListResult>() {
                                            }
                                                    .getType());
                            if (result.getRet() == 0) {
                                focusList.clear();
                                // Visibility follows whether data is null, not whether it is
                                // empty. An empty array still shows the heading and an empty grid,
                                // while null hides both.
                                if (result.getData() != null) {
                                    focusList.addAll(result.getData());
                                    focusText.setVisibility(View.VISIBLE);
                                    focus.setVisibility(View.VISIBLE);
                                } else {
                                    focusText.setVisibility(View.GONE);
                                    focus.setVisibility(View.GONE);
                                }
                            } else {
                                // On a non-zero ret the list and visibility stay as they were, and
                                // the adapter is still notified below.
                                UtilTools.showToast(result.getMsg(), context);
                            }
                            mFocusCircleAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header,
                            byte[] response, Throwable error) {
                        pullToRefreshScroll.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initView reach this switch.
        switch (v.getId()) {
        case R.id.circle_more_btn:
            Intent intent = new Intent(context, MoreInterestCircle.class);
            startActivity(intent);
            break;
        case R.id.circle_change_btn:
            // Reissues the same recommendation request as at start; the list is replaced when it
            // answers.
            initData();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions map straight onto circlelist, with no offset.
        Intent intent = new Intent(context, TopicClass.class);
        intent.putExtra("data", circlelist.get(position));
        startActivity(intent);
    }

    /**
     * Keeps focusList in step with follow actions made from the recommended list, without asking
     * the server again. The bundle carries the Circle under circle and an int under isfocus; 1
     * adds it and any other value removes it. Example: with an empty followed grid, isfocus 1
     * shows the heading and grid and adds one item. A later 0 for the same circle removes it and
     * hides them again.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MyConstantsbase.CIRCLE_FOCUS) {
                Bundle b = msg.getData();
                Circle circle = (Circle) b.getSerializable("circle");
                int isfocus = b.getInt("isfocus");
                if (isfocus == 1) {
                    if (focusList.size() == 0) {
                        focusText.setVisibility(View.VISIBLE);
                        focus.setVisibility(View.VISIBLE);
                    }
                    focusList.add(circle);
                } else {
                    // List.remove(Object) matches by equals and removes only the first match; if
                    // nothing matches, the list is unchanged.
                    focusList.remove(circle);
                    if (focusList.size() == 0) {
                        focusText.setVisibility(View.GONE);
                        focus.setVisibility(View.GONE);
                    }
                }
                mFocusCircleAdapter.notifyDataSetChanged();
            }
            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Refreshes both server sections; history is not reread here, only on resume.
        UtilTools.pullDownToRefresh(pullToRefreshScroll, refreshView);
        initData();
        if (AppConfig.getInstance().getlogined(context)) {
            getMyFocusList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading on each resume picks up history stored while another screen was open.
        getCircleHistory();
        // Analytics page timing, ended under the same name in onPause.
        MobclickAgent.onPageStart("圈子");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("圈子");
    }

}
