/*
 * Maps a vendor code to a new provider: 1 gives Baidu, 2 gives AMap, and any other value also
 * gives Baidu.
 */
package com.nortetor.ip360.utils.location

class LocationProviderFactory {
    fun createProvider(vendor:Int): LocationProvider {
        return when (vendor) {
            1 -> BaiduLocationProvider()
            2 -> AmapLocationProvider()
            else -> {
                BaiduLocationProvider()
            }
        }
    }
}
