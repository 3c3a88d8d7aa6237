package app.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

public class HttpUtil {
	/** Used when the setting ip360.baseUrl (system property) is absent. */
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8360";
	private static String baseUrl;
	private static AsyncHttpClient client;

	public static String getBaseUrl() {
		return baseUrl != null ? baseUrl : System.getProperty("ip360.baseUrl", DEFAULT_BASE_URL);
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	/** The one shared client: connect 15 s, response 50 s (below the 61 s loading watchdog), no retries. */
	public static synchronized AsyncHttpClient client() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setConnectTimeout(15000);
			client.setResponseTimeout(50000);
			client.setMaxRetriesAndTimeout(0, 0);
		}
		return client;
	}

	/** Called when a request timed out: from then on the HTTP client logs its traffic. */
	public static void enableDebug() {
		AsyncHttpClient.log.setLoggingEnabled(true);
		AsyncHttpClient.log.setLoggingLevel(Log.VERBOSE);
	}

	/** Where a stored file of the server is fetched (with the token header of its owner). */
	public static String fileUrl(String key) {
		return getBaseUrl() + "/files/" + key;
	}
}
