/*
 * Registers a new account either by mobile number with an SMS code or by username, password and
 * email. onCreate reads the optional from and connectid extras, then initView makes this activity
 * the listener for clicks, radio changes, the password-reveal touch and edits in all five fields.
 * isPhoneRegist, set by the radio group, decides which fields show, which checks onClick runs and
 * whether registByMobile or registByUsername posts the form. Each request carries an MD5 sign over
 * its fields, and the send-code button starts a countdown in sendTime that locks the button.
 */
package com.jalnotra.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.ClearEditText;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 用户注册模块
 */
public class Register extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
		View.OnClickListener, TextWatcher {
	private LinearLayout back;
	private RadioGroup rgs;
	private Button encryptbtn, regist;
	/**
	 * Only onCheckedChanged changes this; onClick and onTextChanged both branch on it.
	 */
	private boolean isPhoneRegist = true;
	private ClearEditText phone, username, password, encrypt, email;
	private RelativeLayout encryptRL, emailRL;
	private ImageView showPassword;
	private Context context;
	/**
	 * Null unless the starting intent carries it; both this and connectid must be non-null for
	 * either request to send them.
	 */
	private String from = null;
	private String connectid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		context = this;
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		connectid = intent.getStringExtra("connectid");
		// Runs after setContentView because every findViewById in initView needs the inflated
		// layout.
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.regist_back);
		back.setOnClickListener(this);
		rgs = (RadioGroup) findViewById(R.id.regist_radiogroup);
		rgs.setOnCheckedChangeListener(this);
		encryptbtn = (Button) findViewById(R.id.regist_encrypt_btn);
		encryptbtn.setOnClickListener(this);
		regist = (Button) findViewById(R.id.regist_registbtn);
		regist.setOnClickListener(this);
		phone = (ClearEditText) findViewById(R.id.regist_phone);
		username = (ClearEditText) findViewById(R.id.regist_nick);
		password = (ClearEditText) findViewById(R.id.regist_password);
		encrypt = (ClearEditText) findViewById(R.id.regist_encrypt);
		email = (ClearEditText) findViewById(R.id.regist_email);
		// Every field reports to onTextChanged, so the register button's look is recomputed after
		// any keystroke in either mode.
		phone.addTextChangedListener(this);
		username.addTextChangedListener(this);
		password.addTextChangedListener(this);
		encrypt.addTextChangedListener(this);
		email.addTextChangedListener(this);
		encryptRL = (RelativeLayout) findViewById(R.id.regist_rl_encrypt);
		emailRL = (RelativeLayout) findViewById(R.id.regist_rl_email);
		showPassword = (ImageView) findViewById(R.id.regist_show_password);
		showPassword.setOnTouchListener(this);
	}

	// 调用接口注册
	private void registByUsername() {
		// Values are trimmed once and the same strings are both posted and signed, so the sign
		// matches the sent fields.
		final String usernameStr = username.getText().toString().trim();
		final String passwordStr = password.getText().toString().trim();
		final String emailStr = email.getText().toString().trim();
		RequestParams map = new RequestParams();
		map.put("username", usernameStr);
		map.put("password", passwordStr);
		map.put("email", emailStr);
		if (from != null && connectid != null) {
			map.put("from", from);
			map.put("connectid", connectid);
		}
		// sign=md5(email=_EMAIL_&password=_PASSWD_&username=_USERNAME_+key)
		map.put("sign", UtilTools.md5("email=" + emailStr + "&password="
				+ passwordStr + "&username=" + usernameStr + "YOUR_SIGN_KEY"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.REGISTERBYUSERNAME, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog opened here is closed in both onSuccess and
						// onFailure.
						UtilTools.createLoadingDialog(context, 2);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							// Closed before parsing, so a parse failure still removes the dialog.
							UtilTools.cancelDialog();
							Gson gson = new Gson();
							// Any exception here, including the null result Gson gives for an
							// empty body, falls to the catch and shows the network message.
							ResultNoData result = gson.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<ResultNoData>() {
									}.getType());
							// ret 0 means success, and login then uses the same trimmed username
							// and password that were posted; any other value shows the server's
							// msg.
							if (result.getRet() == 0) {
								UtilTools.showToast("注册成功!", context);
								UtilTools.login(usernameStr, passwordStr,
										context);
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.showToast("请检查您的网络连接", context);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UtilTools.cancelDialog();
						UtilTools.showToast("请检查您的网络连接", context);
					}
				});
	}

	// 调用接口中的手机注册
	private void registByMobile() {
		final String mobile = phone.getText().toString().trim();
		final String passwordStr = password.getText().toString().trim();
		String encryptStr = encrypt.getText().toString().trim();
		RequestParams map = new RequestParams();
		map.put("mobile", mobile);
		map.put("password", passwordStr);
		// As in registByUsername, from and connectid stay out of the sign; here it covers encrypt,
		// mobile and password in alphabetical key order.
		if (from != null && connectid != null) {
			map.put("from", from);
			map.put("connectid", connectid);
		}
		// The SMS code is posted and signed as typed, with no local check beyond onClick's length
		// test.
		map.put("encrypt", encryptStr);
		// sign=md5(encrypt=_ENCRYPT_&mobile=_MOBILE_&password=_PASSWD_+key)
		map.put("sign", UtilTools.md5("encrypt=" + encryptStr + "&mobile="
				+ mobile + "&password=" + passwordStr + "YOUR_SIGN_KEY"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.REGISTERBYMOBILE, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						UtilTools.createLoadingDialog(context, 2);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							UtilTools.cancelDialog();
							Gson gson = new Gson();
							ResultNoData result = gson.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<ResultNoData>() {
									}.getType());
							if (result.getRet() == 0) {
								UtilTools.showToast("注册成功!", context);
								// The mobile number serves as the account name for the automatic
								// login.
								UtilTools.login(mobile, passwordStr, context);
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.showToast("请检查您的网络连接", context);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UtilTools.cancelDialog();
						UtilTools.showToast("请检查您的网络连接", context);
					}
				});
	}

	// 发送短信业务需调用发送验证码接口
	private void sendEncrypt() {
		final String mobile = phone.getText().toString().trim();
		RequestParams map = new RequestParams();
		map.put("mobile", mobile);
		// The sign string below hardcodes the same 0, so changing this value means changing both.
		map.put("ischeck", 0);
		// sign=md5(ischeck=0&mobile=_MOBILE_+key)
		map.put("sign",
				UtilTools.md5("ischeck=0&mobile=" + mobile + "YOUR_SIGN_KEY"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.SENDCODE, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The countdown starts with the request, before any reply, so the button
						// stays locked even when sending fails.
						sendTime();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							Gson gson = new Gson();
							ResultNoData result = gson.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<ResultNoData>() {
									}.getType());
							// 0 is success; 1039 and 1029 get their own local messages; any other
							// code shows the server's msg.
							if (result.getRet() == 0) {
								UtilTools.showToast("验证码发送成功", context);
							} else if (result.getRet() == 1039) {
								UtilTools.showToast("该手机号已经被绑定", context);
							} else if (result.getRet() == 1029) {
								UtilTools.showToast("验证码发送次数过多，请一小时后重试",
										context);
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							// No loading dialog was opened for this request, so none is cancelled.
							UtilTools.showToast("请检查您的网络连接", context);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UtilTools.showToast("请检查您的网络连接", context);
					}
				});

	}

	private void sendTime() {

		final Timer mTimer = new Timer();
		// TimerTask runs on the Timer's background thread, so it only posts the count and this
		// callback changes the button.
		final Handler handler = new Handler(new Handler.Callback() {

			// 另外启一个Handler类处理消息
			@Override
			public boolean handleMessage(Message msg) {
				// Counts 59 down to 0 show the countdown with the button unclickable; -1 restores
				// the normal look and ends the timer.
				if (msg.what >= 0) {
					// 字体颜色变白色，显示倒计时
					encryptbtn.setText(msg.what + "后重新发送");
					encryptbtn.setTextColor(Color.parseColor("#FFFFFF"));
					encryptbtn.setBackgroundResource(R.drawable.shape_login_cccccc);
					encryptbtn.setClickable(false);

				} else {// 定时器到时，取消定时，将按钮置状态
					// 重新获取验证码
					XmlResourceParser redXml = getResources().getXml(
							R.drawable.selector_text_ff4000_ffffff);
					try {
						ColorStateList csl = ColorStateList.createFromXml(
								getResources(), redXml);
						// If the colour selector fails to load, the button keeps the white text
						// from the countdown but the rest of the reset still happens.
						encryptbtn.setTextColor(csl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					encryptbtn.setText("发送验证码");
					encryptbtn.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
					encryptbtn.setClickable(true);
					// Without this cancel the task would keep sending ever lower counts and redo
					// this reset every second.
					mTimer.cancel();// 取消定时器
				}
				return false;
			}
		});
		// 定时器，每隔一秒发送一次消息
		mTimer.schedule(new TimerTask() {
			// Decremented before sending: the first tick, 1 s in, sends 59, the 60th sends 0 and
			// the 61st sends -1, so the button unlocks about 61 s after sending.
			int time = 60;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = --time;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The password is cleared on every switch, while the SMS code is cleared only when
		// switching to phone mode.
		if (password.getText().length() != 0) {
			password.setText("");
		}
		if (checkedId == R.id.regist_radiobutton_phone) {
			isPhoneRegist = true;
			encrypt.setText("");
			phone.setVisibility(View.VISIBLE);
			encryptRL.setVisibility(View.VISIBLE);
			username.setVisibility(View.GONE);
			emailRL.setVisibility(View.GONE);
			phone.setFocusable(true);
			phone.setFocusableInTouchMode(true);
			phone.requestFocus();
		} else if (checkedId == R.id.regist_radiobutton_nick) {
			isPhoneRegist = false;
			phone.setVisibility(View.GONE);
			encryptRL.setVisibility(View.GONE);
			username.setVisibility(View.VISIBLE);
			emailRL.setVisibility(View.VISIBLE);
			username.setFocusable(true);
			username.setFocusableInTouchMode(true);
			username.requestFocus();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DOWN shows the password as plain text and UP masks it again; returning true for DOWN
		// keeps the UP coming to this listener, while other actions return false.
		boolean ret = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			password.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_back:// 返回按钮
			Intent intent = new Intent();
			intent.setClass(context, Login.class);
			startActivity(intent);
			finish();
			break;
		case R.id.regist_encrypt_btn:// 验证码按钮
			// Only the number format is checked before the code is requested; the rest of the form
			// is ignored.
			if (!UtilTools.isMobileNO(phone.getText().toString().trim())) {
				phone.setShakeAnimation();
				UtilTools.showToast("请输入正确的手机号", context);
				return;
			}
			// 发送验证码
			sendEncrypt();
			break;
		case R.id.regist_registbtn:// 注册手机或用户名
			// The keyboard is closed first so the shake and toast of a failed check are visible.
			UtilTools.closeKeybord(password, context);
			if (isPhoneRegist) {
				if (!UtilTools.isMobileNO(phone.getText().toString().trim())) {
					phone.setShakeAnimation();
					UtilTools.showToast("请输入正确的手机号码", context);
					return;
				}
				// onClick checks only the lower bound of 6 characters; the 20 limit appears only
				// in onTextChanged.
				if (password.getText().length() < 6) {
					password.setShakeAnimation();
					UtilTools.showToast("请设置输入6-20位的密码", context);
					return;
				}
				// Any code of 6 or more characters passes here.
				if (encrypt.getText().length() < 6) {
					encrypt.setShakeAnimation();
					UtilTools.showToast("请输入6位短信验证码", context);
					return;
				}
				registByMobile();
			} else {
				// The length is tested first, so isUsername is only called for names of at least 6
				// characters.
				if ((username.getText().length() < 6)
						|| !UtilTools.isUsername(username.getText().toString())) {
					username.setShakeAnimation();
					UtilTools.showToast("请输入由英文字母及数字组成的6-20位用户名", context);
					return;
				}
				if (password.getText().length() < 6) {
					password.setShakeAnimation();
					UtilTools.showToast("请设置输入6-20位的密码", context);
					return;
				}
				if (!UtilTools.isEmail(email.getText().toString().trim())) {
					email.setShakeAnimation();
					UtilTools.showToast("请输入正确的邮箱", context);
					return;
				}
				registByUsername();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 监听手机系统上的返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Opens Login explicitly, like the back row handled in onClick.
		Intent intent = new Intent();
		intent.setClass(context, Login.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only changes the register button's background and never disables it, which is why
		// onClick repeats its own checks. Phone mode here wants a code of exactly 6 characters and
		// a password of 6 to 20.
		if (isPhoneRegist) {
			if (UtilTools.isMobileNO(phone.getText().toString().trim())
					&& password.getText().length() >= 6
					&& encrypt.getText().length() == 6
					&& password.getText().length() <= 20) {
				regist.setBackgroundResource(R.drawable.selector_button_ff632f_cccccc);
			} else {
				regist.setBackgroundResource(R.drawable.selector_login);
			}
		} else {
			// Username mode checks only the username length here, not isUsername, so the button
			// can look ready while onClick still rejects the name.
			if (username.getText().length() >= 6
					&& password.getText().length() >= 6
					&& UtilTools.isEmail(email.getText().toString().trim())
					&& password.getText().length() <= 20) {
				regist.setBackgroundResource(R.drawable.selector_button_ff632f_cccccc);
			} else {
				regist.setBackgroundResource(R.drawable.selector_login);
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
