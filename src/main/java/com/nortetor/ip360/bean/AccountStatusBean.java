package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** Whether the account may take a service now (getAccountStatus and its other names). */
public class AccountStatusBean extends ApiResponse {
	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public void setDatas(Datas datas) {
		this.datas = datas;
	}

	public static class Datas {
		/** 1 may go on, 0 refused (see code). */
		private int status;
		/** 301 account disabled, 309 balance short, 409 service not offered. */
		private int code;
		private String showText;
		/** Fen. */
		private int accountBalance;
		/** The server's time, epoch ms. */
		private long servesTime;
		/** The user's signing key: its id and the private key (Base64 PKCS#8). */
		private int rsaId;
		private String privateKey;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getShowText() {
			return showText;
		}

		public void setShowText(String showText) {
			this.showText = showText;
		}

		public int getAccountBalance() {
			return accountBalance;
		}

		public void setAccountBalance(int accountBalance) {
			this.accountBalance = accountBalance;
		}

		public long getServesTime() {
			return servesTime;
		}

		public void setServesTime(long servesTime) {
			this.servesTime = servesTime;
		}

		public int getRsaId() {
			return rsaId;
		}

		public void setRsaId(int rsaId) {
			this.rsaId = rsaId;
		}

		public String getPrivateKey() {
			return privateKey;
		}

		public void setPrivateKey(String privateKey) {
			this.privateKey = privateKey;
		}
	}
}
