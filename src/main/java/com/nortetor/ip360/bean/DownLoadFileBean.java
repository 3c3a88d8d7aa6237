package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** Where a record's file is kept: the object key (relative) and its name. */
public class DownLoadFileBean extends ApiResponse {
	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public void setDatas(Datas datas) {
		this.datas = datas;
	}

	public static class Datas {
		private String fileUrl;
		private String fileName;

		public String getFileUrl() {
			return fileUrl;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}
}
