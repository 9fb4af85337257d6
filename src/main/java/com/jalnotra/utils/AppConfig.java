package com.jalnotra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnotra.bean.GameDetail;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
	private static AppConfig single=new AppConfig();
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	private Map<String, GameDetail> listUrl = new HashMap<String, GameDetail>();
	
	public static AppConfig getInstance(){
		return single;
	}
	
	public Map<String, GameDetail> getListUrl() {
		return listUrl;
	}
	public void setListUrl(Map<String, GameDetail> listUrl) {
		this.listUrl = listUrl;
	}
	
	/**
	 * 设置游戏首次运行
	 * @param isFirstRun
	 * @param activity
	 */
	public void setIsFirstRun(boolean isFirstRun,Context activity){
		sharedPreferences = activity.getSharedPreferences("xinkuai_set", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("isFirstRun", isFirstRun);
		editor.commit();
	}
	/**
	 * 返回是否是首次运行游戏
	 * @return
	 */
	public boolean getIsFirstRun(Context activity){
		sharedPreferences = activity.getSharedPreferences("xinkuai_set", 0);
		boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
		return isFirstRun;
	}
	/**
	 * 设置会话ID
	 * @param sessionid
	 * @param activity
	 */
	public void setSessionid(String sessionid,Context activity){
		sharedPreferences = activity.getSharedPreferences("sessionid", 0);
		editor = sharedPreferences.edit();
		editor.putString("sessionid",sessionid);
		editor.commit();
	}
	/**
	 * 返回会话ID
	 * @return
	 */
	public String getSessionid(Context activity){
		sharedPreferences = activity.getSharedPreferences("sessionid", 0);
		String sessionid=sharedPreferences.getString("sessionid", "");
		return sessionid;
	}	
	/**
	 * 设置是否自动登录标志
	 * @param autoLogin
	 * @param activity
	 */
	public void setAutoLogin(boolean autoLogin,Context activity){
		sharedPreferences = activity.getSharedPreferences("autoLogin", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("autoLogin",autoLogin);
		editor.commit();
	}
	/**
	 * 返回是否自动登录标志
	 * @return
	 */
	public boolean getAutoLogin(Context activity){
		sharedPreferences = activity.getSharedPreferences("autoLogin", 0);
		boolean autoLogin=sharedPreferences.getBoolean("autoLogin", true);
		return autoLogin;
	}	
	/**
	 * 设置游戏更新提醒
	 * @param gameupdate
	 * @param activity
	 */
	public void setGameUpdate(boolean gameupdate,Context activity){
		sharedPreferences = activity.getSharedPreferences("gameupdate", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("gameupdate", gameupdate);
		editor.commit();
	}
	/**
	 * 返回是否游戏更新提醒
	 * @return
	 */
	public boolean getGameUpdate(Context activity){
		sharedPreferences = activity.getSharedPreferences("gameupdate", 0);
		boolean gameupdate = sharedPreferences.getBoolean("gameupdate", true);
		return gameupdate;
	}
	/**
	 * 设置私信提醒
	 * @param privatenotify
	 * @param activity
	 */
	public void setPrivateNotify(boolean privatenotify,Context activity){
		sharedPreferences = activity.getSharedPreferences("privatenotify", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("privatenotify", privatenotify);
		editor.commit();
	}
	/**
	 * 返回是否私信提醒
	 * @return
	 */
	public boolean getPrivateNotify(Context activity){
		sharedPreferences = activity.getSharedPreferences("privatenotify", 0);
		boolean privatenotify = sharedPreferences.getBoolean("privatenotify", true);
		return privatenotify;
	}
	/**
	 * 设置系统通知
	 * @param system
	 * @param activity
	 */
	public void setSystem(boolean system,Context activity){
		sharedPreferences = activity.getSharedPreferences("system", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("system", system);
		editor.commit();
	}
	/**
	 * 返回是否系统通知
	 * @return
	 */
	public boolean getSystem(Context activity){
		sharedPreferences = activity.getSharedPreferences("system", 0);
		boolean system = sharedPreferences.getBoolean("system", true);
		return system;
	}
	/**
	 * 设置客服消息提醒
	 * @param message
	 * @param activity
	 */
	public void setMessage(boolean message,Context activity){
		sharedPreferences = activity.getSharedPreferences("message", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("message", message);
		editor.commit();
	}
	/**
	 * 返回是否客服消息提醒
	 * @return
	 */
	public boolean getMessage(Context activity){
		sharedPreferences = activity.getSharedPreferences("message", 0);
		boolean message = sharedPreferences.getBoolean("message", true);
		return message;
	}
	/**
	 * 设置wifiimg开关
	 * @param wifiimg
	 * @param activity
	 */
	public void setWifiImg(boolean wifiimg,Context activity){
		sharedPreferences = activity.getSharedPreferences("wifiimg", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("wifiimg", wifiimg);
		editor.commit();
	}
	/**
	 * 返回wifiimg开关
	 * @return
	 */
	public boolean getWifiImg(Context activity){
		sharedPreferences = activity.getSharedPreferences("wifiimg", 0);
		boolean wifiimg = sharedPreferences.getBoolean("wifiimg", false);
		return wifiimg;
	}
	/**
	 * 设置wifigame开关
	 * @param wifigame
	 * @param activity
	 */
	public void setWifiGame(boolean wifigame,Context activity){
		sharedPreferences = activity.getSharedPreferences("wifigame", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("wifigame", wifigame);
		editor.commit();
	}
	/**
	 * 返回wifigame开关
	 * @return
	 */
	public boolean getWifiGame(Context activity){
		sharedPreferences = activity.getSharedPreferences("wifigame", 0);
		boolean wifigame = sharedPreferences.getBoolean("wifigame", true);
		return wifigame;
	}
	/**
	 * 设置是否已登录
	 * @param logined
	 * @param activity
	 */
	public void setlogined(boolean logined,Context activity){
		sharedPreferences = activity.getSharedPreferences("logined", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("logined", logined);
		editor.commit();
	}
	/**
	 * 返回是否已登录
	 * @return
	 */
	public boolean getlogined(Context activity){
		sharedPreferences = activity.getSharedPreferences("logined", 0);
		boolean logined = sharedPreferences.getBoolean("logined", false);
		return logined;
	}
	/**
	 * 设置用户类型
	 * @param usertype
	 * @param activity
	 */
	public void setUserType(int usertype,Context activity){
		sharedPreferences = activity.getSharedPreferences("usertype", 0);
		editor = sharedPreferences.edit();
		editor.putInt("usertype", usertype);
		editor.commit();
	}
	/**
	 * 返回用户类型
	 * @return
	 */
	public int getUserType(Context activity){
		sharedPreferences = activity.getSharedPreferences("usertype", 0);
		int usertype = sharedPreferences.getInt("usertype", 0);
		return usertype;
	}	
	/**
	 * 设置用户名
	 * @param username
	 * @param activity
	 */
	public void setUserName(String username,Context activity){
		sharedPreferences = activity.getSharedPreferences("username", 0);
		editor = sharedPreferences.edit();
		editor.putString("username", username);
		editor.commit();
	}
	/**
	 * 返回用户名
	 * @return
	 */
	public String getUserName(Context activity){
		sharedPreferences = activity.getSharedPreferences("username", 0);
		String username = sharedPreferences.getString("username", "");
		return username;
	}	
	/**
	 * 设置密码
	 * @param password
	 * @param activity
	 */
	public void setpassword(String password,Context activity){
		sharedPreferences = activity.getSharedPreferences("password", 0);
		editor = sharedPreferences.edit();
		editor.putString("password", password);
		editor.commit();
	}
	/**
	 * 返回密码
	 * @return
	 */
	public String getpassword(Context activity){
		sharedPreferences = activity.getSharedPreferences("password", 0);
		String password = sharedPreferences.getString("password", "");
		return password;
	}
	
	/**
	 * 设置是否签到
	 * @param signed
	 * @param activity
	 */
	public void setSigned(boolean signed,Context activity){
		sharedPreferences = activity.getSharedPreferences("signed", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("signed", signed);
		editor.commit();
	}
	/**
	 * 返回是否已签到
	 * @return
	 */
	public boolean getSigned(Context activity){
		sharedPreferences = activity.getSharedPreferences("signed", 0);
		boolean signed = sharedPreferences.getBoolean("signed", false);
		return signed;
	}
	
	/**
	 * 设置签到提醒
	 * @param opensign
	 * @param activity
	 */
	public void setOpenSignNotice(boolean opensign,Context activity){
		sharedPreferences = activity.getSharedPreferences("opensign", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("opensign", opensign);
		editor.commit();
	}
	/**
	 * 返回是否签到提醒
	 * @return
	 */
	public boolean getOpenSignNotice(Context activity){
		sharedPreferences = activity.getSharedPreferences("opensign", 0);
		boolean opensign = sharedPreferences.getBoolean("opensign", true);
		return opensign;
	}
	
	/**
	 * 设置是否自动删除安装包
	 * @param openautodelete
	 * @param activity
	 */
	public void setOpenAutoDeleteAPK(boolean openautodelete,Context activity){
		sharedPreferences = activity.getSharedPreferences("openautodelete", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("openautodelete", openautodelete);
		editor.commit();
	}
	/**
	 * 返回是否自动删除安装包
	 * @return
	 */
	public boolean getOpenAutoDeleteAPK(Context activity){
		sharedPreferences = activity.getSharedPreferences("openautodelete", 0);
		boolean openautodelete = sharedPreferences.getBoolean("openautodelete", false);
		return openautodelete;
	}
	
	/**
	 * 设置是否代表通知栏有一条签到通知
	 * @param issendsignnotice
	 * @param activity
	 */
	public void setIsSendSignNotice(boolean issendsignnotice,Context activity){
		sharedPreferences = activity.getSharedPreferences("issendsignnotice", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("issendsignnotice", issendsignnotice);
		editor.commit();
	}
	/**
	 * 返回通知栏是否有签到通知
	 * @return
	 */
	public boolean getIsSendSignNotice(Context activity){
		sharedPreferences = activity.getSharedPreferences("issendsignnotice", 0);
		boolean issendsignnotice = sharedPreferences.getBoolean("issendsignnotice", true);
		return issendsignnotice;
	}
	
	/**
	 * 设置签到日期
	 * @param signdate
	 * @param activity
	 */
	public void setSignDate(String signdate,Context activity){
		sharedPreferences = activity.getSharedPreferences("signdate", 0);
		editor = sharedPreferences.edit();
		editor.putString("signdate", signdate);
		editor.commit();
	}
	/**
	 * 获取签到日期
	 * @return
	 */
	public String getSignDate(Context activity){
		sharedPreferences = activity.getSharedPreferences("signdate", 0);
		String signdate = sharedPreferences.getString("signdate", "");
		return signdate;
	}
	
	/**
	 * 设置连续签到次数
	 * @param num
	 * @param activity
	 */
	public void setQdNum(int num,Context activity){
		sharedPreferences = activity.getSharedPreferences("num", 0);
		editor = sharedPreferences.edit();
		editor.putInt("num", num);
		editor.commit();
	}
	/**
	 * 返回连续签到次数
	 * @return
	 */
	public int getQdNum(Context activity){
		sharedPreferences = activity.getSharedPreferences("num", 0);
		int num = sharedPreferences.getInt("num", 0);
		return num;
	}
	/**
	 * 设置金币
	 * @param gold
	 * @param activity
	 */
	public void setGold(String gold,Context activity){
		sharedPreferences = activity.getSharedPreferences("gold", 0);
		editor = sharedPreferences.edit();
		editor.putString("gold", gold);
		editor.commit();
	}
	/**
	 * 返回金币
	 * @return
	 */
	public String getGold(Context activity){
		sharedPreferences = activity.getSharedPreferences("gold", 0);
		String gold = sharedPreferences.getString("gold", "");
		return gold;
	}
	/**
	 * 设置游戏圈浏览历史
	 * @param circle
	 * @param activity
	 */
	public void setCircleHistory(String circle,Context activity){
		sharedPreferences = activity.getSharedPreferences("circle", 0);
		editor = sharedPreferences.edit();
		editor.putString("circle", circle);
		editor.commit();
	}
	/**
	 * 获取游戏圈浏览历史
	 * @return
	 */
	public String getCircleHistory(Context activity){
		sharedPreferences = activity.getSharedPreferences("circle", 0);
		String circle = sharedPreferences.getString("circle", "");
		return circle;
	}
	/**
	 * 设置登录来源
	 * @param from
	 * @param activity
	 */
	public void setFromLogin(String from,Context activity){
		sharedPreferences = activity.getSharedPreferences("from", 0);
		editor = sharedPreferences.edit();
		editor.putString("from", from);
		editor.commit();
	}
	/**
	 * 返回登录来源，默认为"0"
	 * @return
	 */
	public String getFromLogin(Context activity){
		sharedPreferences = activity.getSharedPreferences("from", 0);
		String from = sharedPreferences.getString("from", "0");
		return from;
	}
	/** 设置用户和机器ID
	 * @param connectid
	 * @param activity
	 */
	public void setConnectid(String connectid,Context activity){
		sharedPreferences = activity.getSharedPreferences("connectid", 0);
		editor = sharedPreferences.edit();
		editor.putString("connectid", connectid);
		editor.commit();
	}
	/**
	 * 返回用户和机器ID
	 * @return
	 */
	public String getConnectid(Context activity){
		sharedPreferences = activity.getSharedPreferences("connectid", 0);
		String connectid = sharedPreferences.getString("connectid", "");
		return connectid;
	}
	/** 设置用户手机号
	 * @param mobile
	 * @param activity
	 */
	public void setMobile(String mobile,Context activity){
		sharedPreferences = activity.getSharedPreferences("mobile", 0);
		editor = sharedPreferences.edit();
		editor.putString("mobile", mobile);
		editor.commit();
	}
	/**
	 * 返回用户手机号
	 * @return
	 */
	public String getMobile(Context activity){
		sharedPreferences = activity.getSharedPreferences("mobile", 0);
		String mobile = sharedPreferences.getString("mobile", "");
		return mobile;
	}
	/**
	 * 设置游戏第一次启动
	 * @param firstlaunch
	 * @param activity
	 */
	public void setIsFirstLaunch(boolean firstlaunch,Context activity){
		sharedPreferences = activity.getSharedPreferences("firstlaunch", 0);
		editor = sharedPreferences.edit();
		editor.putBoolean("firstlaunch", firstlaunch);
		editor.commit();
	}
	/**
	 * 返回游戏是否是首次启动
	 * @return
	 */
	public boolean getIsFirstLaunch(Context activity){
		sharedPreferences = activity.getSharedPreferences("firstlaunch", 0);
		boolean firstlaunch = sharedPreferences.getBoolean("firstlaunch", true);
		return firstlaunch;
	}
}
