/*
 * Wraps the profile as a nested Datas object under an ApiResponse, and datas stays null until
 * setDatas runs. Only Datas implements Serializable, so the profile itself can be written through
 * Java serialization, but the response around it cannot. Every field has a plain getter and setter
 * with no checks.
 */
package com.nortetor.ip360.bean;

import java.io.Serializable;

import app.http.ApiResponse;

/** The user's profile (getPersonalMsg); the balance is in fen. */
public class PersonalMsgBean extends ApiResponse {
	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public void setDatas(Datas datas) {
		this.datas = datas;
	}

	public static class Datas implements Serializable {
		/**
		 * accountBalance holds whole fen, so 1234 stands for 12.34 yuan. Dividing it by 100 as an
		 * int would drop the 34.
		 */
		private int accountBalance;
		private String headPortraitPath;
		/** 1 none, 2 verified, 3 under review, 4 failed. */
		private int realNameState;
		private String realName;
		private String cardId;
		/**
		 * enterpriseRealNameState is a separate int from realNameState, and nothing here ties the
		 * two together.
		 */
		private int enterpriseRealNameState;
		private String bindedMobile;
		private String bindedEmail;
		private String publicKey;
		/** "1" = a child account. */
		private String isChild;

		public int getAccountBalance() { return accountBalance; }
		public void setAccountBalance(int accountBalance) { this.accountBalance = accountBalance; }
		public String getHeadPortraitPath() { return headPortraitPath; }
		public void setHeadPortraitPath(String headPortraitPath) { this.headPortraitPath = headPortraitPath; }
		public int getRealNameState() { return realNameState; }
		public void setRealNameState(int realNameState) { this.realNameState = realNameState; }
		public String getRealName() { return realName; }
		public void setRealName(String realName) { this.realName = realName; }
		public String getCardId() { return cardId; }
		public void setCardId(String cardId) { this.cardId = cardId; }
		public int getEnterpriseRealNameState() { return enterpriseRealNameState; }
		public void setEnterpriseRealNameState(int state) { this.enterpriseRealNameState = state; }
		public String getBindedMobile() { return bindedMobile; }
		public void setBindedMobile(String bindedMobile) { this.bindedMobile = bindedMobile; }
		public String getBindedEmail() { return bindedEmail; }
		public void setBindedEmail(String bindedEmail) { this.bindedEmail = bindedEmail; }
		public String getPublicKey() { return publicKey; }
		public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
		public String getIsChild() { return isChild; }
		public void setIsChild(String isChild) { this.isChild = isChild; }
	}
}
