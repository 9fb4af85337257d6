/*
 * Result holder for a list of circles, with ret and msg for the outcome and data holding the
 * Circle entries.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 圈子列表结果
 */

public class CircleListResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<Circle> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<Circle> getData() {
        return data;
    }
}
