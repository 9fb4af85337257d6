/*
 * One entry of a prompt list: the text, and whether it came from history. Both are set in the
 * constructor and can be changed later through the setters.
 */
package com.jalnotra.bean;

/**
 * 提示列表 提示数据
 *
 */

public class PromptData {
    /**
     * 提示文本
     */
    private String txt;
    /**
     * 是否为历史记录
     */
    private boolean isHistory;

    public PromptData(String txt, boolean isHistory) {
        this.txt = txt;
        this.isHistory = isHistory;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

}
