/*
 * Result holder for game categories, with ret and msg for the outcome and one GameCategoryData
 * object in data.
 */
package com.jalnotra.bean;

/**
 * 游戏分类结果
 */

public class GameCategoryResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private GameCategoryData data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public GameCategoryData getData() {
        return data;
    }
}
