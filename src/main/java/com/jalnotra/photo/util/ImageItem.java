package com.jalnotra.photo.util;

import android.graphics.Bitmap;

/**
 * One chosen picture: its file and the decoded, scaled bitmap that is uploaded.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
