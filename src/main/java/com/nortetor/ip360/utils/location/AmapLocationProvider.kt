/*
 * Runs continuous high-accuracy location through the AMap SDK and reports each successful fix to
 * the LocationCallback given to start. start accepts the SDK privacy terms, builds a client with
 * the options from createOptions, installs a listener and starts it, and only logs any exception
 * there. Failed or empty results restart the client, up to three times over this object's life,
 * using a counter shared by both failure branches. stop destroys the client and drops it and the
 * options, so a later start builds new ones.
 */
package com.nortetor.ip360.utils.location

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.blankj.utilcode.util.LogUtils

class AmapLocationProvider : LocationProvider {

    private var receiver: BaiduLocationProvider.BaiduLocationReceiver? = null
    private var emptyListener: BaiduLocationProvider.BaiduEmptyListener? = null

    /**
     * 声明AMapLocationClient类对象
     */
    private var client: AMapLocationClient? = null

    /**
     * 声明AMapLocationClientOption对象
     */
    private var option: AMapLocationClientOption? = null
    /**
     * Starts at 1 and is incremented before each restart, so restarts happen while it is 1, 2 and
     * 3, and none once it reaches 4.
     */
    private var retryCount = 1

    private fun createOptions(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //可选，设置定位模式为高精度

        mOption.isGpsFirst = true //可选，设置是否gps优先

        mOption.httpTimeOut = 30000 //可选，设置网络请求超时时间为30秒

        // Together with isOnceLocation set to false, this makes the listener fire about every 2000
        // ms until stop, not just once.
        mOption.interval = 2000 //可选，设置定位间隔为2秒

        mOption.isNeedAddress = true //可选，设置是否返回逆地理地址信息

        mOption.isOnceLocation = false //可选，设置是否单次定位

        mOption.isOnceLocationLatest = false //可选，设置是否等待wifi刷新

        // This setter is static, so the protocol applies to every AMap client in the process, not
        // only to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP) //可选， 设置网络请求的协议

        mOption.isSensorEnable = false //可选，设置是否使用传感器

        mOption.isWifiScan = true //可选，设置是否开启wifi扫描

        mOption.isLocationCacheEnable = true //可选，设置是否使用缓存定位

        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT //可选，设置逆地理信息的语言

        mOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn //可选，设置定位场景为签到

        return mOption
    }

    override fun start(context: Context, locationListener: LocationCallback) {
        try {
            /**
             * 开启地图定位隐私政策
             * 请在调用定位之前调用
             */
            AMapLocationClient.updatePrivacyShow(context, true, true)

            /**
             * 开启地图隐私政策
             * 请在调用定位之前调用
             */
            AMapLocationClient.updatePrivacyAgree(context, true)

            /**
             * 初始化定位
             */
            client = AMapLocationClient(context)

            /**
             * 配置相关定位参数
             */
            option = createOptions()

            /**
             * 给定位客户端对象设置定位参数
             */
            client!!.setLocationOption(option)

            /**
             * 设置定位监听
             */
            client!!.setLocationListener { location -> //定位回调信息，设置相关消息
                if (location != null) {
                    // An error code of 0 is the success case; any other value goes to the retry
                    // branch.
                    if (location.errorCode == 0) {
                        val latitude = location.latitude //获取纬度
                        val longitude = location.longitude //获取经度
                        val address: String = location.country + location.address
                        locationListener.onLocation(address, latitude, longitude, location.province, location.cityCode)
                        LogUtils.i("位置: " + address + "--纬度：" + latitude + "--经度：" + longitude + "--province：" + location.province + "--cityCode：" + location?.cityCode)
                    } else {
                        if (retryCount <= 3) {
                            retryCount++
                            /**
                             * 停止定位再重新启动
                             */
                            client?.stopLocation()
                            // The listener reaches the client through the nullable field, so a
                            // callback arriving after stop() has nulled it starts nothing.
                            client?.startLocation()
                            //定位失败的话
                            LogUtils.d("AmapError ErrorCode:" + location.errorCode + ",ErrorInfo:" + location.errorInfo + ",count:$retryCount")
                        }
                    }
                } else if (retryCount <= 3) {
                    retryCount++
                    /**
                     * 停止定位再重新启动
                     */
                    client?.stopLocation()
                    client?.startLocation()
                }
            }

            /**
             * 停止定位再重新启动
             */
            client!!.stopLocation()

            /**
             * 启动定位
             */
            client!!.startLocation()
        } catch (e: Exception) {
            // Any exception during setup is logged and not rethrown.
            LogUtils.d(e.toString())
        }
    }

    override fun stop() {
        // onDestroy releases the SDK client; nulling the fields leaves start as the only way to
        // locate again.
        client?.onDestroy()
        client = null
        option = null
    }
}
