/*
 * Shows the install and download settings: the download path, a row that opens that folder, and a
 * checkbox for auto-deleting APK files. The checkbox starts from the value stored in AppConfig,
 * and each toggle writes the new state back, so the choice persists between visits.
 */
package com.jalnotra.mine.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

/**
 * 安装与下载设置
 * 
 */

public class InstallSetting extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	// 返回按钮
	private LinearLayout back;
	// 下载路径
	private TextView path;
	// app自动删除
	private CheckBox autoDelete;
	// 下载路径
	private RelativeLayout loadPath;
	// context
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_install);
		context = this;
		initView();
	}

	private void initView() {
		path = (TextView) findViewById(R.id.setting_install_loadpath);
		path.setText(MyConstantsbase.downloadPath);

		loadPath = (RelativeLayout) findViewById(R.id.setting_install_loadpathRL);
		loadPath.setOnClickListener(this);

		back = (LinearLayout) findViewById(R.id.setting_install_back);
		back.setOnClickListener(this);

		autoDelete = (CheckBox) findViewById(R.id.setting_install_autodelete);
		// setChecked runs before the listener is attached, so loading the saved value does not
		// trigger a write back.
		autoDelete.setChecked(AppConfig.getInstance().getOpenAutoDeleteAPK(
				context));
		autoDelete.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_install_back:// 返回
			finish();
			break;
		case R.id.setting_install_loadpathRL:// 打开下载目录
			// Opens the same downloadPath that the label shows.
			UtilTools.openFolder(MyConstantsbase.downloadPath, context);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes the checkbox state straight to AppConfig; the two branches differ only in the
		// value passed.
		if (isChecked) {
			// 自动删除APK文件
			AppConfig.getInstance().setOpenAutoDeleteAPK(true, context);
		} else {
			AppConfig.getInstance().setOpenAutoDeleteAPK(false, context);
		}

	}

}
