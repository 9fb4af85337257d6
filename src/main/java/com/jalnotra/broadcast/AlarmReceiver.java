/*
 * Handles the sign-in reminder broadcast by recording that a reminder was sent, then opening the
 * sign-in dialog only for a logged-in user with reminders on who has not signed in today.
 */
package com.jalnotra.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotra.mine.MySignDialogActivity;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.DateUtils;
import com.jalnotra.utils.UtilTools;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        if("com.jalnotra.xinkuai.sign".equals(action)){
            // The flag is set before any check, so it is recorded even when no dialog is shown.
            AppConfig.getInstance().setIsSendSignNotice(true,context);//发送了签到提醒
            boolean isLogined= AppConfig.getInstance().getlogined(context);
            //设置的是否开启签到提醒
            boolean isOpenSignNotice=AppConfig.getInstance().getOpenSignNotice(context);
            UtilTools.getDateToString(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
            if(isLogined&&isOpenSignNotice){//用户处于登陆状态
                String signDate=  AppConfig.getInstance().getSignDate(context);
                String time= DateUtils.getInstance().getCurrentDate("yyyy-MM-dd");
                // The user counts as signed today only when the stored date string exactly matches
                // today's yyyy-MM-dd string.
                boolean isSign= signDate.equals(time);
                if(!isSign){
                    Intent dialogIntent=new Intent();
                    dialogIntent.setClass(context, MySignDialogActivity.class);
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs a new task.
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                }
            }
        }
    }
}
