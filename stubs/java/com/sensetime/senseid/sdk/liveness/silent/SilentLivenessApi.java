// Stands in for the SenseTime silent-liveness SDK's API class (a device and licence service that can't be had here).
package com.sensetime.senseid.sdk.liveness.silent;

/** The SDK's entry point; the detection itself is SilentLivenessActivity. */
public final class SilentLivenessApi {
	private SilentLivenessApi() {
	}

	public static String getSdkVersion() {
		return "stand-in";
	}
}
