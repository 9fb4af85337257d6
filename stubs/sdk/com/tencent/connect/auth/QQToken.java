/*
 * Stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQToken), which is not rebuilt here.
 * Holds the access token (expiry given in seconds) and openid of a QQ login.
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {

	private String appId;
	private String accessToken;
	private String openId;
	private long expireTime;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
				&& System.currentTimeMillis() < expireTime;
	}
}
