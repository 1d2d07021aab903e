package com.hs.tutu_android.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 列表图片显示样式
 */
public class Options {

	/**
	 * Images cached in memory and on disk; the given drawable shows while an image loads, when it
	 * has no address and when it fails.
	 */
	public static DisplayImageOptions getListOptions(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
