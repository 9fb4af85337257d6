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

/**
 * Handles package install and removal by updating the matching download entries on a worker
 * thread, then sending a broadcast from the handler.
 */
public class BroadcastReceiver_Apps extends BroadcastReceiver {
	private static final String TAG = BroadcastReceiver_Apps.class   
			.getSimpleName();
	private Handler setmyHandler;
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		
		// The package name is the scheme-specific part of the data URI. Missing data throws here
		// and is caught below.
		String packageName = intent.getData().getSchemeSpecificPart();
	    
        // Only the added and removed actions do anything; the other branches are empty.
        if (intent.getAction().equals(("android.intent.action.PACKAGE_ADDED"))) {    
            getPDAServerData(context,packageName,MyConstantsbase.SERVICEADD_STATE);
            
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_REMOVED"))) {    
        	getPDAServerData(context,packageName,MyConstantsbase.SERVICEREMOVE_STATE);	
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_CHANGED"))) {      
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_REPLACED"))) {      
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_RESTARTED"))) {      
        } else if (intent.getAction().equals(("android.intent.action.PACKAGE_INSTALL"))) {      
        }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void getPDAServerData(final Context context,final String packageName,final int type) {
		// The handler binds to the calling thread's looper, so handleMessage runs there. It must
		// be assigned before the worker starts, because the worker sends through this field.
		setmyHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				// A what of 1 means the worker finished its branch. A what of -1 means it failed
				// and obj holds the exception.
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
			
			// Returning false lets Handler.handleMessage run as well.
			return false;
		}

		});
		
		delete_UserInfoThread(context,packageName,type);
	}

	private void delete_UserInfoThread(final Context context, final String packageName,final int type) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					if(type==MyConstantsbase.SERVICEADD_STATE){
					Map<String, GameDetail> listUrl= AppConfig.getInstance().getListUrl();
					for(String downurl:listUrl.keySet()){
						GameDetail dataMap=listUrl.get(downurl);
						if(dataMap.getPackageName().equalsIgnoreCase(packageName)){
							Log.e("hh=dataMap=",dataMap.getTitle());
						// Status 10 is written both to the in-memory entry and to the stored row
						// so they agree.
						dataMap.setDownloadStatus(10);
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("name", dataMap.getTitle());
						hashmap.put("getDownurl", dataMap.getApkurl());
						hashmap.put("yoyou_download_apps", MyConstantsbase.xinkuai_download_apps);
						hashmap.put("getSpecialid", dataMap.getSpecialid());
						MobclickAgent.onEventValue(context, MyConstantsbase.xinkuai_install_apps, hashmap, 2006);
						OperateDB.updateDownloadStatus(10,dataMap.getApkurl());
						msg.obj = dataMap;
						msg.what=1;
						
						//判断是否删掉
						String url=dataMap.getApkurl();
						 if(AppConfig.getInstance().getOpenAutoDeleteAPK(context)){
						File file2 = new File(MyConstantsbase.downloadPath+url.substring(url.lastIndexOf('/')));
						file2.delete();   
						 }
						
						}
						}
					}
					if(type==MyConstantsbase.SERVICEREMOVE_STATE){
						
				// Matches are collected here and removed after the loop, because removing inside
				// the keySet loop would throw ConcurrentModificationException.
				List<GameDetail> myposition=new ArrayList<GameDetail>();
					
					Map<String, GameDetail> listUrl= AppConfig.getInstance().getListUrl();
					for(String downurl:listUrl.keySet()){
						GameDetail dataMap=listUrl.get(downurl);
						if(dataMap.getPackageName().equalsIgnoreCase(packageName)){
						dataMap.setDownloadStatus(4);
						myposition.add(dataMap);
					
						Boolean bool=OperateDB.deleteDownloadby_appid(dataMap.getSpecialid());
						Log.e(TAG, dataMap.getTitle()+"卸载软件  删除数据库记录=bool="+bool);
						}
					}
					
					for(GameDetail gamelist:myposition){
						
						Log.e("==MyYoyouService=broadcast==gamelist=", gamelist.toString());
						
						 String myUrl=gamelist.getApkurl();
						 listUrl.remove(myUrl);
					}
					 if(myposition.size()>0){
						 // With several matches only the first is reported. With none, obj stays
						 // null but what is still 1.
						 msg.obj = myposition.get(0);
						 }	
					 msg.what=1;
					 }
					
					 
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				setmyHandler.sendMessage(msg);
			}
		}.start();
	}

	
}
