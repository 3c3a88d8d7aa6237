package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** The user's settings, read through the whole body (datas.isSecond). */
public class UserConfigBean extends ApiResponse {
	public String getData() {
		return getRaw();
	}
}
