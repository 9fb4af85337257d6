/*
 * Result holder for a post's replies: ret and msg carry the outcome, and data holds the list of
 * BulletinComment entries.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 帖子回复列表结果
 */

public class BulletinCommentResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<BulletinComment> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<BulletinComment> getData() {
        return data;
    }
}
