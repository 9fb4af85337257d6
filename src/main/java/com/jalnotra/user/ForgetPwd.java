/*
 * Lets a user reset a forgotten password by phone. The screen collects a mobile number, a new
 * password and an SMS code. onClick checks the fields, then calls sendEncrypt to request a code or
 * modifyPWD to submit the reset. Both methods post form parameters plus an MD5 "sign" with
 * AsyncHttpClient. Requesting a code also starts sendTime, a countdown that locks the code button.
 * Every edit in the three fields re-checks whether the submit button gets its active background.
 */
package com.jalnotra.user;

import android.content.Context;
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
 * The activity is its own touch, click and text listener, so one onClick switch and one
 * onTextChanged check serve every registered view.
 */
public class ForgetPwd extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener,TextWatcher {

	private Context context;
	private LinearLayout back;
	private ClearEditText phone,password,encrypt;
	private Button regist,encryptbtn;
	private ImageView showPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		context=this;
		initView();
	}

	/**
	 * Must run after setContentView in onCreate, since every lookup here depends on the inflated
	 * layout.
	 */
	private void initView() {
		back=(LinearLayout)findViewById(R.id.forgetpwd_back);
		back.setOnClickListener(this);
		encryptbtn=(Button)findViewById(R.id.forgetpwd_encrypt_btn);
		encryptbtn.setOnClickListener(this);
		regist=(Button)findViewById(R.id.forgetpwd_registbtn);
		regist.setOnClickListener(this);
		phone=(ClearEditText)findViewById(R.id.forgetpwd_phone);
		password=(ClearEditText)findViewById(R.id.forgetpwd_password);
		encrypt=(ClearEditText)findViewById(R.id.forgetpwd_encrypt);
		// All three fields share this watcher, so an edit to any of them re-runs the readiness
		// check in onTextChanged.
		phone.addTextChangedListener(this);
		password.addTextChangedListener(this);
		encrypt.addTextChangedListener(this);
		showPassword=(ImageView)findViewById(R.id.forgetpwd_show_password);
		showPassword.setOnTouchListener(this);
	}
	/**
	 * 修改密码
	 */
	private void modifyPWD(){
		
		// All three values are trimmed, including the password, so leading or trailing spaces
		// typed by the user are not sent.
		final String mobile=phone.getText().toString().trim();
		final String passwordStr=password.getText().toString().trim();
		final String encryptStr=encrypt.getText().toString().trim();
		RequestParams map=new RequestParams();
		map.put("mobile", mobile);
		map.put("password", passwordStr);
		map.put("encrypt", encryptStr);
		// The signed string lists the parameters in alphabetical key order (encrypt, mobile,
		// password), joined by & and followed by a fixed suffix. Its MD5 is sent as "sign", so any
		// change to the parameters must be mirrored in this string.
		String sign="encrypt="+encryptStr+"&mobile="+mobile+"&password="+passwordStr+"SIGN_KEY_PLACEHOLDER";
		map.put("sign", UtilTools.md5(sign));
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.FORGETPWD, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							// Called before parsing, so it still runs when the response body
							// cannot be parsed.
							UtilTools.cancelDialog();
							Gson gson = new Gson();
							ResultNoData data =gson.fromJson(new String(response,"UTF-8"),new TypeToken<ResultNoData>(){}.getType());
							// ret 0 means success: the user sees a toast and the screen closes.
							// Any other ret shows the server's msg, and the user can retry.
							if(data.getRet()==0){
								UtilTools.showToast("修改密码成功!", context);
								finish();
							}else{
								UtilTools.showToast(data.getMsg(), context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UtilTools.showToast("请检查您的网络连接", context);
					}
				});
	}
	/**
	 * 发送验证码
	 */
	private void sendEncrypt(){
		final String mobile=phone.getText().toString().trim();
		RequestParams map=new RequestParams();
		map.put("mobile", mobile);
		map.put("ischeck", 1);
		// Uses the same scheme as modifyPWD: keys ischeck and mobile in alphabetical order. The
		// value 1 must match the ischeck parameter put above.
		String sign="ischeck=1&mobile="+mobile+"SIGN_KEY_PLACEHOLDER";
		map.put("sign", UtilTools.md5(sign));
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.SENDCODE, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The countdown starts when the request begins, not when it succeeds, so
						// the button stays locked even if the request fails.
						sendTime();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							Gson gson = new Gson();
							ResultNoData data =gson.fromJson(new String(response,"UTF-8"),new TypeToken<ResultNoData>(){}.getType());
							if(data.getRet()==0){
								UtilTools.showToast("验证码发送成功", context);
							}else if(data.getRet()==1039){
								UtilTools.showToast("该手机号已经被绑定", context);
							}else if(data.getRet()==1029){
								UtilTools.showToast("验证码发送次数过多，请一小时后重试", context);
							}else{
								UtilTools.showToast(data.getMsg(), context);
							}
						} catch (Exception e) {
							
						}

					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UtilTools.showToast("请检查您的网络连接", context);
					}
				});
	}
	/**
	 * 计时操作
	 */
	private void sendTime(){
		// The Timer ticks on its own thread; the Handler, created here on the calling thread,
		// receives each tick so the button can be updated through its callback.
		final Timer mTimer = new Timer();
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// msg.what is the number of seconds left. While it is 0 or more, the button shows
				// the countdown and cannot be clicked; a negative value ends the countdown.
				if (msg.what >= 0) {
					encryptbtn.setText(msg.what+"后重新发送");
					encryptbtn.setTextColor(Color.parseColor("#FFFFFF"));
					encryptbtn.setBackgroundResource(R.drawable.shape_login_cccccc);
					encryptbtn.setClickable(false);
				} else {
					XmlResourceParser redXml = getResources().getXml(
							R.drawable.selector_text_ff4000_ffffff);
					try {
						ColorStateList csl = ColorStateList.createFromXml(
								getResources(), redXml);
						encryptbtn.setTextColor(csl);
					} catch (Exception e) {
						e.printStackTrace();
					}

					encryptbtn.setText("发送验证码");
					encryptbtn
							.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
					encryptbtn.setClickable(true);
					// Stops further ticks once the count drops below zero, so the button is
					// restored only once.
					mTimer.cancel();
				}
				return false;
			}
		});

		mTimer.schedule(new TimerTask() {
			// The counter is decremented before sending. The first tick, after 1 s, sends 59, and
			// the 60th sends 0. The 61st tick sends -1 and restores the button, about 61 s after
			// the start.
			int time = 60;
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = --time;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}
	/**
	 * Holding down the eye icon shows the password as plain text, and lifting the finger masks it
	 * again. Returning true consumes the down and up events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			password.setInputType(InputType.TYPE_CLASS_TEXT);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			return true;
		} else {
			return false;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.forgetpwd_back:
			finish();
			break;
		case R.id.forgetpwd_encrypt_btn:
			if (!UtilTools.isMobileNO(phone
					.getText().toString().trim())) {
				phone.setShakeAnimation();
				UtilTools.showToast("请输入正确的手机号", context);
				return;
			}
			sendEncrypt();
			break;
		case R.id.forgetpwd_registbtn:
			if (!UtilTools.isMobileNO(phone
					.getText().toString().trim())) {
				phone.setShakeAnimation();
				UtilTools.showToast("请输入正确的手机号码", context);
				return;
			}
			// Only the 6-character minimum is enforced before submitting.
			if (password.getText().length() < 6) {
				password.setShakeAnimation();
				UtilTools.showToast("请设置输入6-20位的密码", context);
				return;
			}
			// The code must have at least 6 characters to be submitted.
			if (encrypt.getText().length() < 6) {
				encrypt.setShakeAnimation();
				UtilTools.showToast("请输入6位短信验证码", context);
				return;
			}
			modifyPWD();
			break;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// The active background is set only when the phone passes isMobileNO, the password has 6
		// to 20 characters and the code has exactly 6. Otherwise the default background is used.
		// This changes only the look; onClick still runs its own checks.
		if (UtilTools.isMobileNO(phone.getText().toString().trim())
				&& password.getText().length() >= 6&&encrypt.getText().length()==6&& password.getText().length() <= 20) {
			regist.setBackgroundResource(R.drawable.selector_button_ff632f_cccccc);
		} else {
			regist.setBackgroundResource(R.drawable.selector_login);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
