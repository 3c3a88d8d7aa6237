package com.nortetor.ip360.bean;

import java.util.ArrayList;
import java.util.List;

import app.http.ApiResponse;

/** A page of the user's evidence records (finished list, linked group). */
public class CloudEvidenceBean extends ApiResponse {
	private List<CloudEviItemBean> datas = new ArrayList<>();

	public List<CloudEviItemBean> getDatas() {
		return datas;
	}

	public void setDatas(List<CloudEviItemBean> datas) {
		this.datas = datas == null ? new ArrayList<CloudEviItemBean>() : datas;
	}

	/** The whole answer's text. */
	public String getData() {
		return getRaw();
	}
}
