package com.nortetor.ip360.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import app.http.ApiResponse;

/** The documents of an application to sign (getSignFiles); the list comes as datas. */
public class SignFileBean extends ApiResponse {
	@JSONField(name = "datas")
	private List<SignFile> data;

	public List<SignFile> getData() {
		return data;
	}

	public void setData(List<SignFile> data) {
		this.data = data;
	}

	public static class SignFile {
		private int id;
		/** DZZJBQGZ_SLTZDHZ, DZZJBQGZ_SLGZS: to be signed. */
		private String code;
		/** The PDF's URL. */
		private String path;
		private String templateName;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
		public String getPath() { return path; }
		public void setPath(String path) { this.path = path; }
		public String getTemplateName() { return templateName; }
		public void setTemplateName(String templateName) { this.templateName = templateName; }
	}
}
