/*
 * One post as it appears in a topic list: the post and circle ids, the author's nickname and
 * avatar, the text, the post time, the reply count, a type flag and picture urls. Every field is
 * read-only and filled from server data. It is Serializable, so a Topic can be passed whole in an
 * intent extra.
 */
package com.jalnotra.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 话题，帖子列表项
 */

public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;

    private String did; // 帖子id
    private String qid; // 圈子id
    private String quanzi; // 圈子名
    private String nickname; // 昵称
    private String avatar; // 头像
    private String content; // 内容
    /**
     * Seconds since the epoch, held as text: parse it as a long and multiply by 1000 for Java
     * milliseconds, so "1400000000" becomes 1400000000000.
     */
    private String inputtime; // 发布时间（秒）
    /**
     * A count held as a string, so parse it before doing any arithmetic.
     */
    private String commentview; // 回复数
    private String type; // "1" 热门 "2" 精华 "3" 活动
    private List<String> pictureurls; // 图片地址

    public String getDid() {
        return did;
    }

    public String getQid() {
        return qid;
    }

    public String getQuanzi() {
        return quanzi;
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

    public String getInputtime() {
        return inputtime;
    }

    public String getCommentview() {
        return commentview;
    }

    public String getType() {
        return type;
    }

    public List<String> getPictureurls() {
        return pictureurls;
    }
}
