/*
 * Result holder for one game guide, with ret and msg for the outcome and the GameStrategyDetail in
 * data.
 */
package com.jalnotra.bean;

/**
 * 攻略详情结果
 */

public class GameStrategyDetailResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private GameStrategyDetail data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public GameStrategyDetail getData() {
        return data;
    }
}
