/*
 * Result holder for a list of game guides, with ret and msg for the outcome and data holding the
 * GameStrategy entries.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 攻略列表结果
 */

public class GameStrategyResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<GameStrategy> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<GameStrategy> getData() {
        return data;
    }
}
