/*
 * Serializable description of one installed app: display name, package name, version name and
 * integer version code. Each is written through a plain setter with no checks, so unset string
 * fields stay null and the code stays 0.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 已安装应用信息
 */

public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName; // 应用名
    private String packageName; // 包名
    private String versionName; // 版本名
    private int versionCode; // 版本号

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
