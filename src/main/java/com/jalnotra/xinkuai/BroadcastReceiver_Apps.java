/*
 * Reacts to package install and removal broadcasts by updating the matching entries in AppConfig's
 * in-memory download map and in the download database, then announces the result with a custom
 * broadcast. onReceive picks the state. updateDownloads creates a Handler on the receiving thread.
 * updateDownloadsThread does the map and database work on a background thread and then posts one
 * Message back to that Handler. The Handler field must be set before the thread starts, because
 * the thread posts to it when it finishes.
 */
package com.jalnotra.xinkuai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.OperateDB;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadcastReceiver_Apps extends BroadcastReceiver {
	private static final String TAG = BroadcastReceiver_Apps.class   
			.getSimpleName();
	private Handler setmyHandler;
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		
		// For package broadcasts the data URI uses the package scheme, so its scheme-specific part
		// is the bare package name.
		String packageName = intent.getData().getSchemeSpecificPart();
	    
        // Only added and removed packages trigger work; the other package actions are matched but
        // do nothing.
        if (intent.getAction().equals(("android.intent.action.PACKAGE_ADDED"))) {    
            updateDownloads(context,packageName,MyConstantsbase.SERVICEADD_STATE);
            
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_REMOVED"))) {    
        	updateDownloads(context,packageName,MyConstantsbase.SERVICEREMOVE_STATE);	
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_CHANGED"))) {      
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_REPLACED"))) {      
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_RESTARTED"))) {      
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_INSTALL"))) {      
        }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void updateDownloads(final Context context,final String packageName,final int type) {
		// The Handler binds to the looper of the calling thread, so the broadcasts below are sent
		// there. A message with what 1 sends a broadcast for its state; what -1 (an exception) or
		// 0 sends nothing.
		setmyHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if(type==MyConstantsbase.SERVICEADD_STATE&&msg.what==1){
					UtilTools.sendmybroadcast(context,"com.jalnotra.xinkuai.game.installed",(GameDetail)msg.obj);
				}
				if(type==MyConstantsbase.SERVICEREMOVE_STATE&&msg.what==1){
					UtilTools.sendmybroadcast(context,"com.jalnotra.xinkuai.game.delete",(GameDetail)msg.obj);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				
			}
			
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}

		});
		
		updateDownloadsThread(context,packageName,type);
	}

	private void updateDownloadsThread(final Context context, final String packageName,final int type) {
		new Thread() {
			public void run() {
				// Exactly one message is posted whatever happens; what stays 0 when an install
				// matches no download, so no broadcast follows.
				Message msg = new Message();
				try {
					if(type==MyConstantsbase.SERVICEADD_STATE){
					Map<String, GameDetail> listUrl= AppConfig.getInstance().getListUrl();
					for(String downurl:listUrl.keySet()){
						GameDetail game=listUrl.get(downurl);
						// Package names compare case-insensitively; if several downloads match,
						// each one is updated and the last becomes msg.obj.
						if(game.getPackageName().equalsIgnoreCase(packageName)){
							Log.e("hh=dataMap=",game.getTitle());
						// Status 10 is written both to the in-memory entry and to the database row
						// keyed by the APK URL.
						game.setDownloadStatus(10);
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("name", game.getTitle());
						hashmap.put("getDownurl", game.getApkurl());
						hashmap.put("yoyou_download_apps", MyConstantsbase.xinkuai_download_apps);
						hashmap.put("getSpecialid", game.getSpecialid());
						MobclickAgent.onEventValue(context, MyConstantsbase.xinkuai_install_apps, hashmap, 2006);
						OperateDB.updateDownloadStatus(10,game.getApkurl());
						msg.obj = game;
						msg.what=1;
						
						//判断是否删掉
						String url=game.getApkurl();
						 if(AppConfig.getInstance().getOpenAutoDeleteAPK(context)){
						// The file name is the URL's tail from the last slash, slash included; for
						// example, a URL ending in /x/game.apk gives downloadPath + "/game.apk".
						File apk = new File(MyConstantsbase.downloadPath+url.substring(url.lastIndexOf('/')));
						apk.delete();   
						 }
						
						}
						}
					}
					if(type==MyConstantsbase.SERVICEREMOVE_STATE){
						
				// Matches are collected first and removed afterwards, so the map is not changed
				// while its key set is being iterated.
				List<GameDetail> removed=new ArrayList<GameDetail>();
					
					Map<String, GameDetail> listUrl= AppConfig.getInstance().getListUrl();
					for(String downurl:listUrl.keySet()){
						GameDetail game=listUrl.get(downurl);
						if(game.getPackageName().equalsIgnoreCase(packageName)){
						game.setDownloadStatus(4);
						removed.add(game);
					
						// The database row is deleted by special id, while the map entry is
						// removed further down by the game's APK URL.
						Boolean deleted=OperateDB.deleteDownloadby_appid(game.getSpecialid());
						Log.e(TAG, game.getTitle()+"卸载软件  删除数据库记录=bool="+deleted);
						}
					}
					
					for(GameDetail removedGame:removed){
						
						Log.e("==MyYoyouService=broadcast==gamelist=", removedGame.toString());
						
						 String myUrl=removedGame.getApkurl();
						 listUrl.remove(myUrl);
					}
					 // Only the first removed game is reported; with no match, obj stays null
					 // while what is still set to 1.
					 if(removed.size()>0){
						 msg.obj = removed.get(0);
						 }	
					 msg.what=1;
					 }
					
					 
				} catch (Exception e) {
					e.printStackTrace();
					// On any exception the Handler receives what -1 with the exception as obj.
					msg.what = -1;
					msg.obj = e;
				}
				setmyHandler.sendMessage(msg);
			}
		}.start();
	}

	
}
