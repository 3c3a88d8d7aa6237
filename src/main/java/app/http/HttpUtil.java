package app.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

public class HttpUtil {
	/** Called when a request timed out: from then on the HTTP client logs its traffic. */
	public static void enableDebug() {
		AsyncHttpClient.log.setLoggingEnabled(true);
		AsyncHttpClient.log.setLoggingLevel(Log.VERBOSE);
	}
}
