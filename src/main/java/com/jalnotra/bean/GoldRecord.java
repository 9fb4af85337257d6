/*
 * One entry of a user's gold history, giving when, how much and what for; every field is a string
 * with a read-only getter.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 金币记录
 */

public class GoldRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String addtime; // 时间（秒）
    private String money; // 金币数
    private String payment; // 说明

    public String getAddtime() {
        return addtime;
    }

    public String getMoney() {
        return money;
    }

    public String getPayment() {
        return payment;
    }
}
