/*
 * Holds five plain properties of one notarized file, each stored and returned unchanged.
 */
package com.nortetor.ip360.bean;

/** A notarized evidence file: its PDF (pdfPath) and its evidence preservation certificate (infoPath). */
public class SignNotaryFile {
	private int dataRightId;
	/**
	 * download starts false. Its accessors are isDownload and setDownload, the bean naming for a
	 * boolean, so property-based readers see the property as download.
	 */
	private boolean download;
	private String fileName;
	private String pdfPath;
	private String infoPath;

	public int getDataRightId() { return dataRightId; }
	public void setDataRightId(int dataRightId) { this.dataRightId = dataRightId; }
	public boolean isDownload() { return download; }
	public void setDownload(boolean download) { this.download = download; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getPdfPath() { return pdfPath; }
	public void setPdfPath(String pdfPath) { this.pdfPath = pdfPath; }
	public String getInfoPath() { return infoPath; }
	public void setInfoPath(String infoPath) { this.infoPath = infoPath; }
}
