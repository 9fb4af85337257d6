/*
 * Displays the mission layout and registers this activity through MyApplication.addActivity; it
 * does nothing else.
 */
package com.jalnotra.mine;

import android.app.Activity;
import android.os.Bundle;

import com.jalnotra.utils.MyApplication;
import com.jalnotra.xinkuai.R;

public class MyMission extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymission);
		MyApplication.getInstance().addActivity(this);
	}

}
