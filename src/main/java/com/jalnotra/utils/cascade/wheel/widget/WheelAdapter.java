package com.jalnotra.utils.cascade.wheel.widget;

/**
 * 自定义wheel AdapterView的接口
 */
public interface WheelAdapter {
	/**
	 * 从一个特定位置获得一个元素
	 */
	String getItem(int index);
	
	/**
	 * 从一个适配器获得元素的数量
	 */
	int getItemsCount();
	
	/**
	 * 返回项目字符串的最大长度
	 */
	int getMaximumLength();
}
