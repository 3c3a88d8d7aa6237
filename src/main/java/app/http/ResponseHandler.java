package app.http;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of an ApiClient call, on the main thread. onSuccess gets the raw body and the bean parsed from it;
 * onFailure mirrors AsyncHttpResponseHandler.onFailure (status 0 = no response). No argument is ever null.
 */
public interface ResponseHandler {
	void onSuccess(int statusCode, String content, ApiResponse response);

	void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
