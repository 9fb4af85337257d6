/*
 * Serializable pair of strings, a post id and a support value, stored and returned as given with
 * no defaults or checks.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 用于赞、踩
 *
 */

public class Praise implements Serializable {

    private static final long serialVersionUID = -3298260038208365595L;

    private String did;
    private String support;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }
}
