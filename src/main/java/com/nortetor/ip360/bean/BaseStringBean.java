package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** An answer whose datas callers parse themselves: datas as JSON text. */
public class BaseStringBean extends ApiResponse {
	private String datas;

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}

	/** The whole answer's text (code, msg, datas). */
	public String getData() {
		return getRaw();
	}
}
