/*
 * Result holder for a single circle, with ret and msg for the outcome and the Circle in data.
 */
package com.jalnotra.bean;

/**
 * 圈子结果
 */

public class CircleResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private Circle data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Circle getData() {
        return data;
    }
}
