/*
 * Server reply to a daily sign-in: a return code, a message and a nested payload with the streak
 * and points.
 */
package com.jalnotra.bean;

/**
 * 签到结果
 */

public class SignResult {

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
     * 签到数据
     */
    public static class Data {

        /**
         * Both values arrive as strings, so a caller that needs numbers must parse them first.
         */
        private String num; // 连续签到天数
        private String point; // 积分

        public String getNum() {
            return num;
        }

        public String getPoint() {
            return point;
        }
    }
}
