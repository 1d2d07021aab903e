// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a plain stand-in account. showUser signs
// in a stand-in user of the platform; share and followFriend complete. Every result reaches the
// PlatformActionListener on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_FOLLOWING_USER = 1;
	public static final int ACTION_SHARE = 2;
	public static final int ACTION_USER_INFOR = 3;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	/** Signs in the stand-in user of this platform; the account is the same on every sign-in. */
	public void showUser(String account) {
		// The account argument is ignored and no sign-in screen appears; ShareSDK would authorize
		// with the real platform and return that user's data.
		db.sign(name + "-standin-user", name + "用户");
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		// The params are ignored and nothing is posted, whereas ShareSDK sends the content to the
		// platform.
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	public void followFriend(String account) {
		complete(ACTION_FOLLOWING_USER, new HashMap<String, Object>());
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	public static class ShareParams {
		public String text;
		public String imageUrl;
		public String title;
		public String titleUrl;
		public String site;
		public String siteUrl;

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
