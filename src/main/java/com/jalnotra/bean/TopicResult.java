package com.jalnotra.bean;

import java.util.List;

/**
 * 话题列表结果
 */

public class TopicResult {

    /**
     * Server reply carrying a bare list of topics with a return code and a message.
     */
    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private List<Topic> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<Topic> getData() {
        return data;
    }
}
