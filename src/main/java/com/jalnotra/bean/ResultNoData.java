/*
 * Reply type for calls such as posting, where AddBulletinClass checks only ret and msg.
 */
package com.jalnotra.bean;

/**
 * 只有返回码和提示信息的结果
 */

public class ResultNoData {

    private int ret; // 0 = 成功
    private String msg; // 提示信息

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
