/*
 * Server reply for the gold history: a return code, a message, and the list of GoldRecord entries.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 金币记录结果
 */

public class GoldRecordResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<GoldRecord> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<GoldRecord> getData() {
        return data;
    }
}
