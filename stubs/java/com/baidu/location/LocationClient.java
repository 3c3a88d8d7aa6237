// Stands in for the Baidu location SDK's LocationClient (a device): the position comes from the setting
// ip360.location ("latitude,longitude,address"; unset = no position found).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** start() gives one fix to every registered listener on the main thread, once privacy consent was given. */
public class LocationClient {
	private static boolean privacyAgreed;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();

	public static void setAgreePrivacy(boolean agreed) {
		privacyAgreed = agreed;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!privacyAgreed) {
			return;
		}
		final BDLocation location = new BDLocation(System.getProperty("ip360.location"), option);
		handler.post(() -> {
			for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
				listener.onReceiveLocation(location);
			}
		});
	}

	/** A fix not yet given is dropped. */
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
