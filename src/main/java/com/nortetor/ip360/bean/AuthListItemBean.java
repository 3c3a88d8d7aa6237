package com.nortetor.ip360.bean;

/** One identity check in the records list. */
public class AuthListItemBean {
	private int mobileAuthenticationId;
	private String authName;
	/** 3 passed; 1 photo failed, 2 name or ID failed. */
	private int authCode;
	/** 3 on the chain (result image stored and checked), else still in progress. */
	private int bcStatus;
	private String createTime;
	private String remarks;

	public int getMobileAuthenticationId() {
		return mobileAuthenticationId;
	}

	public void setMobileAuthenticationId(int mobileAuthenticationId) {
		this.mobileAuthenticationId = mobileAuthenticationId;
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	public int getAuthCode() {
		return authCode;
	}

	public void setAuthCode(int authCode) {
		this.authCode = authCode;
	}

	public int getBcStatus() {
		return bcStatus;
	}

	public void setBcStatus(int bcStatus) {
		this.bcStatus = bcStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
