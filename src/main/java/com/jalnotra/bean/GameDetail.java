/*
 * Serializable game record that carries two kinds of state. One is descriptive data: id, title,
 * icons, descriptions, apk url, package name, screenshots and the ids of the related comments and
 * circle. The other is local download state: status, progress, bytes done, total length and a
 * dirty flag. The public fields rowId, created, elapsedTime, lastStarted and parts hold the
 * download task's bookkeeping and are read and written directly, not through accessors. toString
 * prints only the identifying and download fields.
 */
package com.jalnotra.bean;

import com.jalnotra.utils.download.PartInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏信息（服务器返回的游戏数据，及本地下载状态）
 */

public class GameDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id; // 游戏id
    private String specialid; // 专题id，"0" 表示无
    private String title; // 游戏名
    private String type; // 类型
    private String thumb; // 图标
    private String logo; // 横幅图片
    private String brief; // 简介
    private String description; // 描述
    private String appdesc; // 应用描述
    private String extra; // 推荐语
    private String catname; // 分类名
    private String language; // 语言
    private String filesize; // 文件大小（显示文本）
    private String apkurl; // 安装包地址
    private String packageName; // 包名
    private String url; // 详情/分享地址
    private String commentid; // 评论id
    private String qid; // 圈子id
    private List<String> pictureurls; // 截图地址
    private int islike; // 是否关注 1/0
    private int downloadStatus; // 下载状态
    /**
     * Stored apart from downloadSize and length. With length 2,000,000 and downloadSize 500,000
     * the matching percentage is 25, but nothing here computes or checks it.
     */
    private int downloadProgress; // 下载进度 0-100
    private long downloadSize; // 已下载字节数
    /**
     * A long, so files over 2 GB fit, which an int byte count would overflow.
     */
    private long length; // 文件总字节数
    private boolean dirty; // 状态有变化，待存库

    // 下载任务使用的本地数据
    public long rowId; // xinkuai_game 表的 _id
    public long created; // 创建时间
    public long elapsedTime; // 已用下载时间
    public long lastStarted; // 上次开始下载的时间
    /**
     * Null by default, so it holds no parts until assigned. As a public array, any holder can
     * replace it or change its entries in place.
     */
    public PartInfo[] parts; // 分段下载信息

    public String getId() {
        return id;
    }

    public String getSpecialid() {
        return specialid;
    }

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLogo() {
        return logo;
    }

    public String getBrief() {
        return brief;
    }

    public String getDescription() {
        return description;
    }

    public String getAppdesc() {
        return appdesc;
    }

    public String getExtra() {
        return extra;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getCommentid() {
        return commentid;
    }

    public String getQid() {
        return qid;
    }

    public List<String> getPictureurls() {
        return pictureurls;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Not clamped, so values outside 0 to 100 are stored as given.
     */
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Nothing here sets this flag automatically: setDownloadStatus, setDownloadProgress and the
     * other setters leave it unchanged, so a caller that changes them must also set it.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public String toString() {
        // Leaves out the descriptive fields, the screenshot list and the public download
        // bookkeeping fields, so two objects with equal output can still differ.
        return "GameDetail [id=" + id + ", specialid=" + specialid + ", title=" + title
                + ", apkurl=" + apkurl + ", packageName=" + packageName
                + ", downloadStatus=" + downloadStatus + ", downloadProgress=" + downloadProgress
                + ", downloadSize=" + downloadSize + ", length=" + length + "]";
    }
}
