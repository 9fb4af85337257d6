/*
 * Serializable, read-only reply to a post: author, content, floor, time, attached picture urls and
 * the reply it answers. replycontent is itself a BulletinComment, so a quoted reply can carry its
 * own quoted reply in turn, one nested level per object.
 */
package com.jalnotra.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子回复
 */

public class BulletinComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bid; // 回复id
    private String userid; // 用户id
    private String nickname; // 昵称
    private String avatar; // 头像
    private String content; // 内容
    private String floor; // 楼层
    private String inputtime; // 回复时间（秒）
    private List<String> pictureurls; // 图片地址
    private BulletinComment replycontent; // 被回复的内容

    public String getBid() {
        return bid;
    }

    public String getUserid() {
        return userid;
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

    public String getInputtime() {
        return inputtime;
    }

    public List<String> getPictureurls() {
        return pictureurls;
    }

    public BulletinComment getReplycontent() {
        return replycontent;
    }
}
