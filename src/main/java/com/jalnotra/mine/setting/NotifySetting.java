/*
 * Shows four notification switches whose states are kept in AppConfig. initView restores each
 * checkbox from its stored flag before attaching the listener, so restoring neither writes the
 * flag back nor touches push. Each later toggle stores the new value. Only the system switch also
 * enables or disables the Umeng PushAgent.
 */
package com.jalnotra.mine.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.xinkuai.R;
import com.umeng.message.PushAgent;

public class NotifySetting extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private Context context;
	private LinearLayout back;
	private CheckBox gameUpdate, privateNotify, system,message;
	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notify);
		context = this;
		// onAppStart is called on the PushAgent before the same instance is kept in mPushAgent,
		// which the system switch uses later.
		PushAgent.getInstance(this).onAppStart();
		mPushAgent = PushAgent.getInstance(this);
		
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.setting_notify_back);
		back.setOnClickListener(this);
		gameUpdate = (CheckBox) findViewById(R.id.setting_notify_uptodate);
		gameUpdate.setChecked(AppConfig.getInstance().getGameUpdate(context));
		gameUpdate.setOnCheckedChangeListener(this);
		privateNotify = (CheckBox) findViewById(R.id.setting_notify_privateletter);
		privateNotify.setChecked(AppConfig.getInstance().getPrivateNotify(context));
		privateNotify.setOnCheckedChangeListener(this);
		system = (CheckBox) findViewById(R.id.setting_notify_system);
		system.setChecked(AppConfig.getInstance().getSystem(context));
		system.setOnCheckedChangeListener(this);
		message = (CheckBox) findViewById(R.id.setting_notify_message);
		message.setChecked(AppConfig.getInstance().getMessage(context));
		message.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_notify_back:
			NotifySetting.this.finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.setting_notify_uptodate:
			if(isChecked){
				// Setting the box to the value it already holds does not fire this listener again,
				// because CompoundButton notifies only on an actual change.
				buttonView.setChecked(true);
				AppConfig.getInstance().setGameUpdate(true, context);
			}else{
				buttonView.setChecked(false);
				AppConfig.getInstance().setGameUpdate(false, context);
			}
			break;
		case R.id.setting_notify_privateletter:
			if(isChecked){
				buttonView.setChecked(true);
				AppConfig.getInstance().setPrivateNotify(true, context);
			}else{
				buttonView.setChecked(false);
				AppConfig.getInstance().setPrivateNotify(false, context);
			}
			
			break;
		case R.id.setting_notify_system:
			if(isChecked){
				buttonView.setChecked(true);
				// For this switch, push delivery is changed together with the stored flag, which
				// keeps the two in step.
				mPushAgent.enable();//友盟推送  
				AppConfig.getInstance().setSystem(true, context);
			}else{
				buttonView.setChecked(false);
				mPushAgent.disable();//友盟推送
				AppConfig.getInstance().setSystem(false, context);
			}
			break;
		case R.id.setting_notify_message:
			if(isChecked){
				buttonView.setChecked(true);
				AppConfig.getInstance().setMessage(true, context);
			}else{
				buttonView.setChecked(false);
				AppConfig.getInstance().setMessage(false, context);
			}
			break;
		default:
			break;
		}
	}

}
