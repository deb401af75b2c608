/*
 * Read-only pair of an image URL and a link, with getters only.
 */
package com.dorlerio.dorlerio.model.config;

public class Banner {
	/**
	 * An absolute image URL.
	 */
	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}
}
