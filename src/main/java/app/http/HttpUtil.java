package app.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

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

	/**
	 * The one shared client: connect 15 s, response 50 s (below the 61 s loading watchdog), no retries. Each
	 * request runs in a context of its own over the client's: the client writes a request's connection there.
	 */
	public static synchronized AsyncHttpClient client() {
		if (client == null) {
			client = new AsyncHttpClient() {
				@Override
				protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
						HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
					return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request,
							contentType, handler, context);
				}
			};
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
