// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (sign-in and sharing service): keeps the
// context it is started with and hands out the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx;
	}

	public static void stopSDK(Context ctx) {
	}

	/** The platform of that name, or null for a name it does not know. */
	public static Platform getPlatform(String name) {
		switch (name) {
		case QQ.NAME: return new QQ(context);
		case QZone.NAME: return new QZone(context);
		case SinaWeibo.NAME: return new SinaWeibo(context);
		case TencentWeibo.NAME: return new TencentWeibo(context);
		case Renren.NAME: return new Renren(context);
		case Wechat.NAME: return new Wechat(context);
		case WechatMoments.NAME: return new WechatMoments(context);
		default: return null;
		}
	}
}
