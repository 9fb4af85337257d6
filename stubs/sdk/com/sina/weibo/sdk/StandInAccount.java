/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not rebuilt here. This class is not
 * part of the real SDK: it is the one Weibo identity the stand-in signs in with on this device.
 * It is written once into the app's SharedPreferences ("standin_weibo_account") and read from
 * there afterwards, so it survives restarts. No network is used.
 */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInAccount {

	private static final String PREFS = "standin_weibo_account";

	private static SharedPreferences prefs(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("uid")) {
			sp.edit().putString("uid", "5000000001")
					.putString("access_token", "standin-weibo-token-0001")
					.putString("screen_name", "新快微博用户")
					.commit();
		}
		return sp;
	}

	/** The values an authorisation hands to WeiboAuthListener.onComplete(Bundle). */
	public static Bundle authorize(Context context) {
		SharedPreferences sp = prefs(context);
		Bundle values = new Bundle();
		values.putString("uid", sp.getString("uid", ""));
		values.putString("access_token", sp.getString("access_token", ""));
		values.putString("expires_in", "157679999");
		return values;
	}

	/** The users/show JSON of this identity. */
	public static String user(Context context, long uid) {
		SharedPreferences sp = prefs(context);
		try {
			JSONObject json = new JSONObject();
			json.put("id", uid);
			json.put("idstr", String.valueOf(uid));
			json.put("screen_name", sp.getString("screen_name", ""));
			json.put("name", sp.getString("screen_name", ""));
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
