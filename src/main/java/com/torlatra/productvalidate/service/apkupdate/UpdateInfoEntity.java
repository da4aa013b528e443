/*
 * Holds one update answer, as UpdateInfoService fills it from the XML tags of the same names.
 */
package com.torlatra.productvalidate.service.apkupdate;

/**
 * The update server's answer. iMust: 0 optional, 1 forced, 2 test.
 */
public class UpdateInfoEntity {
	/**
	 * A null version makes UpdateInfoService discard the whole answer.
	 */
	private String version;
	/**
	 * Stays 0 when the tag is absent.
	 */
	private int iMust;
	private String description;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getiMust() {
		return iMust;
	}

	public void setiMust(int iMust) {
		this.iMust = iMust;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
