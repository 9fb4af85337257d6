/*
 * Stand-in for the Tencent QQ SDK (com.tencent.connect.UserInfo), which is not rebuilt here.
 * getUserInfo() posts the user info of the device's one QQ identity (StandInAccount) to the
 * listener on the main looper. No network is used.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.StandInAccount;

import org.json.JSONObject;

public class UserInfo {

	private Context context;
	private QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.context = context;
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject values = StandInAccount.userInfo(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
