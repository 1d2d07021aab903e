/* Stand-in for xUtils 2's BitmapUtils, written for this project: the app loads no image through it. */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}
}
