/*
 * Result holder for one post: ret and msg carry the outcome, and data holds the Bulletin itself.
 */
package com.jalnotra.bean;

/**
 * 帖子详情结果
 */

public class BulletinResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private Bulletin data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Bulletin getData() {
        return data;
    }
}
