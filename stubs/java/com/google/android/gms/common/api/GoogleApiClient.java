// Stands in for Google Play services' GoogleApiClient (Play services can't be had here): a client of the APIs added,
// connected between connect() and disconnect().
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Holds the actions an API reports while it is connected (App Indexing's page views). */
public class GoogleApiClient {
	private final List<Object> apis;
	private boolean connected;
	/** What the APIs report now, e.g. the App Indexing actions started and not ended. */
	public final List<Object> reported = new ArrayList<>();

	private GoogleApiClient(List<Object> apis) {
		this.apis = apis;
	}

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
		reported.clear();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean hasApi(Object api) {
		return apis.contains(api);
	}

	public static final class Builder {
		private final List<Object> apis = new ArrayList<>();

		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(new ArrayList<>(apis));
		}
	}
}
