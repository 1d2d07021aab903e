// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a Platform has signed in.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userName;

	void sign(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** The stand-in accounts have no picture. */
	public String getUserIcon() {
		return "";
	}

	public void removeAccount() {
		userId = null;
		userName = null;
	}
}
