/*
 * Shows two data-saving switches, one for images and one for downloads. Each starts from an
 * AppConfig preference (WifiImg or WifiGame) and writes the new state back on each toggle.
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

/**
 * 省流量设置
 * 
 */
public class InternetTraffic extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	//返回按钮
	private LinearLayout back;
	
	//省流量按钮
	private CheckBox img;
	
	//省流量按钮
	private CheckBox game;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_internet_traffic);
		context = this;
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_internettraffic_back:
			finish();
			break;
		}
	}

	private void initView() {
		back = (LinearLayout)findViewById(R.id.setting_internettraffic_back);
		back.setOnClickListener(this);
		
		img = (CheckBox)findViewById(R.id.internet_traffic_img_switchview);
		// Each box is set from the stored value before its listener is attached, so that initial
		// setChecked does not write back.
		img.setChecked( AppConfig.getInstance().getWifiImg(context));
		img.setOnCheckedChangeListener(this);
		
		game = (CheckBox)findViewById(R.id.internet_traffic_download_switchview);
		game.setChecked(AppConfig.getInstance().getWifiGame(context));
		game.setOnCheckedChangeListener(this);
		
	}

	/**
	 * Dispatches by view id. Calling setChecked with the state the box already has causes no
	 * further change callback, so the box keeps its state and only the matching preference is
	 * written.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.internet_traffic_img_switchview:
			if (isChecked) {
				buttonView.setChecked(true);
				AppConfig.getInstance().setWifiImg(true,context);
			} else {
				buttonView.setChecked(false);
				AppConfig.getInstance().setWifiImg(false,context);
			}
			break;
		case R.id.internet_traffic_download_switchview:
			if (isChecked) {
				buttonView.setChecked(true);
				AppConfig.getInstance().setWifiGame(true,context);
			} else {
				buttonView.setChecked(false);
				AppConfig.getInstance().setWifiGame(false,context);
			}
			break;
		}
	}
}
