package com.hs.tutu_android.bean;

import java.io.Serializable;

/**
 * What a share sends: the title, the link (titleUrl), the image and the shared article's id.
 */
public class ShareBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String titleUrl;
	private String imgUrl;
	private String mId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getmId() {
		return mId;
	}
}
