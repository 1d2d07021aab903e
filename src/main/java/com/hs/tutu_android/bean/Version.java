/*
 * Holds what the server reports about its newest release: the version string, description, size
 * and download URL as text, and whether the update is required. size has a setter only.
 */
package com.hs.tutu_android.bean;

import java.io.Serializable;

/**
 * The newest app version the server offers. mustup is true when the update is required.
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;
	private String version;
	private String desc;
	private String size;
	private String url;
	private boolean mustup;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getMustup() {
		return mustup;
	}

	public void setMustup(boolean mustup) {
		this.mustup = mustup;
	}
}
