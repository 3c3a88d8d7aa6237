package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** The details of a notarization application (getNotarizationDetail). */
public class NotarizationDetailBean extends ApiResponse {
	private NotarizationDetail datas;

	public NotarizationDetail getDatas() {
		return datas;
	}

	public void setDatas(NotarizationDetail datas) {
		this.datas = datas;
	}
}
