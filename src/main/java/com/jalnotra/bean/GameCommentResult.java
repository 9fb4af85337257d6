/*
 * Result holder for a game's comments, with ret and msg for the outcome and data holding the
 * GameComment entries.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 游戏评论列表结果
 */

public class GameCommentResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<GameComment> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<GameComment> getData() {
        return data;
    }
}
