package com.nortetor.ip360.bean;

import java.util.List;

import app.http.ApiResponse;

/** The notarized files of an application (getSignNotaryFiles). */
public class SignNotaryFileBean extends ApiResponse {
	private List<SignNotaryFile> datas;

	public List<SignNotaryFile> getDatas() {
		return datas;
	}

	public void setDatas(List<SignNotaryFile> datas) {
		this.datas = datas;
	}
}
