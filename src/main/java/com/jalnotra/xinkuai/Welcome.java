package com.jalnotra.xinkuai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.BaseActivity;

/**
 * The launcher: shows the welcome picture, then opens the first-run guide (Channel) on the first
 * launch and MainActivity after that.
 */
public class Welcome extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean first = AppConfig.getInstance().getIsFirstRun(Welcome.this);
				startActivity(new Intent(Welcome.this, first ? Channel.class : MainActivity.class));
				finish();
			}
		}, 1500);
	}

}
