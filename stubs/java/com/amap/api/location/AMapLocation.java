// Stands in for the AMap location SDK's fix (the device's location: see AMapLocationClient).
package com.amap.api.location;

/** A fix: error code 0 with a position, else 13 (no position found) and no texts. */
public class AMapLocation {
	private final int errorCode;
	private final double latitude;
	private final double longitude;
	private final String address;

	/** From the setting "latitude,longitude,address" (null or malformed = no position). */
	AMapLocation(String setting, boolean needAddress) {
		String[] parts = setting == null ? new String[0] : setting.split(",", 3);
		errorCode = parts.length == 3 ? 0 : 13;
		latitude = errorCode == 0 ? Double.parseDouble(parts[0].trim()) : 0;
		longitude = errorCode == 0 ? Double.parseDouble(parts[1].trim()) : 0;
		address = errorCode == 0 && needAddress ? parts[2].trim() : null;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorCode == 0 ? "success" : "定位失败，未获得位置信息";
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address text holds the whole address. */
	public String getCountry() {
		return address == null ? null : "";
	}

	public String getAddress() {
		return address;
	}

	/** Not known from the setting. */
	public String getProvince() {
		return null;
	}

	/** Not known from the setting. */
	public String getCityCode() {
		return null;
	}
}
