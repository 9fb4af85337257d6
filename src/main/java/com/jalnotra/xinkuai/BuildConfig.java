package com.jalnotra.xinkuai;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
