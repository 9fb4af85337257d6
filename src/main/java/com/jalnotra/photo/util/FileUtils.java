package com.jalnotra.photo.util;

import com.jalnotra.utils.MyConstantsbase;

/**
 * Where camera pictures are written: the folder UtilTools.isFolderExist("imageview/") creates.
 */
public class FileUtils {
	public static String SDPATH = MyConstantsbase.ROOT + "imageview/";
}
