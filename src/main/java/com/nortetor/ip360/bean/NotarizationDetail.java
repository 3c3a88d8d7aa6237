/*
 * Holds thirteen text values, each with a getter and setter that store and return it unchanged.
 * Every field is a String, including the times and the fields ending in ToString, so nothing here
 * turns codes into labels or parses dates. Fields that were never set read as null.
 */
package com.nortetor.ip360.bean;

/** A notarization application as the detail screen shows it: texts only. */
public class NotarizationDetail {
	private String notarizationName;
	private String evidenceCode;
	private String notarial;
	private String userRegisterName;
	private String recipientTypeToString;
	private String proxyName;
	/**
	 * createTime is text, so comparing two applications by time needs the caller to parse it
	 * first.
	 */
	private String createTime;
	/**
	 * The ToString fields are Strings, so a screen can show them as they are without looking up
	 * any code.
	 */
	private String notarizationTypeToString;
	private String notaryCertificateUseToString;
	private String notaryCertificateTypeToString;
	/**
	 * updateaTime keeps this spelling in the field, the getter and the setter alike; renaming only
	 * one of them breaks the pairing that property-based readers go by.
	 */
	private String updateaTime;
	private String notaryNotariesName;
	private String statusToString;

	public String getNotarizationName() { return notarizationName; }
	public void setNotarizationName(String notarizationName) { this.notarizationName = notarizationName; }
	public String getEvidenceCode() { return evidenceCode; }
	public void setEvidenceCode(String evidenceCode) { this.evidenceCode = evidenceCode; }
	public String getNotarial() { return notarial; }
	public void setNotarial(String notarial) { this.notarial = notarial; }
	public String getUserRegisterName() { return userRegisterName; }
	public void setUserRegisterName(String userRegisterName) { this.userRegisterName = userRegisterName; }
	public String getRecipientTypeToString() { return recipientTypeToString; }
	public void setRecipientTypeToString(String recipientTypeToString) { this.recipientTypeToString = recipientTypeToString; }
	public String getProxyName() { return proxyName; }
	public void setProxyName(String proxyName) { this.proxyName = proxyName; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getNotarizationTypeToString() { return notarizationTypeToString; }
	public void setNotarizationTypeToString(String notarizationTypeToString) { this.notarizationTypeToString = notarizationTypeToString; }
	public String getNotaryCertificateUseToString() { return notaryCertificateUseToString; }
	public void setNotaryCertificateUseToString(String notaryCertificateUseToString) { this.notaryCertificateUseToString = notaryCertificateUseToString; }
	public String getNotaryCertificateTypeToString() { return notaryCertificateTypeToString; }
	public void setNotaryCertificateTypeToString(String notaryCertificateTypeToString) { this.notaryCertificateTypeToString = notaryCertificateTypeToString; }
	public String getUpdateaTime() { return updateaTime; }
	public void setUpdateaTime(String updateaTime) { this.updateaTime = updateaTime; }
	public String getNotaryNotariesName() { return notaryNotariesName; }
	public void setNotaryNotariesName(String notaryNotariesName) { this.notaryNotariesName = notaryNotariesName; }
	public String getStatusToString() { return statusToString; }
	public void setStatusToString(String statusToString) { this.statusToString = statusToString; }
}
