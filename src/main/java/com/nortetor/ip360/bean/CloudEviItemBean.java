/*
 * Holds one record's seventeen values as plain properties. Each getter and setter stores and
 * returns its value unchanged, with no check or conversion. Numbers start at 0 and texts at null
 * until a setter runs, so a record whose linkCount was never set does not count as part of a
 * linked group.
 */
package com.nortetor.ip360.bean;

/** One evidence record on the server; linkCount > 1 = one of a linked group. */
public class CloudEviItemBean {
	/**
	 * pkValue is an int here, while DbBean keeps the same record id as a String, so matching the
	 * two needs a conversion.
	 */
	private int pkValue;
	private int type;
	private int dataType;
	private int status;
	private int linkCount;
	/**
	 * fileSize is a long, so sizes above 2,147,483,647 bytes, the int limit, still fit.
	 */
	private long fileSize;
	private String fileTitle;
	/**
	 * fileTime and fileDate stay as text, and nothing here parses or compares them, so their
	 * format is whatever the setter received.
	 */
	private String fileTime;
	private String fileLocation;
	private String fileDate;
	private String fileFormat;
	private String remarkText;
	private int fileType;
	/**
	 * certificateUrl and ossCertificateUrl are kept apart and are never derived from each other or
	 * from fileUrl.
	 */
	private String certificateUrl;
	private String ossCertificateUrl;
	private String fileUrl;
	private String clientFilePath;

	public int getPkValue() {
		return pkValue;
	}

	public void setPkValue(int pkValue) {
		this.pkValue = pkValue;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLinkCount() {
		return linkCount;
	}

	public void setLinkCount(int linkCount) {
		this.linkCount = linkCount;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public String getFileTime() {
		return fileTime;
	}

	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getRemarkText() {
		return remarkText;
	}

	public void setRemarkText(String remarkText) {
		this.remarkText = remarkText;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getCertificateUrl() {
		return certificateUrl;
	}

	public void setCertificateUrl(String certificateUrl) {
		this.certificateUrl = certificateUrl;
	}

	public String getOssCertificateUrl() {
		return ossCertificateUrl;
	}

	public void setOssCertificateUrl(String ossCertificateUrl) {
		this.ossCertificateUrl = ossCertificateUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getClientFilePath() {
		return clientFilePath;
	}

	public void setClientFilePath(String clientFilePath) {
		this.clientFilePath = clientFilePath;
	}
}
