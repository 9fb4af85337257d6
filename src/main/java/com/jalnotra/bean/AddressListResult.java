/*
 * Result holder for the address list: ret and msg report the outcome, and data holds the
 * AddressList entries.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 收货地址列表结果
 */

public class AddressListResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<AddressList> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<AddressList> getData() {
        return data;
    }
}
