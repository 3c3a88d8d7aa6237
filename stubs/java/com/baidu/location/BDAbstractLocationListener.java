// Stands in for the Baidu location SDK's listener type (the device's location: see LocationClient).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
	public void onReceiveLocation(BDLocation location) {
	}
}
