/*
 * Groups a list of image items under a bucket name, with a separate public count field.
 */
package com.jalnotra.photo.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
