// Stands in for the AMap location SDK's AMapLocationClient (a device): the position comes from the setting
// ip360.location ("latitude,longitude,address"; unset = no position found).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * startLocation() gives a fix to the listener on the main thread once privacy was shown and agreed, and again every
 * interval until stopLocation() unless the option asks for one fix only.
 */
public class AMapLocationClient {
	private static boolean privacyShown;
	private static boolean privacyAgreed;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation(System.getProperty("ip360.location"), option.isNeedAddress()));
			}
			if (!option.isOnceLocation()) {
				handler.postDelayed(this, option.getInterval());
			}
		}
	};

	public static void updatePrivacyShow(Context context, boolean shown, boolean hasContains) {
		privacyShown = shown && hasContains;
	}

	public static void updatePrivacyAgree(Context context, boolean agreed) {
		privacyAgreed = agreed;
	}

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (privacyShown && privacyAgreed) {
			handler.removeCallbacks(locate);
			handler.post(locate);
		}
	}

	public void stopLocation() {
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
