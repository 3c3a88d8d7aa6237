// Stands in for the Baidu location SDK's fix (the device's location: see LocationClient).
package com.baidu.location;

/** A fix as the SDK gives it: without a position the coordinates are Double.MIN_VALUE and the texts null. */
public class BDLocation {
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String locationDescribe;
	private final int locType;

	/** From the setting "latitude,longitude,address" (null or malformed = no position). */
	BDLocation(String setting, LocationClientOption option) {
		String[] parts = setting == null ? new String[0] : setting.split(",", 3);
		boolean located = parts.length == 3;
		latitude = located ? Double.parseDouble(parts[0].trim()) : Double.MIN_VALUE;
		longitude = located ? Double.parseDouble(parts[1].trim()) : Double.MIN_VALUE;
		addrStr = located && option.isNeedAddress() ? parts[2].trim() : null;
		locationDescribe = located && option.isNeedLocationDescribe() ? "" : null;
		locType = located ? TypeNetWorkLocation : TypeServerError;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}

	/** Not known from the setting. */
	public String getProvince() {
		return null;
	}

	/** Not known from the setting. */
	public String getCityCode() {
		return null;
	}

	public int getLocType() {
		return locType;
	}
}
