/*
 * Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which is not rebuilt here.
 * Only the members the app calls; no push service is contacted, enable()/disable() just keep a flag.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private boolean enabled = true;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}
}
