// Stands in for Huawei OBS's com.obs.services.model.ProgressStatus: bytes sent so far of a transfer.
package com.obs.services.model;

public class ProgressStatus {
	private final long transferredBytes;
	private final long totalBytes;

	public ProgressStatus(long transferredBytes, long totalBytes) {
		this.transferredBytes = transferredBytes;
		this.totalBytes = totalBytes;
	}

	public long getTransferredBytes() {
		return transferredBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}
}
