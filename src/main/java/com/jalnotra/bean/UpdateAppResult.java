/*
 * Server reply to an update check: a return code, a message and one UpdateApp.
 */
package com.jalnotra.bean;

/**
 * 应用更新结果
 */

public class UpdateAppResult {

    private int ret; // 0 = 成功
    private String msg; // 提示信息
    private UpdateApp data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public UpdateApp getData() {
        return data;
    }
}
