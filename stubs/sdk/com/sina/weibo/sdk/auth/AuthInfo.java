/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo), which is not rebuilt here.
 * Holds the app key, redirect url and scope of an authorisation.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	private String appKey;
	private String redirectUrl;
	private String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
