/*
 * Serializable, read-only game theme: an integer id and its display name, both exposed through
 * getters only.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 游戏题材
 */

public class GameTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cateid; // 题材id
    private String name; // 题材名

    public int getCateid() {
        return cateid;
    }

    public String getName() {
        return name;
    }
}
