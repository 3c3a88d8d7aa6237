// Stands in for the Weibo SDK (com.sina.weibo.sdk, not served): only its install check.
package com.sina.weibo.sdk.openapi;

public interface IWBAPI {
	boolean isWBAppInstalled();
}
