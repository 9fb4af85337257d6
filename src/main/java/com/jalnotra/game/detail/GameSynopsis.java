/*
 * Shows a game's description, screenshots and first five comments inside a fragment, and opens
 * screens for all comments, adding a comment, or a full-size picture. On view creation it uses the
 * GameDetail it was given if that already has picture urls and a comment id; otherwise it posts a
 * detail request and, on success, replaces the game and runs the same steps. Screenshot size is
 * chosen on a worker thread from the first image, and a Handler then adds one ImageView per url,
 * all sharing the layout params in lp. Comments come from a second request and are rebuilt into
 * commentContainer, and are fetched again when the add-comment screen returns result code 1.
 */
package com.jalnotra.game.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.GameComment;
import com.jalnotra.bean.GameCommentResult;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameDetailResult;
import com.jalnotra.bean.Pic;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.CollapsibleTextView;
import com.jalnotra.utils.CommentItemView;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.dragtoplayout.AttachUtil;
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

public class GameSynopsis extends BaseFragment implements View.OnClickListener {
	private View view;
	private Context context;
	private GameDetail game;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private Intent intent;
	private TextView addComment, commentNoData;
	private Button commentFoot;
	private RelativeLayout commentHead;
	private LinearLayout commentContainer, header;
	private ScrollView mScrollView;
	private List<GameComment> listComment = new ArrayList<GameComment>();
	private CollapsibleTextView synopsisText;
	private LinearLayout ll;
	/**
	 * Shared by every screenshot view; written on the loader thread and read by the Handler only
	 * after it receives message 1.
	 */
	private LinearLayout.LayoutParams lp;
	private FinalBitmap fb;
	private List<String> picurl;
	/**
	 * Carries the screenshot url list and the tapped index to GameShowPic; the urls are stored
	 * only once the image views exist.
	 */
	private Pic pic = new Pic();
	// 开始动画
	private Animation mExpandAnimation;
	// 关闭动画
	private Animation mCollapseAnimation;

	public GameSynopsis(GameDetail game, LinearLayout header) {
		this.game = game;
		this.header = header;
	}
	public GameSynopsis(){
		
	}
	/**
	 * The game and header must be supplied here; initView reads game before anything else sets it.
	 * The game is also kept in the arguments, for a fragment the system rebuilds with the empty
	 * constructor; the header cannot be kept.
	 */
	public static GameSynopsis newInstance(GameDetail game, LinearLayout header){
		GameSynopsis newFragment = new GameSynopsis(game,header);
		Bundle args = new Bundle();
		args.putSerializable("game", game);
		newFragment.setArguments(args);
		return newFragment;
	}
	/**
	 * Read by TouchListenerImpl so the header animations react only while this page is visible.
	 */
	private boolean isShow = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// 对用户可见
			isShow = true;
		} else {
			// 对用户不可见
			isShow = false;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_game_detail_synopsis,
				container, false);
		// The activity context is used for toasts, dpToPx, FinalBitmap and the inflater cast to
		// Activity, so it must be set before initView runs.
		context = getActivity();
		if (game == null) {// 系统用空构造重建的，从参数取回
			game = (GameDetail) getArguments().getSerializable("game");
		}
		initView();
		initAnim();
		return view;
	}

	private void initView() {
		mScrollView = (ScrollView) view.findViewById(R.id.gamedetail_synopsis);
		// Each touch event posts the result of AttachUtil.isScrollViewAttach to the EventBus;
		// returning false leaves scrolling to the ScrollView.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EventBus.getDefault().post(AttachUtil.isScrollViewAttach(mScrollView));
				return false;
			}
		});
		
		addComment = (TextView) view.findViewById(R.id.game_detail_addcomment);
		addComment.setOnClickListener(this);
		commentFoot = (Button) view.findViewById(R.id.game_detail_comment_foot);
		commentHead = (RelativeLayout) view
				.findViewById(R.id.game_detail_comment_head);
		commentNoData = (TextView) view
				.findViewById(R.id.game_detail_comment_nodata);
		commentContainer = (LinearLayout) view.findViewById(R.id.game_detail_comment_lv);
		synopsisText = (CollapsibleTextView) view.findViewById(R.id.game_detail_synopsis);// 设置游戏简介
		ll = (LinearLayout) view.findViewById(R.id.pic_container);
		// 已有截图和评论信息时直接显示，否则先请求游戏详情
		if (game.getPictureurls() != null && game.getCommentid() != null) {
			// The leading spaces indent the first line of the description; getGame builds the same
			// string after a refetch.
			synopsisText.setDesc("      " + game.getAppdesc(), TextView.BufferType.NORMAL);// 设置游戏简介
			// The "all comments" footer is wired only here and after getGame succeeds, that is
			// once the game holds its comment id.
			commentFoot.setOnClickListener(this);
			addImageView();// 游戏截图
			getComment();
			}else {
				getGame();
			}
		}


	private void initAnim() {
		// The expand listener shows the header when the animation starts so it is seen growing;
		// the collapse listener hides it only when the animation ends.
		mExpandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.expand);
		mExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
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
				header.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示头部
	 */
	private void setVisibleAnimation(){
		// The visibility checks stop an animation from restarting when the header is already in
		// the target state.
		if(header.getVisibility() == View.GONE) {
			header.startAnimation(mExpandAnimation);
		}
	}
	private void setGoneAnimation(){
		if(header.getVisibility() == View.VISIBLE) {
			header.startAnimation(mCollapseAnimation);
		}
	}
	private void addImageView() {// 游戏图片的处理
		picurl = game.getPictureurls();
		if (!picurl.isEmpty()) {// 没有截图时不加
			setParams(picurl.get(0));
		}
	}

	// 按第一张截图的横竖方向确定图片尺寸
	private void setParams(final String url) {
		// The first image is fetched off the main thread and only its shape is used: portrait, for
		// example 600x1000, gets 140x210 dp, otherwise 230x140 dp, each with a 10 dp left margin.
		new Thread() {
			public void run() {
				Message msg = new Message();
				Bitmap bitmap = null;
				try {
					bitmap = UtilTools.loadImageFromUrl(url);
					if (bitmap.getHeight() > bitmap.getWidth()) {
						lp = new LinearLayout.LayoutParams(
								dpToPx(context, 140), dpToPx(
										context, 210));
						lp.setMargins(dpToPx(context, 10), 0, 0, 0);
					} else if (bitmap.getHeight() <= bitmap.getWidth()) {// 方图按横图
						lp = new LinearLayout.LayoutParams(
								dpToPx(context, 230), dpToPx(
										context, 140));
						lp.setMargins(dpToPx(context, 10), 0, 0, 0);
					}
					// If loading throws or returns null, getHeight throws and the message carries
					// -1 instead, so no screenshots are added.
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				// A message is sent on both paths; the Handler takes the looper of the thread that
				// built the fragment, so the views are added there and not on this worker thread.
				getImageBitmap.sendMessage(msg);
			}
		}.start();
	}
	// 游戏图片的处理
	Handler getImageBitmap = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Every screenshot uses the size taken from the first image, and each view's ImgClick
			// keeps its index i as the viewer's starting position.
			case 1:
				fb = UtilTools.setFinalBitmapcashe(context);
				for (int i = 0; i < picurl.size(); i++) {
					ImageView img = (ImageView) ((Activity) context)
							.getLayoutInflater().inflate(R.layout.item_img,
									null);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					fb.display(img, picurl.get(i));
					img.setOnClickListener(new ImgClick(i));
					ll.addView(img, lp);
				}
				pic.setPicurl(picurl);
				break;
			case -1:
				break;
			}
			return false;
		}
	});

	/**
	 * 获取游戏详情
	 */
	private void getGame() {
		RequestParams map = new RequestParams();
		map.put("specialid", game.getSpecialid());
		// With specialid "0" no request is sent, and the description, screenshots and comments
		// stay empty.
		if(!"0".equals(game.getSpecialid())){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.GAMEDETAIL, map,
				new AsyncHttpResponseHandler() {
					// 请求成功的回调函数
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						try {
							Gson gson = new Gson();
							String json = new String(responseBody, "UTF-8");
							GameDetailResult result = gson
									.fromJson(
											json,
											new TypeToken<GameDetailResult>() {

											}.getType());
							// Ret 0 with data replaces game and runs the same steps as the direct
							// path in initView; any other ret shows a toast, and parse errors are
							// only printed.
							if (result.getRet() == 0) {
								if (result.getData() != null) {
									game = result.getData();
									commentFoot.setOnClickListener(GameSynopsis.this);
									addImageView();// 游戏截图
									getComment();
									synopsisText.setDesc("      " + game.getAppdesc(),
											TextView.BufferType.NORMAL);// 设置游戏简介
								}
							} else {
								UtilTools.showToast("获取游戏图片失败", context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 请求失败的回调函数
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						UtilTools.showToast("获取游戏图片失败，请检查您的网络连接", context);
					}
				});
	}}
	private void getComment() {
		RequestParams map = new RequestParams();
		map.put("commentid", game.getCommentid());
		// Only the first page of five comments is requested; the full list is shown by
		// GameAllComment.
		map.put("page", 1);
		map.put("size", 5);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.GAMECOMMENT, map, new AsyncHttpResponseHandler() {
			// 请求成功的回调函数
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					Gson gson = new Gson();
					String json = new String(responseBody, "UTF-8");
					GameCommentResult result = gson.fromJson(json,
							new TypeToken<GameCommentResult>() {
							}.getType());
					if (result.getRet() == 0) {
						if (result.getData() != null) {
							// On success the list and footer are shown and the no-data label
							// hidden, then the rows are rebuilt.
							listComment.clear();
							listComment = result.getData();
							commentContainer.setVisibility(View.VISIBLE);
							commentFoot.setVisibility(View.VISIBLE);
							commentNoData.setVisibility(View.GONE);
							setCommentList();
						}
					} else if (result.getRet() == 1203) {// 无评论
						commentContainer.setVisibility(View.GONE);
						commentFoot.setVisibility(View.GONE);
						commentNoData.setVisibility(View.VISIBLE);

					} else {
						UtilTools.showToast("获取游戏评论失败", context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 请求失败的回调函数
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				UtilTools.showToast("获取游戏评论失败，请检查您的网络连接", context);
			}
		});
	}

	private void setCommentList() {
		// Old rows are removed first, so a refetch after adding a comment replaces the list
		// instead of appending to it.
		if (commentContainer.getChildCount() > 0) {
			commentContainer.removeAllViews();
		}
		for (GameComment comment : listComment) {
			CommentItemView itemLayout = new CommentItemView(commentContainer,comment, context,game);
			commentContainer.addView(itemLayout);
		}
	}
	/**
	 * Each screenshot's listener holds its own index; on click it writes that index into the
	 * shared pic and opens GameShowPic with pic as "data".
	 */
	class ImgClick implements View.OnClickListener {
		private int position;
		public ImgClick(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			pic.setPosition(position);
			intent = new Intent(context, GameShowPic.class);
			intent.putExtra("data", pic);
			startActivity(intent);
		}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 140 dp gives
	 * 280.5, so 280; at density 1.5, 10 dp gives 15.5, so 15.
	 */
	private int dpToPx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// The footer passes the whole game to GameAllComment; the add link opens GameCommentClass
		// with request code 1 and the comment id, source "game", title and url.
		switch (v.getId()) {
		case R.id.game_detail_comment_foot:
			intent = new Intent(context, GameAllComment.class);
			intent.putExtra("data", game);
			startActivity(intent);
			break;
		case R.id.game_detail_addcomment:
			intent = new Intent(context,GameCommentClass.class);
			intent.putExtra("commentid", game.getCommentid());
			intent.putExtra("from", "game");
			intent.putExtra("title", game.getTitle());
			intent.putExtra("url", game.getUrl());
			this.startActivityForResult(intent, 1);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any returning screen that sets 1 makes the comment
		// list reload.
		if(resultCode == 1){
			getComment();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause start and end the same page name, so page time is counted only
		// while the fragment is resumed.
		MobclickAgent.onPageStart("游戏详情简介"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏详情简介");
	}
	/**
	 * On ACTION_UP it shows the header when the touched view is scrolled to the top and collapses
	 * it otherwise; the ACTION_MOVE branch runs only when flag is true, and flag is false here.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (isShow) {
				boolean flag = false;
				switch (motionEvent.getAction()) {// 得到当前触摸动作
				case MotionEvent.ACTION_UP:
					int scrollY1 = view.getScrollY();
					if (scrollY1 == 0) {// 是否滑动到顶
						setVisibleAnimation();
					} else {
						setGoneAnimation();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (flag) {
						int scrollY = view.getScrollY();
						if (scrollY == 0) {// 是否滑动到顶
							setVisibleAnimation();
						} else {
							setGoneAnimation();
						}
					}
					break;
				}
			}
			return false;
		}
	}

}
