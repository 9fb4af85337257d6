/*
 * Builds the about screen from its layout and adds a centred line showing "V" followed by the
 * installed versionName, read from the package manager for this app's own package. The back
 * control closes the screen.
 */
package com.jalnotra.mine.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.utils.BaseActivity;
import com.jalnotra.xinkuai.R;

/**
 * About page: the app's name and installed version ("V" + versionName, as Setting shows it).
 */
public class About extends BaseActivity {

	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_setting_about, null);
		TextView version = new TextView(this);
		version.setGravity(Gravity.CENTER);
		try {
			// Flag 0 asks for basic package info only, which is enough for versionName.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("V" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version line is still added but stays empty.
			e.printStackTrace();
		}
		// The line is added to the root before setContentView, so it appears after the layout's
		// own views.
		root.addView(version);
		setContentView(root);

		// findViewById works here only because setContentView has already installed the root.
		back = (LinearLayout) findViewById(R.id.setting_about_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
