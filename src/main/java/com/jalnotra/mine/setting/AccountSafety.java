/*
 * Shows the account and security screen, where the signed-in user sees their username, opens the
 * password change page, and links a QQ, WeChat or Sina Weibo account to their app account. Each
 * link first runs that platform's SDK authorization to get a third-party user id into connectid. A
 * background thread then posts sessionid, connectid, from and an MD5 sign to the BINDSNS endpoint.
 * All three paths hand the decoded JSON reply to bindHandler, tagged in arg1 (1 QQ, 2 Sina, 3
 * WeChat), which updates the cached user info and the row labels. WeChat results arrive through
 * onNewIntent; QQ and Weibo results come through onActivityResult, chosen by the qqsina flag.
 */
package com.jalnotra.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.UserInfoResult;
import com.jalnotra.sina.AccessTokenKeeper;
import com.jalnotra.sina.User;
import com.jalnotra.sina.UsersAPI;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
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

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账户与安全设置界面
 *
 */
public class AccountSafety extends BaseActivity implements View.OnClickListener {
	//返回按钮
	private LinearLayout back;
	//跳转manager
	private Intent intent;
	//context
	private Context context;
	//用户名
	private TextView name;
	//绑定QQ
	private TextView qq;
	//绑定微信
	private TextView wx;
	//绑定新浪微博
	private TextView sina;
	//绑定QQ按钮
	private RelativeLayout bindQQ;
	//绑定跟微信按钮
	private RelativeLayout bindWx;
	//绑定新浪微博按钮
	private RelativeLayout bindSina;
	//微信API
	private IWXAPI api;
	//新浪微博授权类
	private AuthInfo mAuthInfo;
	//新浪微博授权标识
	private Oauth2AccessToken mAccessToken;
	//新浪微博SSO授权
	private SsoHandler mSsoHandler;
	//新浪微博User API
	private UsersAPI mUsersAPI;
	//修改密码Layout
	private RelativeLayout modifyPwd;

	private static final String TAG = "=======TAG==============";
	//qq开放平台
	public static Tencent mTencent;
	/**
	 * Created anew on each valid QQ session in updateUserInfo, using the session's QQ token to
	 * request the profile.
	 */
	private UserInfo mUserInfo;
	//UID
	private String connectid;
	//判断是qq还是新浪微博
	private String qqsina;

	/**
	 * The WeChat API, Weibo SSO handler and Tencent instance are set up before initView and
	 * initData, so they exist by the time a row can be clicked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_accountsafety);
		context = this;
		api = WXAPIFactory.createWXAPI(AccountSafety.this,"YOUR_WX_APP_ID");
		// An exception from SDK setup is only printed, and onCreate still goes on to build the
		// views.
		try {
			//应用的APP_KEY
			//应用的回调页
			//应用申请的高级权限
			mAuthInfo = new AuthInfo(this, MyConstantsbase.APP_KEY,
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			//设置授权环境
			mSsoHandler = new SsoHandler(this, mAuthInfo);
			
			
			// mTencent is static, so an instance made on an earlier visit to this screen is reused
			// rather than rebuilt.
			if(mTencent == null){
				//qq开发者APPID
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		// initData must run after initView because it writes to the label and row views that
		// initView looks up.
		initView();
		initData();
	}

	private void initView() {
		back = (LinearLayout)findViewById(R.id.setting_accountsafety_back);
		back.setOnClickListener(this);
		
		modifyPwd = (RelativeLayout)findViewById(R.id.accountsafety_modifypwd_RL);
		modifyPwd.setOnClickListener(this);
		
		name = (TextView)findViewById(R.id.accountsafety_name_name);
		// The username comes from the application-wide user info, which initData reads and
		// bindHandler updates after a successful bind.
		name.setText(MyApplication.getInstance().getUserinfo().getUsername());
		
		qq = (TextView)findViewById(R.id.accountsafety_bindQQ);
		wx = (TextView)findViewById(R.id.accountsafety_bindwx);
		sina = (TextView)findViewById(R.id.accountsafety_bindsina);
		
		bindQQ = (RelativeLayout)findViewById(R.id.accountsafety_bindqq_RL);
		bindQQ.setOnClickListener(this);
		bindWx = (RelativeLayout)findViewById(R.id.accountsafety_bindwx_RL);
		bindWx.setOnClickListener(this);
		bindSina = (RelativeLayout)findViewById(R.id.accountsafety_bindsina_RL);
		bindSina.setOnClickListener(this);
		
	}

	private void initData() {
		// A non-empty connect id means the platform is already linked: the label reads 已绑定 and the
		// row stops taking clicks, so no second bind can start from it.
		if (!MyApplication.getInstance().getUserinfo().getQq_connectid_xk().equals("")) {
			qq.setText("已绑定");
			bindQQ.setClickable(false);
		}
		if(!MyApplication.getInstance().getUserinfo().getSina_connectid_xk().equals("")){
			sina.setText("已绑定");
			bindSina.setClickable(false);
		}
		if (!MyApplication.getInstance().getUserinfo().getWx_connectid_xk().equals("")) {
			wx.setText("已绑定");
			bindWx.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_accountsafety_back://返回
			finish();
			break;
		case R.id.accountsafety_bindsina_RL://新浪微博授权
			// qqsina must be set before authorizing, so that onActivityResult passes the result to
			// the Weibo SSO handler and not to Tencent.
			qqsina = "sina";
			mSsoHandler.authorize(new AuthListener());
			break;
		case R.id.accountsafety_bindwx_RL://微信授权
			// onCreate normally builds the API already, so it is rebuilt here only when it is
			// null.
			if(api == null){
				api = WXAPIFactory.createWXAPI(AccountSafety.this,"YOUR_WX_APP_ID",false);
			}
			
			// If the WeChat client is not installed, a toast is shown and no request is sent.
			if(!api.isWXAppInstalled()){
				UtilTools.showToast("请下载微信客户端后重试~", context);
				return ;
			}
			
			// The app id is registered before an auth request with scope snsapi_userinfo is sent;
			// this screen handles the outcome in onNewIntent, when the intent's from extra is wx.
			api.registerApp("YOUR_WX_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "none";
			api.sendReq(req);
			break;
		case R.id.accountsafety_bindqq_RL://QQ授权
			// This marks QQ, so onActivityResult passes the login result to
			// Tencent.onActivityResultData with loginListener.
			qqsina = "qq";
			qqLogin();
			break;
		case R.id.accountsafety_modifypwd_RL://修改密码
			intent = new Intent(context, ModifyPassword.class);
			startActivity(intent);
			break;
		}
	}
	
	// QQ授权回调
	IUiListener loginListener = new BaseUiListener() {
		//授权成功
		@Override
		protected void doComplete(JSONObject values) {
			// Token and openid are stored first, because updateUserInfo goes on only when the
			// Tencent session is valid, and the bind request needs connectid.
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	//qq登陆方法
	private void qqLogin() {
		//授权
		mTencent.login(this, "all", loginListener);
	}

	//设置TOKEN信息
	public void initOpenidAndToken(JSONObject jsonObject) {
		// Reads access_token, expires_in and openid from the QQ login reply. connectid is set even
		// when the token or expiry is empty, but the Tencent session is updated only when both are
		// present. A missing key makes getString throw, which is printed.
		try {
			String token  = null;
			String expires = null;
			token  = jsonObject.getString("access_token");
			expires = jsonObject.getString("expires_in");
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
		
		// If the token could not be set, the session is not valid and nothing happens, with no
		// message to the user.
		if (mTencent != null && mTencent.isSessionValid()) {
			//qq授权成功
			mUserInfo = new UserInfo(this, mTencent.getQQToken());
			mUserInfo.getUserInfo(new IUiListener() {

				@Override
				public void onComplete(Object response) {

					try {
						JSONObject object = (JSONObject) response;
						// The loading dialog is shown before the network thread starts;
						// bindHandler cancels it when the reply message arrives.
						UtilTools.createLoadingDialog(context, 6);
						new Thread(){
							@Override
							public void run() {
								//QQ信息绑定
								Message msg = new Message();
								try {
									HashMap<String,String> map = new HashMap<String, String>();
									map.put("sessionid", AppConfig.getInstance().getSessionid(context));
									//UID
									map.put("connectid",connectid);
									//标识QQ
									map.put("from", "qq");
									//QQ绑定签名
									map.put("sign", UtilTools.md5("connectid="+connectid+"&from=qqYOUR_SIGN_KEY"));
									String resultStr = UtilTools.postRequest(MyConstantsbase.BINDSNS, map);
									// The reply is URL-decoded as UTF-8 before JSON parsing; arg1
									// set to 1 tells bindHandler this was a QQ bind.
									JSONObject json = new JSONObject(URLDecoder.decode(resultStr, "UTF-8"));
									msg.obj = json;
									//绑定标识
									msg.arg1 = 1;
								} catch (Exception e) {
									e.printStackTrace();
									// On any failure, what is -1 and obj holds the exception. The
									// message is still sent, so the handler runs and dismisses the
									// loading dialog.
									msg.what = -1;
									msg.obj = e;
								}
								// bindHandler is built when the activity is constructed, on the
								// main thread, so the result is handled there, where views may be
								// changed.
								bindHandler.sendMessage(msg);
								
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
					
				}

				@Override
				public void onError(UiError error) {
				}
			});
		}
	}

	/**
	 * Filters QQ login replies. A null or empty JSON object shows a failure toast; any other
	 * object goes to doComplete, which loginListener overrides. Cancel does nothing, and an error
	 * shows the SDK's error detail.
	 */
	private class BaseUiListener implements IUiListener {

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			try {
				if (null == response) {
					UtilTools.showToast("绑定QQ失败", context);
					return;
				}
				JSONObject jsonResponse = (JSONObject) response;
				if (null != jsonResponse && jsonResponse.length() == 0) {
					UtilTools.showToast("绑定QQ失败", context);
					return;
				}

				doComplete((JSONObject) response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {

			UtilTools.showToast(e.errorDetail, context);
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// connectid is overwritten from the extra whatever the intent is; only a from extra equal
		// to wx starts a bind.
		connectid = intent.getStringExtra("connectid");
		String from = intent.getStringExtra("from");
		if (from != null && from.equals("wx")) {//微信绑定
			UtilTools.createLoadingDialog(context, 6);
			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("sessionid", AppConfig.getInstance().getSessionid(context));
						map.put("connectid",connectid);
						map.put("from", "wx");
						map.put("sign", UtilTools.md5("connectid="+connectid+"&from=wxYOUR_SIGN_KEY"));
						String resultStr = UtilTools.postRequest(MyConstantsbase.BINDSNS, map);
						JSONObject json = new JSONObject(URLDecoder.decode(resultStr, "UTF-8"));
						msg.obj = json;
						// arg1 set to 3 marks a WeChat bind for bindHandler; the request matches
						// the QQ one except that from is wx.
						msg.arg1 = 3;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					bindHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Parses the JSON text of msg.obj into UserInfoResult. ret 0 marks the platform chosen by arg1
	 * as bound and disables its row. ret 1040 shows an already-bound toast for that platform. Any
	 * other ret shows the server's msg. An exception ends in a toast asking the user to check the
	 * network.
	 */
	Handler bindHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				UtilTools.cancelDialog();
				Gson gson = new Gson();
				System.out.println("绑定"+msg.obj.toString());
				UserInfoResult result = gson.fromJson(msg.obj.toString(), new TypeToken<UserInfoResult>() {
				}.getType());
				if (result.getRet() == 0) {
					switch (msg.arg1) {
					case 1:
						// The cached value is set to "1", not the real id; initData only checks
						// that it is non-empty.
						MyApplication.getInstance().getUserinfo().setQq_connectid_xk("1");
						qq.setText("已绑定");
						bindQQ.setClickable(false);
						break;
					case 2:
						MyApplication.getInstance().getUserinfo().setSina_connectid_xk("1");
						sina.setText("已绑定");
						bindSina.setClickable(false);
						break;
					case 3:
						MyApplication.getInstance().getUserinfo().setWx_connectid_xk("1");
						wx.setText("已绑定");
						bindWx.setClickable(false);
						break;
					}
					
					UtilTools.showToast("绑定成功！",context);
				} else if (result.getRet() == 1040) {
					switch (msg.arg1) {
					case 1:
						UtilTools.showToast("该QQ号已被绑定",context);
						break;
					case 2:
						UtilTools.showToast("该微博账号已被绑定",context);
						break;
					case 3:
						UtilTools.showToast("该微信账号已被绑定",context);
						break;
					}
				} else {
					UtilTools.showToast(result.getMsg(),context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				UtilTools.showToast("请检查您的网络连接",context);
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});


	/**
	 * Receives the Weibo profile requested in AuthListener.onComplete. idstr becomes connectid,
	 * and the bind runs as the QQ one does, with from set to sina and arg1 set to 2. An empty
	 * response or a null parsed user does nothing, and Weibo exceptions are ignored.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					connectid = user.idstr;
					UtilTools.createLoadingDialog(context, 6);
					new Thread(){
						@Override
						public void run() {
							//绑定新浪微博
							Message msg = new Message();
							try {
								HashMap<String,String> map = new HashMap<String, String>();
								map.put("sessionid", AppConfig.getInstance().getSessionid(context));
								map.put("connectid",connectid);
								map.put("from", "sina");
								map.put("sign", UtilTools.md5("connectid="+connectid+"&from=sinaYOUR_SIGN_KEY"));
								String resultStr = UtilTools.postRequest(MyConstantsbase.BINDSNS, map);
								JSONObject json = new JSONObject(URLDecoder.decode(resultStr, "UTF-8"));
								msg.obj = json;
								msg.arg1 = 2;
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
							}
							bindHandler.sendMessage(msg);
							
						}
					}.start();
					
				}
			}
		}
	};

	//新浪微博授权
	class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			//判断是否成功拿到 Token
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(AccountSafety.this,
						mAccessToken);
				mUsersAPI = new UsersAPI(AccountSafety.this,
						MyConstantsbase.APP_KEY, mAccessToken);
				if (null != mAccessToken && mAccessToken.isSessionValid()) {
					// The uid arrives as a string and is parsed to a long for show; for example,
					// "12345" becomes 12345L.
					long uid = Long.parseLong(mAccessToken.getUid());
					mUsersAPI.show(uid, mListener);
				}
			} 
		}

		@Override
		public void onWeiboException(WeiboException e) {
			UtilTools.showToast("sina====onWeiboException",context);
		}
	}
	/**
	 * Routes results by qqsina, which onClick sets: qq goes to the Tencent SDK with loginListener,
	 * and any other value goes through super and then the Weibo SSO callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "-->onActivityResult " + requestCode  + " resultCode=" + resultCode);
		
		if(qqsina.equals("qq")){
			Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
		}else{
			super.onActivityResult(requestCode, resultCode, data);

			// SSO 授权回调
			// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
}
