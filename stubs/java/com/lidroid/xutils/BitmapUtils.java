/* Stand-in for xUtils 2's BitmapUtils, written for this project: holds its context; the app loads no image through it. */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}
}
