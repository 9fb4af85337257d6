/*
 * Server reply holding the details of one gift pack with a return code and a message.
 */
package com.jalnotra.bean;

/**
 * 礼包详情结果
 */

public class WelfareGiftResult {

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
