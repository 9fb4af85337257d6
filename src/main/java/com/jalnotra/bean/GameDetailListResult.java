/*
 * Result holder for a list of games, with ret and msg for the outcome and data holding the
 * GameDetail entries.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 游戏列表结果
 */

public class GameDetailListResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<GameDetail> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<GameDetail> getData() {
        return data;
    }
}
