package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** An answer read through its whole body: callers parse getData() for code, msg and datas. */
public class BuyCoastBean extends ApiResponse {
	public String getData() {
		return getRaw();
	}
}
