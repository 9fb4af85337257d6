/*
 * Result holder for one game, with ret and msg for the outcome and the GameDetail in data.
 */
package com.jalnotra.bean;

/**
 * 游戏详情结果
 */

public class GameDetailResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private GameDetail data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public GameDetail getData() {
        return data;
    }
}
