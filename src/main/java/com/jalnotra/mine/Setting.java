/*
 * Settings screen with a four-entry ListView routed by position and several fixed rows routed by
 * view id. Rows that need an account send logged-out users to Login instead. The avatar comes from
 * a per-user file on disk if one exists; otherwise it is downloaded on a background thread, saved
 * to that path and handed to the UI thread through getHeadImgHandler. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, refreshes the login button and avatar when
 * login or avatar changes are announced.
 */
package com.jalnotra.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.adapter.SettingAdapter;
import com.jalnotra.mine.setting.About;
import com.jalnotra.mine.setting.AccountSafety;
import com.jalnotra.mine.setting.InstallSetting;
import com.jalnotra.mine.setting.InternetTraffic;
import com.jalnotra.mine.setting.NotifySetting;
import com.jalnotra.mine.setting.SuggestFeedback;
import com.jalnotra.mine.setting.SwitchAccount;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UpdateAppUtil;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @des 设置页面
 */
public class Setting extends BaseActivity implements OnClickListener ,OnItemClickListener{
	private Context context;
	private Intent intent;
	LocalBroadcastManager broadcastManager;
	private ListView listView;
	private SettingAdapter settingAdapter;
	/**
	 * The order here must match the positions in onItemClick: 0 account safety, 1
	 * download/traffic, 2 install, 3 notifications.
	 */
	private String[] text={"账户安全设置" ,"下载及流量设置","安装设置" ,"通知设置"};
	private  CircleImageView headicon;
	/**
	 * Kept as a field so the out-of-memory path and onDestroy can recycle the decoded avatar.
	 */
	private Bitmap HeadImg_default_bitmap;
	private Button login;
	private LinearLayout back;
	private TextView versionText;
	private RelativeLayout switchAccount;
	private RelativeLayout suggestFeedback;
	private RelativeLayout updateVersion;
	private RelativeLayout about;
	/**
	 * This starting value is overwritten with the per-user path whenever initHeadIcon runs for a
	 * logged-in user.
	 */
	private String			HeadImg_default				=	MyConstantsbase.headimg;
	/**
	 * Created in getHeadImg before the download thread starts, because the thread posts its result
	 * to it.
	 */
	private Handler getHeadImgHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		broadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter myIntentFilter = new	IntentFilter();
		// Only this one action is registered; the kind of event is carried in the "action" extra,
		// which onReceive branches on.
		myIntentFilter.addAction("com.jalnotra.xinkuai.logintype");
		broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.mine_setting_listview);
		settingAdapter=new SettingAdapter(text, this);
		listView.setAdapter(settingAdapter);
		listView.setOnItemClickListener(this);
		headicon=(CircleImageView) findViewById(R.id.mine_setting_headicon);
		initHeadIcon(headicon);
		login=(Button) findViewById(R.id.mine_setting_login);
		login.setOnClickListener(this);
		back=(LinearLayout) findViewById(R.id.mine_setting_back);
		back.setOnClickListener(this);
		switchAccount = (RelativeLayout) findViewById(R.id.mine_setting_switch);
		switchAccount.setOnClickListener(this);
		suggestFeedback = (RelativeLayout) findViewById(R.id.mine_setting_suggest_rl);
		suggestFeedback.setOnClickListener(this);
		about = (RelativeLayout) findViewById(R.id.mine_setting_about_rl);
		about.setOnClickListener(this);
		updateVersion = (RelativeLayout) findViewById(R.id.mine_setting_version_rl);
		updateVersion.setOnClickListener(this);
		// The version row shows the versionName with a "V" prefix, so versionName 2.1 is shown as
		// "V2.1".
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			versionText= (TextView) findViewById(R.id.mine_setting_version_text);
			versionText.setText("V" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	private void initData(){
		// The button label follows the login state: "退出登录" (log out) when logged in, otherwise
		// "登录" (log in).
		if (AppConfig.getInstance().getlogined(context)) {
			login.setText("退出登录");
		}
		else{
			login.setText("登录");
		}
		initHeadIcon(headicon);
	}
	/**
	 * The avatar is chosen in this order: logged out gives the default drawable; a cached file
	 * gives a decoded bitmap; a non-empty avatar URL starts a download; anything else gives the
	 * default. Any exception is printed and the icon is left as it was.
	 */
	private void initHeadIcon(CircleImageView mineheaddefault) {
		try {
			if (!AppConfig.getInstance().getlogined(context)) {
				mineheaddefault.setImageResource(R.drawable.touxiang);
			}else{
				HeadImg_default=UtilTools.getHeadImg_defualt(AppConfig.getInstance().getUserName(context));
				File	mFile	=	new	File(HeadImg_default);
				if	(mFile.exists())	{
					try	{
						HeadImg_default_bitmap	=	BitmapFactory.decodeFile(HeadImg_default);
						mineheaddefault.setImageBitmap(HeadImg_default_bitmap);
					}	catch	(OutOfMemoryError e){
						mineheaddefault.setImageResource(R.drawable.touxiang);
						if(HeadImg_default_bitmap!=null&&!HeadImg_default_bitmap.isRecycled()){
							HeadImg_default_bitmap.recycle();
							HeadImg_default_bitmap = null;
						}
						System.gc();
					}
				}	else	{
					if (!	MyApplication.getInstance().getUserinfo().getAvatar().equals("")) {
						getHeadImg(MyApplication.getInstance().getUserinfo().getAvatar(), HeadImg_default, mineheaddefault);
					}else{
						mineheaddefault.setImageResource(R.drawable.touxiang);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getHeadImg(final	String	url,	final	String	savepath, final CircleImageView mineheaddefault)	{
		// A Handler built with no Looper binds to the calling thread's Looper, which is the UI
		// thread here, so handleMessage can safely touch the view.
		getHeadImgHandler	=	new	Handler(new	Handler.Callback()	{

			@Override
			public	boolean	handleMessage(Message	msg)	{
				Bitmap	bitmap = null;
				try	{
					bitmap	=	(Bitmap)	msg.obj;
					mineheaddefault.setImageBitmap(bitmap);
				}	catch	(Exception e){
					e.printStackTrace();
					if(bitmap!=null&&!bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				// Returning false lets Handler's own handleMessage run after this callback.
				return	false;
			}
		});
		getHeadImgThread(url,	savepath);
	}
	private void getHeadImgThread(final	String	url,	final	String	savepath)	{
		new	Thread()	{
			@Override
			public	void	run()	{
				// The message is sent even when loading fails; in that case obj stays null and the
				// handler receives no bitmap.
				Message	msg	=	new	Message();
				Bitmap	bitmap = null;
				try	{
					bitmap	=	UtilTools.loadImageFromUrl(url);
					// Saving at quality 100 to the per-user path lets the next initHeadIcon find
					// the file and decode it locally instead of downloading again.
					UtilTools.saveImageToSD(context, savepath, bitmap, 100);
					msg.obj	=	bitmap;
				}	catch	(Exception e){
					e.printStackTrace();
					if(bitmap!=null&&!bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				getHeadImgHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The cached avatar bitmap is released before the receiver is unregistered; any error
			// during cleanup is only printed.
			if(HeadImg_default_bitmap!=null&&!HeadImg_default_bitmap.isRecycled()){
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting_back:
			finish();
			break;
		case R.id.mine_setting_switch:
			// Switch account and feedback both need a login, so logged-out users are sent to Login
			// instead.
			if (AppConfig.getInstance().getlogined(context)) {
				intent = new Intent(context, SwitchAccount.class);
				startActivity(intent);
			}else{
				intent = new Intent(context, Login.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_setting_suggest_rl:
			if (AppConfig.getInstance().getlogined(context)) {
				intent = new Intent(context, SuggestFeedback.class);
				startActivity(intent);
			}else{
				intent = new Intent(context, Login.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_setting_version_rl:
			UpdateAppUtil.newInstance(context).updateApp("setting");
			break;
		case R.id.mine_setting_about_rl:
			intent = new Intent(context, About.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_login://登录或者退出账号
			// Logging out relabels the button, clears the session through UtilTools.loginOut,
			// shows a toast and closes the screen.
			if (AppConfig.getInstance().getlogined(context)) {//退出登录
				login.setText("登录");
				UtilTools.loginOut(context);
				UtilTools.showToast("已退出登录", getApplicationContext());
				finish();
			}else{//登录
				// This local intent shadows the field of the same name.
				Intent intent = new Intent(context, Login.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// Positions follow the text array; a position outside 0 to 3 does nothing.
		switch (position) {
			case 0:
				if (AppConfig.getInstance().getlogined(context)) {
					intent = new Intent(context, AccountSafety.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context, Login.class);
					startActivity(intent);
				}
				break;
			case 1:
				intent = new Intent(context, InternetTraffic.class);
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(context, InstallSetting.class);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(context, NotifySetting.class);
				startActivity(intent);
				break;
		}
	}
	/**
	 * 获取2个广播的信息
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public	void onReceive(Context	context,	Intent	intent)	{
			// The receiver branches on the "action" extra: a login event refreshes the button and
			// avatar, an avatar edit refreshes only the avatar.
			String	action	=	intent.getStringExtra("action");
			Log.e("Recevier1", "=接受消息=="+"action="+action);
			if	(action.equals("com.jalnotra.xinkuai.action.login")){
				initData();
			}else if(action.equals("com.jalnotra.xinkuai.action.editheadicon")){
				initHeadIcon(headicon);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking for this screen opens here and is closed by the matching onPageEnd
		// in onPause.
		MobclickAgent.onPageStart("设置");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置");
		MobclickAgent.onPause(this);
	}
}
