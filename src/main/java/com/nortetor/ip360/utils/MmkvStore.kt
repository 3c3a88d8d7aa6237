/*
 * Stores strings in one cached MMKV instance opened for multi-process access, and grants URI
 * permissions to an activity that can handle an intent. putString and getString both go through
 * getMmkv, which reopens the cache whenever a different name is asked for, so only one name's
 * store is cached at a time.
 */
package com.nortetor.ip360.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.tencent.mmkv.MMKV

object MmkvStore {

    @Volatile
    private var mmkv: MMKV? = null
    @Volatile
    private var mmkvName: String? = null

    /**
     * If getMmkv yields null, the write is dropped without error.
     */
    fun putString(key: String?, value: String?, name: String) {
        val mmkv: MMKV? = getMmkv(name);
        mmkv?.encode(key, value);
    }

    /**
     * A missing key and a null store both return an empty string.
     */
    fun getString(key: String?, name: String): String {
        val mmkv: MMKV? = getMmkv(name);
        val value: String? = mmkv?.decodeString(key);
        return value ?: ""
    }

    //单例模式获取MMKV实例
    fun getMmkv(name: String): MMKV? {
        // Double-checked locking; @Volatile makes the instance visible to other threads. Another
        // name opens that name's store.
        if (mmkv == null || mmkvName != name) {
            synchronized(MmkvStore::class.java) {
                if (mmkv == null || mmkvName != name) { //第一个参数是存储的name文件名，第二个参数是MULTI_PROCESS_MODE指多进程访问
                    mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE)
                    mmkvName = name
                }
            }
        }
        return mmkv
    }


    /**
     * Adds read and write grant flags, then tries each matching activity in turn and makes the
     * intent explicit for the first package whose grant succeeds.
     */
    fun grantUriPermissions(mActivity: Activity, intent: Intent, uri: Uri?) {
        var packageName: String
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val resInfoList =
            mActivity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val iterator: Iterator<*> = resInfoList.iterator()
        while (iterator.hasNext()) {
            val resolveInfo = iterator.next() as ResolveInfo
            packageName = resolveInfo.activityInfo.packageName
            try {
                mActivity.grantUriPermission(
                    packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                // 不需要申明要打开的action，使用component方式：
                intent.action = null
                // With the action cleared, this component alone selects the target activity.
                intent.component = ComponentName(
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name
                )
                // Stops at the first success; a package whose grant throws is skipped.
                break
            } catch (e: Exception) {
            }
        }
    }

}
