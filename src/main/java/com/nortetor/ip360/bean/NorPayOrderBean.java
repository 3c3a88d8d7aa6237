package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** The order for a notarization fee, paid in the WeChat mini program (createPayOrder). */
public class NorPayOrderBean extends ApiResponse {
	private Order datas;

	public Order getDatas() {
		return datas;
	}

	public void setDatas(Order datas) {
		this.datas = datas;
	}

	public static class Order {
		private String orderNo;
		/** The mini program's original id. */
		private String userName;
		private String serviceName;

		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public String getServiceName() { return serviceName; }
		public void setServiceName(String serviceName) { this.serviceName = serviceName; }
	}
}
