/*
 * Shows the signed-in user's header and a nine-cell grid of entries, and opens a screen or shows a
 * toast for each. onCreateView registers a local broadcast receiver, then builds the views, then
 * fills them from the application's user info. The avatar comes from a local file when one exists;
 * otherwise a background thread downloads and saves it, and a handler posts the image back to the
 * view. Broadcasts refresh single parts of the header. onDestroy unregisters the receiver and
 * recycles the decoded bitmap.
 */
package com.jalnotra.xinkuai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.adapter.MineGridViewAdapter;
import com.jalnotra.mine.GuessLike;
import com.jalnotra.mine.MyCollection;
import com.jalnotra.mine.MyGame;
import com.jalnotra.mine.MyGift;
import com.jalnotra.mine.MySign;
import com.jalnotra.mine.Record;
import com.jalnotra.mine.Setting;
import com.jalnotra.mine.UserinfoClass;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * The "我的" tab. It shows user info and a nine-cell grid, and refreshes itself from the local
 * broadcast "com.jalnotra.xinkuai.logintype".
 */
public class Mine extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {

	private Button record,myExchange;
	private TextView userName,money;
	private GridView mGridView;
	private MineGridViewAdapter mGridViewAdapter;
	/**
	 * Set from getActivity() in onCreateView; every later method reads it, so none of them can run
	 * before onCreateView.
	 */
	private Context context = null;
	private RelativeLayout infolayout;
	private CircleImageView mineheaddefault;
	/**
	 * Kept in a field so the out-of-memory path and onDestroy can recycle the decoded avatar.
	 */
	private Bitmap HeadImg_default_bitmap;
	private View view;
	//gridview图标
	private int img[] = { R.drawable.mine_sign,R.drawable.mine_money,R.drawable.mine_mission,R.drawable.mine_game,R.drawable.mine_gift,
			R.drawable.mine_activity,R.drawable.mine_collection,R.drawable.mine_like,R.drawable.mine_set};
	/**
	 * Each index matches the icon at the same index in img and the grid position; onItemClick
	 * switches on these positions, from 0 for sign-in to 8 for settings.
	 */
	private String text[] = { "每日签到","赚零花钱","我的任务","我的游戏","我的礼包","我的活动","我的收藏","猜你喜欢","设置"};
	public static Mine newInstance(){
		Mine newFragment = new Mine();
		return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_mine, container, false);
		context = getActivity();
		// The avatar path depends on the current user name; initHeadIcon derives it again, so a
		// different user gets a different file.
		HeadImg_default = UtilTools.getHeadImg_defualt(AppConfig.getInstance().getUserName(context));
		broadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalnotra.xinkuai.logintype");
		// Registered here and unregistered in onDestroy; the action extra of each intent selects
		// what the receiver refreshes.
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		initView();
		initData();
		return view;
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		mGridView = (GridView) view.findViewById(R.id.mine_gridview);
		mGridViewAdapter = new MineGridViewAdapter(img,text,context);
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(this);
		mineheaddefault = (CircleImageView) view.findViewById(R.id.mine_userheader_default);
		mineheaddefault.setOnClickListener(this);
		infolayout = (RelativeLayout) view.findViewById(R.id.mine_infolayout);
		userName = (TextView) view.findViewById(R.id.mine_username);
		money = (TextView) view.findViewById(R.id.mine_money);
		myExchange = (Button) view.findViewById(R.id.mine_exchange);
		myExchange.setOnClickListener(this);
		record = (Button) view.findViewById(R.id.mine_select_record);
		record.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// When logged out, the avatar falls back to the bundled image and the points row is
		// hidden; the logged-in branch shows the row again, since the same views are reused when a
		// login broadcast arrives.
		if (!AppConfig.getInstance().getlogined(context)) {
			mineheaddefault.setImageResource(R.drawable.touxiang);
			userName.setText("请点击登录");
			infolayout.setVisibility(View.GONE);
			
		}else{
			infolayout.setVisibility(View.VISIBLE);
			
			// A null point value shows "0金币"; a value of "120" shows "120金币".
			if(MyApplication.getInstance().getUserinfo().getPoint() == null){
				money.setText("0金币");
			}else{
				money.setText(MyApplication.getInstance().getUserinfo().getPoint()+"金币");
			}
			
			userName.setText(MyApplication.getInstance().getUserinfo().getNickname());
			initHeadIcon(mineheaddefault);
		}
		
	}

	/**初始化头像：本地已有头像文件则直接加载，
	 * 否则有头像地址时下载，没有则使用默认头像
	 * @param mineheaddefault
	 */
	private void initHeadIcon(CircleImageView mineheaddefault) {
		try{
			HeadImg_default = UtilTools.getHeadImg_defualt(AppConfig.getInstance().getUserName(context));
			File mFile = new File(HeadImg_default);
			// A saved avatar file is decoded directly, with no network access.
			if (mFile.exists()) {
				try {
					HeadImg_default_bitmap = BitmapFactory.decodeFile(HeadImg_default);
					mineheaddefault.setImageBitmap(HeadImg_default_bitmap);
				} catch (OutOfMemoryError e) {
					mineheaddefault.setImageResource(R.drawable.touxiang);
					if (HeadImg_default_bitmap != null && !HeadImg_default_bitmap.isRecycled()) {
						HeadImg_default_bitmap.recycle();
						HeadImg_default_bitmap = null;
			        }
					System.gc();
				}
			}else{
				// An empty avatar address keeps the default image; a non-empty one starts a
				// download that also saves to the same path, so the next call finds the file. The
				// outer catch only logs, so any failure here leaves the current image in place.
				if (!MyApplication.getInstance().getUserinfo().getAvatar().equals("")) {
					getHeadImg(MyApplication.getInstance().getUserinfo().getAvatar(),HeadImg_default,mineheaddefault);
				}else{
					mineheaddefault.setImageResource(R.drawable.touxiang);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler getHeadImgHandler;
	/**获取头像
	 * @param url 头像地址
	 * @param savepath 头像保存路径
	 * @param mineheaddefault 显示头像的控件
	 */
	private void getHeadImg(final String url, final String savepath, final CircleImageView mineheaddefault) {
		// The handler is created on the calling thread, the UI thread when called from initData or
		// the receiver, so handleMessage may touch the view. It must be assigned before the worker
		// starts, because the worker reads this field when it sends.
		getHeadImgHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bitmap bitmap = null;
				try {
					bitmap = (Bitmap) msg.obj;
					mineheaddefault.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					if (bitmap != null && !bitmap.isRecycled()) {
		                bitmap.recycle();
		            }
				}
				// Returning false also lets the handler's own handleMessage run.
				return false;
			}
		});
		getHeadImgThread(url,savepath);
	}

	private void getHeadImgThread(final String url, final String savepath) {
		// Downloads the image, saves it to savepath at quality 100, then posts it. The message is
		// sent even after a failure, in which case its obj is null.
		new Thread() {
			public void run() {
				Message msg = new Message();
				Bitmap bitmap = null;
				try {
					bitmap = UtilTools.loadImageFromUrl(url);
					UtilTools.saveImageToSD(context,savepath, bitmap, 100);
					
					msg.obj = bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					if (bitmap != null && !bitmap.isRecycled()) {
		                bitmap.recycle();
		            }
				}
				getHeadImgHandler.sendMessage(msg);
			};
		}.start();

	}
	
	/**
	 * Replaced in onCreateView before any read, so this initial value only stands until then.
	 */
	private String HeadImg_default = MyConstantsbase.headimg;
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 根据广播动作刷新界面
			String state = intent.getStringExtra("action");
			Log.e("Recevier1", "=接受消息==action="+state);
			// Each known action refreshes one part of the header; any other action value changes
			// nothing.
			if (state.equals("com.jalnotra.xinkuai.action.login")) {//登录广播刷新
				initData();
				
			}else if(state.equals("com.jalnotra.xinkuai.action.editnick")){//修改昵称
				userName.setText(MyApplication.getInstance().getUserinfo().getNickname());
				
			}else if(state.equals("com.jalnotra.xinkuai.action.editheadicon")){//修改头像广播刷新
				initHeadIcon(mineheaddefault);
			}
			else if(state.equals("com.jalnotra.xinkuai.action.editgoldnum")){//修改金币
				money.setText(MyApplication.getInstance().getUserinfo().getPoint()+"金币");
			}
		}
	};
	
	/**
	 * Reused by every click handler, and each one assigns a new intent before starting it.
	 */
	private Intent intent;

	LocalBroadcastManager broadcastManager;

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Recycles the avatar bitmap and then unregisters the receiver; an exception in either
			// step is only logged.
			if (HeadImg_default_bitmap != null && !HeadImg_default_bitmap.isRecycled()) {
				HeadImg_default_bitmap.recycle();
				HeadImg_default_bitmap = null;
	        }
			
			broadcastManager.unregisterReceiver(mBroadcastReceiver);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		getFragmentManager().beginTransaction();
		// Positions 8, 7 and 3 open without a login check. All other positions need a login:
		// tapping 6 while logged out opens Login, while logged in it opens MyCollection.
		if(position == 8) {//设置
			intent = new Intent(context, Setting.class);
			startActivity(intent);
			return;
		}else if(position == 7){//猜你喜欢
			intent = new Intent(context, GuessLike.class);
			startActivity(intent);
			return;
		}else if(position == 3){//我的游戏
			intent = new Intent(context, MyGame.class);
			startActivity(intent);
			return;
		}
		if(!AppConfig.getInstance().getlogined(context)){
			intent = new Intent(context, Login.class);
			startActivity(intent);
			return;
		}

		switch (position) {
		case 0://每日签到
			intent = new Intent(context, MySign.class);
			// Request code 1; onActivityResult acts on the result code, not on this request code.
			startActivityForResult(intent,1);
			break;
		case 1://赚零花钱
			UtilTools.showToast("暂未开放，敬请期待~", context);
			break;
		case 2://我的任务
			UtilTools.showToast("暂未开放，敬请期待~", context);
			break;

		case 4://我的礼包
			intent = new Intent(context, MyGift.class);
			startActivity(intent);
			break;
		case 5://我的活动
			UtilTools.showToast("暂未开放，敬请期待~", context);
			break;
		case 6://我的收藏
			intent = new Intent(context, MyCollection.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
		
	}
	
	/* 监听返回值事件
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 1 with a "data" extra of "50" shows "50金币"; other result codes leave
		// the text unchanged.
		switch (resultCode) {
		case 1:
			String gold = data.getStringExtra("data");
			money.setText(gold+"金币");
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_userheader_default:
			// The avatar opens Login when logged out and the user-info screen when logged in.
			if(!AppConfig.getInstance().getlogined(context)){
				intent = new Intent(context, Login.class);
				startActivity(intent);
				return;
			}
			intent = new Intent(context, UserinfoClass.class);
			startActivity(intent);
			break;
		case R.id.mine_select_record://记录
			intent = new Intent(context, Record.class);
			// Tells Record that it was opened from this tab.
			intent.putExtra("from", "mine");
			startActivity(intent);
			
			
			break;
		case R.id.mine_exchange://兑换
			UtilTools.showToast("暂未开放，敬请期待~", context);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		// Starts the analytics page timing that onPause ends.
		MobclickAgent.onPageStart("我的");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的");
	}
}
