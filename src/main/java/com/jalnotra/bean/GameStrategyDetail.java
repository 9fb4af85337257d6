/*
 * Serializable full game guide: ids, title, url, publish time, source, HTML body and a favourite
 * flag. All fields are read-only except islike, whose setter changes the favourite state on this
 * object alone.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 游戏攻略详情
 */

public class GameStrategyDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id; // 攻略id
    private String catid; // 栏目id
    private String specialid; // 专题id
    private String title; // 标题
    private String url; // 地址
    private String inputtime; // 发布时间
    private String copyfrom; // 来源
    private String content; // 内容（HTML）
    private int islike; // 是否收藏 1/0

    public String getId() {
        return id;
    }

    public String getCatid() {
        return catid;
    }

    public String getSpecialid() {
        return specialid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getInputtime() {
        return inputtime;
    }

    public String getCopyfrom() {
        return copyfrom;
    }

    public String getContent() {
        return content;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }
}
