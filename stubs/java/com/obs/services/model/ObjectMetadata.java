// Stands in for Huawei OBS's com.obs.services.model.ObjectMetadata: size and type of a stored object.
package com.obs.services.model;

public class ObjectMetadata {
	private Long contentLength = 0L;
	private String contentType;

	public Long getContentLength() {
		return contentLength;
	}

	public void setContentLength(Long contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
