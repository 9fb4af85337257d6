/*
 * Holds one game category read from server data: its id, name and picture, exposed through getters
 * only, with no setters.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 游戏类型
 */

public class GameType implements Serializable {

    private static final long serialVersionUID = 1L;

    private int catid; // 类型id
    private String catname; // 类型名
    private String thumb; // 类型图片

    public int getCatid() {
        return catid;
    }

    public String getCatname() {
        return catname;
    }

    public String getThumb() {
        return thumb;
    }
}
