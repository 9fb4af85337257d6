/*
 * Serializable data holder for a post: ids, author fields, input time, content, counters and
 * picture URLs. The counter getters (cai, support, commentview, focusnum) turn a null or empty
 * value into "0" and store it, so reading them changes the field. getNickname likewise replaces a
 * nickname that UtilTools recognises as a mobile number with its masked form and keeps that form.
 */
package com.jalnotra.bean;

import com.jalnotra.utils.UtilTools;

import java.io.Serializable;
import java.util.List;

/**
 * 公告，帖子信息
 *
 */

public class Bulletin implements Serializable {

    /**
     * Explicit serialVersionUID, so serialized instances stay readable across builds as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 5252129882247415591L;

    private String did; // 帖子id
    private String username; // 系统用户名
    private String inputtime; // 发布时间
    private String quanzi;
    private String content; // 帖子信息
    private String cai; // 踩 总数
    private String qid;
    private String support; // 赞 总数
    private List<String> pictureurls; // 图片地址
    private int islike; // 是否关注
    private String userid; // 用户id
    private String commentview; // 回复数
    private String nickname; // 用户昵称
    private String avatar; // 用户头像
    private String focusnum; // 关注数

    public String getCai() {
        // A missing count is written back as "0", so later reads and serialization also see "0".
        if (cai == null || cai.equals("")) {
            cai = "0";
        }
        return cai;
    }

    public void setCai(String cai) {
        this.cai = cai;
    }

    public String getSupport() {
        // Same null-or-empty to "0" rule as getCai, stored back into the field.
        if (support == null || support.equals("")) {
            support = "0";
        }
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCommentview() {
        // Same null-or-empty to "0" rule as the other counters.
        if (commentview == null || commentview.equals("")) {
            commentview = "0";
        }
        return commentview;
    }

    public void setCommentview(String commentview) {
        this.commentview = commentview;
    }

    public String getFocusnum() {
        // Same null-or-empty to "0" rule as the other counters.
        if (focusnum == null || focusnum.equals("")) {
            focusnum = "0";
        }
        return focusnum;
    }

    public void setFocusnum(String focusnum) {
        this.focusnum = focusnum;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public List<String> getPictureurls() {
        return pictureurls;
    }

    public void setPictureurls(List<String> pictureurls) {
        this.pictureurls = pictureurls;
    }

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    public String getQuanzi() {
        return quanzi;
    }

    public void setQuanzi(String quanzi) {
        this.quanzi = quanzi;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        // A null nickname is returned as null. A recognised mobile number is masked, and the
        // masked value replaces the stored one, so serializing after a read keeps the masked form.
        if (nickname != null) {
            if (UtilTools.isMobileNO(nickname)){
                // 手机号
                nickname = UtilTools.maskMobilePhone(nickname);
            }
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
