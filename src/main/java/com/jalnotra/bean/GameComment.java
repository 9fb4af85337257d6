/*
 * Serializable comment on a game: author, content, floor, time, like count and replies. Only
 * support has a setter, so the like count is the one value that can change on this object.
 */
package com.jalnotra.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏评论
 */

public class GameComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id; // 评论id
    private String commentid; // 评论组id
    private String nickname; // 昵称
    private String avatar; // 头像
    private String content; // 内容
    private String floor; // 楼层
    private String format_time; // 时间
    /**
     * Held as text, so changing the count means parsing it: for example "7" becomes 7, 1 is added,
     * and "8" is stored.
     */
    private String support; // 赞数
    private String reply; // "1" 表示有回复
    /**
     * The reply flag is a separate field, and nothing in this class keeps it in agreement with
     * this list.
     */
    private List<GameCommentReply> replycontent; // 回复

    public String getId() {
        return id;
    }

    public String getCommentid() {
        return commentid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getFloor() {
        return floor;
    }

    public String getFormat_time() {
        return format_time;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public String getReply() {
        return reply;
    }

    public List<GameCommentReply> getReplycontent() {
        return replycontent;
    }
}
