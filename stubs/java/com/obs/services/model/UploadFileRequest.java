// Stands in for Huawei OBS's com.obs.services.model.UploadFileRequest: a file stored in parts, resumable from a checkpoint file.
package com.obs.services.model;

public class UploadFileRequest {
	private final String objectKey;
	private final String uploadFile;
	private long partSize = 9 * 1024 * 1024;
	private int taskNum = 1;
	private boolean enableCheckpoint;
	private String checkpointFile;
	private ProgressListener progressListener;

	/**
	 * The bucket name is dropped in this stub, unlike OBS, whose request keeps it and returns it
	 * from getBucketName.
	 */
	public UploadFileRequest(String bucketName, String objectKey, String uploadFile) {
		this.objectKey = objectKey;
		this.uploadFile = uploadFile;
	}

	public void setPartSize(long partSize) {
		this.partSize = partSize;
	}

	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}

	public void setEnableCheckpoint(boolean enableCheckpoint) {
		this.enableCheckpoint = enableCheckpoint;
	}

	public void setCheckpointFile(String checkpointFile) {
		this.checkpointFile = checkpointFile;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public String getUploadFile() {
		return uploadFile;
	}

	public long getPartSize() {
		return partSize;
	}

	public int getTaskNum() {
		return taskNum;
	}

	public boolean isEnableCheckpoint() {
		return enableCheckpoint;
	}

	public String getCheckpointFile() {
		return checkpointFile;
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}
}
