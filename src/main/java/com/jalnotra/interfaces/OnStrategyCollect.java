/*
 * Callback contract whose single method receives a boolean collect flag for a strategy.
 */
package com.jalnotra.interfaces;

public interface OnStrategyCollect {
    void onStrategy(boolean isCollect);
}
