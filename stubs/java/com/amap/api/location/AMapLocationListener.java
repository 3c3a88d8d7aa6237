// Stands in for the AMap location SDK's listener type (the device's location: see AMapLocationClient).
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
