/*
 * Deletes the files directly inside the image cache folder, then shows a "done" toast. Subfolders
 * that are not empty stay, and a missing folder only shows the toast.
 */
package com.torlatra.productvalidate.common.util;

import android.content.Context;
import android.widget.Toast;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.config.SDCardConfig;

import java.io.File;

public class CleanCacheService {

	/**
	 * 清除图片缓存目录中的文件
	 */
	public static void cleanCache(Context context) {
		File[] files = new File(SDCardConfig.getImageCachePath(context)).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		Toast.makeText(context, R.string.clear_cache_done, Toast.LENGTH_SHORT).show();
	}
}
