/*
 * A news item extended with stored-record fields, each a plain getter and setter pair with no
 * checks. The slide view is transient, so serializing the entity leaves the view out and a
 * deserialized copy has it null.
 */
package com.hs.tutu_android.bean;

import com.hs.tutu_android.view.SlidingDeleteSlideView;

public class StoreEntity extends NewsEntity{


	private static final long serialVersionUID = 1L;
	//更新时间
	private long utime;
	//删除标志
	private int flag;
	//记录中保存的时间
	private long btime;
	//记录ID
	private String muid;
	//用来标识侧滑View
	public transient SlidingDeleteSlideView slideView;

	public long getUtime() {
		return utime;
	}

	public void setUtime(long utime) {
		this.utime = utime;
	}

	public int getFlag() {
		return flag;
	}


	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getBtime() {
		return btime;
	}


	public void setBtime(long btime) {
		this.btime = btime;
	}

	public String getMuid() {
		return muid;
	}

	public void setMuid(String muid) {
		this.muid = muid;
	}
	
	
	
}
