package com.jalnotra.photo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen for the reply or post being written, shared by the screens that write it
 * and the album and preview screens.
 */
public class Bimp {
	/** The most pictures one reply or post can carry. */
	public static final int LIMIT = 8;
	/**
	 * How far the reply grid has caught up with tempSelectBitmap; never above its size.
	 */
	public static int max = 0;
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
