/*
 * Server reply for the user's profile: a return code, a message and one UserInfo.
 */
package com.jalnotra.bean;

/**
 * 用户信息结果
 */

public class UserInfoResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private UserInfo data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getData() {
        return data;
    }
}
