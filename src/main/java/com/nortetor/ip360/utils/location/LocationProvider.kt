/*
 * Common start/stop contract for location backends; start reports results through a
 * LocationCallback.
 */
package com.nortetor.ip360.utils.location

import android.content.Context

interface LocationProvider {
    fun start(context: Context, locationListener: LocationCallback)
    fun stop()
}
