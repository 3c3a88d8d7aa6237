// Stands in for AgentWeb's WebCreator (com.just.agentweb; its artifact is not served): the page's WebView.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
	WebView getWebView();
}
