/*
 * Builds storage paths when the class loads: a data folder under external storage, an images
 * folder inside it, and a Download folder inside that, which ImageLoader uses as its disk cache.
 */
package com.lormebex.promoter.util;

import android.os.Environment;

/*
 * @description 常量
 */
public class Constant {
	public static final String VERSION_CODE = "1.0.1";
	/**
	 * 数据文件夹
	 */
	public static final String DATA_DIR = "/Hoolai/teamun";
	public static final String BASE_DATA_DIR = Environment
			.getExternalStorageDirectory().toString() + DATA_DIR;
	/**
	 * 图片缓存文件夹
	 */
	public static final String PATH_IMAGE_DIR = BASE_DATA_DIR + "/images";
	/**
	 * 下载的路径
	 */
	public static final String PATH_DOWNLOAD_DIR = PATH_IMAGE_DIR + "/Download";

}
