package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** The web screen-video choices, read through the whole body: callers parse getData() for code, msg and datas. */
public class ScreenRecordBean extends ApiResponse {
	public String getData() {
		return getRaw();
	}
}
