/*
 * Callback contract whose single method receives a boolean collect flag for a game.
 */
package com.jalnotra.interfaces;

public interface OnGameCollect {
    void onGame(boolean isCollect);
}
