/*
 * Server reply to a dislike: a return code, a message, and a Bulletin payload rather than a type
 * of its own.
 */
package com.jalnotra.bean;

/**
 * 踩的结果（data.cai 为新的踩数）
 */

public class StepResult {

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
