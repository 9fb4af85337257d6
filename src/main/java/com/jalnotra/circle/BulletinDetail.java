/*
 * Shows one post with its paged comment list and a reply bar that takes text, emoji and attached
 * photos. onCreate builds the views and popups, then initData loads the post and chains into
 * getComment for page 1. Scrolling near the end or pulling up requests further pages. A sort-order
 * change, the poster-only filter, a pull-down or a successful reply resets paging to page 1.
 * Likes, up-votes and down-votes are posted to the server and reflected in the header buttons. The
 * selected photos live in the shared Bimp and CompressImg lists: the photo grid reads them, the
 * camera result appends to them, and a successful reply clears them.
 */
package com.jalnotra.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.BulletinCommentListAdapter;
import com.jalnotra.adapter.FaceAdapter;
import com.jalnotra.adapter.ViewPagerAdapter;
import com.jalnotra.bean.Bulletin;
import com.jalnotra.bean.BulletinComment;
import com.jalnotra.bean.BulletinCommentResult;
import com.jalnotra.bean.BulletinResult;
import com.jalnotra.bean.ChatEmoji;
import com.jalnotra.bean.Pic;
import com.jalnotra.bean.PraiseResult;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.bean.StepResult;
import com.jalnotra.bean.Topic;
import com.jalnotra.photo.util.Bimp;
import com.jalnotra.photo.util.FileUtils;
import com.jalnotra.photo.util.ImageItem;
import com.jalnotra.photo.util.Res;
import com.jalnotra.user.EditNickname;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.CompressImg;
import com.jalnotra.utils.FaceConversionUtil;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.Mode;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.OnRefreshListener2;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class BulletinDetail extends BaseActivity implements OnClickListener,
		OnRefreshListener2<ListView>, OnScrollListener, OnItemClickListener {
	/** 接口 **/
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emojicon);

		void onCorpusDeleted();
	}

	private OnCorpusSelectedListener mListener;

	/** 头布局相关 **/
	private CircleImageView headIcon;
	private TextView name;
	private TextView date;
	private TextView content;
	private TextView label;
	private LinearLayout ll;
	private Button favourBtn;
	private Button replyBtn;
	private Button praise;
	private Button stepBtn;

	private WindowManager wm;
	private LinearLayout reply1;
	private RelativeLayout reply2;

	/** popupwindow **/
	private PopupWindow window = null;
	private PopupWindow windowPhoto = null;
	private Button collect;
	private Button reply;
	private Button order;
	private Button self;
	private Button selfPop;
	private ColorStateList gray;
	private ColorStateList red;

	/** 数据 **/
	private Topic topic;
	/**
	 * Static, so one decoded bitmap is shared by every instance; onCreate decodes it again each
	 * time it runs.
	 */
	public static Bitmap bimap;
	private Drawable collectLike;
	private Drawable defaultLike;
	private Drawable defaultOrder;
	private Drawable collectOrder;
	private Drawable collectDraw;
	private Drawable defaultDraw;
	private Drawable defaultPraise;
	private Drawable collectPraise;
	private Drawable defaultStep;
	private Drawable collectStep;
	private boolean isSelf = false;
	private boolean isreply = false;
	/**
	 * Static and public, so the value set through setBid or by touch-scroll resets is shared with
	 * other code; when non-null, reply() sends it as the "bid" parameter.
	 */
	public static String bid = null;

	/** 页面试图 **/
	private View headView;
	private LayoutInflater inflater;
	private EditText edit;
	private Button face;
	private Button pics;
	private Button send;
	private View faceChooser;
	private ViewPager vp_face;
	private LinearLayout layout_point;
	private GridView picsImageView;// 图片

	// 分页的表情列表
	private List<List<ChatEmoji>> emojis;
	// 装载ViewPager的容器
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;

	/** 列表数据 **/
	private View wholeView;
	private PullToRefreshListView pullListView;
	private View footView;
	private ListView listView;
	private FinalBitmap fb;
	private boolean isfirst = true;

	/** 加载情况 **/
	private LinearLayout loadingLayout;
	private LinearLayout loadingBeginLayout;
	private LinearLayout loadingAgainLayout;
	private Button loadingAgainBtn;
	private TextView loadingNodata;
	private BulletinCommentListAdapter adapter;
	private Bulletin bulletin;
	/**
	 * Read by the photo grid's background loop in GridAdapter.loading(); onDestroy sets it false
	 * so that loop stops spinning.
	 */
	private boolean isRun = true;
	private List<BulletinComment> bulletinlist = new ArrayList<BulletinComment>();
	/**
	 * Upper bound for paging; each non-empty page raises it by one, so there is always one more
	 * page to try until an empty page arrives.
	 */
	private int totalPage = 0;
	/**
	 * page is the counter advanced with ++page, and nowpage mirrors it as the page of the latest
	 * request; getComment drops responses whose page no longer equals nowpage.
	 */
	private int page = 1;
	private int nowpage = 1;
	private static final int TAKE_PICTURE = 1;
	private Intent intent;
	private LinearLayout back;
	private ImageButton more;
	private Context context;
	/**
	 * Gate for scroll-triggered loads: cleared when onScroll starts a request and set again when
	 * getComment gets any response, so only one scroll load runs at a time.
	 */
	private boolean loadfinish = false;
	private int replynum;
	private int focusnum;
	private boolean lastPageReached = false;
	/**
	 * praiseType and stepType are 0 when this session has not yet up-voted or down-voted the post,
	 * per OperateDB; any other value blocks a second vote in onClick.
	 */
	private int praiseType;
	private int stepType;
	private Pic pic = new Pic();
	/**
	 * Index into faceAdapters of the emoji page on screen, which is the pager position minus one
	 * because of the empty leading page.
	 */
	private int current = 0;
	private GridAdapter adapterPhoto;
	private String fileName;
	/**
	 * true sends order=0 to the comment endpoint and false sends order=1; toggled by the order
	 * button in the more popup.
	 */
	private boolean isSequense = true;
	/**
	 * Receives the result of CompressImg.getImg started by the send button: what == 1 posts the
	 * reply, and anything else shows an upload-failure toast.
	 */
	Handler addTopicHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					reply();
				} else {
					UtilTools.showToast("上传失败，请稍后重试", context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}

	/***************************** 区域控制 *************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: headView must be inflated before initView adds it as the list header,
		// the emoji pages must exist before their dots and pager adapter, and initData's response
		// uses the popup's collect button, which exists by then because the response is delivered
		// after onCreate returns.
		super.onCreate(savedInstanceState);
		Res.init(this);
		inflater = LayoutInflater.from(this);
		wholeView = inflater.inflate(R.layout.activity_bulletin_detail, null);
		footView = inflater.inflate(R.layout.footer_listview_complete, null);
		setContentView(wholeView);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		context = this;
		intent = getIntent();
		topic = (Topic) intent.getSerializableExtra("data");
		fb = UtilTools.setFinalBitmapcashe(context);
		UtilTools.isFolderExist("imageview/");
		emojis = FaceConversionUtil.getInstace().emojiLists;
		setDrawable();
		setTextColor();
		initHeaderView();
		initView();
		Init_viewPager();
		Init_Point();
		Init_Data();
		initPhotoView();
		initData();
		initPopupWin();
		initPhotoDialog();
	}

	public void setBid(String id) {
		bid = id;
	}

	/**
	 * 设置按钮颜色
	 */
	private void setTextColor() {
		// Both color lists are parsed from drawable XML resources; if parsing throws, the
		// exception is printed and gray or red stays null.
		XmlResourceParser grayXml = context.getResources().getXml(
				R.drawable.selector_text_5e5e5e);
		XmlResourceParser redXml = context.getResources().getXml(
				R.drawable.selector_text_ff4000_ffffff);
		try {
			gray = ColorStateList.createFromXml(context.getResources(), grayXml);
			red = ColorStateList.createFromXml(context.getResources(), redXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		reply1 = (LinearLayout) findViewById(R.id.bulletin_reply_ll);
		reply1.setOnClickListener(this);
		reply2 = (RelativeLayout) findViewById(R.id.bulletin_status_ll);

		// 评论
		edit = (EditText) findViewById(R.id.bulletin_reply_edit);
		edit.setOnClickListener(this);
		pics = (Button) findViewById(R.id.bulletin_reply_pics);
		pics.setOnClickListener(this);
		face = (Button) findViewById(R.id.bulletin_reply_face);
		face.setOnClickListener(this);
		send = (Button) findViewById(R.id.bulletin_reply_send);
		send.setOnClickListener(this);
		self = (Button) findViewById(R.id.bulletin_self);
		self.setOnClickListener(this);

		vp_face = (ViewPager) findViewById(R.id.bulletin_vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.bulletin_iv_image);

		faceChooser = findViewById(R.id.bulletin_ll_facechoose);
		wm = this.getWindowManager();
		// The emoji panel height is derived from the screen width; for a 1080-pixel-wide display,
		// width = (1080 - 240) / 3 = 280 and height = 280 / 3 + 280 + 210 = 93 + 280 + 210 = 583.
		int width = (wm.getDefaultDisplay().getWidth() - 240) / 3;
		int height = width / 3 + width + 210;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) faceChooser
				.getLayoutParams();
		lp.height = height;
		faceChooser.setLayoutParams(lp);
		more = (ImageButton) findViewById(R.id.bulletin_more);
		more.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.bulletin_back);
		back.setOnClickListener(this);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) findViewById(R.id.loading_again_btn);
		loadingNodata = (TextView) findViewById(R.id.loading_nodata_tv);
		loadingAgainBtn.setOnClickListener(this);
		loadingNodata.setVisibility(View.GONE);

		// 列表
		pullListView = (PullToRefreshListView) findViewById(R.id.bulletin_listview);
		// Mode.BOTH allows pull-down reload and pull-up paging; getComment narrows it while a
		// request is in flight and widens it again afterwards.
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		listView.addHeaderView(headView);
		// The adapter shares bulletinlist by reference, so getComment only mutates that list and
		// calls notifyDataSetChanged.
		adapter = new BulletinCommentListAdapter(bulletinlist, edit, reply1,
				reply2, context);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
	}

	private void initHeaderView() {
		headView = inflater.inflate(R.layout.header_bulletin_detail, null);
		headIcon = (CircleImageView) headView
				.findViewById(R.id.bulletin_header_avatar);
		name = (TextView) headView
				.findViewById(R.id.bulletin_header_landlord_name);
		date = (TextView) headView
				.findViewById(R.id.bulletin_header_landlord_date);
		content = (TextView) headView
				.findViewById(R.id.bulletin_header_landlord_content);
		label = (TextView) headView.findViewById(R.id.bulletin_header_label_text);
		ll = (LinearLayout) headView
				.findViewById(R.id.bulletin_header_img_container);
		favourBtn = (Button) headView.findViewById(R.id.bulletin_header_favour);
		favourBtn.setOnClickListener(this);
		praise = (Button) headView.findViewById(R.id.bulletin_header_praise);
		praise.setOnClickListener(this);
		replyBtn = (Button) headView.findViewById(R.id.bulletin_header_reply);
		replyBtn.setOnClickListener(this);
		stepBtn = (Button) headView.findViewById(R.id.bulletin_header_step);
		stepBtn.setOnClickListener(this);
	}

	/**
	 * 加载头部数据
	 */
	private void initHeaderData() {
		// Called from initData's success path once bulletin is set. Integer.parseInt on the like
		// and reply counts throws on non-numeric text, which the caller's catch block prints, and
		// the rest of the header is then left unset.
		int screenwidth = UtilTools.getScreenWidth(context);
		focusnum = Integer.parseInt(bulletin.getFocusnum());// 收藏数量
		replynum = Integer.parseInt(bulletin.getCommentview());
		favourBtn.setText("喜欢(" + focusnum + ")");
		replyBtn.setText("回复(" + replynum + ")");
		stepBtn.setText("踩(" + bulletin.getCai() + ")");
		praise.setText("顶(" + bulletin.getSupport() + ")");
		fb.display(headIcon, bulletin.getAvatar());
		name.setText(bulletin.getNickname());
		// inputtime is in seconds, so it is multiplied by 1000 to get the milliseconds the
		// formatter expects.
		String time = UtilTools.getDateToString(
				Long.parseLong(bulletin.getInputtime()) * 1000, "yyyy-MM-dd HH:mm");
		date.setText(time);
		SpannableString str=FaceConversionUtil.getInstace().getExpressionString(
				context, bulletin.getContent());
		content.setText(str);
		label.setText(bulletin.getQuanzi());
		// One full-screen-width ImageView is inflated per picture URL, each tagged with its index
		// through ImgClick, and the URL list is stored in pic for the gallery.
		if (bulletin.getPictureurls() != null) {
			ll.removeAllViews();
			for (int i = 0; i < bulletin.getPictureurls().size(); i++) {
				View imageview = inflater.inflate(R.layout.imageview, null);
				ImageView img = (ImageView) imageview
						.findViewById(R.id.imageview);
				img.setImageResource(R.drawable.touxiang);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						screenwidth, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 30);
				img.setLayoutParams(lp);
				img.setMaxHeight(screenwidth);
				img.setMaxWidth(screenwidth * 5);
				fb.display(img, bulletin.getPictureurls().get(i));
				img.setOnClickListener(new ImgClick(i));
				ll.addView(imageview);
			}
			pic.setPicurl(bulletin.getPictureurls());
		}
	}

	/**
	 * Opens PicGallery at the tapped picture: it records the index in the shared Pic object, then
	 * passes that object as the "data" extra.
	 */
	class ImgClick implements View.OnClickListener {
		private int position;

		public ImgClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			UtilTools.closeKeybord(edit, context);
			pic.setPosition(position);
			Intent intent = new Intent(context, PicGallery.class);
			intent.putExtra("data", pic);
			startActivity(intent);
		}

	}

	/**
	 * The grid has one extra cell past the selected photos; tapping that cell (position equals the
	 * selection size) opens the camera/album popup, and any other cell opens GalleryActivity at
	 * that index.
	 */
	private void initPhotoView() {
		picsImageView = (GridView) findViewById(R.id.bulletin_gridview_pics);
		picsImageView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapterPhoto = new GridAdapter(this);
		adapterPhoto.update();
		picsImageView.setAdapter(adapterPhoto);
		picsImageView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == Bimp.tempSelectBitmap.size()) {
							showPhotoPopupWin();
						} else {
							Intent intent = new Intent(context,
									GalleryActivity.class);
							intent.putExtra("position", "1");
							intent.putExtra("ID", position);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		// Returning from the album or gallery screens can change Bimp.tempSelectBitmap, so the
		// grid recounts before the activity becomes visible again.
		adapterPhoto.update();
		super.onRestart();
	}

	/**
	 * 初始化ViewPager数据
	 */
	private void Init_viewPager() {
		// Pages are laid out as [empty, emoji page 1 … emoji page n, empty]; the empty ends let
		// onPageSelected bounce the pager back onto a real page.
		pageViews = new ArrayList<View>();

		// 左侧添加空页
		View nullView1 = new View(context);
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<FaceAdapter>();
		// 中间添加表情页

		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(context);
			FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// faceAdapters is indexed by current rather than by this grid's own adapter,
					// which works because only the visible page receives clicks.
					ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current)
							.getItem(position);
					// The delete key removes a whole "[...]" token when the cursor follows "]":
					// for text "hi[smile]" with the cursor at 9, lastIndexOf("[", 8) is 2, so
					// characters 2–9 are deleted; otherwise one character is removed.
					if (emoji.getId() == R.drawable.face_del_icon) {
						int selection = edit.getSelectionStart();
						String text = edit.getText().toString();
						if (selection > 0) {
							String lastChar = text.substring(selection - 1, selection);
							if ("]".equals(lastChar)) {
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								edit.getText().delete(start, end);
								return;
							}
							edit.getText().delete(selection - 1, selection);
						}
					}
					// Only emoji with a non-empty character code are inserted, as a span built by
					// FaceConversionUtil and appended at the end of the text.
					if (!TextUtils.isEmpty(emoji.getCharacter())) {
						if (mListener != null)
							mListener.onCorpusSelected(emoji);
						SpannableString spannableString = FaceConversionUtil
								.getInstace().addFace(context, emoji.getId(),
										emoji.getCharacter());
						edit.append(spannableString);
					}
				}
			});
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(30);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 45, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 右侧添加空页面
		View nullView2 = new View(context);
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	private List<FaceAdapter> faceAdapters;

	/**
	 * 初始化表情分页点
	 */
	private void Init_Point() {
		// One dot is added per pager page; the dots for the two empty end pages are hidden, and
		// dot 1, matching the first emoji page, starts highlighted.
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 12;
			layoutParams.height = 12;
			layout_point.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);

		}
	}

	/**
	 * 填充数据
	 */
	private void Init_Data() {
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));
		// The pager opens at index 1, the first real emoji page, which matches current = 0.
		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int index) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// 描绘分页点
				current = position - 1;
				draw_Point(position);
				// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						vp_face.setCurrentItem(position + 1);// 第二屏
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vp_face.setCurrentItem(position - 1);// 倒数第二屏
						pointViews.get(position - 1).setBackgroundResource(
								R.drawable.d2);
					}
				}
			}
		});
	}

	/**
	 * 绘制
	 */
	public void draw_Point(int index) {
		// Starts at 1 because dot 0 belongs to the hidden leading page.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * 加载头部数据
	 */
	private void initData() {
		// Loads the post itself. On success it sets the like icons, vote state and header, then
		// resets paging and requests comment page 1; on failure it shows the retry layout. It is
		// also called by pull-down refresh and the retry button.
		RequestParams map = new RequestParams();
		if (AppConfig.getInstance().getlogined(context)) {
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		map.put("qid", topic.getQid());
		map.put("did", topic.getDid());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.BULLETINSHOW, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Gson gson = new Gson();
						try {
							BulletinResult result = gson.fromJson(new String(
									responseBody, "UTF-8"),
									new TypeToken<BulletinResult>() {
									}.getType());
							if (result.getRet() == 0) {
								bulletin = result.getData();
								adapter.setBulletin(bulletin);
								if (bulletin.getIslike() == 1) {
									collect.setCompoundDrawables(null,
											collectDraw, null, null);
									favourBtn.setCompoundDrawables(null,
											collectLike, null, null);
								} else {
									collect.setCompoundDrawables(null,
											defaultDraw, null, null);
									favourBtn.setCompoundDrawables(null,
											defaultLike, null, null);
								}
								initPraiseState();
								initHeaderData();
								nowpage = 1;
								page = 1;
								getComment(nowpage);
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);
						UtilTools.showToast("加载失败，请检查您的网络连接~", context);
					}
				});
	}

	/**
	 * Requests one comment page using the current order and poster-only flags. requestedPage is
	 * captured so that a response for a page that is no longer the current nowpage, such as one
	 * left over after a reset to page 1, is ignored.
	 */
	private void getComment(int requestedPage) {
		RequestParams map = new RequestParams();
		if (AppConfig.getInstance().getlogined(context)) {
			map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		}
		map.put("page", requestedPage);
		map.put("qid", topic.getQid());
		map.put("did", topic.getDid());
		if (isSequense) {
			map.put("order", 0);
		} else {
			map.put("order", 1);
		}
		if (isSelf) {
			map.put("self", 1);
		} else {
			map.put("self", 0);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.TOPICBACK, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Pull-up is disabled while the request is in flight, so a second page
						// cannot be requested by pulling.
						pullListView.setMode(Mode.PULL_FROM_START);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// 重新加载后仍在途中的旧页不再作数
						if (requestedPage != nowpage) {
							return;
						}
						pullListView.setMode(Mode.BOTH);
						Gson gson = new Gson();
						try {
							loadingLayout.setVisibility(View.GONE);
							loadfinish = true;
							pullListView.onRefreshComplete();
							BulletinCommentResult result = gson.fromJson(
									new String(responseBody, "UTF-8"),
									new TypeToken<BulletinCommentResult>() {
									}.getType());
							if (result.getRet() == 0) {
								// Page 1 replaces the list: totalPage restarts at 1 and is raised
								// to 2 below when data arrives. For example, if pages 1–2 have
								// data and page 3 is empty, totalPage ends at 3 and nowpage 3 is
								// not below it, so paging stops.
								if (nowpage == 1) {
									totalPage = 1;
									bulletinlist.clear();
									if (result.getData() != null) {
										pullListView.setMode(Mode.BOTH);
									} else {
										pullListView.setMode(Mode.DISABLED);
									}
								}
								if (result.getData() != null) {
									totalPage++;
									bulletinlist.addAll(result.getData());
								} else {
									// An empty page marks the end; the non-selectable footer is
									// added only when there are comments to sit under.
									lastPageReached = true;
									if (bulletinlist.size() != 0) {
										listView.addFooterView(footView, null,
												false);
										pullListView
												.setMode(Mode.PULL_FROM_START);
									}
								}
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						if (requestedPage != nowpage) {
							return;
						}
						pullListView.setMode(Mode.BOTH);
						loadfinish = true;
						// The page counters are stepped back so the same page is requested again
						// on the next scroll or pull.
						nowpage = nowpage - 1;
						page = page - 1;
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);
						pullListView.onRefreshComplete();
					}
				});
	}

	/***************************** 功能控制 *************************************/

	private void initPopupWin() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_bulletin_more, null);
		collect = (Button) view.findViewById(R.id.bulletin_more_collect);
		collect.setOnClickListener(this);
		reply = (Button) view.findViewById(R.id.bulletin_more_report);
		reply.setOnClickListener(this);
		order = (Button) view.findViewById(R.id.bulletin_more_order);
		order.setOnClickListener(this);
		selfPop = (Button) view.findViewById(R.id.bulletin_self);
		selfPop.setOnClickListener(this);
		ImageButton moreMore = (ImageButton) view
				.findViewById(R.id.bulletin_more);
		moreMore.setOnClickListener(this);
		LinearLayout back = (LinearLayout) view
				.findViewById(R.id.bulletin_back);
		back.setOnClickListener(this);
		// The more popup carries its own more, back and poster-only buttons wired to the same
		// onClick, so they behave like their counterparts in the activity's own bar.
		window = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setAnimationStyle(R.style.PopupAnimation_show);// 设置动画
		window.update();
		window.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window opacity after showPopupWin dimmed it to 0.4.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * 设置图标大小
	 */
	private void setDrawable() {
		// setCompoundDrawables draws a drawable only within its set bounds, so each icon gets
		// bounds equal to its intrinsic size here and is then swapped in freely later.
		collectLike = getResources().getDrawable(R.drawable.favour_select);
		collectLike.setBounds(0, 0, collectLike.getIntrinsicWidth(),
				collectLike.getIntrinsicHeight());
		defaultLike = getResources()
				.getDrawable(R.drawable.selector_button_favour);
		defaultLike.setBounds(0, 0, defaultLike.getIntrinsicWidth(),
				defaultLike.getIntrinsicHeight());
		defaultOrder = getResources().getDrawable(
				R.drawable.selector_button_order);
		defaultOrder.setBounds(0, 0, defaultOrder.getIntrinsicWidth(),
				defaultOrder.getIntrinsicHeight());
		collectOrder = getResources().getDrawable(R.drawable.order_select);
		collectOrder.setBounds(0, 0, collectOrder.getIntrinsicWidth(),
				collectOrder.getIntrinsicHeight());
		collectDraw = getResources().getDrawable(R.drawable.collect);
		collectDraw.setBounds(0, 0, collectDraw.getIntrinsicWidth(),
				collectDraw.getIntrinsicHeight());
		defaultDraw = getResources().getDrawable(
				R.drawable.selector_button_collect);
		defaultDraw.setBounds(0, 0, defaultDraw.getIntrinsicWidth(),
				defaultDraw.getIntrinsicHeight());
		defaultPraise = getResources().getDrawable(
				R.drawable.selector_button_praise_circle);
		defaultPraise.setBounds(0, 0, defaultPraise.getIntrinsicWidth(),
				defaultPraise.getIntrinsicHeight());
		collectPraise = getResources().getDrawable(
				R.drawable.praise_select_circle);
		collectPraise.setBounds(0, 0, collectPraise.getIntrinsicWidth(),
				collectPraise.getIntrinsicHeight());
		defaultStep = getResources().getDrawable(
				R.drawable.selector_button_step);
		defaultStep.setBounds(0, 0, defaultStep.getIntrinsicWidth(),
				defaultStep.getIntrinsicHeight());
		collectStep = getResources().getDrawable(R.drawable.step_select);
		collectStep.setBounds(0, 0, collectStep.getIntrinsicWidth(),
				collectStep.getIntrinsicHeight());
	}

	/**
	 * 显示popupwindow
	 */
	private void showPopupWin() {
		int height = UtilTools.getstatusBarHeight(context);
		window.showAtLocation(wholeView, Gravity.TOP, 0, height);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bulletin_more:
			// The more button toggles the popup, and the popup's own more button closes it the
			// same way.
			if (window != null && window.isShowing()) {
				window.dismiss();
			} else {
				showPopupWin();
			}
			break;
		case R.id.bulletin_back:
			finish();
			break;
		case R.id.bulletin_more_collect:
		// Liking needs a login; followBulletin gets the current islike so it knows whether to add
		// or remove the like.
		case R.id.bulletin_header_favour:
			if (AppConfig.getInstance().getlogined(context)) {
				followBulletin(bulletin.getIslike());
			} else {
				Intent intent = new Intent(context, Login.class);
				startActivity(intent);
			}
			break;
		// Report closes the popup and then falls through into the reply handling below.
		case R.id.bulletin_more_report:
			// 举报：关闭弹窗后按回复处理
			window.dismiss();
		case R.id.bulletin_header_reply:
		case R.id.bulletin_reply_ll:
			// 回复
			if (AppConfig.getInstance().getlogined(context)) {
				String nickname = MyApplication.getInstance().getUserinfo()
						.getNickname();
				String username = MyApplication.getInstance().getUserinfo()
						.getUsername();
				// Users whose nickname still equals their username are sent to edit it before they
				// can reply.
				if (nickname.equals(username)) {
					UtilTools.showToast("请修改昵称后再回复", context);
					Intent intent = new Intent(context, EditNickname.class);
					startActivity(intent);
				} else {
					UtilTools.openKeybord(edit, context);
					reply1.setVisibility(View.GONE);
					reply2.setVisibility(View.VISIBLE);
					edit.setFocusable(true);
					edit.setFocusableInTouchMode(true);
					edit.requestFocus();
				}
			} else {
				intent.setClass(context, Login.class);
				startActivity(intent);
			}

			break;
		case R.id.bulletin_more_order:
			// 排序
			window.dismiss();
			// Flips the sort flag and its icon, then reloads from page 1 without the end-of-list
			// footer.
			if (isSequense) {
				order.setCompoundDrawables(null, collectOrder, null, null);
				isSequense = false;
			} else {
				order.setCompoundDrawables(null, defaultOrder, null, null);
				isSequense = true;
			}
			nowpage = 1;
			page = 1;
			listView.removeFooterView(footView);
			getComment(nowpage);
			break;
		case R.id.bulletin_self:
			// 查看楼主
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
			// The bar button and the popup button share this id and are recolored together so they
			// show the same filter state.
			if (isSelf) {
				isSelf = false;
				selfPop.setTextColor(gray);
				selfPop.setBackgroundResource(R.drawable.selector_button_ffffff);
				self.setTextColor(gray);
				self.setBackgroundResource(R.drawable.selector_button_ffffff);
			} else {
				isSelf = true;
				self.setTextColor(red);
				self.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
				selfPop.setTextColor(red);
				selfPop.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
			}
			nowpage = 1;
			page = 1;
			listView.removeFooterView(footView);
			getComment(nowpage);
			break;
		case R.id.bulletin_reply_face:
			UtilTools.closeKeybord(edit, context);
			// The emoji panel and the photo grid share the space above the reply bar, so showing
			// one hides the other.
			if (faceChooser.getVisibility() == View.GONE) {
				faceChooser.setVisibility(View.VISIBLE);
			}
			if (picsImageView.getVisibility() == View.VISIBLE) {
				picsImageView.setVisibility(View.GONE);
			}
			break;
		case R.id.bulletin_reply_pics:
			UtilTools.closeKeybord(edit, context);
			if (picsImageView.getVisibility() == View.GONE) {
				picsImageView.setVisibility(View.VISIBLE);
			}
			if (faceChooser.getVisibility() == View.VISIBLE) {
				faceChooser.setVisibility(View.GONE);
			}
			break;
		case R.id.bulletin_header_praise:
			// 顶一下
			if (praiseType == 0) {
				praiseBulletin();
			} else {
				UtilTools.showToast("您已经顶过了~", context);
			}
			break;
		case R.id.bulletin_header_step:
			// 踩一下
			if (stepType == 0) {
				stepBulletin();
			} else {
				UtilTools.showToast("您已经踩过了~", context);
			}
			break;
		case R.id.bulletin_reply_edit:
			if (picsImageView.getVisibility() == View.VISIBLE) {
				picsImageView.setVisibility(View.GONE);
			}
			if (faceChooser.getVisibility() == View.VISIBLE) {
				faceChooser.setVisibility(View.GONE);
			}
			break;
		case R.id.bulletin_reply_send:
			UtilTools.closeKeybord(edit, context);
			// Replies shorter than five characters are rejected before compression starts;
			// otherwise addTopicHandler gets the compression result.
			if (edit.getText().length() < 5) {
				UtilTools.showToast("字符长度不能小于五个~", context);
			} else {
				CompressImg.getImg(context, addTopicHandler);
			}
			break;
		case R.id.loading_again_btn:
			// Resets the loading views and reloads the post, which in turn reloads comment page 1.
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBeginLayout.setVisibility(View.VISIBLE);
			loadingAgainLayout.setVisibility(View.GONE);
			initData();
			pullListView.setMode(Mode.BOTH);
			listView.removeFooterView(footView);
			adapter.notifyDataSetChanged();
			UtilTools.showToast("刷新重试", context);
			break;
		case R.id.userinfo_pop_album:
			Intent intent = new Intent(context, AlbumActivity.class);
			startActivity(intent);
			windowPhoto.dismiss();
			break;
		case R.id.userinfo_pop_photography:
			photo();
			windowPhoto.dismiss();
			break;
		case R.id.userinfo_pop_cancel:
			windowPhoto.dismiss();
			break;
		default:
			break;

		}
	}

	/**
	 * type is the post's islike value: 1 posts to the unlike endpoint, and any other value posts
	 * to the like endpoint. On success the flag, the icons in the popup and header, and the local
	 * count are updated by one.
	 */
	private void followBulletin(final int type) {
		RequestParams map = new RequestParams();
		map.put("id", bulletin.getDid());
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));// 唯一标识
		map.put("type", 3);

		String url = MyConstantsbase.FOLLOWGAME;
		String msg = "收藏";
		if (type == 1) {
			url = MyConstantsbase.REMOVEWGAME;
			msg = "取消收藏";
		}
		final String action = msg;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					Gson gson = new Gson();
					ResultNoData result = gson.fromJson(
							new String(responseBody, "UTF-8"),
							new TypeToken<ResultNoData>() {
							}.getType());
					if (result.getRet() == 0) {
						if (type == 1) {
							bulletin.setIslike(0);
							collect.setCompoundDrawables(null, defaultDraw,
									null, null);
							favourBtn.setCompoundDrawables(null, defaultLike,
									null, null);
							focusnum = focusnum - 1;
							favourBtn.setText("喜欢(" + focusnum + ")");
						} else {
							bulletin.setIslike(1);
							collect.setCompoundDrawables(null, collectDraw,
									null, null);
							favourBtn.setCompoundDrawables(null, collectLike,
									null, null);
							focusnum = focusnum + 1;
							favourBtn.setText("喜欢(" + focusnum + ")");
						}
						UtilTools.showToast(action + "帖子成功~", context);
					} else {
						UtilTools.showToast(action + "帖子失败", context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				UtilTools.showToast(action + "帖子失败，请检查您的网络连接", context);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any touch scroll collapses the reply bar back to its idle form, clears the reply target
		// bid, hides both panels and closes the keyboard.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			reply1.setVisibility(View.VISIBLE);
			reply2.setVisibility(View.GONE);
			isreply = false;
			bid = null;
			if (picsImageView.getVisibility() == View.VISIBLE) {
				picsImageView.setVisibility(View.GONE);
			}
			if (faceChooser.getVisibility() == View.VISIBLE) {
				faceChooser.setVisibility(View.GONE);
			}
			UtilTools.closeKeybord(edit, context);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The second condition includes the first, so a load is considered whenever the last
		// visible row is within ten rows of the end; for example, with 30 items and last position
		// 19, 20 >= 20 triggers it.
		int lastItemid = listView.getLastVisiblePosition();
		if (lastItemid + 1 >= totalItemCount - 5
				|| lastItemid + 1 >= totalItemCount - 10) {
			if (totalItemCount > 0) {
				// The next page is requested only when totalPage allows and no scroll load is
				// pending; otherwise the end is recorded once and the refresh indicator is
				// cleared.
				if (nowpage < totalPage && loadfinish) {
					loadfinish = false;
					nowpage = ++page;
					getComment(nowpage);
				} else if (nowpage >= totalPage && loadfinish) {
					loadfinish = false;
					lastPageReached = true;
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads the post and its first comment page through initData, after removing
		// the end footer.
		UtilTools.pullDownToRefresh(pullListView, refreshView);
		pullListView.setMode(Mode.BOTH);
		listView.removeFooterView(footView);
		adapter.notifyDataSetChanged();
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UtilTools.pullUpToRefresh(pullListView, refreshView);
		// Pull-up shares the page counters with onScroll; once the end is known it only clears the
		// refresh indicator.
		if (nowpage < totalPage) {
			nowpage = ++page;
			getComment(nowpage);
		} else if (lastPageReached) {
			adapter.notifyDataSetChanged();
			pullListView.onRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		super.onDestroy();
	}

	/**
	 * 拍照
	 */
	public void photo() {
		try {
			UtilTools.isFolderExist("imageview/");
			fileName = null;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The name is kept in the fileName field because onActivityResult rebuilds the same
			// path from FileUtils.SDPATH to read the photo.
			fileName = String.valueOf(System.currentTimeMillis()) + ".JPEG";
			File f = new File(FileUtils.SDPATH, fileName);
			Uri u = Uri.fromFile(f);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			UtilTools.showToast("没有找到储存目录", context);
		}
	}

	private void initPhotoDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_upload, null);

		// 相册上传
		Button album = (Button) view.findViewById(R.id.userinfo_pop_album);
		album.setOnClickListener(this);

		// 取消
		Button cancel = (Button) view.findViewById(R.id.userinfo_pop_cancel);
		cancel.setOnClickListener(this);

		// 拍照
		Button photography = (Button) view
				.findViewById(R.id.userinfo_pop_photography);
		photography.setOnClickListener(this);

		// Photo source popup shown from the grid's add cell; its album, camera and cancel buttons
		// are handled in onClick.
		windowPhoto = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		windowPhoto.setBackgroundDrawable(new BitmapDrawable());
		windowPhoto.setAnimationStyle(R.style.PopupAnimation_slide);// 设置动画
		windowPhoto.update();
		windowPhoto.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity) context)
						.getWindow().getAttributes();
				lp.alpha = 1f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});
	}

	private void showPhotoPopupWin() {
		int height = UtilTools.getstatusBarHeight(context);
		// The window is dimmed 300 ms after showing, and the dismiss listener in initPhotoDialog
		// restores it.
		windowPhoto.showAtLocation(wholeView, Gravity.BOTTOM, 0, height);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				WindowManager.LayoutParams lp = ((Activity) context).getWindow()
						.getAttributes();
				lp.alpha = 0.4f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		}, 300);

	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * One cell per selected photo plus the add cell, except at Bimp.LIMIT where the add cell
		 * is dropped; three photos give four cells.
		 */
		public int getCount() {
			if (Bimp.tempSelectBitmap.size() == Bimp.LIMIT) {
				return Bimp.LIMIT;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * ListView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell just past the last photo shows the add icon, and it is hidden when it falls
			// at position 9.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap
						.get(position).getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapterPhoto.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * While isRun holds, the background loop raises Bimp.max by one and posts a refresh for
		 * each step until it equals the selection size, then posts a final refresh and exits; the
		 * handler redraws the grid on the main thread.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (isRun) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 处理拍照结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// A captured photo is added only when the camera returned RESULT_OK and fewer than
			// nine photos are selected; it is decoded through UtilTools.convertToBitmap and stored
			// with its path.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				String path = FileUtils.SDPATH + fileName;
				Bitmap bm = UtilTools
						.convertToBitmap(path, 750, 1000);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(path);
				takePhoto.setBitmap(bm);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		}
	}

	/**
	 * 回复
	 */
	private void reply() {
		// Called after image compression succeeds. It posts the trimmed text, the optional bid and
		// the compressed files as picture1…pictureN with their count in num, plus an MD5 sign
		// built from qid and userid.
		String content = edit.getText().toString().trim();
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("content", content);
		map.put("qid", topic.getQid());
		map.put("did", topic.getDid());
		if (bid != null) {
			map.put("bid", bid);
		}
		int size = CompressImg.listFile.size();
		if (size != 0) {
			map.put("num", size);
			try {
				for (int i = 0; i < size; i++) {
					map.put("picture" + (i + 1), CompressImg.listFile.get(i));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// 请求签名
		map.put("sign", UtilTools.md5("qid=" + topic.getQid() + "&userid="
				+ MyApplication.getInstance().getUserinfo().getUserid()
				+ "SIGN_SECRET_PLACEHOLDER"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.ADDTOPICBACK, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Send is disabled and a loading dialog is shown until the request
						// finishes, so the same reply cannot be posted twice.
						send.setClickable(false);
						UtilTools.createLoadingDialog(context, 8);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							UtilTools.cancelDialog();
							send.setClickable(true);
							Gson gson = new Gson();
							ResultNoData result = gson.fromJson(new String(
									responseBody, "UTF-8"),
									new TypeToken<ResultNoData>() {
									}.getType());
							if (result.getRet() == 0) {

								// On success the comment list reloads from page 1, the reply count
								// goes up by one, and the text, the compressed files, the selected
								// photos and Bimp.max are all reset before the bar collapses.
								nowpage = 1;
								page = 1;
								pullListView.setMode(Mode.BOTH);
								listView.removeFooterView(footView);
								adapter.notifyDataSetChanged();
								getComment(nowpage);
								UtilTools.showToast("发布成功", context);
								replynum++;
								replyBtn.setText("回复(" + replynum + ")");
								edit.setText("");
								CompressImg.listFile.clear();
								Bimp.tempSelectBitmap.clear();
								Bimp.max = 0;
								adapterPhoto.notifyDataSetChanged();
								reply1.setVisibility(View.VISIBLE);
								reply2.setVisibility(View.GONE);
								isreply = false;
								bid = null;
								if (picsImageView.getVisibility() == View.VISIBLE) {
									picsImageView.setVisibility(View.GONE);
								}
								if (faceChooser.getVisibility() == View.VISIBLE) {
									faceChooser.setVisibility(View.GONE);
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
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						try {
							UtilTools.cancelDialog();
							send.setClickable(true);
							UtilTools.showToast("网速较慢，请稍候重试", context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 初始化按钮状态
	 */
	private void initPraiseState() {
		// Logged-out votes are stored in OperateDB under the literal key "null", the same key used
		// by praiseBulletin and stepBulletin.
		String sessionid = "null";
		if (AppConfig.getInstance().getlogined(context)) {
			sessionid = AppConfig.getInstance().getSessionid(context);
		}
		praiseType = OperateDB.dingFromDB(sessionid, bulletin.getDid());
		stepType = OperateDB.caiFromDB(sessionid, bulletin.getDid());
		if (praiseType == 0) {
			praise.setCompoundDrawables(null, defaultPraise, null, null);
		} else {
			praise.setCompoundDrawables(null, collectPraise, null, null);
		}
		if (stepType == 0) {
			stepBtn.setCompoundDrawables(null, defaultStep, null, null);
		} else {
			stepBtn.setCompoundDrawables(null, collectStep, null, null);
		}
	}

	/**
	 * @Title: praiseBulletin
	 * @Description: 点赞
	 */
	private void praiseBulletin() {
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("did", bulletin.getDid());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.PRAISEBULLETIN, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// The button stays unclickable for the duration of the request and is
						// re-enabled in both callbacks.
						praise.setClickable(false);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							praise.setClickable(true);
							Gson gson = new Gson();
							PraiseResult result = gson.fromJson(new String(
									responseBody, "UTF-8"),
									new TypeToken<PraiseResult>() {
									}.getType());
							if (result.getRet() == 0) {
								praise.setCompoundDrawables(null,
										collectPraise, null, null);
								praiseType = 1;
								UtilTools.showToast("顶贴成功~", context);
								// The displayed count comes from the server response rather than a
								// local increment, and the vote is then recorded locally to block
								// repeats.
								praise.setText("顶(" + result.getData().getSupport()
										+ ")");
								if (AppConfig.getInstance().getlogined(context)) {
									OperateDB.add_dingFromDB(AppConfig
											.getInstance().getSessionid(context),
											bulletin.getDid());
								} else {
									OperateDB.add_dingFromDB("null",
											bulletin.getDid());
								}
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						try {
							praise.setClickable(true);
							UtilTools.showToast("网速较慢，请稍候重试", context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * @Title: stepBulletin
	 * @Description: 踩
	 */
	private void stepBulletin() {
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("did", bulletin.getDid());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.STEPBULLETIN, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						stepBtn.setClickable(false);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							stepBtn.setClickable(true);
							Gson gson = new Gson();
							StepResult result = gson.fromJson(new String(responseBody,
									"UTF-8"), new TypeToken<StepResult>() {
							}.getType());
							if (result.getRet() == 0) {
								stepBtn.setCompoundDrawables(null, collectStep,
										null, null);
								stepType = 1;
								UtilTools.showToast("踩贴成功~", context);
								// Mirrors praiseBulletin: the count is taken from the response and
								// the vote is recorded under the session id, or under "null" when
								// logged out.
								stepBtn.setText("踩(" + result.getData().getCai() + ")");
								if (AppConfig.getInstance().getlogined(context)) {
									OperateDB.add_caiFromDB(AppConfig.getInstance()
											.getSessionid(context), bulletin.getDid());
								} else {
									OperateDB.add_caiFromDB("null", bulletin.getDid());
								}
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						try {
							stepBtn.setClickable(true);
							UtilTools.showToast("网速较慢，请稍候重试", context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("帖子详情");
		MobclickAgent.onResume(this);
		// The first resume is skipped because initData sets the vote state once the post loads;
		// later resumes re-read it from OperateDB.
		if (isfirst) {
			isfirst = false;
		} else {
			initPraiseState();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("帖子详情");
		MobclickAgent.onPause(this);
	}
}
