package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** The processing state of an evidence record; callers parse the whole body ({code, datas:{status, verificationState}}). */
public class PaasWebRecrawlBean extends ApiResponse {
	public String getData() {
		return getRaw();
	}
}
