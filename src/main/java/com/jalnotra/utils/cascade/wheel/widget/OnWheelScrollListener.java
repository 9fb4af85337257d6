package com.jalnotra.utils.cascade.wheel.widget;

/**
 * 滚轮滚动监听程序接口定义
 */
public interface OnWheelScrollListener {
    /**
     * 当滚轮开始滚动时候，回调被调用
     * @param wheel WheelView对象
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 当滚轮滚动完成时候，回调被调用
     * @param wheel WheelView对象
     */
    void onScrollingFinished(WheelView wheel);
}
