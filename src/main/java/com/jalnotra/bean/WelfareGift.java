/*
 * One gift pack for a game: its ids, its names and icon, what it contains and how to use it, when
 * it is valid, the total and remaining stock, the card number and a url, plus whether the user
 * already holds one. It is Serializable so it can be handed to a detail screen.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 福利，礼包信息
 */

public class WelfareGift implements Serializable {

    private static final long serialVersionUID = 1L;

    private String snid; // 礼包id
    private String spid; // 游戏id
    private String title; // 标题
    private String name; // 礼包名
    private String thumb; // 图标
    private String description; // 礼包内容
    /**
     * Markup, so it must be rendered as HTML rather than set as plain text.
     */
    private String usemethod; // 使用方法（HTML）
    /**
     * Both times are text in the shown pattern, for example "2015-01-01 00:00:00", and need a
     * matching date format to parse.
     */
    private String timestart; // 开始时间 yyyy-MM-dd HH:mm:ss
    private String timeend; // 结束时间 yyyy-MM-dd HH:mm:ss
    private String amount; // 总数
    /**
     * The total and the remaining count are strings, so parse them before comparing or computing
     * how many have been taken.
     */
    private String unused; // 剩余数
    private String cardnumber; // 卡号
    private String url; // 地址
    /**
     * Unlike the other fields this one is an int: 1 means the user has taken one, 0 means not.
     */
    private int ishave; // 是否已领取 1/0

    public String getSnid() {
        return snid;
    }

    public String getSpid() {
        return spid;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public String getUsemethod() {
        return usemethod;
    }

    public String getTimestart() {
        return timestart;
    }

    public String getTimeend() {
        return timeend;
    }

    public String getAmount() {
        return amount;
    }

    public String getUnused() {
        return unused;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public String getUrl() {
        return url;
    }

    public int getIshave() {
        return ishave;
    }
}
