/*
 * Serializable, read-only pair of a replier's name and the reply text, one entry of GameComment's
 * replycontent list.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 游戏评论的回复
 */

public class GameCommentReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name; // 回复人
    private String content; // 内容

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
