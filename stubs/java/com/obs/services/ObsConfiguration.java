// Stands in for Huawei OBS's com.obs.services.ObsConfiguration (the storage service can't be had): the client's settings.
package com.obs.services;

public class ObsConfiguration {
	String endPoint;
	int socketTimeout = 60000;
	int connectionTimeout = 60000;
	int maxConnections = 1000;
	int maxErrorRetry = 3;

	/** The storage service's address, e.g. http://127.0.0.1:8360/obs. */
	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/** At most this many requests of one transfer at a time. */
	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	/** A request that gets no answer (or a 5xx) is sent again up to this many times. */
	public void setMaxErrorRetry(int maxErrorRetry) {
		this.maxErrorRetry = maxErrorRetry;
	}
}
