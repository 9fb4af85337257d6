/*
 * Holds process-wide state: the current user, a list of live activities kept by lifecycle
 * callbacks, and connection and edit flags. onCreate opens the download database, restores the
 * logged-in user, and registers callbacks that record each created activity, drop each destroyed
 * one and save the user to a private file on every pause while logged in. setUserinfo switches or
 * clears the user, and exit finishes every recorded activity.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.jalnotra.bean.UserInfo;
import com.jalnotra.utils.download.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用：当前用户、打开的界面、网络和编辑状态
 *
 */

public class MyApplication extends Application {

	private static MyApplication instance;

	// 保存已登录用户的文件（应用私有目录）
	private static final String USERINFO_FILE = "userinfo";

	private UserInfo userinfo = new UserInfo(); // 未登录时为游客
	private List<Activity> activityList = new ArrayList<Activity>();
	private boolean connected = true;
	private boolean edit = false;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else in onCreate, so getInstance returns this object from then on.
		instance = this;
		// 广播接收器可能先于 MainActivity 运行，这里就打开数据库
		DBHelper.openDB(this);
		// 重启后恢复已登录的用户
		if (AppConfig.getInstance().getlogined(this)) {
			userinfo = readUserinfo();
		}
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				addActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// 昵称、金币等会直接改在 userinfo 上，离开界面时存一次
				if (AppConfig.getInstance().getlogined(MyApplication.this)) {
					// The whole user object is rewritten to the file on each pause; failures are
					// only logged.
					saveUserinfo();
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
		});
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	/**
	 * 设置当前用户；null 换回游客
	 */
	public void setUserinfo(UserInfo userinfo) {
		if (userinfo == null) {
			this.userinfo = new UserInfo();
			// Without the file, a later restart rebuilds the user from AppConfig if it is still
			// marked logged in.
			new File(getFilesDir(), USERINFO_FILE).delete();
		} else {
			this.userinfo = userinfo;
			saveUserinfo();
		}
	}

	private void saveUserinfo() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(
					getFilesDir(), USERINFO_FILE)));
			try {
				// Java serialization needs UserInfo and everything it holds to be Serializable;
				// otherwise the save is logged and skipped.
				out.writeObject(userinfo);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读出保存的用户；没有时用 AppConfig 中保存的登录信息
	private UserInfo readUserinfo() {
		File file = new File(getFilesDir(), USERINFO_FILE);
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return (UserInfo) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AppConfig config = AppConfig.getInstance();
		UserInfo user = new UserInfo();
		// The sign-in day count is kept in AppConfig as a number and turned into a string here.
		user.setUsername(config.getUserName(this));
		user.setSessionid(config.getSessionid(this));
		user.setMobile(config.getMobile(this));
		user.setPoint(config.getGold(this));
		user.setSigndate(config.getSignDate(this));
		user.setSigndays(String.valueOf(config.getQdNum(this)));
		return user;
	}

	public void addActivity(Activity activity) {
		// Duplicates are skipped, so calling this again for an activity the lifecycle callback
		// already added changes nothing.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 退出：关闭所有界面
	 */
	public void exit(Context context) {
		// Iterates a copy so removals from activityList during the loop cannot disturb it;
		// activities already finishing are left alone.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
		// The caller's own activity is finished too, in case it was not in the list.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
