/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent), which is not rebuilt here.
 * login() does not open QQ: it posts the completed login of the device's one identity
 * (StandInAccount) to the listener on the main looper, as the real round trip would arrive after
 * the calling click has returned. No network is used.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

	private QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject values = StandInAccount.login(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void setAccessToken(String token, String expires) {
		qqToken.setAccessToken(token, expires);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	/** Nothing to do: login() starts no activity, so no result comes back here. */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
	}
}
