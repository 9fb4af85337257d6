/*
 * Server reply to a like, shaped like the other result classes: a return code, a message and one
 * Praise payload.
 */
package com.jalnotra.bean;

/**
 * 赞的结果（data.support 为新的赞数）
 */

public class PraiseResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private Praise data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Praise getData() {
        return data;
    }
}
