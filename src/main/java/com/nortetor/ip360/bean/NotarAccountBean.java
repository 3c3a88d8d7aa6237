/*
 * Wraps the account's applicant data as a nested Datas object under an ApiResponse. datas is null
 * until setDatas runs, so callers must check it before reading any field. Datas holds five texts
 * with plain getters and setters and no checks.
 */
package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** The applicant data of the account (getNotarAccount); a non-empty request address marks a company. */
public class NotarAccountBean extends ApiResponse {
	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public void setDatas(Datas datas) {
		this.datas = datas;
	}

	/**
	 * Datas is a static nested class, so it can be built on its own without an outer
	 * NotarAccountBean.
	 */
	public static class Datas {
		private String requestRealName;
		private String requestAddress;
		private String requestPhoneNum;
		private String requestEmail;
		/** The office's notaries: JSON text of [{id, name}]. */
		private String officeUserList;

		public String getRequestRealName() { return requestRealName; }
		public void setRequestRealName(String requestRealName) { this.requestRealName = requestRealName; }
		public String getRequestAddress() { return requestAddress; }
		public void setRequestAddress(String requestAddress) { this.requestAddress = requestAddress; }
		public String getRequestPhoneNum() { return requestPhoneNum; }
		public void setRequestPhoneNum(String requestPhoneNum) { this.requestPhoneNum = requestPhoneNum; }
		public String getRequestEmail() { return requestEmail; }
		public void setRequestEmail(String requestEmail) { this.requestEmail = requestEmail; }
		public String getOfficeUserList() { return officeUserList; }
		public void setOfficeUserList(String officeUserList) { this.officeUserList = officeUserList; }
	}
}
