package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** A payment order for an SDK: datas as JSON text (WeChat PayReq fields, or aliPayText). */
public class WXOrderInfoBean extends ApiResponse {
	private String datas;

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}
}
