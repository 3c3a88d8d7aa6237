package com.nortetor.ip360.bean;

/**
 * One row of the downloaded-media table: the server record id and the local file it was saved to.
 */
public class DbBean {
	private String pkValue;
	private String resourceUrl;

	public String getPkValue() {
		return pkValue;
	}

	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
}
