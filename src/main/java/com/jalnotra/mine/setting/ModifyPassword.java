/*
 * Lets the signed-in user change their password. Three ClearEditText fields feed onClick's checks,
 * and only when all checks pass does modifyPWD post the old and new values with the session id and
 * a signature. A ret of 0 rewrites the password kept for matching saved accounts and closes the
 * screen; any other reply only shows a toast. The activity is its own click, touch and text
 * listener, so each handler switches on the view id. onTextChanged restyles the confirm button as
 * the user types, and onTouch reveals a field only while its eye icon is held down.
 */
package com.jalnotra.mine.setting;

import android.content.Context;
import android.os.Bundle;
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
import com.jalnotra.bean.Account;
import com.jalnotra.bean.ResultNoData;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.ClearEditText;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ModifyPassword extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener, TextWatcher {
	private LinearLayout back;
	private Context context;

	private ClearEditText oldPwd, newPwd, confirmPwd;
	private ImageView showOldPwd, showNewPwd, showConfirmPwd;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		context = this;
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.modifypwd_back);
		back.setOnClickListener(this);
		confirm = (Button) findViewById(R.id.modifypwd_confirmbtn);
		confirm.setOnClickListener(this);

		oldPwd = (ClearEditText) findViewById(R.id.modifypwd_oldpassword);
		// All three fields share this activity as their TextWatcher, so an edit in any one of them
		// re-evaluates the button style from all three lengths.
		oldPwd.addTextChangedListener(this);
		newPwd = (ClearEditText) findViewById(R.id.modifypwd_newpassword);
		newPwd.addTextChangedListener(this);
		confirmPwd = (ClearEditText) findViewById(R.id.modifypwd_confirmpassword);
		confirmPwd.addTextChangedListener(this);

		showOldPwd = (ImageView) findViewById(R.id.modifypwd_show_oldpassword);
		showOldPwd.setOnTouchListener(this);
		showNewPwd = (ImageView) findViewById(R.id.modifypwd_show_newpassword);
		showNewPwd.setOnTouchListener(this);
		showConfirmPwd = (ImageView) findViewById(R.id.modifypwd_show_confirmpassword);
		showConfirmPwd.setOnTouchListener(this);
	}

	/**
	 * Sends the old and new passwords with the session id. Both are trimmed here, as onClick
	 * checks them, so surrounding spaces do not count toward the six-character minimum.
	 */
	private void modifyPWD() {
		final String oldpwd = oldPwd.getText().toString().trim();
		final String newpwd = newPwd.getText().toString().trim();
		RequestParams map = new RequestParams();
		map.put("password", oldpwd);
		map.put("npassword", newpwd);
		map.put("sessionid", AppConfig.getInstance().getSessionid(context));
		// The signature is the MD5 of "npassword=<new>&password=<old>" with a fixed suffix
		// appended, and the session id is not part of it. With old "abc123" and new "xyz789", the
		// hashed text begins "npassword=xyz789&password=abc123".
		map.put("sign", UtilTools.md5("npassword=" + newpwd + "&password="+ oldpwd + "SIGN_KEY_PLACEHOLDER"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		client.post(MyConstantsbase.MODIFYPWD, map, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					UtilTools.cancelDialog();
					Gson gson=new Gson();
					ResultNoData result = gson.fromJson(new String(response, "UTF-8"), new TypeToken<ResultNoData>() {}.getType());
					// Only ret 0 counts as success and closes the screen. Any other ret shows the
					// server's msg, and a parse error asks to check the network, as a failed
					// request does.
					if (result.getRet() == 0) {
						UtilTools.showToast("修改密码成功!", context);
						// SwitchAccount logs in with the saved account's password.
						for (Account account : OperateDB.getAllAccount()) {
							// Matches by username against the current user name and stores newpwd,
							// the trimmed value that was actually sent.
							if (account.getUsername().equals(AppConfig.getInstance().getUserName(context))) {
								account.setPassword(newpwd);
								OperateDB.saveAccount(account);
							}
						}
						// The screen closes only after the saved accounts have been updated.
						finish();
					} else {
						UtilTools.showToast(result.getMsg(), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UtilTools.showToast("请检查您的网络连接", context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				UtilTools.showToast("请检查您的网络连接", context);
			}
		});
	}

	/**
	 * 密码显示/隐藏
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_DOWN lets the icon keep receiving the gesture, so the matching
		// ACTION_UP arrives and hides the text again. Any other action falls through to false.
		switch (v.getId()) {
		case R.id.modifypwd_show_oldpassword:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Plain TYPE_CLASS_TEXT drops the password variation, so the characters are
				// visible while the finger is down.
				oldPwd.setInputType(InputType.TYPE_CLASS_TEXT);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				oldPwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				return true;
			}
			break;
		case R.id.modifypwd_show_newpassword:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				newPwd.setInputType(InputType.TYPE_CLASS_TEXT);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				newPwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				return true;
			}
			break;
		case R.id.modifypwd_show_confirmpassword:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifypwd_back:
			ModifyPassword.this.finish();
			break;
		case R.id.modifypwd_confirmbtn:
			// The checks run in order and stop at the first failure. Lengths are measured after
			// trimming, and only the lower bound of 6 is checked here, although the toasts mention
			// 20.
			if(oldPwd.getText().toString().trim().length() < 6){
				oldPwd.setShakeAnimation();
				UtilTools.showToast("请输入6-20位旧密码", context);
			}else if(newPwd.getText().toString().trim().length() < 6){
				newPwd.setShakeAnimation();
				UtilTools.showToast("请设置输入6-20位的新密码", context);
			}else if(!confirmPwd.getText().toString().equals(newPwd.getText().toString())){
				confirmPwd.setShakeAnimation();
				UtilTools.showToast("两次新密码不一致，请重新输入", context);
			}else if(newPwd.getText().toString().trim().equals(oldPwd.getText().toString().trim())){
				UtilTools.showToast("新密码不能与老密码一致，请重新设定。", context);
			}else{
				modifyPWD();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This only restyles the button. All three untrimmed lengths must lie within 6 to 20 for
		// the active style, otherwise the default style comes back. onClick runs its own checks
		// whatever the style.
		if(oldPwd.getText().length() >= 6 && oldPwd.getText().length() <= 20 && newPwd.getText().length() >= 6 && newPwd.getText().length() <= 20 && confirmPwd.getText().length() >= 6 && confirmPwd.getText().length() <= 20){
			confirm.setBackgroundResource(R.drawable.selector_button_ff632f_cccccc);
		}else{
			confirm.setBackgroundResource(R.drawable.selector_login);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
