/*
 * Serializable container for two GameDetail lists, recommendations and games. The getters return
 * the stored lists directly, or null if they were never set.
 */
package com.jalnotra.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 精选，推荐信息
 *
 */

public class SelectData implements Serializable {

    private static final long serialVersionUID = 2589269560568539725L;

    private List<GameDetail> rec; // 推荐
    private List<GameDetail> game; // 游戏

    public List<GameDetail> getGame() {
        return game;
    }

    public void setGame(List<GameDetail> game) {
        this.game = game;
    }

    public List<GameDetail> getRec() {
        return rec;
    }

    public void setRec(List<GameDetail> rec) {
        this.rec = rec;
    }

}
