/* Stand-in for xUtils 2's BitmapDisplayConfig, written for this project: the app sets drawables that nothing reads. */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {

	public void setLoadingDrawable(Drawable loadingDrawable) {
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
	}
}
