package com.nortetor.ip360.utils.location

/**
 * Every parameter is nullable because a provider may pass values from a null location.
 */
interface LocationCallback {
    /**
     * 定义onLocation方法，处理定位结果。
     *
     * @param address 地址
     * @param latitude 纬度
     * @param longitude 经度
     * @param province 省份
     * @param cityCode 城市编码
     */
    fun onLocation(address: String?,latitude: Double?,longitude: Double?,province:String?,cityCode:String?)
}
