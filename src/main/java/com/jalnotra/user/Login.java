/*
 * Activity for signing in with a username and password, or through QQ, Weibo or WeChat. The form
 * path checks the fields and hands the credentials to UtilTools.login. Each third-party path ends
 * with a platform user id stored in connectid. A worker thread then posts that id and a source tag
 * to MyConstantsbase.SNSLOGIN and passes the decoded JSON to snsLoginHandler on the main thread.
 * That handler either sends the user to Register to bind an account, or stores the session in
 * AppConfig, MyApplication and OperateDB, broadcasts a login event and finishes. qqsina records
 * which SDK was launched, so onActivityResult can route the returned result, and it is kept across
 * recreation through the saved state.
 */
package com.jalnotra.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.Account;
import com.jalnotra.bean.UserInfoResult;
import com.jalnotra.sina.AccessTokenKeeper;
import com.jalnotra.sina.User;
import com.jalnotra.sina.UsersAPI;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.ClearEditText;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号登陆，包括QQ，微博，微信登陆
 */

public class Login extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	/**
	 * Used only as the log tag for the onActivityResult trace and the Weibo profile response.
	 */
	private static final String TAG = "=======TAG==============";
	private LinearLayout back;
	private Button sinabtn, qqbtn, wxbtn, login;
	private TextView regist, forget;
	private Intent intent;
	private ClearEditText username, password;
	private Context context;
	/**
	 * Shared by the SDK callbacks, the worker threads and snsLoginHandler. Each path assigns it
	 * before starting its thread, and the handler later saves it into AppConfig and the Account
	 * record.
	 */
	private String connectid;

	private UserInfo mUserInfo;
	/**
	 * Holds "qq" or "sina", set just before the matching SDK is launched. onActivityResult
	 * compares it with "qq" to choose the callback.
	 */
	private String qqsina;
	/**
	 * Static, so one Tencent instance is created on first use and shared by every Login instance.
	 */
	public static Tencent mTencent;
	private IWXAPI api = null;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		if (savedInstanceState != null) {// 重建后仍知道QQ/微博登录的回调该交给谁
			qqsina = savedInstanceState.getString("qqsina");
		}

		try {
			// Builds the Weibo auth config from the app key, redirect URL and comma-separated
			// scope list. mSsoHandler wraps it and is used by the sina button and by
			// onActivityResult.
			if (mAuthInfo == null) {
				mAuthInfo = new AuthInfo(Login.this,
						MyConstantsbase.APP_KEY, "https://api.weibo.com/oauth2/default.html",
						"email,direct_messages_read,direct_messages_write,"
								+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
								+ "follow_app_official_microblog,"
								+ "invitation_write");
				mSsoHandler = new SsoHandler(Login.this, mAuthInfo);
			}

			if (mTencent == null) {
				mTencent = Tencent
						.createInstance("YOUR_QQ_APP_ID", Login.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		regist = (TextView) findViewById(R.id.login_instant_regist);
		regist.setOnClickListener(this);
		forget = (TextView) findViewById(R.id.forget);
		forget.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.login_back);
		back.setOnClickListener(this);
		sinabtn = (Button) findViewById(R.id.login_btn_sina);
		sinabtn.setOnClickListener(this);
		qqbtn = (Button) findViewById(R.id.login_btn_qq);
		qqbtn.setOnClickListener(this);
		wxbtn = (Button) findViewById(R.id.login_btn_weixin);
		wxbtn.setOnClickListener(this);
		username = (ClearEditText) findViewById(R.id.username);
		// Prefills the username that snsLoginHandler stores after a successful third-party login.
		// An empty stored value leaves the field blank.
		String uname = AppConfig.getInstance().getUserName(context);
		if (!uname.equals("")){
			username.setText(uname);
		}
		password = (ClearEditText) findViewById(R.id.password);
		// Both fields share this activity as watcher, so editing either one recolours the login
		// button in onTextChanged.
		password.addTextChangedListener(this);
		username.addTextChangedListener(this);
		login = (Button) findViewById(R.id.login_loginbtn);
		login.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending SDK choice so a result arriving after recreation still reaches the
		// right callback.
		outState.putString("qqsina", qqsina);
	}

	@Override
	protected void onDestroy() {
		// The static WeChat callback is released before the base teardown.
		clear();
		super.onDestroy();

	}

	// 通过反射清除微信 SDK 持有的静态回调，避免 Activity 泄漏
	@SuppressWarnings("rawtypes")
	private void clear() {
		try {
			// The class and field are looked up by name. If either is absent, the exception is
			// caught and printed and destruction continues. field.set(null, null) clears a static
			// field.
			Class cls = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
			if (cls != null) {
				Field field = cls.getDeclaredField("activityCb");
				if (field != null) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 点击事件
	public void onClick(View v) {
		// The soft keyboard is hidden on every click, before the id is dispatched.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.

				INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		int id = v.getId();
		switch (id) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_instant_regist:// 点击注册按钮，跳转到注册
			intent = new Intent(context, Register.class);
			startActivity(intent);
			// Registration replaces this screen, while the forget-password screen below keeps
			// Login on the back stack.
			this.finish();
			break;

		case R.id.forget:
			intent = new Intent(context, ForgetPwd.class);
			startActivity(intent);
			break;
		case R.id.login_loginbtn:// 登陆
			// Same rule that onTextChanged uses for the button style. The username must be
			// non-empty and the untrimmed password 6 to 20 characters. For example, "12345" has
			// length 5, so the field shakes and a toast is shown. Both values are trimmed only
			// after they pass.
			if (TextUtils.isEmpty(username.getText().toString())) {
				username.setShakeAnimation();
				UtilTools.showToast("用户名不能为空", context);

			} else if (password.getText().length() < 6 || password.getText().length() > 20) {
				password.setShakeAnimation();
				UtilTools.showToast("请输入6-20位的密码", context);
			} else {
				// 得到输入的用户和密码
				String usernameStr = username.getText().toString().trim();
				String passwordStr = password.getText().toString().trim();
				Intent data = new Intent();
				// The caller receives ACCOUNT_SUCESS_STATE with an empty intent once this activity
				// finishes. The actual request is done by UtilTools.login.
				setResult(MyConstantsbase.ACCOUNT_SUCESS_STATE, data);
                UtilTools.login(usernameStr,passwordStr,context);

			}
			break;
		case R.id.login_btn_weixin:// 微信登陆
			// The WeChat API object is created on the first tap and reused afterwards.
			if (api == null) {
				api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
				
			}
			if (!api.isWXAppInstalled()) {
				UtilTools.showToast("请下载微信客户端后重试~", context);
			} else {

				// Requests authorization with scope snsapi_userinfo. The response is not handled
				// here; the wx branch of onNewIntent consumes a connectid tagged "wx".
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "none";
				api.sendReq(req);
			}
			break;
		case R.id.login_btn_qq:// qq登陆
			// Must be set before launching, because onActivityResult reads it to route the QQ
			// result.
			qqsina = "qq";
			qqLogin();
			break;
		case R.id.login_btn_sina:// sina登陆
			qqsina = "sina";
         mSsoHandler.authorize(new AuthListener());
			break;
		default:
			break;
		}
	}

	private void qqLogin() {
		// The result comes back through onActivityResult, then Tencent.onActivityResultData, then
		// loginListener.
		mTencent.login(Login.this, "all", loginListener);
	}


	   

	/**
	 * Runs only for responses that BaseUiListener accepted. It first stores the token and openid,
	 * then fetches the profile, which needs the session set up by the first step.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(org.json.JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();

		}
	};

	/**
	 * Rejects null or empty JSON responses with a toast and forwards any other response to
	 * doComplete, which subclasses override. Exceptions such as a failed cast are only printed.
	 * Cancel is ignored.
	 */
	private class BaseUiListener implements IUiListener{

		public void onComplete(Object response) {
			try {
				if (response == null) {
					UtilTools.showToast("QQ登录失败", context);
					return;
				}
				JSONObject jsonResponse = (JSONObject) response;
				if (null != jsonResponse && jsonResponse.length() == 0) {
					UtilTools.showToast("QQ登录失败", context);
					return;
				}
				doComplete((JSONObject) response);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			// Shows the SDK's error detail text directly.
			UtilTools.showToast(e.errorDetail, context);
		}

		@Override
		public void onCancel() {

		}

	}

	/**
	 * getString throws when a key is missing, so a reply without access_token leaves connectid
	 * unchanged. openid is assigned before the emptiness check, so connectid is updated even when
	 * the token is not applied.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			connectid = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(connectid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateUserInfo() {
		// Does nothing, with no message to the user, unless setAccessToken above produced a valid
		// session.
		if (mTencent != null && mTencent.isSessionValid()) {
			mUserInfo = new UserInfo(Login.this, mTencent.getQQToken());
			mUserInfo.getUserInfo(new IUiListener() {

				@Override
				public void onComplete(Object response) {
					try {
						JSONObject json = (JSONObject) response;
					
						// The loading dialog is opened on the main thread before the worker
						// starts. snsLoginHandler closes it with cancelDialog.
						UtilTools.createLoadingDialog(context, 1);
						// The network call runs off the main thread. arg1 = 1 tells the handler
						// that the source is "qq".
						new Thread() {

							@Override
							public void run() {
								Message msg = new Message();
								try {
									HashMap<String, String> login = new HashMap<String, String>();
									login.put("connectid", connectid);
									login.put("from", "qq");
									String ss = UtilTools.postRequest(
											
											MyConstantsbase.SNSLOGIN, login);
									// The reply is URL-decoded as UTF-8 before it is parsed as
									// JSON.
									JSONObject json = new JSONObject(URLDecoder
											.decode(ss, "UTF-8"));
									msg.obj = json;
									msg.arg1 = 1;

								} catch (Exception e) {
									e.printStackTrace();
									// The handler does not read what. It parses obj.toString(), so
									// an exception's text fails to parse there and ends in the
									// handler's catch, which shows the network toast.
									msg.what = -1;
									msg.obj = e;
								}
								// The handler was created on the activity's thread, so the reply
								// is processed on the main thread.
								snsLoginHandler.sendMessage(msg);
							}
						}.start();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(UiError error) {

				}

				@Override
				public void onCancel() {

				}
			});

		}

	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// connectid is overwritten by every new intent, but only an intent with from "wx" starts a
		// request.
		connectid = newIntent.getStringExtra("connectid");
		String from = newIntent.getStringExtra("from");
		
		if (from != null) {
			if (from.equals("wx")) {
				UtilTools.createLoadingDialog(context, 1);
				new Thread() {

					@Override
					public void run() {
						Message msg = new Message();
						try {
							HashMap<String, String> login = new HashMap<String, String>();
							login.put("connectid", connectid);
							login.put("from", "wx");
							System.out.println("connectid====="+connectid);
							String ss = UtilTools.postRequest(
									
									MyConstantsbase.SNSLOGIN, login);
							JSONObject json = new JSONObject(URLDecoder
									.decode(ss, "UTF-8"));
							msg.obj = json;
							// arg1 = 3 tells the handler that the source is "wx".
							msg.arg1 = 3;

						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						snsLoginHandler.sendMessage(msg);
					}
				}.start();
			}

		}

	}

	/**
	 * Maps arg1 to a source tag: 1 is qq, 2 is sina and 3 is wx. Any other value leaves from null.
	 */
	Handler snsLoginHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				UtilTools.cancelDialog();

				Gson g = new Gson();
				UserInfoResult result = g.fromJson(msg.obj.toString(),
						new TypeToken<UserInfoResult>() {
						}.getType());
				/**
				 * 登陆返回
				 */

				if (result.getRet() == 0) {
					String from = null;
					switch (msg.arg1) {
					case 1:
						from = "qq";
						break;
					case 2:
						from = "sina";
						break;
					case 3:
						from = "wx";
						break;
					default:
						break;
					}
					if (result.getData() == null) {// 没有获取到数据说明需要绑定账号
						UtilTools.showToast("请先注册绑定账号~", context);
						// from and connectid are passed so Register can bind the new account to
						// this third-party id.
						intent = new Intent(context, Register.class);
						intent.putExtra("from", from);
						intent.putExtra("connectid", connectid);
						startActivity(intent);
						Login.this.finish();
					} else {
						// A third-party login keeps no password. The source and id are stored
						// instead.
						AppConfig.getInstance().setpassword("", context);
						AppConfig.getInstance().setConnectid(connectid, context);
						AppConfig.getInstance().setFromLogin(from,
								context);
						UtilTools.showToast("登录成功!", context);
					
						MyApplication.getInstance().setUserinfo(
								result.getData());
						AppConfig.getInstance().setMobile(result.getData().getMobile(),
								context);
						// signdays arrives as a string. A non-numeric value throws into the outer
						// catch, which shows the network-connection toast.
						AppConfig.getInstance().setQdNum(
								Integer.parseInt(result.getData()
										.getSigndays()), context);
						AppConfig.getInstance().setGold(result.getData().getPoint(),
								context);
						AppConfig.getInstance().setSignDate(result.getData()
								.getSigndate(), context);
						AppConfig.getInstance().setSessionid(result.getData()
								.getSessionid(), context);
						AppConfig.getInstance().setlogined(true, context);// 设置为已登录成功
						AppConfig.getInstance().setUserType(0, context);
						AppConfig.getInstance().setUserName(result.getData().getUsername(), context);
						// Saved through OperateDB with an empty password. A missing avatar is
						// stored as an empty thumb.
						Account a = new Account();
						a.setNickname(result.getData().getNickname());
						a.setUsername(result.getData().getUsername());
						a.setPassword("");
						a.setConnectid(connectid);
						a.setFrom(from);
						if(result.getData().getAvatar()!=null)
						{
							a.setThumb(result.getData().getAvatar());
						}else{
							a.setThumb("");
						}
						
						OperateDB.saveAccount(a);
						// Listeners registered for the logintype action receive the login action
						// as an extra, and then this screen closes.
						LocalBroadcastManager mLocalBroadcastManager =LocalBroadcastManager.getInstance(context);
						Intent mIntent = new Intent();
						mIntent.setAction("com.jalnotra.xinkuai.logintype");
						mIntent.putExtra("action", "com.jalnotra.xinkuai.action.login");
						mLocalBroadcastManager.sendBroadcast(mIntent);
						((Activity) context).finish();

					}
				} else {
					UtilTools.showToast(result.getMsg(), context);
				}

			} catch (Exception e) {
				e.printStackTrace();
				UtilTools.showToast("请检查您的网络连接", context);
			}
			// Returning false lets the Handler's own handleMessage run as well. This Handler does
			// not override it, so nothing more happens.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 登陆qq、sina回调

		// Any value of qqsina other than "qq" is treated as a Weibo result.
		Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
		if (qqsina.equals("qq")) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 微博认证授权回调类
	 * 
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Parses the token and saves it with AccessTokenKeeper. It then builds UsersAPI and requests
	 * the profile by numeric uid. If the session is invalid, nothing happens.
	 */
	class AuthListener implements WeiboAuthListener{
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {

				// 保存 Token
				AccessTokenKeeper.writeAccessToken(Login.this, mAccessToken);
				mUsersAPI =new UsersAPI(Login.this,MyConstantsbase.APP_KEY,mAccessToken);
				if (mAccessToken != null&& mAccessToken.isSessionValid()) {
					// The uid string is parsed to a long because show takes a numeric id.
					long uid = Long.parseLong(mAccessToken.getUid());
					mUsersAPI.show(uid, mListener);
				}
			}
		}

        public void onWeiboException(WeiboException e) {
        	
        	// Shows a fixed text; the exception details are not displayed.
        	UtilTools.showToast("sina====onWeiboException", context);
       

        }

        /**
         * Cancel is ignored.
         */
        public void onCancel() {
        }
    }
    /** 用户信息接口 */
	private UsersAPI mUsersAPI;


	/** 微博 OpenAPI 回调接口。 */
	private RequestListener mListener = new RequestListener() {

		// An empty response, or one that User.parse cannot turn into a user, is ignored. Otherwise
		// idstr becomes connectid and the same request-and-handler flow runs.
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);

				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					
					// Assigned on the main thread before the worker reads it.
					connectid = user.idstr;
					UtilTools.createLoadingDialog(context, 1);
					new Thread() {

						@Override
						public void run() {
							Message msg = new Message();
							try {

								HashMap<String, String> login = new HashMap<String, String>();
								login.put("connectid", connectid);
								login.put("from", "sina");

								String ss = UtilTools.postRequest(
										
										MyConstantsbase.SNSLOGIN, login);
								JSONObject json = new JSONObject(URLDecoder
										.decode(ss, "UTF-8"));
								msg.obj = json;
								// arg1 = 2 tells the handler that the source is "sina".
								msg.arg1 = 2;

							} catch (Exception e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
							}
							snsLoginHandler.sendMessage(msg);
						}
					}.start();
				}

			}

		}

		@Override
		public void onWeiboException(WeiboException e) {

		}

	};
	 @Override
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	// A toast still pending when the screen is left is cancelled.
	    	UtilTools.cancelToast();
	    	
	    }

	/**
	 * Required by TextWatcher. Only onTextChanged reacts to edits.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Same checks as the login click, so the button style shows whether a click would pass
		// validation.
		if (TextUtils.isEmpty(username.getText().toString())
				|| password.getText().length() < 6
				|| password.getText().length() > 20) {
			// selector_login is used when the input is invalid, and the other selector when it is
			// valid.
			login.setBackgroundResource(R.drawable.selector_login);
		} else {
			login.setBackgroundResource(R.drawable.selector_button_ff632f_cccccc);
		}
	}

	/**
	 * Required by TextWatcher and left empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

}
