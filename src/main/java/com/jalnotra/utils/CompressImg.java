/*
 * Writes the user's selected images to numbered PNG files on a background thread while a loading
 * dialog shows progress. The resulting Files are collected in the static listFile list. The
 * caller's handler then receives what=1, or what=-1 with the exception in obj. Progress text
 * travels through mHandler, which is bound to the looper of whichever thread first initialises
 * this class, so that thread needs one.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalnotra.photo.util.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressImg {
	public static List<File> listFile = new ArrayList<File>();
	
	public static void getImg(final Context context, final Handler addTopicHandler){
		UtilTools.createLoadingDialog(context, 0);
    	new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Cleared on each run so the list holds only this run's files; it is shared
					// statically, so overlapping runs would mix entries.
					listFile.clear();
					String number;
					Bitmap bitmap = null;
					int imgSize = Bimp.tempSelectBitmap.size();
					for (int i = 0; i < imgSize; i ++) {
						try {
							// The counter is 1-based: with 3 images the dialog shows "1/3" to
							// "3/3" and the files are compressImg1.png to compressImg3.png.
							number = String.valueOf(i + 1);
							updateDialogText("正在处理图片上传..." + number + "/" + imgSize);
							bitmap = Bimp.tempSelectBitmap.get(i).getBitmap();
							String compressPath = MyConstantsbase.compressPath + "compressImg" + number + ".png";
							UtilTools.saveImageToSD(context, compressPath, bitmap, 60);
							listFile.add(new File(compressPath));
						} catch (OutOfMemoryError e) {
							if(null != bitmap && !bitmap.isRecycled()){
								bitmap.recycle();
								bitmap = null;
			            	}
							System.gc();
						}
					}
					// The dialog is closed before the result message is sent, on both the success
					// and the failure path.
					UtilTools.cancelDialog();
					msg.what = 1;
				} catch (Exception e) {
					UtilTools.cancelDialog();
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				addTopicHandler.sendMessage(msg);
			}
    	}.start();
	}
	
	/**更新对话框文本*/
    private static void updateDialogText(String btnText){
    	Message msg = null;
    	// If mHandler is null the progress update is dropped and the work carries on.
    	if(mHandler != null){
    		msg = mHandler.obtainMessage();
		}else{
			return;
		}
    	Bundle bundle = new Bundle();
    	bundle.putString("text", btnText);
    	msg.what = MyConstantsbase.UPDATEDIALOG;
		msg.setData(bundle);
		msg.sendToTarget();
    }
    
    
    /**对话框更新的消息*/
    static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	if(msg.what == MyConstantsbase.UPDATEDIALOG){
        		//更新对话框
        		UtilTools.setDialogText(msg);
        	}
        	return false;
        }
    });
	
}
