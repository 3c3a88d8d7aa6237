/*
 * Keeps the list exactly as set, with no copy and no empty default, so getDatas() returns null
 * until setDatas runs.
 */
package com.nortetor.ip360.bean;

import java.util.List;

import app.http.ApiResponse;

/** The notary office's notaries (getNotaryUsers). */
public class NotarUserBean extends ApiResponse {
	private List<OfficeUserBean> datas;

	public List<OfficeUserBean> getDatas() {
		return datas;
	}

	public void setDatas(List<OfficeUserBean> datas) {
		this.datas = datas;
	}
}
