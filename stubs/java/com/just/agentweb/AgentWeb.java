// Stands in for AgentWeb (com.just.agentweb; its artifact is not served): a plain WebView added to the given parent.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The builder chain the app calls; go(url) loads the page in the WebView (links stay in it, JavaScript on). */
public class AgentWeb {
	private final WebView webView;

	private AgentWeb(WebView webView) {
		this.webView = webView;
	}

	public static AgentBuilder with(Activity activity) {
		return new AgentBuilder(activity);
	}

	public WebCreator getWebCreator() {
		return () -> webView;
	}

	public static class AgentBuilder {
		private final Activity activity;

		AgentBuilder(Activity activity) {
			this.activity = activity;
		}

		public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
			WebView webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			parent.addView(webView, params);
			return new IndicatorBuilder(webView);
		}
	}

	public static class IndicatorBuilder {
		private final WebView webView;

		IndicatorBuilder(WebView webView) {
			this.webView = webView;
		}

		/** The progress bar over the page: the stand-in shows none. */
		public CommonBuilder useDefaultIndicator() {
			return new CommonBuilder(webView);
		}
	}

	public static class CommonBuilder {
		private final WebView webView;

		CommonBuilder(WebView webView) {
			this.webView = webView;
		}

		public PreAgentWeb createAgentWeb() {
			return new PreAgentWeb(new AgentWeb(webView));
		}
	}

	public static class PreAgentWeb {
		private final AgentWeb agentWeb;

		PreAgentWeb(AgentWeb agentWeb) {
			this.agentWeb = agentWeb;
		}

		public PreAgentWeb ready() {
			return this;
		}

		public AgentWeb go(String url) {
			agentWeb.webView.loadUrl(url);
			return agentWeb;
		}
	}
}
