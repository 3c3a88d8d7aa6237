package com.nortetor.ip360.modle;

/** A contact or a call record: name, number, index letter (contacts), time of the call (records). */
public class ContactsInfo {
	private String calleeName;
	private String calleeNumber;
	private String sortKey;
	private String createTime;

	public String getCalleeName() { return calleeName; }
	public void setCalleeName(String calleeName) { this.calleeName = calleeName; }
	public String getCalleeNumber() { return calleeNumber; }
	public void setCalleeNumber(String calleeNumber) { this.calleeNumber = calleeNumber; }
	public String getSortKey() { return sortKey; }
	public void setSortKey(String sortKey) { this.sortKey = sortKey; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
