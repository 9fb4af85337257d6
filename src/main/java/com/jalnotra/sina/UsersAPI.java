/*
 * Answers users/show requests: show gets the reply string from StandInAccount.user on the calling
 * thread, then hands it to the listener's onComplete on the main thread.
 */
package com.jalnotra.sina;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.StandInAccount;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 新浪微博用户信息接口（users/show），由微博 SDK 替身应答
 */
public class UsersAPI {
	private Context context;
	private String appKey;
	private Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.context = context;
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	/**
	 * 根据用户 ID 获取用户信息，结果在主线程回调
	 */
	public void show(long uid, final RequestListener listener) {
		// The reply is fetched before posting, so the Runnable only delivers it; onComplete runs
		// later even when show is called on the main thread.
		final String response = StandInAccount.user(context, uid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
