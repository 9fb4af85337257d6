/*
 * Version, size, release notes and download url of an app update, read from the server and
 * Serializable so it can be passed between screens.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 应用更新信息
 */

public class UpdateApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appversion; // 版本
    private String filesize; // 大小
    private String description; // 更新说明
    private String url; // 下载地址

    public String getAppversion() {
        return appversion;
    }

    public String getFilesize() {
        return filesize;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The notes are the only field with a setter, so a caller can rewrite the text it shows.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }
}
