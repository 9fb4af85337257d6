/*
 * Server reply holding a list of gift packs with a return code and a message.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 礼包列表结果
 */

public class WelfareGiftListResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<WelfareGift> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<WelfareGift> getData() {
        return data;
    }
}
