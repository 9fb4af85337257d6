package com.jalnotra.photo.util;

import android.content.Context;

/**
 * Keeps the application context for the picture picker.
 */
public class Res {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
