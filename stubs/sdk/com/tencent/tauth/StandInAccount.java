/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth / com.tencent.connect), which is not rebuilt
 * here. This class is not part of the real SDK: it is the one QQ identity the stand-in signs in
 * with on this device. It is written once into the app's SharedPreferences ("standin_qq_account")
 * and read from there afterwards, so it survives restarts. No network is used.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInAccount {

	private static final String PREFS = "standin_qq_account";

	private static SharedPreferences prefs(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("openid")) {
			sp.edit().putString("openid", "standin-qq-openid-0001")
					.putString("access_token", "standin-qq-token-0001")
					.putString("nickname", "新快QQ用户")
					.commit();
		}
		return sp;
	}

	/** The JSON a completed login hands to IUiListener.onComplete(Object). */
	public static JSONObject login(Context context) {
		SharedPreferences sp = prefs(context);
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", sp.getString("openid", ""));
			json.put("access_token", sp.getString("access_token", ""));
			json.put("expires_in", 7776000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** The user-info JSON of this identity. */
	public static JSONObject userInfo(Context context) {
		SharedPreferences sp = prefs(context);
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("msg", "");
			json.put("nickname", sp.getString("nickname", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
