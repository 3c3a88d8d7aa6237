// Stands in for the Baidu location SDK's options (the device's location: see LocationClient).
package com.baidu.location;

/** Only the address options change a fix here. */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode;
	private boolean needAddress;
	private boolean locationNotify;
	private boolean needLocationDescribe;

	public LocationMode getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	/**
	 * The coordinate type is ignored in this stub, so a fix keeps the setting's numbers; the SDK
	 * converts fixes to the named system.
	 */
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	boolean isNeedAddress() {
		return needAddress;
	}

	public void setOpenGps(boolean openGps) {
	}

	public boolean getLocationNotify() {
		return locationNotify;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
	}

	public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
		this.needLocationDescribe = needLocationDescribe;
	}

	boolean isNeedLocationDescribe() {
		return needLocationDescribe;
	}
}
