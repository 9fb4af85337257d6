package com.jalnotra.utils.cascade.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器接口
 */
public interface WheelViewAdapter {

	/**
	 * 获得一个item对象，不可以是null
	 * 
	 * @param index
	 *            item对象的索引位置，其范围是：0..<code>getItemsCount() - 1</code>
	 * @param convertView
	 *            如果Item视图不可见，那么这个参数可能为空
	 * @param parent
	 *            返回的item视图将会放入的父的容器。
	 * @return item视图
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取指定元素的个数。
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * 获得一个item对象，是一个空的item。
	 * 
	 * @param convertView
	 *            如果item视图不可见的，那么这个参数可能为空
	 * @param parent
	 *            返回的item视图将会放入的父类视图容器
	 * @return item视图
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个观察 wheel adapter view数据回调
	 * 
	 * @param observer
	 *            DataSetObserver 观察者.
	 * @see #unregisterDataSetObserver(DataSetObserver)
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销观察 wheel adapter view. 停止数据回调
	 * 
	 * @param observer
	 *            DataSetObserver 观察者
	 * @see #registerDataSetObserver(DataSetObserver)
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
