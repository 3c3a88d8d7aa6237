/*
 * Inherits code and msg from ApiResponse, so callers check the code as with other answers before
 * reading the nested Datas; getDatas returns null while nothing has set it.
 */
package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** Where a record's certificate page is: datas.certificateUrl. */
public class CertificateInfoBean extends ApiResponse {
	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public void setDatas(Datas datas) {
		this.datas = datas;
	}

	public static class Datas {
		private String certificateUrl;

		public String getCertificateUrl() {
			return certificateUrl;
		}

		public void setCertificateUrl(String certificateUrl) {
			this.certificateUrl = certificateUrl;
		}
	}
}
