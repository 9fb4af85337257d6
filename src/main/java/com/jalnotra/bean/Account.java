/*
 * Serializable record of one locally saved account: a database row id, login name and password,
 * display name and avatar, and the id and source of a third-party login. Every field has a plain
 * getter and setter with no checks, so the string fields may be null and _id is 0 until set.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 本地保存的帐号（切换帐号用）
 */

public class Account implements Serializable {

    /**
     * Fixed, so a serialized Account can still be read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private int _id; // 数据库id
    private String username; // 用户名
    private String password; // 密码
    private String nickname; // 昵称
    private String thumb; // 头像
    private String connectid; // 第三方帐号id
    private String from; // 第三方来源

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getConnectid() {
        return connectid;
    }

    public void setConnectid(String connectid) {
        this.connectid = connectid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
