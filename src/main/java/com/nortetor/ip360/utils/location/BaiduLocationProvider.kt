/*
 * Runs Baidu SDK location, forwarding each fix to the LocationCallback given to start. start
 * stores that callback, accepts the SDK privacy terms, creates the client, registers the receiver,
 * applies the options and starts the client, and only logs setup exceptions. stop unregisters
 * listeners and stops the client.
 */
package com.nortetor.ip360.utils.location

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.lidroid.xutils.util.LogUtils

class BaiduLocationProvider : LocationProvider {
    private var client: LocationClient? = null

    private var receiver: BaiduLocationReceiver? = null
    private var emptyListener: BaiduEmptyListener? = null
    lateinit var locationListener: LocationCallback

    inner class BaiduLocationReceiver : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            val latitude = location?.latitude
            val longitude = location?.longitude
            // Address and place description are joined with nothing between them; a null location
            // still reaches onLocation, with null coordinates, province and city code.
            val address: String = location?.addrStr + location?.locationDescribe
            locationListener.onLocation(address, latitude, longitude, location?.province, location?.cityCode)
            LogUtils.d(
                "位置:$address--纬度：$latitude--经度：$longitude--LocType：${location?.locType}--province：${location?.province}--cityCode：${location?.cityCode}"
            )
        }
    }

    inner class BaiduEmptyListener : BDAbstractLocationListener()

    private fun applyOptions() {
        val option = LocationClientOption()

        /**
         * 高精度模式
         */
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy

        /**
         * 坐标类型gcj02
         */
        option.setCoorType("gcj02")

        /**
         * 设置是否需要地址信息
         */
        option.setIsNeedAddress(true)

        /**
         * 设置是否打开gps进行定位
         */
        option.setOpenGps(true)

        option.locationNotify = true

        option.setIgnoreKillProcess(true)
        /**
         * Does not allow simulated GPS results.
         */
        option.setEnableSimulateGps(false)
        /**
         * Fills locationDescribe, which the receiver appends to the address.
         */
        option.setIsNeedLocationDescribe(true)
        client?.locOption = option
    }

    override fun start(context: Context, locationListener: LocationCallback) {
        // Stored before the receiver is made, since every location the receiver gets goes to this
        // callback.
        this.locationListener = locationListener
        LocationClient.setAgreePrivacy(true)
        try {
            client = LocationClient(context)
            receiver = BaiduLocationReceiver()
            client!!.registerLocationListener(receiver)
            // Must follow the client's creation, since applyOptions writes into client?.locOption
            // and would set nothing while the client is null.
            applyOptions()
            client!!.start()
        } catch (e: Exception) {
            LogUtils.e("Location exception:" + e.message)
        }
    }

    override fun stop() {
        // Unregisters whichever listeners exist and stops the client. Before any start() the
        // client is null and nothing happens.
        if (receiver != null) {
            client?.unRegisterLocationListener(receiver)
        }
        if (emptyListener != null) {
            client?.unRegisterLocationListener(emptyListener)
        }
        client?.stop()
    }
}
