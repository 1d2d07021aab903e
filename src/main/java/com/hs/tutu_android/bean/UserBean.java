/*
 * Holds the signed-in user's profile: the app's user id (muid), nickname, avatar, and the
 * third-party platform, its name and the user's account id there. plat_name has a setter only.
 */
package com.hs.tutu_android.bean;

import java.io.Serializable;

/**
 * The signed-in user, stored as the first row of its table.
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;
	//数据库主键
	private int id;
	//用户ID
	private String muid;
	//昵称
	private String nick_name;
	//头像
	private String icon;
	//第三方平台的用户ID
	private String parentId;
	//登录平台，手机注册用户为PHONE
	private String plat;
	private String plat_name;
	//第三方平台代码：0新浪微博 2QQ 3人人 4腾讯微博
	private int source;

	/**
	 * MainActivity.loadUser copies this id into AppSettings.userId, which favourite and
	 * subscription rows are filtered by.
	 */
	public String getMuid() {
		return muid;
	}

	public void setMuid(String muid) {
		this.muid = muid;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPlat() {
		return plat;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	public void setPlat_name(String plat_name) {
		this.plat_name = plat_name;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
