/*
 * Serializable circle record. Only qid takes part in equals and hashCode, so separately parsed
 * copies of one circle behave as one key in hash-based sets and maps.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 圈子信息
 */

public class Circle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qid; // 圈子id
    private String name; // 圈子名
    private String thumb; // 图标
    private String introduce; // 介绍
    private String banzhu; // 版主
    private String banzhuid; // 版主id
    private String isjoin; // 是否已关注 "1"/"0"
    private String type; // 类型

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getBanzhu() {
        return banzhu;
    }

    public String getBanzhuid() {
        return banzhuid;
    }

    public String getIsjoin() {
        return isjoin;
    }

    public void setIsjoin(String isjoin) {
        this.isjoin = isjoin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 同一个圈子（qid 相同）来自不同的解析结果时也视为相等，关注列表据此移除。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Circle)) {
            return false;
        }
        Circle other = (Circle) o;
        // Two null qids count as equal. For example, qid "12" matches any other Circle with qid
        // "12", whatever its name or isjoin.
        return qid == null ? other.qid == null : qid.equals(other.qid);
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal circles share a hash, and a null qid hashes to 0. Because
        // setQid changes this value, a Circle's qid must not change while it sits in a hash-based
        // set or map.
        return qid == null ? 0 : qid.hashCode();
    }
}
