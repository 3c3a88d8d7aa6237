// Stands in for Huawei OBS's com.obs.services.model.ProgressListener: told of a transfer's progress.
package com.obs.services.model;

public interface ProgressListener {
	void progressChanged(ProgressStatus status);
}
