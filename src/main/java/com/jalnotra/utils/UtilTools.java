/*
 * Static helpers for UI code, sharing one Toast and one loading Dialog, so a new toast or dialog
 * replaces the previous one. Login posts asynchronously: createLoadingDialog, then the POST, then
 * on success saveLogin saves the session through AppConfig and MyApplication, stores an Account
 * through OperateDB, sends a local broadcast and finishes the calling Activity. postRequest and
 * loadImageFromUrl block and belong on worker threads. downData merges running Async tasks and
 * AppConfig's saved records into GameDetail rows. Show_downloading and Showdetail_downloading
 * render the progress messages those tasks send. Date helpers build a new SimpleDateFormat on
 * every call.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.Account;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.UserInfo;
import com.jalnotra.bean.UserInfoResult;
import com.jalnotra.utils.download.Async;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.utils.pulllistview.ILoadingLayout;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

/**
 * 工具类：提示、等待框、日期、校验、网络、文件、登录、下载状态显示等
 *
 */

public class UtilTools {

	/** 当前界面的 Context（由界面设置） */
	public static Context context;

	/**
	 * Only the latest toast is kept. showToast cancels it before showing the next, and cancelToast
	 * clears it.
	 */
	private static Toast toast;
	/**
	 * The single dialog that createLoadingDialog shows and cancelDialog dismisses.
	 */
	private static Dialog loadingDialog;

	// 下载状态广播
	private static final String DOWNLOAD_ACTION = "com.jalnotra.xinkuai.game.downloadType";
	// 登录状态广播
	private static final String LOGIN_ACTION = "com.jalnotra.xinkuai.logintype";
	/**
	 * sendLoginBroadcast puts the same "action" extra on the intent after login and after logout.
	 * The intent itself carries no login state.
	 */
	private static final String LOGIN_EXTRA = "com.jalnotra.xinkuai.action.login";

	/* ---------------------------- 提示 ---------------------------- */

	/**
	 * 显示提示；新的提示替换上一条
	 */
	public static void showToast(String msg, Context ctx) {
		if (toast != null) {
			toast.cancel();
		}
		// Using the application context means the toast keeps no reference to ctx, which may be an
		// Activity.
		toast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 取消当前提示
	 */
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/* ---------------------------- 等待框 ---------------------------- */

	/**
	 * 显示等待框，type 决定文字
	 */
	public static void createLoadingDialog(Context ctx, int type) {
		// Closes any dialog still open so that loadingDialog refers to the newest one.
		cancelDialog();
		String text;
		// Types 3, 4, 5 and any other value fall to the default text. For example, login passes 1
		// and gets the logging-in text.
		switch (type) {
		case 0:
			text = "正在处理图片...";
			break;
		case 1:
			text = "正在登录...";
			break;
		case 2:
			text = "正在注册...";
			break;
		case 6:
			text = "正在绑定账号...";
			break;
		case 7:
			text = "正在绑定手机...";
			break;
		case 8:
			text = "正在发送...";
			break;
		case 9:
			text = "正在进入圈子...";
			break;
		default:
			text = "加载中...";
			break;
		}
		// Inflated with no parent, so layout_ attributes on the root element of dialog_loading are
		// ignored.
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_loading, null);
		TextView loadingText = (TextView) v.findViewById(R.id.loading_text);
		loadingText.setText(text);
		Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		// Stored before show, so cancelDialog can reach it even if show is skipped or throws.
		loadingDialog = dialog;
		try {
			// A finishing Activity cannot host a new window, so show is skipped for it. Contexts
			// that are not Activities are shown, and any exception from show is only printed.
			if (!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新等待框文字（msg 的 Bundle 中的 "text"）
	 */
	public static void setDialogText(Message msg) {
		if (loadingDialog != null) {
			TextView loadingText = (TextView) loadingDialog.findViewById(R.id.loading_text);
			if (loadingText != null) {
				// A message without a "text" key passes null, which a TextView shows as empty
				// text.
				loadingText.setText(msg.getData().getString("text"));
			}
		}
	}

	/**
	 * 关闭等待框；可在任意线程调用
	 */
	public static void cancelDialog() {
		// Off the main thread the call is reposted to the main Looper and returns at once. The
		// dialog then closes later, not before this call returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cancelDialog();
				}
			});
			return;
		}
		if (loadingDialog != null) {
			try {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when dismiss throws, so a later call does not retry the same dialog.
			loadingDialog = null;
		}
	}

	/* ---------------------------- 校验 ---------------------------- */

	/**
	 * 小写十六进制 md5
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The UTF-8 bytes of str are hashed. Each of the 16 digest bytes becomes two lowercase
			// hex digits, giving 32 characters; a byte of -1 masks to 255 and prints as "ff".
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including the NullPointerException from a null str, returns "".
			return "";
		}
	}

	/**
	 * 手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits, starting with 1 and with a second digit from 3 to 9. For
		// example 13800000000 passes and 12800000000 fails on its second digit.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 当前用户是否已绑定手机号
	 */
	public static boolean isMobileNO(Context ctx) {
		// Reads the mobile number that saveLogin stores and loginOut clears to "". An empty string
		// fails the pattern, so a logged-out user counts as having no bound phone.
		return isMobileNO(AppConfig.getInstance().getMobile(ctx));
	}

	public static boolean isEmail(String email) {
		// The domain needs at least one '.'-separated label after the first, so a domain with no
		// dot is rejected.
		return email != null
				&& email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	}

	public static boolean isQQ(String qq) {
		// Five to eleven digits, with no leading zero.
		return qq != null && qq.matches("^[1-9]\\d{4,10}$");
	}

	/**
	 * 用户名：6-20 位英文字母或数字
	 */
	public static boolean isUsername(String username) {
		return username != null && username.matches("^[A-Za-z0-9]{6,20}$");
	}

	/**
	 * 昵称：4-20 个字符，中英文、数字、"-"、"_"
	 */
	public static boolean isNick(String nick) {
		return nick != null && nick.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_-]{4,20}$");
	}

	public static boolean isEmpty(String str) {
		// A string of spaces is not empty here.
		return str == null || str.length() == 0;
	}

	/**
	 * 138****1234
	 */
	public static String maskMobilePhone(String mobile) {
		// Null and strings shorter than 11 characters come back unchanged. Otherwise characters 3
		// to 6 are replaced, so "12345678901" becomes "123****8901". A longer string keeps
		// everything from index 7 on.
		if (mobile == null || mobile.length() < 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/* ---------------------------- 键盘 ---------------------------- */

	public static void closeKeybord(EditText editText, Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so this does nothing useful before editText is attached
		// to a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void openKeybord(EditText editText, Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first because showSoftInput acts on a view that has input focus.
		editText.requestFocus();
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/* ---------------------------- 登录 ---------------------------- */

	/**
	 * 登录。username 和 password 都为 null 时用保存的第三方帐号（connectid、from）登录。
	 * 成功后保存会话，通知各界面，并关闭 ctx 所在的界面。
	 */
	public static void login(final String username, final String password, final Context ctx) {
		// The third-party path is taken only when both arguments are null. One null with the other
		// set still posts the username and password form.
		final boolean sns = username == null && password == null;
		final String connectid;
		final String from;
		RequestParams params = new RequestParams();
		String url;
		if (sns) {
			connectid = AppConfig.getInstance().getConnectid(ctx);
			from = AppConfig.getInstance().getFromLogin(ctx);
			params.put("connectid", connectid);
			params.put("from", from);
			url = MyConstantsbase.SNSLOGIN;
		} else {
			// A password login stores its Account with an empty connectid and a from value of "0".
			connectid = "";
			from = "0";
			params.put("username", username);
			params.put("password", password);
			url = MyConstantsbase.LOGIN;
		}
		// Shown before the request starts and closed in both callbacks, before the response is
		// parsed.
		createLoadingDialog(ctx, 1);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				cancelDialog();
				try {
					Gson gson = new Gson();
					UserInfoResult result = gson.fromJson(new String(responseBody, "UTF-8"),
							new TypeToken<UserInfoResult>() {
							}.getType());
					// If ret is 0 but data is null, no session is saved and a prompt to register
					// and bind an account is shown. Any other ret shows the server's msg.
					if (result.getRet() == 0) {
						if (result.getData() == null) {
							showToast("请先注册绑定账号~", ctx);
						} else {
							// A third-party login stores "" as the password in the Account.
							saveLogin(result.getData(), sns ? "" : password, connectid, from, ctx);
						}
					} else {
						showToast(result.getMsg(), ctx);
					}
				} catch (Exception e) {
					// Parse errors, a null result and exceptions thrown inside saveLogin are only
					// printed. No toast follows and the Activity stays open.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				cancelDialog();
				// Every failed request gets the same network message, whatever the status code.
				showToast("请检查您的网络连接", ctx);
			}
		});
	}

	// 保存会话，和第三方登录（Login）的做法一样
	private static void saveLogin(UserInfo data, String password, String connectid,
			String from, Context ctx) {
		AppConfig config = AppConfig.getInstance();
		// 密码只存进账号列表供切换账号，不明文写进偏好文件
		config.setConnectid(connectid, ctx);
		config.setFromLogin(from, ctx);
		showToast("登录成功!", ctx);

		// The order is user info in MyApplication, then the AppConfig fields, then the Account
		// record, then the broadcast. Receivers therefore find the saved state when they handle
		// it.
		MyApplication.getInstance().setUserinfo(data);
		config.setMobile(data.getMobile(), ctx);
		// signdays arrives as a string. parseInt throws on null or non-digit text, which skips
		// every step after this line, including the broadcast and finish.
		config.setQdNum(Integer.parseInt(data.getSigndays()), ctx);
		config.setGold(data.getPoint(), ctx);
		config.setSignDate(data.getSigndate(), ctx);
		config.setSessionid(data.getSessionid(), ctx);
		config.setlogined(true, ctx);// 设置为已登录成功
		// User type 0 is set for both password and third-party logins.
		config.setUserType(0, ctx);
		config.setUserName(data.getUsername(), ctx);

		Account a = new Account();
		a.setNickname(data.getNickname());
		a.setUsername(data.getUsername());
		a.setPassword(password);
		a.setConnectid(connectid);
		a.setFrom(from);
		if (data.getAvatar() != null) {
			a.setThumb(data.getAvatar());
		} else {
			a.setThumb("");
		}
		// The Account keeps the password passed in, which is "" for third-party logins.
		OperateDB.saveAccount(a);

		sendLoginBroadcast(ctx);
		// Finishing the caller closes the screen that started the login. A context that is not an
		// Activity is left as it is.
		if (ctx instanceof Activity) {
			((Activity) ctx).finish();
		}
	}

	/**
	 * 退出登录：清除会话，用户信息换回游客
	 */
	public static void loginOut(Context ctx) {
		AppConfig config = AppConfig.getInstance();
		// Only the login flag, session id, password and mobile are reset. connectid, from, user
		// name, gold and sign data stay in AppConfig, and saved Account records are not touched.
		config.setlogined(false, ctx);
		config.setSessionid("", ctx);
		config.setpassword("", ctx);
		config.setMobile("", ctx);
		// A null user info in MyApplication is the guest state.
		MyApplication.getInstance().setUserinfo(null);
		sendLoginBroadcast(ctx);
	}

	private static void sendLoginBroadcast(Context ctx) {
		Intent intent = new Intent();
		intent.setAction(LOGIN_ACTION);
		intent.putExtra("action", LOGIN_EXTRA);
		// A local broadcast reaches only receivers registered with LocalBroadcastManager in this
		// process.
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}

	/* ---------------------------- 网络 ---------------------------- */

	/**
	 * 同步的表单 POST，返回响应内容（在工作线程调用）
	 */
	public static String postRequest(String url, Map<String, String> params) throws Exception {
		// Keys and values are URL-encoded as UTF-8 and joined with '&' in the map's iteration
		// order. A null value is sent empty, so {a=1, b=null} gives "a=1&b=".
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(MyConstantsbase.timeout);
			conn.setReadTimeout(MyConstantsbase.timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For a status of 400 or above, HttpURLConnection.getInputStream throws an
			// IOException, so an error response reaches the caller as an exception rather than as
			// a body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// disconnect runs on every path, including when writing or reading throws.
			conn.disconnect();
		}
	}

	public static boolean isWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as not Wi-Fi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * true 表示地址不可用（为空或不是 http 地址）
	 */
	public static boolean isUrlEnable(String url) {
		if (url == null) {
			return true;
		}
		String u = url.trim();
		return !(u.startsWith("http://") || u.startsWith("https://"));
	}

	/**
	 * 省流量：去掉 html 中的图片
	 */
	public static String repImageURL(String html) {
		if (html == null) {
			return null;
		}
		// Case-insensitive. Each <img ...> tag up to its first '>' is removed, and text between
		// tags is kept.
		return html.replaceAll("(?i)<img[^>]*>", "");
	}

	/* ---------------------------- 图片 ---------------------------- */

	public static FinalBitmap setFinalBitmapcashe(Context ctx) {
		return FinalBitmap.create(ctx);
	}

	/**
	 * 下载图片（在工作线程调用）
	 */
	public static Bitmap loadImageFromUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(MyConstantsbase.timeout);
			conn.setReadTimeout(MyConstantsbase.timeout);
			InputStream in = conn.getInputStream();
			// decodeStream returns null when the data is not a decodable image, so a caller can
			// get null without an exception.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 保存图片；.png 结尾存 PNG，否则存 JPEG
	 */
	public static void saveImageToSD(Context ctx, String path, Bitmap bitmap, int quality)
			throws Exception {
		File file = new File(path);
		// Missing parent folders are created. If they cannot be made, the FileOutputStream
		// constructor below throws.
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Written beside it and renamed, so that a reader that finds the file finds it whole
		File part = new File(path + ".part");
		FileOutputStream out = new FileOutputStream(part);
		try {
			// Only the path's extension picks the format; PNG output is lossless and ignores
			// quality.
			if (path.toLowerCase(Locale.getDefault()).endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			out.flush();
		} finally {
			out.close();
		}
		part.renameTo(file);
	}

	/**
	 * 按不超过 w×h 的尺寸读取图片文件
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample size doubles while halving again would still leave either side at or above
		// its limit. For a 4000×3000 file with w = h = 500, the steps go 1, 2, 4, then 8, since
		// 4000/8 = 500 still meets 500; at 8 the next check gives 250 and 187, so it stops and
		// decodes about 500×375. An unreadable file leaves outWidth at -1, so the loop stops at
		// once and decodeFile returns null.
		while (opts.outWidth / (sample * 2) >= w || opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 省内存地读取图片资源
	 */
	public static Bitmap readBitMap(Context ctx, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = ctx.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * 用户头像在本地的缓存路径
	 */
	public static String getHeadImg_defualt(String username) {
		// Makes sure ROOT exists before returning a path inside it; the image file itself is not
		// created.
		isFolderExist("");
		return MyConstantsbase.ROOT + "headimg_" + username + ".png";
	}

	/* ---------------------------- 文件 ---------------------------- */

	/**
	 * 在应用目录下建目录 sub（"" 为应用目录本身）
	 */
	public static boolean isFolderExist(String sub) {
		File file = new File(MyConstantsbase.ROOT + sub);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Reports whether the folder exists after the attempt, so a failed mkdirs gives false.
		return file.exists();
	}

	/**
	 * 用文件管理器打开目录
	 */
	public static void openFolder(String path, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setDataAndType(Uri.fromFile(new File(path)), "*/*");
		Intent chooser = Intent.createChooser(intent, "打开下载目录");
		if (!(ctx instanceof Activity)) {
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			showToast("没有找到文件管理器", ctx);
		}
	}

	/* ---------------------------- 安装、启动 ---------------------------- */

	/**
	 * 安装下载目录中与 url（或路径）同名的安装包
	 */
	public static void install(String url, Context ctx) {
		// downloadPath has no trailing '/', so the slash comes from the url: a url ending in
		// "/x.apk" resolves to downloadPath + "/x.apk". A url with no '/' makes lastIndexOf return
		// -1, and substring then throws.
		File file = new File(MyConstantsbase.downloadPath + url.substring(url.lastIndexOf('/')));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * 启动应用；找不到时返回 1
	 */
	public static int open_app(String packageName, Context ctx) {
		try {
			Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
			// Null means the package is not installed or has no launcher activity.
			if (intent == null) {
				return 1;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	/* ---------------------------- 下载状态 ---------------------------- */

	/**
	 * 发送下载状态的本地广播：action 为事件，gameDetail 为游戏
	 */
	public static void sendmybroadcast(Context ctx, String action, GameDetail game) {
		// A null game sends no broadcast.
		if (game == null) {
			return;
		}
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(downloadIntent(action, game));
	}

	/**
	 * 同样内容的全局广播
	 */
	public static void sendmybroadcastNoManager(Context ctx, String action, GameDetail game) {
		if (game == null) {
			return;
		}
		ctx.sendBroadcast(downloadIntent(action, game));
	}

	private static Intent downloadIntent(String action, GameDetail game) {
		Intent intent = new Intent(DOWNLOAD_ACTION);
		intent.putExtra("action", action);
		intent.putExtra("gameDetail", game);
		return intent;
	}

	/**
	 * 用本地的下载记录（正在运行的任务、下载表）更新列表中每个游戏的下载状态
	 */
	public static void downData(List<GameDetail> list) {
		if (list == null) {
			return;
		}
		// Saved download records from AppConfig, keyed by package URL.
		Map<String, GameDetail> listUrl = AppConfig.getInstance().getListUrl();
		for (GameDetail game : list) {
			String url = game.getApkurl();
			// Rows whose URL fails the http(s) check get status 9 and are not looked up.
			if (isUrlEnable(url)) {
				game.setDownloadStatus(9);
				continue;
			}
			// Records may be keyed with '&' in place of '#', so both spellings are tried. Running
			// tasks are looked up by the raw URL first, then by the '&' form. Saved records are
			// looked up by the '&' form first, then by the raw URL.
			String key = url.replace("#", "&");
			GameDetail local = null;
			Async task = MyConstantsbase.mapTask.get(url);
			if (task == null) {
				task = MyConstantsbase.mapTask.get(key);
			}
			// A running task is checked before any saved record for the same URL.
			if (task != null) {
				local = task.getDataMap();
			} else if (listUrl.containsKey(key)) {
				local = listUrl.get(key);
			} else if (listUrl.containsKey(url)) {
				local = listUrl.get(url);
			}
			// No record gives status 4. When the record is the row object itself, nothing needs
			// copying.
			if (local == null) {
				game.setDownloadStatus(4);
			} else if (local != game) {
				game.setDownloadStatus(local.getDownloadStatus());
				game.setDownloadProgress(local.getDownloadProgress());
				game.setDownloadSize(local.getDownloadSize());
				game.setLength(local.getLength());
				// A null package name in the record keeps the row's own package name.
				if (local.getPackageName() != null) {
					game.setPackageName(local.getPackageName());
				}
			}
		}
	}

	/**
	 * 列表中一行的下载进度（消息来自 Async，行内控件以 "pb"/"status"/"size2"/"ll1"/"ll2" + url 为 tag）
	 */
	public static void Show_downloading(ListView listView, Message msg) {
		if (listView == null) {
			return;
		}
		Bundle bundle = msg.getData();
		String url = bundle.getString("url");
		int progress = bundle.getInt("progress");
		int status = bundle.getInt("downloadstatus");

		// Views are found by tag prefix plus URL, so row tags must use the exact URL string that
		// the Async message carries.
		LinearLayout ll1 = (LinearLayout) listView.findViewWithTag("ll1" + url);
		LinearLayout ll2 = (LinearLayout) listView.findViewWithTag("ll2" + url);
		ProgressBar pb = (ProgressBar) listView.findViewWithTag("pb" + url);
		TextView statusText = (TextView) listView.findViewWithTag("status" + url);
		TextView size2 = (TextView) listView.findViewWithTag("size2" + url);

		// A missing view is skipped, so rows that are not currently laid out miss the update.
		if (ll1 != null) {
			ll1.setVisibility(View.INVISIBLE);
		}
		if (ll2 != null) {
			ll2.setVisibility(View.VISIBLE);
		}
		if (pb != null) {
			pb.setProgress(progress);
		}
		if (size2 != null) {
			size2.setText(bundle.getString("jindu"));
		}
		if (statusText != null) {
			// Statuses 3, 5 and 6 show fixed text. Any other status shows the message's "speed"
			// string.
			switch (status) {
			case 3:
				statusText.setText("已暂停");
				break;
			case 5:
				statusText.setText("下载失败");
				break;
			case 6:
				statusText.setText("已完成");
				break;
			default:
				statusText.setText(bundle.getString("speed"));
				break;
			}
		}
	}

	/**
	 * 详情页按钮和进度条的下载进度
	 */
	public static void Showdetail_downloading(ProgressBar pb, Button button, Message msg) {
		Bundle bundle = msg.getData();
		int progress = bundle.getInt("progress");
		int status = bundle.getInt("downloadstatus");
		if (pb != null) {
			pb.setProgress(progress);
		}
		if (button != null) {
			// Status 5 has no case here, so it shows the downloading text with the progress.
			switch (status) {
			case 3:
				button.setText("暂停中     " + progress + "%");
				break;
			case 6:
				button.setText("安装");
				break;
			default:
				button.setText("下载中     " + progress + "%");
				break;
			}
		}
	}

	/* ---------------------------- 下拉刷新 ---------------------------- */

	/**
	 * 下拉刷新开始：设置顶部的文字和更新时间
	 */
	public static void pullDownToRefresh(PullToRefreshBase<?> view, PullToRefreshBase<?> refreshView) {
		// (true, false) selects only the header layouts. The time label is reset each time a pull
		// starts.
		ILoadingLayout layout = refreshView.getLoadingLayoutProxy(true, false);
		setHeaderLabels(layout);
		layout.setLastUpdatedLabel("最后更新："
				+ getDateToString(getCurrentDate(), "MM-dd HH:mm"));
	}

	/**
	 * 上拉加载开始：设置底部的文字
	 */
	public static void pullUpToRefresh(PullToRefreshBase<?> view, PullToRefreshBase<?> refreshView) {
		ILoadingLayout layout = refreshView.getLoadingLayoutProxy(false, true);
		setFooterLabels(layout);
	}

	/**
	 * 初始设置顶部和底部的文字
	 */
	public static void ClearpullToRefresh(PullToRefreshBase<?> view) {
		setHeaderLabels(view.getLoadingLayoutProxy(true, false));
		setFooterLabels(view.getLoadingLayoutProxy(false, true));
	}

	private static void setHeaderLabels(ILoadingLayout layout) {
		layout.setPullLabel("下拉刷新");
		layout.setRefreshingLabel("正在刷新...");
		layout.setReleaseLabel("松开刷新");
	}

	private static void setFooterLabels(ILoadingLayout layout) {
		layout.setPullLabel("上拉加载更多");
		layout.setRefreshingLabel("正在加载...");
		layout.setReleaseLabel("松开加载更多");
	}

	/**
	 * 让 ListView 显示全部行（放在 ScrollView 中时）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		// Dividers sit only between rows, hence count - 1. For example, three rows of 100 px with
		// 2 px dividers give 304.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/* ---------------------------- 屏幕 ---------------------------- */

	public static int getstatusBarHeight(Context ctx) {
		int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the system dimension is not found.
		if (id > 0) {
			return ctx.getResources().getDimensionPixelSize(id);
		}
		return 0;
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/* ---------------------------- 日期 ---------------------------- */

	/**
	 * 当前时间（毫秒）
	 */
	public static long getCurrentDate() {
		return System.currentTimeMillis();
	}

	public static String getDateToString(long time, String pattern) {
		// A new formatter is built per call, so no SimpleDateFormat, which is not thread-safe, is
		// shared across threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 解析失败返回 0
	 */
	public static long getStringToDate(String time, String pattern) {
		try {
			// A null time, unparsable text or a bad pattern all return 0.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 评论时间的友好显示："刚刚"、"5分钟前"……；接受 yyyy-MM-dd HH:mm:ss 或秒数
	 */
	public static String friendly_time(String time) {
		if (time == null) {
			return "";
		}
		long date;
		if (time.matches("\\d+")) {
			// All-digit text is read as seconds since the epoch and scaled to milliseconds; "90"
			// becomes 90000.
			date = Long.parseLong(time) * 1000;
		} else {
			date = getStringToDate(time, "yyyy-MM-dd HH:mm:ss");
			if (date == 0) {
				// Text that cannot be parsed is returned as given.
				return time;
			}
		}
		// diff is in seconds, and a future time gives a negative diff that shows as "刚刚". For
		// example, 7300 gives 7300/3600 = 2 hours ago and 200000 gives 2 days ago. From 30 days
		// on, the plain date is shown.
		long diff = (getCurrentDate() - date) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 24 * 3600L) {
			return diff / (24 * 3600) + "天前";
		}
		return getDateToString(date, "yyyy-MM-dd");
	}

	/* ---------------------------- 其他 ---------------------------- */

	/**
	 * 复制礼包卡号到剪贴板
	 */
	public static void getCardNumber(String card, Context ctx) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("cardnumber", card));
	}
}
