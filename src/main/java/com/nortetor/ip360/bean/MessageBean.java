package com.nortetor.ip360.bean;

/** A message of the message centre: type 1 has a detail, 3 is a notice, 2 is hidden; isRead 1 once read. */
public class MessageBean {
	private String messageId;
	private String title;
	private String pushTime;
	private String desc;
	private int type;
	private int isRead;

	public String getMessageId() { return messageId; }
	public void setMessageId(String messageId) { this.messageId = messageId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPushTime() { return pushTime; }
	public void setPushTime(String pushTime) { this.pushTime = pushTime; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getIsRead() { return isRead; }
	public void setIsRead(int isRead) { this.isRead = isRead; }
}
