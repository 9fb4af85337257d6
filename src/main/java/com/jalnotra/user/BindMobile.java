/*
 * Binds a mobile number to the current user in two steps: the user requests an SMS code for a
 * number, then submits the number with the six-digit code. Both requests are form POSTs whose sign
 * parameter is an MD5 of the other parameters, joined as key=value pairs and followed by a fixed
 * suffix. Requesting a code starts a 60-second countdown on the send button. A Timer thread drives
 * the countdown and posts each tick to a Handler, so the button is changed on the UI thread. Both
 * input fields report to this activity, which recolours the confirm button while the number and
 * code look valid, and a successful bind stores the number and sets result code 1.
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
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.ClearEditText;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**绑定手机
 */
public class BindMobile extends BaseActivity implements View.OnClickListener, TextWatcher{
	
	private ClearEditText phone,encrypt;
	private Button send,confirm;
	private LinearLayout back;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindmobile);
		context=this;
		initView();
	}
	
	/**初始化控件
	 */
	private void initView(){
		back=(LinearLayout)findViewById(R.id.bind_back);
		back.setOnClickListener(this);
		phone=(ClearEditText)findViewById(R.id.bind_phone);
		encrypt=(ClearEditText)findViewById(R.id.bind_encrypt_text);
		phone.addTextChangedListener(this);
		encrypt.addTextChangedListener(this);
		send=(Button)findViewById(R.id.bind_encrypt_btn);
		send.setOnClickListener(this);
		confirm=(Button)findViewById(R.id.bind_comfirmbtn);
		confirm.setOnClickListener(this);
	}
	
	/**绑定手机
	 */
	private void bindMobile(){
		// Declared final so the success callback can store the exact number that was sent, even if
		// the field is edited while the request is in flight.
		final String mobile = phone.getText().toString().trim();
		String encryptStr = encrypt.getText().toString().trim();
		RequestParams map = new RequestParams();
		map.put("mobile", mobile);
		map.put("encrypt", encryptStr);
		// The signed string lists encrypt before mobile, so code 123456 and number m give
		// "encrypt=123456&mobile=m" plus the suffix; reordering the pairs or adding a parameter
		// changes the digest.
		map.put("sign", UtilTools.md5("encrypt="+encryptStr+"&mobile="+mobile+"APP_SECRET_PLACEHOLDER"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.BINDMOBILE, map,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						// The dialog opens before the request goes out; onSuccess closes it as its
						// first step and onFailure closes it too.
						UtilTools.createLoadingDialog(context, 7);
						super.onStart();
					}
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						try {
							UtilTools.cancelDialog();
							Gson gson = new Gson();
							ResultNoData result = gson.fromJson(
									new String(bytes, "UTF-8"),
									new TypeToken<ResultNoData>() {
									}.getType());
							if (result.getRet() == 0) {
								// Both the in-memory user info and AppConfig's copy get the new
								// number, so either source reads the same value afterwards.
								MyApplication.getInstance().getUserinfo().setMobile(mobile);
								AppConfig.getInstance().setMobile(mobile, context);
								UtilTools.showToast("绑定手机号成功~", context);
								Intent intent = new Intent();
								intent.putExtra("result", "success");
								// The caller receives result code 1 with the extra result=success.
								setResult(1, intent);
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							// A reply that does not parse as a ResultNoData lands here and is
							// reported with the same network message as a failed request.
							e.printStackTrace();
							UtilTools.showToast("请检查您的网络连接",context);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						UtilTools.cancelDialog(); 
						UtilTools.showToast("请检查您的网络连接",context);

					}
				});
	}
	
	/**发送验证码
	 */
	private void sendEncrypt(){
		final String mobile = phone.getText().toString().trim();
		RequestParams map = new RequestParams();
		map.put("mobile", mobile);
		map.put("ischeck", 0);
		// ischeck is posted as 0 and signed with the same 0; the signed string must match the
		// posted values.
		map.put("sign", UtilTools.md5("ischeck="+0+"&mobile="+mobile+"APP_SECRET_PLACEHOLDER"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.SENDCODE, map,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
						// The countdown starts when the request starts, not when the reply
						// arrives, so the button is locked even if sending fails.
						sendTime();
					}

					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						try {
							Gson gson = new Gson();
							ResultNoData result = gson.fromJson(
									new String(bytes, "UTF-8"),
									new TypeToken<ResultNoData>() {
									}.getType());
							if (result.getRet() == 0) {
								UtilTools.showToast("验证码发送成功", context);
							} else if (result.getRet() == 1039) {
								UtilTools.showToast("该手机号已经被绑定", context);
							} else if (result.getRet() == 1029) {
								UtilTools.showToast("验证码发送次数过多，请一小时后重试", context);
							} else {
								UtilTools.showToast(result.getMsg(), context);
							}
						} catch (Exception e) {
							UtilTools.showToast("请检查您的网络连接",context);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						UtilTools.showToast("请检查您的网络连接",context); 

					}
				});
	}



	/**
	 * Locks the send button for one minute. Each tick decrements time and posts the new value, so
	 * 59 down to 0 show the countdown label. The first negative value, -1, arrives about 61
	 * seconds after the call and restores the button and cancels the timer. Each call makes a new
	 * Timer and Handler.
	 */
	private void sendTime() {
		 final Timer mTimer = new Timer();
		 // Bound to the looper of the thread that calls sendTime, so tick messages from the Timer
		 // thread are handled there rather than on the Timer thread.
		 final Handler handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					if (msg.what >= 0) {
						send.setText(msg.what + "后重新发送");
						send.setTextColor(Color.parseColor("#FFFFFF"));
						send.setBackgroundResource(R.drawable.shape_login_cccccc);
						send.setClickable(false);
					} else {
						XmlResourceParser redXml = getResources().getXml(R.drawable.selector_text_ff4000_ffffff);
						try{
						ColorStateList csl = ColorStateList.createFromXml(getResources(), redXml);
						send.setTextColor(csl);
						}catch(Exception e){
							e.printStackTrace();
						}
						send.setText("发送验证码");
						send.setBackgroundResource(R.drawable.selector_button_stroke_ff6b3a);
						send.setClickable(true);
						mTimer.cancel();
					}
					return false;
				}
			});

		 // The first tick comes after 1000 ms and then one every 1000 ms; time lives in the
		 // TimerTask, so each countdown has its own counter.
		 mTimer.schedule(new TimerTask() {
			int time = 60; // 倒计时60秒

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = --time;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bind_back:
			finish();
			break;
		case R.id.bind_encrypt_btn:
			// The number is checked on the device before an SMS request is sent; a bad number
			// shakes the field and stops here.
			if (!UtilTools.isMobileNO(phone.getText().toString().trim())) {
				phone.setShakeAnimation();
				UtilTools.showToast("请输入正确的手机号", context);
				break;
			}
			sendEncrypt();
			break;
		case R.id.bind_comfirmbtn:
			if (!UtilTools.isMobileNO(phone.getText().toString().trim())) {
				phone.setShakeAnimation();
				UtilTools.showToast("请输入正确的手机号码", context);
				break;
			}
			// Requires at least six characters, while onTextChanged highlights the button only at
			// exactly six.
			if (encrypt.getText().length() < 6) {
				encrypt.setShakeAnimation();
				UtilTools.showToast("请输入6位短信验证码", context);
				break;
			}
			bindMobile();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs for edits in either field, since this activity listens to both; it only changes the
		// button's look, and clicks are still checked in onClick.
		if (UtilTools.isMobileNO(phone.getText().toString().trim())
				&& encrypt.getText().length() == 6)
			confirm.setBackgroundResource(R.drawable.selector_button_ff632f_cccccc);
		else
			confirm.setBackgroundResource(R.drawable.selector_login);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}


}
