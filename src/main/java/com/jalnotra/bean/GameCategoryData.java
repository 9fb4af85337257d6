/*
 * Holds two category lists, GameTheme and GameType. The getters and setters use names that differ
 * from the fields ticai and type, and they return or store the lists as given.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 游戏分类信息
 *
 */

public class GameCategoryData {

    private List<GameTheme> ticai;
    private List<GameType> type;

    public List<GameTheme> getGameTheme() {
        return ticai;
    }

    public void setGameTheme(List<GameTheme> gametheme) {
        this.ticai = gametheme;
    }

    public List<GameType> getGameType() {
        return type;
    }

    public void setGameType(List<GameType> gametype) {
        this.type = gametype;
    }
}
