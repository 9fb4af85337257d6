/*
 * Serializable, read-only list entry for a game guide: id, column id, title, picture and publish
 * time. All are held as strings, so numbers such as catid or the seconds in inputtime must be
 * parsed before arithmetic.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 游戏攻略列表项
 */

public class GameStrategy implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id; // 攻略id
    private String catid; // 栏目id，"0" 表示无
    private String title; // 标题
    private String thumb; // 图片
    private String inputtime; // 发布时间（秒）

    public String getId() {
        return id;
    }

    public String getCatid() {
        return catid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getInputtime() {
        return inputtime;
    }
}
