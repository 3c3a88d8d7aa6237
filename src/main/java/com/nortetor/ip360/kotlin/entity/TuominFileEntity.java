package com.nortetor.ip360.kotlin.entity;

import java.io.Serializable;

/**
 * One file of a de-identification ("tuomin") submission: the local file, the name it is submitted under, its
 * format (the extension with the dot, from the path) and the SHA-512/SHA-256 hashes and size taken of it.
 */
public class TuominFileEntity implements Serializable {
	private final String clientFilePath;
	private String fileName;
	private final String fileFormat;
	private String fileHash512 = "";
	private String fileHash256 = "";
	private long fileSize;
	private final int id;

	public TuominFileEntity(String clientFilePath, String fileName, int id) {
		this.clientFilePath = clientFilePath;
		this.fileName = fileName;
		this.fileFormat = clientFilePath.substring(Math.max(0, clientFilePath.lastIndexOf('.')));
		this.id = id;
	}

	public String getClientFilePath() {
		return clientFilePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public String getFileHash512() {
		return fileHash512;
	}

	public void setFileHash512(String fileHash512) {
		this.fileHash512 = fileHash512;
	}

	public String getFileHash256() {
		return fileHash256;
	}

	public void setFileHash256(String fileHash256) {
		this.fileHash256 = fileHash256;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getId() {
		return id;
	}
}
