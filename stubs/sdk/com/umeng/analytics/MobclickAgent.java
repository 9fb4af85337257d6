/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which is not
 * rebuilt here. Only the members the app calls; every one does nothing (no statistics are sent).
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}
}
