package com.nortetor.ip360.modle;

/** One payment into the account: amount "￥x.xx", payType "6" WeChat / "1" Alipay, status 1 paid / 0 waiting. */
public class RechargeRecord {
	private String amount;
	private String payType;
	private int status;
	private String date;

	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getPayType() { return payType; }
	public void setPayType(String payType) { this.payType = payType; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
}
