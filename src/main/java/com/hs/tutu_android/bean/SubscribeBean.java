package com.hs.tutu_android.bean;

import java.io.Serializable;

/**
 * A source that can be subscribed, stored one row per user (muid). flag: 0 in step with the
 * server, 1 subscribed here and not yet synced, 2 unsubscribed here and not yet synced. Two beans
 * are the same source when their source_id is equal.
 */
public class SubscribeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	//数据库主键
	private int id;
	//订阅源ID
	private String source_id;
	private String title;
	private long ptime;
	private String icon;
	//订阅源名称
	private String source;
	private String summary;
	//所属用户ID
	private String muid;
	//订阅源类型
	private int systype;
	//同步标志
	private int flag;
	//入库时间
	private long inserttime;
	//未读数
	private int badger;
	private boolean checked;

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getPtime() {
		return ptime;
	}

	public void setPtime(long ptime) {
		this.ptime = ptime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setMuid(String muid) {
		this.muid = muid;
	}

	public int getSystype() {
		return systype;
	}

	public void setSystype(int systype) {
		this.systype = systype;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public int getBadger() {
		return badger;
	}

	public void setBadger(int badger) {
		this.badger = badger;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SubscribeBean))
			return false;
		return source_id != null && source_id.equals(((SubscribeBean) o).source_id);
	}

	@Override
	public int hashCode() {
		return source_id == null ? 0 : source_id.hashCode();
	}
}
