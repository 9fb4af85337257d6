/*
 * Server reply for the featured page: a return code, a message and a single SelectData payload,
 * with no setters.
 */
package com.jalnotra.bean;

/**
 * 精选页结果
 */

public class SelectGameResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private SelectData data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public SelectData getData() {
        return data;
    }
}
