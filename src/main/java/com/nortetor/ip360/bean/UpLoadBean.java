package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** An evidence record the server made (saveRecord, preserveRecord); code 502 = the file was tampered with. */
public class UpLoadBean extends ApiResponse {
	private Upload datas;

	public Upload getDatas() {
		return datas;
	}

	public void setDatas(Upload datas) {
		this.datas = datas;
	}

	public static class Upload {
		/** The server's record id. */
		private int pkValue;
		/** The object key the file goes up under. */
		private String fileUrl;
		private String bucketName;

		public int getPkValue() {
			return pkValue;
		}

		public void setPkValue(int pkValue) {
			this.pkValue = pkValue;
		}

		public String getFileUrl() {
			return fileUrl;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		public String getBucketName() {
			return bucketName;
		}

		public void setBucketName(String bucketName) {
			this.bucketName = bucketName;
		}
	}
}
