/*
 * Holds one comment: who wrote it (userId, name, icon), its text and its ctime. id and userId have
 * setters only.
 */
package com.hs.tutu_android.bean;

import java.io.Serializable;

/**
 * A comment on an article, as the server sends it. ctime is a "yyyy-MM-dd HH:mm:ss" stamp.
 */
public class CommentBean implements Serializable {

	/**
	 * Fixed, so serialized forms stay readable across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String icon;
	private String name;
	private String content;
	private String ctime;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
