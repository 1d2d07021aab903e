/*
 * Carries one article's data: its database and server ids, title, publish and store times, cover
 * image and the first three gallery images, source, link, display time and click count. equals and
 * hashCode read only mId, so lists and sets treat two rows with the same article id as one,
 * whatever their database ids.
 */
package com.hs.tutu_android.bean;

import java.io.Serializable;

/**
 * An article of the news list, stored one row each. Two entities are the same article when their
 * mId (the server's article id) is equal.
 */
public class NewsEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	//数据库主键
	public int id;
	//文章ID
	private String mId;
	private String title;
	private String method;
	//发布时间
	private long ptime;
	//入库时间
	private long inserttime;
	//封面图
	private String img;
	//图片集前三张
	private String img1;
	private String img2;
	private String img3;
	//来源
	private String source;
	private String newsUrl;
	//显示的时间
	private String time;
	//点击次数
	private int clicknum;

	public String getMId() {
		return mId;
	}

	public void setMId(String mId) {
		this.mId = mId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public long getPtime() {
		return ptime;
	}

	public void setPtime(long ptime) {
		this.ptime = ptime;
	}

	public long getInserttime() {
		return inserttime;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getClicknum() {
		return clicknum;
	}

	public void setClicknum(int clicknum) {
		this.clicknum = clicknum;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof NewsEntity))
			return false;
		// A null mId matches nothing but the same object, so two entities without ids are never
		// equal, even to each other.
		return mId != null && mId.equals(((NewsEntity) o).mId);
	}

	@Override
	public int hashCode() {
		// A null mId hashes to 0. This agrees with equals, because equal entities always share a
		// non-null mId.
		return mId == null ? 0 : mId.hashCode();
	}
}
