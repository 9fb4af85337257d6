/*
 * Carries a post's picture urls and the page to open at; PicGallery reads it from an intent extra,
 * so it must stay Serializable.
 */
package com.jalnotra.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图片浏览数据
 */

public class Pic implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> picurl; // 图片地址
    private int position; // 当前位置

    public List<String> getPicurl() {
        return picurl;
    }

    public void setPicurl(List<String> picurl) {
        this.picurl = picurl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
