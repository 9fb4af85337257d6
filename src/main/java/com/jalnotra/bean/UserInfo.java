/*
 * Serializable profile and session record for a user. Some getters fill in defaults and write them
 * back: signdays becomes "0" and userid becomes "". getSex also rewrites the stored code into a
 * display label. The two-argument setters for avatar, point and nickname send a
 * LocalBroadcastManager broadcast with one shared action and an "action" extra naming what
 * changed, so registered screens can refresh.
 */
package com.jalnotra.bean;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * 用户信息
 *
 */

public class UserInfo implements Serializable {


    private static final long serialVersionUID = 1294096849124749790L;

    private String userid; // 用户ID

    private String username;

    private String phpssouid;

    private String email; // email

    private String mobile; // 手机号

    /**
     * Starts as an empty string rather than null, like the three connect id fields below.
     */
    private String avatar = ""; // 头像

    private String nickname; // 昵称

    private String sessionid; // 会话id

    private String signdays; // 连续签到的天数

    private String signdate; // 签到日期

    private String point; // 积分

    private String sex; // 性别

    private String modelid;

    private String wx_connectid_xk = "";

    private String qq_connectid_xk = "";

    private String sina_connectid_xk = "";

    public String getWx_connectid_xk() {
        return wx_connectid_xk;
    }

    public void setWx_connectid_xk(String wx_connectid_xk) {
        this.wx_connectid_xk = wx_connectid_xk;
    }

    public String getQq_connectid_xk() {
        return qq_connectid_xk;
    }

    public void setQq_connectid_xk(String qq_connectid_xk) {
        this.qq_connectid_xk = qq_connectid_xk;
    }

    public String getSina_connectid_xk() {
        return sina_connectid_xk;
    }

    public void setSina_connectid_xk(String sina_connectid_xk) {
        this.sina_connectid_xk = sina_connectid_xk;
    }

    public String getSigndate() {
        return signdate;
    }

    public void setSigndate(String signdate) {
        this.signdate = signdate;
    }

    public String getSigndays() {
        // Only null becomes "0", and it is stored; an empty string is returned as is.
        if (signdays == null) {
            signdays = "0";
        }
        return signdays;
    }

    public void setSigndays(String signdays) {
        this.signdays = signdays;
    }

    public String getSex() {
        // "1" maps to 女 (female), "2" to 男 (male) and null to 未选择 (not selected); other values
        // pass through. The label overwrites the field, so a second call returns the label
        // unchanged and the raw code is no longer serialized.
        if (sex == null) {
            sex = "未选择";
        } else {
            if (sex.equals("1")) {
                sex = "女";
            } else if (sex.equals("2")) {
                sex = "男";
            }
        }
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Sets the avatar, then sends a local in-process broadcast: action
     * "com.jalnotra.xinkuai.logintype" with extra "action" set to the edit-head-icon value. A null
     * context only sets the field.
     */
    public void setAvatar(String avatar, Context context) {
        this.avatar = avatar;
        if (context != null) {
            // 通知其他界面更新头像
            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(context);
            Intent intent = new Intent();
            intent.setAction("com.jalnotra.xinkuai.logintype");
            intent.putExtra("action", "com.jalnotra.xinkuai.action.editheadicon");
            broadcastManager.sendBroadcast(intent);
        }
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * Same pattern as setAvatar(String, Context), but the extra names the gold-count change. A
     * null context only sets the field.
     */
    public void setPoint(String point, Context context) {
        this.point = point;
        if (context != null) {
            // 通知其他界面更新金币
            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(context);
            Intent intent = new Intent();
            intent.setAction("com.jalnotra.xinkuai.logintype");
            intent.putExtra("action", "com.jalnotra.xinkuai.action.editgoldnum");
            broadcastManager.sendBroadcast(intent);
        }

    }

    public String getUserid() {
        // A null id is replaced by "" and stored, so callers never get null.
        if (userid == null) {
            userid = "";
        }
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPhpssouid() {
        return phpssouid;
    }

    public void setPhpssouid(String phpssouid) {
        this.phpssouid = phpssouid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        // Falls back to username when the nickname is null or empty. Unlike the other defaulting
        // getters, this one does not store the fallback.
        if (nickname == null || nickname.equals("")) {
            return username;
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Same broadcast pattern as the avatar and point setters, with the extra naming the nickname
     * change. A null context only sets the field.
     */
    public void setNickname(String nickname, Context context) {
        this.nickname = nickname;
        if (context != null) {
            // 通知其他界面更新昵称
            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(context);
            Intent intent = new Intent();
            intent.setAction("com.jalnotra.xinkuai.logintype");
            intent.putExtra("action", "com.jalnotra.xinkuai.action.editnick");
            broadcastManager.sendBroadcast(intent);
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getModelid() {
        return modelid;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

}
