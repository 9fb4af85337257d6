/*
 * Read-only holder of a WeChat access_token reply's errcode, errmsg and openid. errcode starts as
 * an empty string, not null.
 */
package com.jalnotra.bean;

/**
 * 微信 access_token 接口的返回
 */

public class AccessToken {

    private String errcode = ""; // 错误码，成功时没有此字段
    private String errmsg; // 错误信息
    private String openid; // 用户openid

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getOpenid() {
        return openid;
    }
}
