/*
 * Shows the signed-in user's profile screen (avatar, nickname and sex) and lets the user change
 * each of them. onCreate builds the views and one bottom popup whose two buttons are reused
 * according to the type field: with type 1 they choose album or camera for the avatar, and with
 * type 2 they choose a sex. The avatar flow runs camera or gallery, then the system crop activity,
 * then onActivityResult, which saves the cropped bitmap to the per-user path and uploads it. On
 * success a local broadcast tells other screens. The avatar shown at start comes from that file if
 * it exists, otherwise from a background download that is also saved there.
 */
package com.jalnotra.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.user.Address;
import com.jalnotra.user.EditNickname;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.CircleImageView;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 个人信息设置界面
 */
public class UserinfoClass extends BaseActivity implements View.OnClickListener {
	private View wholeView;
	private RelativeLayout headiconRL;//头像点击区域
	private RelativeLayout nickRL,sexRL,addressRL;//用户信息点击区域
	private CircleImageView headicon;//头像显示
	private TextView nickname,sex;//昵称，性别显示
	private LinearLayout back;
	/**
	 * Per-user avatar file path. The initial constant is replaced in onCreate and again on every
	 * activity result by the path built from the current user name, and the camera writes its
	 * photo to it.
	 */
	private String HeadImg_default = MyConstantsbase.headimg ;       //保存头像的路径
	private PopupWindow window = null;
	private Intent intent;
	private Button album,cancel,photography;
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Chooses what the shared popup buttons mean. It is set before showPopupWin and read again
	 * when a popup button is clicked, so it must not change while the popup is open.
	 */
	private int type = 1;//1用于选择上传图片，2用于选择性别
	private Context context;
	private ColorStateList red,blue;
	private Bitmap HeadImg_default_bitmap;
	private Handler getHeadImgHandler;
	/**
	 * Set by saveMyBitmap and then passed to uploadHead, so the save must run first.
	 */
	private File myFile = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wholeView = LayoutInflater.from(this).inflate(R.layout.activity_mine_userinfo, null);
		setContentView(wholeView);

		context = this;
		// The path must be resolved before initView, because getHeadicon reads it to choose
		// between the file, a download and the placeholder.
		HeadImg_default = UtilTools.getHeadImg_defualt(AppConfig.getInstance().getUserName(context));

		initView();

		// Builds the popup once. showPopupWin only relabels and shows it, and relies on window,
		// album, photography, red and blue being set by this call.
		showDialog();
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		headicon = (CircleImageView) findViewById(R.id.userinfo_icon_img);
		getHeadicon();

		headiconRL = (RelativeLayout) findViewById(R.id.userinfo_headicon);
		headiconRL.setOnClickListener(this);
		nickRL = (RelativeLayout) findViewById(R.id.userinfo_nickname);
		nickRL.setOnClickListener(this);
		sexRL = (RelativeLayout) findViewById(R.id.userinfo_sex);
		sexRL.setOnClickListener(this);
		addressRL = (RelativeLayout) findViewById(R.id.userinfo_address);
		addressRL.setOnClickListener(this);

		nickname = (TextView) findViewById(R.id.userinfo_nickname_text);
		nickname.setText(MyApplication.getInstance().getUserinfo().getNickname());
		sex = (TextView) findViewById(R.id.userinfo_sex_text);
		sex.setText(MyApplication.getInstance().getUserinfo().getSex());

		back = (LinearLayout) findViewById(R.id.userinfo_back);
		back.setOnClickListener(this);
	}

	/**
	 * PopupWindow
	 */
	private void showDialog() {
		// Color selectors are parsed from drawable XML into ColorStateList objects, so the buttons
		// can switch between a highlighted (red) and a normal (blue) text color for each popup
		// type.
		XmlResourceParser redXml = getResources().getXml(R.drawable.selector_text_ff4000_ffffff);
		XmlResourceParser blueXml = getResources().getXml(R.drawable.selector_text_4a95ff_ffffff);
		try {
			red = ColorStateList.createFromXml(context.getResources(), redXml);
			blue = ColorStateList.createFromXml(context.getResources(), blueXml);
			View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_upload, null);
			album = (Button) view.findViewById(R.id.userinfo_pop_album);
			album.setOnClickListener(this);
			cancel = (Button) view.findViewById(R.id.userinfo_pop_cancel);
			cancel.setOnClickListener(this);
			photography = (Button) view.findViewById(R.id.userinfo_pop_photography);
			photography.setOnClickListener(this);
			// Focusable true lets the popup take touches and the back key; together with the
			// non-null background drawable set next, a touch outside dismisses it.
			window = new PopupWindow(view,LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			window.setBackgroundDrawable(new BitmapDrawable());// 背景
			window.setAnimationStyle(R.style.PopupAnimation_slide);// 进场出场动画
			window.update();// 刷新窗口标签
			// Restores full window opacity on any dismissal, undoing the dimming that showPopupWin
			// applies after opening.
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
					lp.alpha = 1;
					((Activity) context).getWindow().setAttributes(lp);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示对话框
	 */
	private void showPopupWin() {
		// Shown at the bottom of the screen and raised by the status bar height, passed as the y
		// offset.
		int height =  UtilTools.getstatusBarHeight(context);
		window.showAtLocation(wholeView, Gravity.BOTTOM, 0,
				height);
		// In sex mode the button matching the current sex label turns red. If the label reads 男,
		// album is red and photography is blue; any other value but 女 leaves both blue.
		switch(type){
		case 1:
			album.setText("从相册上传");
			album.setTextColor(blue);
			photography.setText("拍照");
			photography.setTextColor(blue);
			break;
		case 2:
			album.setText("男");
			photography.setText("女");
			if(sex.getText().toString().equals("男")){
				album.setTextColor(red);
				photography.setTextColor(blue);
			}else if(sex.getText().toString().equals("女")){
				album.setTextColor(blue);
				photography.setTextColor(red);
			}else{
				album.setTextColor(blue);
				photography.setTextColor(blue);
			}
			break;
		}
		// Dims the activity to 40% opacity 300 ms after showing, and only if the popup is still
		// open, so a quick dismissal does not leave the screen dimmed.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (window.isShowing()) {
					WindowManager.LayoutParams lp = ((Activity) context)
							.getWindow().getAttributes();
					lp.alpha = 0.4f;
					((Activity) context).getWindow().setAttributes(lp);
				}
			}
		}, 300); // 延时后调暗背景
	}

	/**
	 * 获取头像
	 */
	private void getHeadicon(){
		// Tries three sources in order: the cached file at the per-user path, then a download from
		// the avatar URL in the app's user info (which also writes that file), then the bundled
		// placeholder when the URL is empty.
		File mFile = new File(HeadImg_default);  
		if (mFile.exists()) {// 判断文件是否存在  
			try {
				HeadImg_default_bitmap = BitmapFactory.decodeFile(HeadImg_default);
				headicon.setImageBitmap(HeadImg_default_bitmap);
			} catch (OutOfMemoryError e) {//防止遇到OutOfMemoryError异常
				headicon.setImageResource(R.drawable.touxiang);
				if(HeadImg_default_bitmap!= null && !HeadImg_default_bitmap.isRecycled()){
					HeadImg_default_bitmap.recycle();
					HeadImg_default_bitmap = null;
				}
				System.gc();
			}
		}else if(!MyApplication.getInstance().getUserinfo().getAvatar().equals("")){
			getHeadImg(MyApplication.getInstance().getUserinfo().getAvatar(), HeadImg_default);
		}else{
			headicon.setImageResource(R.drawable.touxiang);
		}
	}

	/**
	 * 获取头像图片
	 */
	private void getHeadImg(final String url,final String savepath){
		// The handler is created on the UI thread, so the downloaded bitmap delivered in msg.obj
		// is set on the view from the main thread. It must exist before the download thread
		// starts, which is why these two steps come in this order.
		getHeadImgHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bitmap bitmap = null;
				try {
					bitmap = (Bitmap) msg.obj;
					headicon.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					if(bitmap!= null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				return false;
			}
		});
		getHeadImgThread(url,savepath);
	}

	/**
	 * 开启获取头像线程
	 */
	private void getHeadImgThread(final String url,final String savepath){
		new Thread(){
			@Override
			public void run() {
				// The message is sent even when loading or saving throws. Because obj is assigned
				// only after the save, any failure leaves obj null and the view receives a null
				// bitmap.
				Message msg = new Message();
				Bitmap bitmap = null;
				try {
					bitmap = UtilTools.loadImageFromUrl(url);
					UtilTools.saveImageToSD(context, savepath, bitmap, 100);
					msg.obj = bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					if(bitmap!= null && !bitmap.isRecycled()){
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
			// Releases the decoded cached avatar; a downloaded bitmap is not held in this field.
			if (HeadImg_default_bitmap != null && !HeadImg_default_bitmap.isRecycled()) {
				HeadImg_default_bitmap.recycle();
				HeadImg_default_bitmap = null;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Rows open other screens or the popup. Popup buttons are read through type: album means a
		// gallery pick or sex code 2, photography means the camera or sex code 1, and each
		// dismisses the popup afterwards.
		case R.id.userinfo_back:
			finish();
			break;
		case R.id.userinfo_headicon:
			type = 1;
			showPopupWin();
			break;
		case R.id.userinfo_nickname:
			intent = new Intent(context,EditNickname.class);
			// Request code 4 opens the nickname editor.
			startActivityForResult(intent,4);
			break;
		case R.id.userinfo_sex:
			type = 2;
			showPopupWin();
			break;
		case R.id.userinfo_address:
			intent = new Intent(context,Address.class);
			startActivity(intent);
			break;
		case R.id.userinfo_pop_album:

			if(type == 1){
				// ACTION_PICK on the external images store. The chosen image URI comes back under
				// PHOTOZOOM and is sent to cropping.
				intent = new Intent(Intent.ACTION_PICK,null);  
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");  
				startActivityForResult(intent, PHOTOZOOM);  
			}else if(type == 2){
				editSex("2");
			}
			window.dismiss();
			break;
		case R.id.userinfo_pop_photography:
			if(type == 1){
				// EXTRA_OUTPUT makes the camera write the full photo to the avatar path, so
				// onActivityResult for PHOTOHRAPH reads that file rather than the returned intent.
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(HeadImg_default)));
				startActivityForResult(intent, PHOTOHRAPH);
			}else if(type == 2){
				editSex("1");
			}
			window.dismiss();
			break;
		case R.id.userinfo_pop_cancel:
			window.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Recomputed on every result, so the photo, crop and save steps below all use the current
		// user's path.
		HeadImg_default = UtilTools.getHeadImg_defualt(AppConfig.getInstance().getUserName(context));

		// NONE is 0, the value of RESULT_CANCELED, so a cancelled camera, gallery or crop returns
		// here without doing anything.
		if (resultCode == NONE)
			return;
		// The nickname editor reports through result code 4, and the new name is shown only when
		// its flag extra is true.
		if(resultCode == 4){
			boolean flag = data.getBooleanExtra("flag", false);
			String nick = data.getStringExtra("nickname");
			if(flag){
				nickname.setText(nick);
			}
		}
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径
			File picture = new File(HeadImg_default);
			System.out.println(Uri.fromFile(picture));
			// The camera case is handled before the null-data check, because with EXTRA_OUTPUT the
			// camera can return no intent. The saved file is then sent to the cropper.
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			// The gallery result's content URI is cropped in the same way as the camera file.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			System.out.println("==========================================裁剪返回结果==================================================");
			try{
				// With return-data true, the cropper puts the 180x180 bitmap in the "data" extra.
				// It is shown at once, written to the avatar file, and then that file (myFile, set
				// by saveMyBitmap) is uploaded.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					headicon.setImageBitmap(photo);
					saveMyBitmap(HeadImg_default, photo);
					uploadHead(myFile);
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	// 裁剪图片的方法
	public void startPhotoZoom(Uri uri) {
		// Starts the system crop activity. Aspect 4:4 forces a square, the output is 180 by 180
		// pixels and scaled up if smaller, and the result is returned inline rather than as a
		// file. An exception when starting it, such as no activity handling the action, is only
		// printed.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		//裁剪图片的输出大小  
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);  
		try {
			System.out.println("=开始裁剪===========================================================================================");
			startActivityForResult(intent, PHOTORESOULT);  
		} catch (Exception e) {
			System.out.println("==================================================================================================================");
			e.printStackTrace();
		}
	}

	/** 
	 * 保存用户头像 
	 * @param fileName 保存路径
	 * @param mBitmap 头像图片
	 */  
	public void saveMyBitmap(String fileName,Bitmap mBitmap) {  
		//保存路径  
		try {
			// Creates the file if it is absent and overwrites it as JPEG at quality 100. On an IO
			// failure the error is printed and myFile still points at the path.
			myFile = new File(fileName);  
			myFile.createNewFile();  
			FileOutputStream fOut = new FileOutputStream(myFile);  
			//保存格式  
			mBitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);  
			fOut.flush();  
			fOut.close();    //关闭流  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  

	}  

	/**
	 * 上传头像
	 */
	private void uploadHead(File file){
		try {
			// Multipart POST of the session id and the avatar file. RequestParams.put with a File
			// can throw FileNotFoundException, which is caught below. A ret of 0 in the JSON reply
			// means success.
			RequestParams map = new RequestParams();
			map.put("sessionid", AppConfig.getInstance().getSessionid(this));
			map.put("avatar", file);

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(MyConstantsbase.timeout);
			client.post(MyConstantsbase.AVATAR, map, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					try {
						Gson gson = new Gson();
						ResultNoData result = gson.fromJson(new String(response, "UTF-8"), 
								new TypeToken<ResultNoData>() {}.getType());

						if(result.getRet() == 0){

							UtilTools.showToast("头像上传成功~", context);
							// Notifies receivers in this process with the logintype action and an
							// editheadicon extra, so other screens can refresh the avatar.
							LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
							Intent intent = new Intent();
							intent.setAction("com.jalnotra.xinkuai.logintype");
							intent.putExtra("action", "com.jalnotra.xinkuai.action.editheadicon");
							broadcastManager.sendBroadcast(intent);
						}else{
							UtilTools.showToast(result.getMsg(), context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error){
					UtilTools.showToast("头像上传失败，请重新上传。", context);
				}
			});
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改性别
	 */
	private void editSex(final String sexCode){
		// op 2 on the nickname endpoint edits the sex. sign is the md5 of "keyword=" plus the code
		// plus a fixed suffix. The code sent is 2 for the 男 button and 1 for the 女 button.
		RequestParams map = new RequestParams();
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		map.put("op", 2);
		map.put("keyword", sexCode);
		map.put("sign", UtilTools.md5("keyword="+sexCode+"YOUR_SIGN_KEY"));

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.EDITNICK, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {

					Gson gson = new Gson();
					ResultNoData result = gson.fromJson(new String(response, "UTF-8"), 
							new TypeToken<ResultNoData>() {}.getType());

					if(result.getRet() == 0){
						UtilTools.showToast("修改性别成功", context);
						// The stored sex is set to the raw code and the label is refreshed from
						// the stored user info, so the label shows whatever getSex returns for
						// that code.
						MyApplication.getInstance().getUserinfo().setSex(sexCode);
						sex.setText(MyApplication.getInstance().getUserinfo().getSex());
					}else{
						UtilTools.showToast(result.getMsg(), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				try {
					UtilTools.showToast("网速较慢，请稍候重试", context);

				} catch (Exception e1) {
					e.printStackTrace();
				}
			}

		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking with the analytics agent starts on resume and ends on pause, paired under
		// the same page name.
		MobclickAgent.onPageStart("用户信息");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户信息");
		MobclickAgent.onPause(this);
	}
}
