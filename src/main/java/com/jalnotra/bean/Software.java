/*
 * Describes one installed app that can be offered as a share target: a display title, the app and
 * package names, the launcher class and the icon, all filled in through setters.
 */
package com.jalnotra.bean;

import android.graphics.drawable.Drawable;

/**
 * 可分享的应用
 */

public class Software {

    private String title; // 显示名
    private String appName; // 应用名
    /**
     * The package name and the launcher class name together can name an explicit component for an
     * Intent.
     */
    private String packageName; // 包名
    private String appLauncherClassName; // 启动类名
    /**
     * Holds a Drawable, so unlike most of the beans here this class is not Serializable and cannot
     * travel as an intent extra.
     */
    private Drawable appIcon; // 图标

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getAppLauncherClassName() {
        return appLauncherClassName;
    }

    public void setAppLauncherClassName(String appLauncherClassName) {
        this.appLauncherClassName = appLauncherClassName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
