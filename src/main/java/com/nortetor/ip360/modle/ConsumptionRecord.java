/*
 * Plain data holder with six text fields and one getter and setter each. Nothing is checked or
 * converted, so any format rule is kept by the code that fills or reads it, and every setter
 * stores null as given.
 */
package com.nortetor.ip360.modle;

/** One line of the consumption ledger; amount "￥x.xx", date "yyyy-MM-dd HH:mm:ss", consumeType "2" = refund. */
public class ConsumptionRecord {
	/**
	 * Kept as text; the fixed-width date pattern compares as strings in the same order as in time.
	 */
	private String date;
	/**
	 * Includes the currency sign, so the sign must be stripped and the rest parsed before any
	 * arithmetic.
	 */
	private String amount;
	private String evidenceType;
	/**
	 * A code held as a String, so compare it with equals.
	 */
	private String consumeType;
	private String evidenceName;
	private String productName;

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getEvidenceType() { return evidenceType; }
	public void setEvidenceType(String evidenceType) { this.evidenceType = evidenceType; }
	public String getConsumeType() { return consumeType; }
	public void setConsumeType(String consumeType) { this.consumeType = consumeType; }
	public String getEvidenceName() { return evidenceName; }
	public void setEvidenceName(String evidenceName) { this.evidenceName = evidenceName; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
}
