/*
 * Server reply for one circle's page: a return code, a message, and a payload that pairs the
 * circle itself with its list of topics.
 */
package com.jalnotra.bean;

import java.util.List;

/**
 * 圈子话题列表结果
 */

public class TopicListResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private Data data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * 圈子信息及其话题
     */
    public static class Data {

        /**
         * The circle and the list of topics arrive together, so one request fills both the header
         * and the list.
         */
        private Circle quanzi; // 圈子
        private List<Topic> topic; // 话题

        public Circle getQuanzi() {
            return quanzi;
        }

        public List<Topic> getTopic() {
            return topic;
        }
    }
}
