/*
 * Result holder for claiming a gift: ret and msg give the outcome, and data is a WelfareGift.
 */
package com.jalnotra.bean;

/**
 * 领取礼包结果（data 带卡号 cardnumber）
 */

public class DrawGiftResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private WelfareGift data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public WelfareGift getData() {
        return data;
    }
}
