// Stands in for Huawei OBS's com.obs.services.exception.ObsException: a refused or failed storage request.
package com.obs.services.exception;

public class ObsException extends RuntimeException {
	private final int responseCode;
	private final String errorCode;
	private final String requestId;

	/** responseCode: the HTTP status, 0 when no answer came, 499 when the transfer was cancelled. */
	public ObsException(String message, int responseCode, String errorCode, String requestId) {
		super(message);
		this.responseCode = responseCode;
		this.errorCode = errorCode;
		this.requestId = requestId;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorRequestId() {
		return requestId;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
