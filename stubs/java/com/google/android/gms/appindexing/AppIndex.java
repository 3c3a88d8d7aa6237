// Stands in for Google App Indexing's AppIndex (Play services can't be had here): the API and its start/end calls.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/** start reports a user action on a page to the connected client until end is called with an equal action. */
public final class AppIndex {
	public static final Object API = new Object();
	public static final Api AppIndexApi = new Api();

	private AppIndex() {
	}

	public static final class Api {
		public void start(GoogleApiClient client, Action action) {
			if (client.isConnected() && client.hasApi(API)) {
				client.reported.add(action);
			}
		}

		public void end(GoogleApiClient client, Action action) {
			client.reported.remove(action);
		}
	}
}
