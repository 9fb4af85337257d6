/*
 * Serializable item for a verification-code picker. It pairs a position and a Bitmap image with
 * the character that image stands for and a selected flag. toString prints all four values, with
 * the Bitmap shown through its own toString.
 */
package com.jalnotra.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 验证码
 *
 */

public class MyCode implements Serializable{


    /**
     * Explicit serialVersionUID, so the serialized form stays stable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -7187211437413395660L;

    private int position; // 位置
    private Bitmap mybitmap; // 验证码图片
    private String mycode; // 对应的字母或数字
    private boolean isselected; // 是否被选中状态

    @Override
    public String toString() {
        return "MyCode [position=" + position + ", mybitmap=" + mybitmap
                + ", mycode=" + mycode + ", isselected=" + isselected + "]";
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getMybitmap() {
        return mybitmap;
    }

    public void setMybitmap(Bitmap mybitmap) {
        this.mybitmap = mybitmap;
    }

    public String getMycode() {
        return mycode;
    }

    public void setMycode(String mycode) {
        this.mycode = mycode;
    }

    /**
     * The getter for isselected is named isIsselected, following the field name.
     */
    public boolean isIsselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }

}
