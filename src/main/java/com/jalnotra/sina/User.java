/*
 * Builds a User from a users/show JSON reply; malformed JSON yields null, and a reply without
 * idstr gives an empty idstr.
 */
package com.jalnotra.sina;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户信息
 */
public class User {
	/** 字符串型的用户 UID */
	public String idstr;

	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.idstr = json.optString("idstr", "");
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
