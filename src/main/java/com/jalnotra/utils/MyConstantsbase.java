/*
 * Holds the app's process-wide static values: server endpoint URLs, folders on external storage,
 * integer codes for Handler messages and results, and shared download state. The server base can
 * be overridden by a system property. HOST, ROOT and every value built from them are set once,
 * when the class first loads, so setting the property after that has no effect. The download state
 * is shared by every caller: a synchronized map from package URL to its Async task and a fixed
 * pool of three threads, so at most three tasks run at once. UtilTools.downData reads that map to
 * restore each list row's status. BackNum is a plain mutable static with no synchronisation.
 */
package com.jalnotra.utils;

import android.os.Environment;

import com.jalnotra.utils.download.Async;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 常量：服务器接口地址、本地目录、消息和请求码等
 *
 */

public class MyConstantsbase {

	/**
	 * 服务器地址，可用系统属性 xinkuai.server 指定。每个接口地址都是 HOST + "/api/" + 小写的常量名。
	 */
	public static final String HOST = System.getProperty("xinkuai.server", "http://127.0.0.1:8765");

	/**
	 * Ends with '/', so each endpoint below appends a bare lowercase path; for example LOGIN
	 * becomes HOST + "/api/login". WXTOKEN is built on HOST directly and does not use this prefix.
	 */
	private static final String API = HOST + "/api/";

	// ---------- 用户 ----------
	public static final String LOGIN = API + "login"; // 登录
	/**
	 * UtilTools.login posts here only when both username and password are null, sending the saved
	 * connectid and from. Otherwise it posts the username and password to LOGIN.
	 */
	public static final String SNSLOGIN = API + "snslogin"; // 第三方登录
	public static final String REGISTERBYMOBILE = API + "registerbymobile"; // 手机注册
	public static final String REGISTERBYUSERNAME = API + "registerbyusername"; // 用户名注册
	public static final String SENDCODE = API + "sendcode"; // 发送短信验证码
	public static final String FORGETPWD = API + "forgetpwd"; // 找回密码
	public static final String MODIFYPWD = API + "modifypwd"; // 修改密码
	public static final String BINDMOBILE = API + "bindmobile"; // 绑定手机
	public static final String BINDSNS = API + "bindsns"; // 绑定第三方帐号
	public static final String EDITNICK = API + "editnick"; // 修改昵称等
	public static final String AVATAR = API + "avatar"; // 上传头像
	public static final String DOSIGN = API + "dosign"; // 签到
	public static final String GOLDRECORD = API + "goldrecord"; // 金币记录
	public static final String FEEDBACK = API + "feedback"; // 意见反馈
	public static final String ADDRESSLIST = API + "addresslist"; // 收货地址列表
	public static final String ADDADDRESS = API + "addaddress"; // 添加、修改收货地址
	public static final String DEFAULTADDRESS = API + "defaultaddress"; // 设为默认地址
	public static final String DELETEADDRESS = API + "deleteaddress"; // 删除地址

	// ---------- 游戏 ----------
	public static final String INDEX = API + "index"; // 精选
	public static final String SLIDE = API + "slide"; // 首页横幅
	public static final String FENLEI = API + "fenlei"; // 分类
	public static final String TICAI = API + "ticai"; // 按题材
	public static final String LIST = API + "list"; // 按类型
	public static final String POSITION = API + "position"; // 推荐位（排行、热门等）
	public static final String SEARCH = API + "search"; // 搜索
	public static final String GAMEDETAIL = API + "gamedetail"; // 游戏详情
	public static final String GAMECOMMENT = API + "gamecomment"; // 游戏评论
	public static final String ADDCOMMENT = API + "addcomment"; // 发表评论
	public static final String GAMEPRAISE = API + "gamepraise"; // 评论点赞
	public static final String STRATEGY = API + "strategy"; // 攻略列表
	public static final String CONTENT = API + "content"; // 攻略详情
	public static final String FOLLOWGAME = API + "followgame"; // 收藏
	public static final String REMOVEWGAME = API + "removewgame"; // 取消收藏
	public static final String COLLECT = API + "collect"; // 我的收藏
	public static final String UPDATEGAME = API + "updategame"; // 已安装游戏
	public static final String UPDATEAPP = API + "updateapp"; // 应用更新

	// ---------- 福利 ----------
	public static final String GIFT = API + "gift"; // 礼包列表
	public static final String GAMEDETAILGIFT = API + "gamedetailgift"; // 游戏的礼包
	public static final String WELFAREDETAIL = API + "welfaredetail"; // 礼包详情
	public static final String DRAWGIFT = API + "drawgift"; // 领取礼包
	public static final String MYGIFT = API + "mygift"; // 我的礼包

	// ---------- 圈子 ----------
	public static final String CIRCLERECOMMEND = API + "circlerecommend"; // 推荐圈子
	public static final String CIRCLEFOCUS = API + "circlefocus"; // 关注的圈子
	public static final String CIRCLELIST = API + "circlelist"; // 更多圈子
	public static final String CREATECIRCLE = API + "createcircle"; // 游戏的圈子
	public static final String FOLLOWCIRCLE = API + "followcircle"; // 关注圈子
	public static final String REMOVECIRCLE = API + "removecircle"; // 取消关注圈子
	public static final String TOPIC = API + "topic"; // 圈子话题
	public static final String FIND = API + "find"; // 发现
	public static final String BULLETINSHOW = API + "bulletinshow"; // 帖子详情
	public static final String TOPICBACK = API + "topicback"; // 帖子回复列表
	public static final String ADDTOPICBACK = API + "addtopicback"; // 回复帖子
	public static final String ADDBULLETIN = API + "addbulletin"; // 发帖
	public static final String PRAISEBULLETIN = API + "praisebulletin"; // 赞
	public static final String STEPBULLETIN = API + "stepbulletin"; // 踩

	// ---------- 微信 ----------
	public static final String WXTOKEN = HOST + "/sns/oauth2/access_token?"; // 换取 access_token

	// ---------- 第三方 ----------
	public static final String APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER"; // 新浪微博 app key

	// ---------- 统计事件 ----------
	public static final String xinkuai_download_apps = "xinkuai_download_apps";
	/**
	 * The value of each event name equals its field name. Renaming the field does not change the
	 * string that is sent.
	 */
	public static final String xinkuai_install_apps = "xinkuai_install_apps";

	// ---------- 网络 ----------
	public static final int timeout = 20 * 1000; // 请求超时（毫秒）

	// ---------- 本地目录 ----------
	/**
	 * 应用在外部存储上的根目录（以 '/' 结尾）
	 */
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/xinkuai/";
	/**
	 * 安装包目录，不以 '/' 结尾：使用时接上 url 中以 '/' 开头的文件名
	 */
	public static final String downloadPath = ROOT + "download";
	/**
	 * Ends with '/', unlike downloadPath, so a file name can be appended to it directly.
	 */
	public static final String compressPath = ROOT + "compressImg/"; // 压缩图片目录
	/**
	 * This is a file path, not a folder. UtilTools.getHeadImg_defualt builds per-user files beside
	 * it as ROOT + "headimg_" + username + ".png".
	 */
	public static final String headimg = ROOT + "headimg.png"; // 默认头像

	// ---------- Message.what ----------
	public static final int PROGRESS_BUTTON = 100; // 下载进度（详情页按钮）
	/**
	 * The Message.what codes run from 100 to 103 and are distinct. A Handler that receives more
	 * than one of them can tell them apart only by what.
	 */
	public static final int PROGRESS_LIST = 101; // 下载进度（列表）
	public static final int CIRCLE_FOCUS = 102; // 关注、取消关注圈子
	public static final int UPDATEDIALOG = 103; // 更新等待框文字

	// ---------- 请求码 ----------
	public static final int ACCOUNT_SUCESS_STATE = 200; // 登录（切换帐号）
	/**
	 * Request codes sit in the 200s and the install and uninstall states in the 300s, so no value
	 * here matches a Message.what code above.
	 */
	public static final int YZM_SUCESS_STATE = 201; // 验证码

	// ---------- 应用安装、卸载 ----------
	public static final int SERVICEADD_STATE = 300; // 安装
	public static final int SERVICEREMOVE_STATE = 301; // 卸载

	/**
	 * 连按两次返回键退出的计数
	 */
	public static int BackNum = 0;

	/**
	 * 下载任务，键为安装包地址（可查 null 键）
	 */
	public static final Map<String, Async> mapTask = Collections.synchronizedMap(new HashMap<String, Async>());

	/**
	 * 下载任务的线程池，可同时下载几个
	 */
	public static final Executor exec = Executors.newFixedThreadPool(3);
}
