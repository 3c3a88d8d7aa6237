package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** The server's time (send); it comes with code 401. */
public class ServiceTimeBean extends ApiResponse {
	private SystemTime datas;

	public SystemTime getDatas() {
		return datas;
	}

	public void setDatas(SystemTime datas) {
		this.datas = datas;
	}

	public static class SystemTime {
		/** Epoch ms. */
		private long servesTime;

		public long getServesTime() {
			return servesTime;
		}

		public void setServesTime(long servesTime) {
			this.servesTime = servesTime;
		}
	}
}
