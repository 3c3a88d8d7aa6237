/*
 * Keeps four values set one by one, with no tie between them checked. remainCount is not held at
 * or below totalCount, and expiryDate stays text as given, so any count or expiry logic lives in
 * the code that reads them.
 */
package com.nortetor.ip360.bean;

/** A package the user holds (my products/services): uses left and expiry. */
public class GiftsProduct {
	private String packageName;
	private int totalCount;
	private int remainCount;
	private String expiryDate;

	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public int getTotalCount() { return totalCount; }
	public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
	public int getRemainCount() { return remainCount; }
	public void setRemainCount(int remainCount) { this.remainCount = remainCount; }
	public String getExpiryDate() { return expiryDate; }
	public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
}
