/*
 * Stores and reads the app's user settings and login data in private SharedPreferences, and also
 * holds one in-memory map of game details. Callers reach it through the shared instance from
 * getInstance(). Every setter opens a preferences file, writes a single key and commits before
 * returning. Every getter opens the same file and supplies a default when the key is missing.
 * Apart from the first-run flag, the file name matches the key name, so most settings live in a
 * file of their own.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnotra.bean.GameDetail;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
	/**
	 * Created eagerly when the class loads. The class declares no constructor, so the implicit
	 * public one can still make other instances. Such an instance would have its own listUrl map
	 * but read the same stored values, because storage always goes through the Context passed in.
	 */
	private static AppConfig single=new AppConfig();
	
	/**
	 * Reassigned at the start of every accessor before use, so it only ever holds the file opened
	 * by the most recent call.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Working editor for the most recent setter call; no getter reads it.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * Lives only in memory and is never written to preferences, so its contents are lost when the
	 * process ends.
	 */
	private Map<String, GameDetail> listUrl = new HashMap<String, GameDetail>();
	
	public static AppConfig getInstance(){
		return single;
	}
	
	public Map<String, GameDetail> getListUrl() {
		return listUrl;
	}
	/**
	 * Replaces the reference instead of copying, so later changes the caller makes to the passed
	 * map show through getListUrl().
	 */
	public void setListUrl(Map<String, GameDetail> listUrl) {
		this.listUrl = listUrl;
	}
	
	/**
	 * 设置游戏首次运行
	 * @param isFirstRun
	 * @param context
	 */
	public void setIsFirstRun(boolean isFirstRun,Context context){
		// This flag is the one exception to the file-per-key pattern: it lives in the
		// "xinkuai_set" file under key "isFirstRun".
		sharedPreferences = context.getSharedPreferences("xinkuai_set", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("isFirstRun", isFirstRun);
		// commit() writes synchronously on the calling thread. Its boolean result is discarded, so
		// a failed write goes unreported to the caller.
		editor.commit();
	}
	/**
	 * 返回是否是首次运行游戏
	 * @return
	 */
	public boolean getIsFirstRun(Context context){
		sharedPreferences = context.getSharedPreferences("xinkuai_set", Context.MODE_PRIVATE);
		// Returns true until setIsFirstRun has stored a value, so a fresh install reads as a first
		// run.
		boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
		return isFirstRun;
	}
	/**
	 * 设置会话ID
	 * @param sessionid
	 * @param context
	 */
	public void setSessionid(String sessionid,Context context){
		// The session ID goes to its own "sessionid" file rather than sharing one with the other
		// login fields.
		sharedPreferences = context.getSharedPreferences("sessionid", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString("sessionid",sessionid);
		editor.commit();
	}
	/**
	 * 返回会话ID
	 * @return
	 */
	public String getSessionid(Context context){
		sharedPreferences = context.getSharedPreferences("sessionid", Context.MODE_PRIVATE);
		// An empty string means no session ID has been stored.
		String sessionid=sharedPreferences.getString("sessionid", "");
		return sessionid;
	}	
	/**
	 * 设置是否自动登录标志
	 * @param autoLogin
	 * @param context
	 */
	public void setAutoLogin(boolean autoLogin,Context context){
		sharedPreferences = context.getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("autoLogin",autoLogin);
		editor.commit();
	}
	/**
	 * 返回是否自动登录标志
	 * @return
	 */
	public boolean getAutoLogin(Context context){
		sharedPreferences = context.getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
		// Auto-login counts as on until the user explicitly turns it off.
		boolean autoLogin=sharedPreferences.getBoolean("autoLogin", true);
		return autoLogin;
	}	
	/**
	 * 设置游戏更新提醒
	 * @param gameupdate
	 * @param context
	 */
	public void setGameUpdate(boolean gameupdate,Context context){
		sharedPreferences = context.getSharedPreferences("gameupdate", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("gameupdate", gameupdate);
		editor.commit();
	}
	/**
	 * 返回是否游戏更新提醒
	 * @return
	 */
	public boolean getGameUpdate(Context context){
		sharedPreferences = context.getSharedPreferences("gameupdate", Context.MODE_PRIVATE);
		// A missing value reads as true, so update reminders start enabled; the private-message,
		// system and customer-service reminders below use the same default.
		boolean gameupdate = sharedPreferences.getBoolean("gameupdate", true);
		return gameupdate;
	}
	/**
	 * 设置私信提醒
	 * @param privatenotify
	 * @param context
	 */
	public void setPrivateNotify(boolean privatenotify,Context context){
		sharedPreferences = context.getSharedPreferences("privatenotify", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("privatenotify", privatenotify);
		editor.commit();
	}
	/**
	 * 返回是否私信提醒
	 * @return
	 */
	public boolean getPrivateNotify(Context context){
		sharedPreferences = context.getSharedPreferences("privatenotify", Context.MODE_PRIVATE);
		boolean privatenotify = sharedPreferences.getBoolean("privatenotify", true);
		return privatenotify;
	}
	/**
	 * 设置系统通知
	 * @param system
	 * @param context
	 */
	public void setSystem(boolean system,Context context){
		sharedPreferences = context.getSharedPreferences("system", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("system", system);
		editor.commit();
	}
	/**
	 * 返回是否系统通知
	 * @return
	 */
	public boolean getSystem(Context context){
		sharedPreferences = context.getSharedPreferences("system", Context.MODE_PRIVATE);
		boolean system = sharedPreferences.getBoolean("system", true);
		return system;
	}
	/**
	 * 设置客服消息提醒
	 * @param message
	 * @param context
	 */
	public void setMessage(boolean message,Context context){
		sharedPreferences = context.getSharedPreferences("message", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("message", message);
		editor.commit();
	}
	/**
	 * 返回是否客服消息提醒
	 * @return
	 */
	public boolean getMessage(Context context){
		sharedPreferences = context.getSharedPreferences("message", Context.MODE_PRIVATE);
		boolean message = sharedPreferences.getBoolean("message", true);
		return message;
	}
	/**
	 * 设置wifiimg开关
	 * @param wifiimg
	 * @param context
	 */
	public void setWifiImg(boolean wifiimg,Context context){
		sharedPreferences = context.getSharedPreferences("wifiimg", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("wifiimg", wifiimg);
		editor.commit();
	}
	/**
	 * 返回wifiimg开关
	 * @return
	 */
	public boolean getWifiImg(Context context){
		sharedPreferences = context.getSharedPreferences("wifiimg", Context.MODE_PRIVATE);
		// Unlike most switches here, this one defaults to false when no value has been stored.
		boolean wifiimg = sharedPreferences.getBoolean("wifiimg", false);
		return wifiimg;
	}
	/**
	 * 设置wifigame开关
	 * @param wifigame
	 * @param context
	 */
	public void setWifiGame(boolean wifigame,Context context){
		sharedPreferences = context.getSharedPreferences("wifigame", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("wifigame", wifigame);
		editor.commit();
	}
	/**
	 * 返回wifigame开关
	 * @return
	 */
	public boolean getWifiGame(Context context){
		sharedPreferences = context.getSharedPreferences("wifigame", Context.MODE_PRIVATE);
		// Defaults to true, the opposite of the wifiimg switch above.
		boolean wifigame = sharedPreferences.getBoolean("wifigame", true);
		return wifigame;
	}
	/**
	 * 设置是否已登录
	 * @param logined
	 * @param context
	 */
	public void setlogined(boolean logined,Context context){
		sharedPreferences = context.getSharedPreferences("logined", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("logined", logined);
		editor.commit();
	}
	/**
	 * 返回是否已登录
	 * @return
	 */
	public boolean getlogined(Context context){
		sharedPreferences = context.getSharedPreferences("logined", Context.MODE_PRIVATE);
		// Defaults to false, so the user counts as logged out until setlogined(true, ...) has been
		// called.
		boolean logined = sharedPreferences.getBoolean("logined", false);
		return logined;
	}
	/**
	 * 设置用户类型
	 * @param usertype
	 * @param context
	 */
	public void setUserType(int usertype,Context context){
		sharedPreferences = context.getSharedPreferences("usertype", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putInt("usertype", usertype);
		editor.commit();
	}
	/**
	 * 返回用户类型
	 * @return
	 */
	public int getUserType(Context context){
		sharedPreferences = context.getSharedPreferences("usertype", Context.MODE_PRIVATE);
		// Returns 0 both when nothing was stored and when 0 was stored explicitly; callers cannot
		// tell the two apart.
		int usertype = sharedPreferences.getInt("usertype", 0);
		return usertype;
	}	
	/**
	 * 设置用户名
	 * @param username
	 * @param context
	 */
	public void setUserName(String username,Context context){
		sharedPreferences = context.getSharedPreferences("username", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString("username", username);
		editor.commit();
	}
	/**
	 * 返回用户名
	 * @return
	 */
	public String getUserName(Context context){
		sharedPreferences = context.getSharedPreferences("username", Context.MODE_PRIVATE);
		String username = sharedPreferences.getString("username", "");
		return username;
	}	
	/**
	 * 设置密码
	 * @param password
	 * @param context
	 */
	public void setpassword(String password,Context context){
		sharedPreferences = context.getSharedPreferences("password", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Kept under key "password" in a private file of the same name and returned as-is by
		// getpassword, with "" when unset.
		editor.putString("password", password);
		editor.commit();
	}
	/**
	 * 返回密码
	 * @return
	 */
	public String getpassword(Context context){
		sharedPreferences = context.getSharedPreferences("password", Context.MODE_PRIVATE);
		String password = sharedPreferences.getString("password", "");
		return password;
	}
	
	/**
	 * 设置是否签到
	 * @param signed
	 * @param context
	 */
	public void setSigned(boolean signed,Context context){
		sharedPreferences = context.getSharedPreferences("signed", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("signed", signed);
		editor.commit();
	}
	/**
	 * 返回是否已签到
	 * @return
	 */
	public boolean getSigned(Context context){
		sharedPreferences = context.getSharedPreferences("signed", Context.MODE_PRIVATE);
		// Defaults to false. This flag is stored separately from the sign-in date, and nothing
		// here keeps the two consistent.
		boolean signed = sharedPreferences.getBoolean("signed", false);
		return signed;
	}
	
	/**
	 * 设置签到提醒
	 * @param opensign
	 * @param context
	 */
	public void setOpenSignNotice(boolean opensign,Context context){
		sharedPreferences = context.getSharedPreferences("opensign", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("opensign", opensign);
		editor.commit();
	}
	/**
	 * 返回是否签到提醒
	 * @return
	 */
	public boolean getOpenSignNotice(Context context){
		sharedPreferences = context.getSharedPreferences("opensign", Context.MODE_PRIVATE);
		boolean opensign = sharedPreferences.getBoolean("opensign", true);
		// Sign-in reminders count as enabled until turned off.
		return opensign;
	}
	
	/**
	 * 设置是否自动删除安装包
	 * @param openautodelete
	 * @param context
	 */
	public void setOpenAutoDeleteAPK(boolean openautodelete,Context context){
		sharedPreferences = context.getSharedPreferences("openautodelete", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("openautodelete", openautodelete);
		editor.commit();
	}
	/**
	 * 返回是否自动删除安装包
	 * @return
	 */
	public boolean getOpenAutoDeleteAPK(Context context){
		sharedPreferences = context.getSharedPreferences("openautodelete", Context.MODE_PRIVATE);
		// Defaults to false, so installers are kept unless the user opts in.
		boolean openautodelete = sharedPreferences.getBoolean("openautodelete", false);
		return openautodelete;
	}
	
	/**
	 * 设置是否代表通知栏有一条签到通知
	 * @param issendsignnotice
	 * @param context
	 */
	public void setIsSendSignNotice(boolean issendsignnotice,Context context){
		sharedPreferences = context.getSharedPreferences("issendsignnotice", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("issendsignnotice", issendsignnotice);
		editor.commit();
	}
	/**
	 * 返回通知栏是否有签到通知
	 * @return
	 */
	public boolean getIsSendSignNotice(Context context){
		sharedPreferences = context.getSharedPreferences("issendsignnotice", Context.MODE_PRIVATE);
		// Returns true before any value is written, so a fresh install reads as though a sign-in
		// notification is already showing.
		boolean issendsignnotice = sharedPreferences.getBoolean("issendsignnotice", true);
		return issendsignnotice;
	}
	
	/**
	 * 设置签到日期
	 * @param signdate
	 * @param context
	 */
	public void setSignDate(String signdate,Context context){
		sharedPreferences = context.getSharedPreferences("signdate", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Saved as an opaque string; whatever format the caller uses must be parsed by the caller
		// when read back.
		editor.putString("signdate", signdate);
		editor.commit();
	}
	/**
	 * 获取签到日期
	 * @return
	 */
	public String getSignDate(Context context){
		sharedPreferences = context.getSharedPreferences("signdate", Context.MODE_PRIVATE);
		String signdate = sharedPreferences.getString("signdate", "");
		return signdate;
	}
	
	/**
	 * 设置连续签到次数
	 * @param num
	 * @param context
	 */
	public void setQdNum(int num,Context context){
		// Stored in a file and key both named "num"; 0 is returned when the value is unset.
		sharedPreferences = context.getSharedPreferences("num", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putInt("num", num);
		editor.commit();
	}
	/**
	 * 返回连续签到次数
	 * @return
	 */
	public int getQdNum(Context context){
		sharedPreferences = context.getSharedPreferences("num", Context.MODE_PRIVATE);
		int num = sharedPreferences.getInt("num", 0);
		return num;
	}
	/**
	 * 设置金币
	 * @param gold
	 * @param context
	 */
	public void setGold(String gold,Context context){
		sharedPreferences = context.getSharedPreferences("gold", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// The gold amount is kept as text, not a number. Callers must convert it, and "" comes
		// back when unset.
		editor.putString("gold", gold);
		editor.commit();
	}
	/**
	 * 返回金币
	 * @return
	 */
	public String getGold(Context context){
		sharedPreferences = context.getSharedPreferences("gold", Context.MODE_PRIVATE);
		String gold = sharedPreferences.getString("gold", "");
		return gold;
	}
	/**
	 * 设置游戏圈浏览历史
	 * @param circle
	 * @param context
	 */
	public void setCircleHistory(String circle,Context context){
		sharedPreferences = context.getSharedPreferences("circle", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// The whole browsing history is one string that each call overwrites. Any list structure
		// must be encoded and decoded by the caller.
		editor.putString("circle", circle);
		editor.commit();
	}
	/**
	 * 获取游戏圈浏览历史
	 * @return
	 */
	public String getCircleHistory(Context context){
		sharedPreferences = context.getSharedPreferences("circle", Context.MODE_PRIVATE);
		String circle = sharedPreferences.getString("circle", "");
		return circle;
	}
	/**
	 * 设置登录来源
	 * @param from
	 * @param context
	 */
	public void setFromLogin(String from,Context context){
		sharedPreferences = context.getSharedPreferences("from", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString("from", from);
		editor.commit();
	}
	/**
	 * 返回登录来源，默认为"0"
	 * @return
	 */
	public String getFromLogin(Context context){
		sharedPreferences = context.getSharedPreferences("from", Context.MODE_PRIVATE);
		// Unlike the other string getters, this one falls back to "0" rather than "" when nothing
		// was saved.
		String from = sharedPreferences.getString("from", "0");
		return from;
	}
	/** 设置用户和机器ID
	 * @param connectid
	 * @param context
	 */
	public void setConnectid(String connectid,Context context){
		sharedPreferences = context.getSharedPreferences("connectid", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString("connectid", connectid);
		editor.commit();
	}
	/**
	 * 返回用户和机器ID
	 * @return
	 */
	public String getConnectid(Context context){
		sharedPreferences = context.getSharedPreferences("connectid", Context.MODE_PRIVATE);
		// Returns "" until a connection ID has been saved.
		String connectid = sharedPreferences.getString("connectid", "");
		return connectid;
	}
	/** 设置用户手机号
	 * @param mobile
	 * @param context
	 */
	public void setMobile(String mobile,Context context){
		sharedPreferences = context.getSharedPreferences("mobile", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString("mobile", mobile);
		editor.commit();
	}
	/**
	 * 返回用户手机号
	 * @return
	 */
	public String getMobile(Context context){
		sharedPreferences = context.getSharedPreferences("mobile", Context.MODE_PRIVATE);
		// Returns "" until a phone number has been saved.
		String mobile = sharedPreferences.getString("mobile", "");
		return mobile;
	}
	/**
	 * 设置游戏第一次启动
	 * @param firstlaunch
	 * @param context
	 */
	public void setIsFirstLaunch(boolean firstlaunch,Context context){
		// Kept in the "firstlaunch" file, separate from the isFirstRun flag in "xinkuai_set".
		// Writing one of the two flags never changes the other.
		sharedPreferences = context.getSharedPreferences("firstlaunch", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putBoolean("firstlaunch", firstlaunch);
		editor.commit();
	}
	/**
	 * 返回游戏是否是首次启动
	 * @return
	 */
	public boolean getIsFirstLaunch(Context context){
		sharedPreferences = context.getSharedPreferences("firstlaunch", Context.MODE_PRIVATE);
		// Reads as true until setIsFirstLaunch has stored a value.
		boolean firstlaunch = sharedPreferences.getBoolean("firstlaunch", true);
		return firstlaunch;
	}
}
