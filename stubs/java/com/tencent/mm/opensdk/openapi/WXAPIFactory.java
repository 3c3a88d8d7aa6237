// Stands in for the WeChat OpenSDK (com.tencent.mm.opensdk, not served): WeChat is installed when the device has the
// package com.tencent.mm (its API level is that package's meta-data, as the SDK reads it); no real WeChat client
// answers, so no payment or mini program is ever completed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return registered != null && isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			@Override
			public int getWXAppSupportAPI() {
				ApplicationInfo info = wechat();
				return info == null || info.metaData == null ? 0
						: info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0);
			}

			private ApplicationInfo wechat() {
				try {
					return context.getPackageManager().getApplicationInfo("com.tencent.mm",
							PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}
		};
	}
}
