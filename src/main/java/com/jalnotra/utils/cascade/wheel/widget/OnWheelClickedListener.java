package com.jalnotra.utils.cascade.wheel.widget;

/**
 * 滚轮点击时候进行监听
 */
public interface OnWheelClickedListener {

    /**
     * 点击回调调用
     * @param wheel WheelView对象
     * @param itemIndex 被点击项目的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
