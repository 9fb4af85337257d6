package com.jalnotra.mine.myactivity;

/**
 * Second page of MyActivity (my activities). There is no server call for activities, so like the
 * first page it only says there are none.
 */
public class MyActivityApp extends ActivityArea {

	public static MyActivityApp newInstance() {
		return new MyActivityApp();
	}
}
