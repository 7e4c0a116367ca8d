/*
 * Reads an attribution extra value from the installed APK through HumeSDK and saves it in a
 * private SharedPreferences file. A later call whose APK yields nothing falls back to the last
 * saved value.
 */
package com.galnotra.sdk.domestic.utils

import android.content.Context
import com.bytedance.hume.readapk.HumeSDK
import com.galnotra.sdk.common.util.LLog

object HumeSDKHelper {
    private const val TAG = "HumeSDKHelper"
    private const val SP_NAME = "hume_sp_cache"
    private const val KEY_ATTRIBUTION_EX = "key_attribution_ex"

    /**
     * 从Apk中获取巨量归因ex值
     * @param context 上下文
     * @return 巨量归因ex值
     */
    fun getAttributionExFromApk(context: Context): String? {
        var extra: String? = null
        try {
            // The fetcher points HumeSDK at the app's own installed APK via
            // applicationInfo.sourceDir.
            HumeSDK.setApkPathFetcher { it.applicationInfo.sourceDir }
            val attFromApk = HumeSDK.getExtra(context)
            // A "{}" payload counts as empty, e.g. " {} " becomes "", then null below, which
            // selects the cached value.
            val attValue = if ("{}" == attFromApk?.trim()) "" else attFromApk
            extra = if (!attValue.isNullOrBlank()) {
                attValue.trim()
            } else {
                null
            }
            if (extra == null || extra.isBlank()) {
                // apk中没有归因信息时使用缓存的值
                extra = getString(context, KEY_ATTRIBUTION_EX, "")
            } else {
                putString(context, KEY_ATTRIBUTION_EX, extra)
            }
        } catch (t: Throwable) {
            // On any throwable the value reached so far is returned, which may still be null.
            LLog.e(TAG, "getAttributionExFromApk error!", t)
        }
        return extra
    }

    private fun getString(context: Context, key: String, defValue: String): String? {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue)
    }

    private fun putString(context: Context, key: String, value: String) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(key, value)
            .commit()
    }
}
