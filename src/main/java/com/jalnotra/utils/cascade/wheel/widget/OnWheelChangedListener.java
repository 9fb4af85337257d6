package com.jalnotra.utils.cascade.wheel.widget;

/**
 * 滚轮更改的监听器
 * 在滚轮当前项目改变之后需要监听滚轮的改变
 * 得到新的值
 */
public interface OnWheelChangedListener {
    /**
     *当前项目改变时调用回调
     * @param wheel 滚轮
     * @param oldValue 旧的滚轮值
     * @param newValue 新的滚轮值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
