/*
 * Shows a circle's topics in a pull-to-refresh list with two tabs, all topics and essence topics,
 * each with its own list and adapter. On open it records the circle in a short history stored in
 * AppConfig, then asks the server for page 1. Scrolling, pulling, the tab group, the retry and
 * refresh buttons, and a result from the posting screen all change the shared paging fields and
 * then call initData, which applies the reply to whichever list is active. A page-1 reply in the
 * all tab also swaps in the server's copy of the circle and redraws the header, where a follow
 * button posts follow or unfollow through the second initData overload.
 */
package com.jalnotra.circle;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.TopicListAdapter;
import com.jalnotra.bean.Circle;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.bean.Topic;
import com.jalnotra.bean.TopicListResult;
import com.jalnotra.user.EditNickname;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyApplication;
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

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

/**
 * 帖子列表
 */
public class TopicClass extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,
			AbsListView.OnScrollListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	private View wholeView,headView,footView;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private LinearLayout topicSticky,back,headerTopicLL;
	private ImageView headerImg;
	private TextView  headerTitle,headerModerator;
	private Button  refresh,addbulletin,loadingAgainBtn,headerInterest,headerManager;
	private RadioGroup rgs;
	private RadioButton rbAll,rbEssence;
	private LinearLayout loadingLayout,loadingBeginLayout,loadingAgainLayout;
	private TextView loadingNodata;
	
	/**
	 * Each adapter is built on one of these two list objects, so replies clear and refill the
	 * lists in place and never replace them; only the list of the active tab is touched.
	 */
	private List<Topic> topiclist = new ArrayList<Topic>();
	private List<Topic> essencelist=new ArrayList<Topic>();
	private List<Circle> circlelist = new ArrayList<Circle>();
	private TopicListAdapter topicListAdapter,essenceAdapter;
	private Context context;
	/**
	 * page counts the pages requested so far, and nowpage is the page of the latest request, which
	 * replies are checked against. totalPage is not a server count: it stays one above the pages
	 * that returned topics, so more pages are requested until a reply comes back empty.
	 */
	private int totalPage=0,page=1,nowpage=1;
	/**
	 * loadfinish is true once a reply or failure has arrived, and scroll loading waits for it;
	 * flag records that an empty page marked the end of the data.
	 */
	private boolean loadfinish=false,flag=false;
	
	private FinalBitmap fb;
	private LayoutInflater inflater;
	private ColorStateList gray,red;
	private Circle circle;
	/**
	 * Holds the circle's JSON history entries read back from AppConfig and kept in order, oldest
	 * first.
	 */
	private List<String> history=new ArrayList<String>();
	private boolean isEssence=false;
	
	/**
	 * The intent must carry a Circle under "data", because saveHistory and initView read it at
	 * once. setTextColor runs before any request, because the colors it builds are used in the
	 * header once page 1 arrives.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplication();
		inflater = LayoutInflater.from(context);
		wholeView = inflater.inflate(R.layout.activity_topic, null);
		footView = inflater.inflate(R.layout.footer_listview_complete, null);
		setContentView(wholeView);
		
		circle = (Circle) getIntent().getSerializableExtra("data");
		saveHistory();
		fb = UtilTools.setFinalBitmapcashe(context);
		setTextColor();
		initView();
		nowpage=1;
		page=1;
		initData(nowpage);
	}
	
	private void saveHistory(){
		//记录
		Gson gson = new Gson();
		// Only name, qid, type and a fixed isjoin of "0" go into the entry, so one circle turns
		// into the same JSON whatever its follow state, and the contains check below can find its
		// older entry.
		Circle hisCircle = new Circle();
		hisCircle.setName(circle.getName());
		hisCircle.setQid(circle.getQid());
		hisCircle.setIsjoin("0");
		hisCircle.setType(circle.getType());
		String entry = gson.toJson(hisCircle,new TypeToken<Circle>() {}.getType());
		// Stored entries are joined with "&%", each one followed by the separator, so splitting
		// gives an empty last piece, and that piece is skipped.
		for (String s:AppConfig.getInstance().getCircleHistory(context).split("&%")) {
			if(!s.equals("")){
				history.add(s);
			}
		}
		// A repeat visit moves the entry to the end, not in a second copy. With six stored entries
		// and a new circle, the list grows to seven and index 0, the oldest, is dropped, so at
		// most six are kept.
		if (history.contains(entry)) {
			history.remove(entry);
		}
		history.add(entry);
		if (history.size()>6) {
			history.remove(0);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < history.size(); i++) {
			sb.append(history.get(i)+"&%");
		}
		AppConfig.getInstance().setCircleHistory(sb.toString(), context);
	}
	
	/**
	 * headView is added as a header before setAdapter is called on the list.
	 */
	private void initView() {
		initHeaderView();
		back = (LinearLayout) findViewById(R.id.topic_back);
		back.setOnClickListener(this);
		rgs = (RadioGroup) findViewById(R.id.topic_radiogroup);
		rgs.setOnCheckedChangeListener(this);
		rbAll = (RadioButton) findViewById(R.id.topic_all);
		rbEssence = (RadioButton) findViewById(R.id.topic_essence);
		refresh = (Button) findViewById(R.id.circle_topic_refresh);
		refresh.setOnClickListener(this);
		addbulletin = (Button) findViewById(R.id.circle_topic_addbulletin);
		addbulletin.setOnClickListener(this);
		// Circles of type "1" get no post button.
		if (circle.getType().equals("1")) {
			addbulletin.setVisibility(View.GONE);
		}
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);
		
		pullListView = (PullToRefreshListView) findViewById(R.id.circle_topic_listview);
		// BOTH allows pull down to reload and pull up for the next page; the load code narrows
		// this to PULL_FROM_START while a request runs or once the data has ended.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		listView.addHeaderView(headView);
		topicListAdapter = new TopicListAdapter(topiclist, context);
		essenceAdapter = new TopicListAdapter(essencelist, context);
		listView.setAdapter(topicListAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		
		topicListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds two sticky rows to the header, the second with fixed text. Their ids are not matched in
	 * onClick, so a tap reaches its default branch.
	 */
	private void setStickyView(){
		for (int i = 0; i < 2; i++) {
			View v = inflater.inflate(R.layout.item_topic_sticky, null);
			LinearLayout topicSticky = (LinearLayout) v.findViewById(R.id.topic_sticky_ll);
			topicSticky.setOnClickListener(this);
			if (i==1) {
				TextView content = (TextView) v.findViewById(R.id.topic_sticky_content);
				content.setText("【指尖IOS3.02版本更新啦 优化领礼包功能修复闪退BUG】");
			}
			headerTopicLL.addView(topicSticky);
		}
	}
	
	/**
	 * If reading either selector throws, the trace is printed and that color stays null.
	 */
	private void setTextColor(){
		XmlResourceParser grayXml = context.getResources().getXml(R.drawable.selector_text_5e5e5e);
		XmlResourceParser redXml = context.getResources().getXml(R.drawable.selector_text_ff4000_ffffff);//关注颜色
		try {
			gray = ColorStateList.createFromXml(context.getResources(), grayXml);
			red = ColorStateList.createFromXml(context.getResources(), redXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initHeaderView(){
		headView = inflater.inflate(R.layout.header_topic, null);
		headerTopicLL = (LinearLayout) headView.findViewById(R.id.header_topic);
		headerTopicLL.setOrientation(LinearLayout.VERTICAL);
		headerImg = (ImageView) headView.findViewById(R.id.header_topic_img);
		headerTitle = (TextView) headView.findViewById(R.id.header_topic_title);
		headerInterest = (Button) headView.findViewById(R.id.header_topic_interest);
		headerManager = (Button) headView.findViewById(R.id.header_topic_manager);
		headerModerator = (TextView) headView.findViewById(R.id.header_topic_moderator);
		headerInterest.setOnClickListener(new FollowClick(headerInterest));
	}
	/**
	 * Called only from the page-1 reply in the all tab, after circle has been replaced by the
	 * server's copy. It sets title, image and moderator text, then shows either the manage button
	 * or the follow button.
	 */
	private void initHeaderData(){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerManager.getLayoutParams();
		headerTitle.setText(circle.getName());
		fb.display(headerImg, circle.getThumb());
		if (circle.getBanzhu()==null) {
			headerModerator.setText("暂无版主");
		}else {
			headerModerator.setText("版主："+circle.getBanzhu());
		}
		// When the logged-in user's id matches the circle's moderator id, the manage button is
		// moved to the right edge and takes the place of the follow button.
		if (MyApplication.getInstance().getUserinfo().getUserid().equals(circle.getBanzhuid())) {
			headerManager.setVisibility(View.VISIBLE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			headerManager.setLayoutParams(lp);
			headerInterest.setVisibility(View.GONE);
		}else {
			headerManager.setVisibility(View.GONE);
			if (circle.getIsjoin().equals("1")) {
				headerInterest.setText("已关注");
				headerInterest.setTextColor(gray);
				headerInterest.setBackgroundResource(R.drawable.selector_button_ffffff_stroke_f2f2f2);
			}else {
				headerInterest.setText("关注");
				headerInterest.setTextColor(red);
				headerInterest.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
			}
		}
	}
	/**
	 * Posts the circle's qid and the page number, adds sessionid only when logged in, and adds
	 * type "2" only in the essence tab. Paging state must be set before the call, because the
	 * reply handlers compare pagenum with nowpage.
	 */
	private void initData(int pagenum) {
		RequestParams map = new RequestParams();
		if (AppConfig.getInstance().getlogined(context)) {
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		map.put("qid", circle.getQid());
		map.put("page", String.valueOf(pagenum));
		if (isEssence) {
			map.put("type", "2");//精华的type为2,全部帖子不传type
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.TOPIC, map, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (isEssence) {
					rbAll.setClickable(false);
				}else {
					rbEssence.setClickable(false);
				}
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] response) {
				// A page asked for before a reload reset the paging is stale: it changes nothing.
				if (pagenum!=nowpage) {
					return;
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				Gson gson = new Gson();
				try {
					// Marked finished before parsing, so a reply that fails to parse still lets
					// scroll loading go on.
					loadfinish=true;
					pullListView.onRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					TopicListResult result = gson.fromJson(new String(response, "UTF-8"),
							new TypeToken<TopicListResult>() {}.getType());
					if (result.getRet() == 0) {
						// A page-1 reply resets totalPage to 1 and empties the active list; a null
						// data object then shows the no-data text in place of the list.
						if (nowpage==1) {
							totalPage=1;
							if (isEssence) {
								essencelist.clear();
							}else {
								topiclist.clear();
							}
							if (result.getData()!=null) {
								circle = result.getData().getQuanzi();
							}
							if (!isEssence) {//精华不需要刷新Header
								initHeaderData();
							}
							if (result.getData()==null) {
								loadingNodata.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}else {
								loadingNodata.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
						// Each page that returns topics raises totalPage by one. Page 1 with
						// topics gives totalPage 2, so nowpage 1 < 2 and scrolling asks for page
						// 2; if page 2 returns nothing, totalPage stays 2, nowpage 2 is no longer
						// below it, and loading stops.
						if (result.getData()!=null && result.getData().getTopic()!=null) {
							totalPage+=1;
							if (isEssence) {
								essencelist.addAll(result.getData().getTopic());
							}else {
								topiclist.addAll(result.getData().getTopic());
							}
						}else {
							flag=true;
							// The footer is added only when the list reports exactly one footer
							// view, and with isSelectable false. Every reload path removes it
							// before asking again.
							if (listView.getFooterViewsCount()==1) {
								listView.addFooterView(footView, null, false);	
							}
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}else {
						UtilTools.showToast(result.getMsg(), getApplicationContext());
					}
					if (isEssence) {
						essenceAdapter.notifyDataSetChanged();
					}else{
						topicListAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] response, Throwable error) {
				if (pagenum!=nowpage) {
					return;
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				loadfinish=true;
				// Undoes the increment made before the request, so the next scroll or pull asks
				// for the same page again. A failed page 1 leaves both at 0 until the retry button
				// sets them back to 1.
				nowpage-=1;
				page-=1;
				loadingBeginLayout.setVisibility(View.GONE);
				loadingAgainLayout.setVisibility(View.VISIBLE);
				pullListView.onRefreshComplete();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Unlocks the button that onStart locked, judged by isEssence at the time the
				// request ends.
				if (isEssence) {
					rbAll.setClickable(true);
				}else{
					rbEssence.setClickable(true);
				}
			}
		});
	}
	//关注，取消关注
	private void initData(String url,final Button btn, final String type) {
		// Posts follow or unfollow for the current circle, always sending the session id. On ret 0
		// it flips circle's isjoin and restyles btn to match, which is what FollowClick reads on
		// the next tap to choose the url.
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("qid", circle.getQid());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] response) {
				Gson gson = new Gson();
				try {
					ResultNoData result = gson.fromJson(new String(response, "UTF-8"), new TypeToken<ResultNoData>() {
					}.getType());
					if (result.getRet() == 0) {
						// Any type other than "follow" is handled as an unfollow.
						if (type.equals("follow")) {
							circle.setIsjoin("1");
							UtilTools.showToast("关注成功", getApplicationContext());
							btn.setText("已关注");
							btn.setTextColor(gray);
							btn.setBackgroundResource(R.drawable.selector_button_ffffff_stroke_f2f2f2);
						} else {
							circle.setIsjoin("0");
							UtilTools.showToast("取消关注成功", getApplicationContext());
							btn.setText("关注");
							btn.setTextColor(red);
							btn.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
						}
						
					} else {
						UtilTools.showToast(result.getMsg(), getApplicationContext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] response, Throwable error) {
				UtilTools.showToast("请检查您的网络连接是否正常~", getApplicationContext());
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull down reloads from page 1. Removing the footer and turning pull-up back on undo
		// the end-of-data state; the old rows stay shown until the page-1 reply clears them.
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		nowpage=1;
		page=1;
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.removeFooterView(footView);
		if (isEssence) {
			essenceAdapter.notifyDataSetChanged();
		}else{
			topicListAdapter.notifyDataSetChanged();
		}
		
		initData(nowpage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page only while nowpage is below totalPage. Once flag marks the end,
		// it only ends the refresh animation, and with neither case true the pull is left as it
		// is.
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		if (nowpage<totalPage) {
			nowpage=++page;
			initData(nowpage);
		}else if (flag) {
			if (isEssence) {
				essenceAdapter.notifyDataSetChanged();
			}else{
				topicListAdapter.notifyDataSetChanged();
			}
			pullListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		// Refresh and retry both start again at page 1. Retry also puts back the first loading
		// view, hides the retry view, and undoes the end-of-data state, as a pull down does.
		switch (v.getId()) {
		case R.id.topic_back:
			finish();
			break;
		case R.id.circle_topic_refresh:
			listView.setSelection(0);
			loadingLayout.setVisibility(View.VISIBLE);
			nowpage=1;
			page=1;
			initData(nowpage);
			break;
		case R.id.circle_topic_addbulletin:
			if (AppConfig.getInstance().getlogined(context)) {
				String nickname = MyApplication.getInstance().getUserinfo().getNickname();
				String username = MyApplication.getInstance().getUserinfo().getUsername();
				// A logged-in user whose nickname still equals the username is sent to set a
				// nickname before posting.
				if (nickname.equals(username)) {
					UtilTools.showToast("请修改昵称后再发帖", context);
					Intent intent = new Intent(context, EditNickname.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(context, AddBulletinClass.class);
					intent.putExtra("data", circle);
					// Request code 1; onActivityResult reloads only when the result code is 1 and
					// does not check the request code.
					startActivityForResult(intent, 1);
				}
			} else {
				Intent intent = new Intent(context, Login.class);
				startActivity(intent);
			}
			break;
		case R.id.loading_again_btn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			nowpage=1;
			page=1;
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.removeFooterView(footView);
			if (isEssence) {
				essenceAdapter.notifyDataSetChanged();
			}else{
				topicListAdapter.notifyDataSetChanged();
			}
			initData(nowpage);
			UtilTools.showToast("刷新重试", context);
			break;
		default:
			UtilTools.showToast("被点击", context);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Item positions count header views. The all tab carries headView as well, so its offset
		// is one greater than the essence tab's: position 2 maps to topiclist index 0, and
		// position 1 maps to essencelist index 0.
		Intent intent = new Intent(context, BulletinDetail.class);
		if (isEssence) {
			intent.putExtra("data", essencelist.get(position-1));
		}else{
			intent.putExtra("data", topiclist.get(position-2));
		}
		
		startActivity(intent);
	}

	/**
	 * 滚动时状态：停止、滑动
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	// The check holds once the last visible position is within ten rows of totalItemCount.
    	// With 30 items, last position 19 gives 20 >= 20 and starts a load. Nothing happens while
    	// totalItemCount is 0.
    	int lastItemid = listView.getLastVisiblePosition(); //获得最后一个可见条目的位置
    	//接近列表末尾时预加载下一页
    	if((lastItemid + 1 >= totalItemCount-5 || lastItemid + 1 >= totalItemCount-10) && totalItemCount > 0){		
    		// loadfinish allows only one scroll load at a time, and since it starts false, no
    		// scroll load happens before the first reply arrives.
    		if(nowpage<totalPage && loadfinish){
    			loadfinish=false;
    			nowpage=++page;
    			initData(nowpage);
    		}else if(nowpage>=totalPage && loadfinish){
    			loadfinish=false;
    			flag=true;
    			if (isEssence) {
    				essenceAdapter.notifyDataSetChanged();
				}else{
					topicListAdapter.notifyDataSetChanged();
				}
    			
    			pullListView.onRefreshComplete();
    		}
    	}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first child of the group is the all tab and the second is essence. Each switch swaps
		// the adapter, adds or removes headView, clears totalPage and the footer, and reloads page
		// 1 for the chosen tab.
		if (checkedId==rgs.getChildAt(0).getId()) {
			isEssence=false;
			listView.addHeaderView(headView);
			listView.removeFooterView(footView);
			listView.setAdapter(topicListAdapter);
			nowpage=1;
			page=1;
			totalPage=0;
			
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			if (isEssence) {
				essenceAdapter.notifyDataSetChanged();
			}else{
				topicListAdapter.notifyDataSetChanged();
			}
			initData(nowpage);
		}else if (checkedId==rgs.getChildAt(1).getId()) {
			isEssence=true;
			listView.removeHeaderView(headView);
			listView.removeFooterView(footView);
			listView.setAdapter(essenceAdapter);
			nowpage=1;
			page=1;
			totalPage=0;
			
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			if (isEssence) {
				essenceAdapter.notifyDataSetChanged();
			}else{
				topicListAdapter.notifyDataSetChanged();
			}
			initData(nowpage);
		}
	}
	
	 /**
	  * Click handler for the follow button. A logged-out user is sent to Login; otherwise the
	  * circle's isjoin picks the follow or the unfollow url.
	  */
	 class FollowClick implements View.OnClickListener{
		 private Button btn;
		 public FollowClick(Button btn) {
			 this.btn = btn;
		 }
		@Override
		public void onClick(View v) {
			if (AppConfig.getInstance().getlogined(context)) {
				String url;
				if (!circle.getIsjoin().equals("1")) {
					url = MyConstantsbase.FOLLOWCIRCLE;
        			initData(url,btn,"follow");
				}else {
					url = MyConstantsbase.REMOVECIRCLE;
        			initData(url,btn,"remove");
				}
			}else{
				Intent intent = new Intent(context, Login.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from the posting screen reloads the active tab from page 1, using the
		// same reset as a pull down.
		if (resultCode==1) {
			nowpage=1;
			page=1;
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.removeFooterView(footView);
			if (isEssence) {
				essenceAdapter.notifyDataSetChanged();
			}else{
				topicListAdapter.notifyDataSetChanged();
			}
			initData(nowpage);
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Page start and end are reported under the same page name in onResume and onPause, so
		// each visit is paired.
		MobclickAgent.onPageStart("帖子列表");
		MobclickAgent.onResume(this);
	};
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("帖子列表");
		MobclickAgent.onPause(this);
	};
}
