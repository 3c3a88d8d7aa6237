// Stands in for the Douyin open SDK (com.bytedance.sdk.open.douyin, not served): only the share-support check.
package com.bytedance.sdk.open.douyin.api;

public interface DouYinOpenApi {
	boolean isAppSupportShare();
}
