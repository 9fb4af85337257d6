/*
 * Callback contract whose single method receives a boolean collect flag for a bulletin.
 */
package com.jalnotra.interfaces;

public interface OnBulletinCollect {
    void onBulletin(boolean isCollect);
}
