// Stand-in for ShareSDK's cn.sharesdk.renren.Renren platform (see Platform).
package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {
	public static final String NAME = "Renren";

	public Renren(Context context) {
		super(context, NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
		public String comment;
	}
}
