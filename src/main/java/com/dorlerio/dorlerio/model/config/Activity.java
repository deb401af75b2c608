/*
 * Read-only pair of a banner image URL and a link, with getters only.
 */
package com.dorlerio.dorlerio.model.config;

public class Activity {
	/**
	 * An absolute image URL.
	 */
	private String banner;
	private String url;

	public String getBanner() {
		return banner;
	}

	public String getUrl() {
		return url;
	}
}
