// Stands in for Huawei OBS's com.obs.services.model.PutObjectRequest: one file stored under a key in one request.
package com.obs.services.model;

import java.io.File;

/** The bucket names a store of the real service; the stand-in has one store and takes it as given. */
public class PutObjectRequest {
	private final String objectKey;
	private final File file;
	private ObjectMetadata metadata;
	private ProgressListener progressListener;

	public PutObjectRequest(String bucketName, String objectKey, File file) {
		this.objectKey = objectKey;
		this.file = file;
	}

	public void setMetadata(ObjectMetadata metadata) {
		this.metadata = metadata;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public File getFile() {
		return file;
	}

	public ObjectMetadata getMetadata() {
		return metadata;
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}
}
