/*
 * Obtains the device OAID and caches it for the process. The first initOaid call runs setup once
 * through RunOnce on the IO dispatcher: check the configured certificate, load the native library,
 * register the certificate, then start MdidSdkHelper and suspend until the listener fires or the
 * return code settles the outcome. A received OAID goes into oaidCache and to ReportUtil. Later
 * callers read the cache, and the callback overload wraps the suspend version on MainScope.
 */
package com.galnotra.sdk.domestic.utils

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.core.async.ContinuationOnce
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

object OaidHelper: OaidService {
    private const val TAG = "OaidHelper"

    //oaid的缓存
    @Volatile
    private var oaidCache: String? = null
    /**
     * Shared by all calls, so concurrent first callers await one run of doInitOaid instead of
     * starting the SDK twice.
     */
    private val runOnceInit = RunOnce<Unit>()
    private var context: Context? = null

    override fun initOaid(context: Context, callback: CommonResultCallback) {
        MainScope().launch {
            val oaid = initOaid(context)
            callback.onCallback(oaid)
        }
    }

    override suspend fun initOaid(context: Context): String {
        LLog.d("msa_oaid", "initOAid")
        // Fast path: once an OAID has been stored, return it without touching the SDK.
        oaidCache?.let {
            return it
        }
        try {
            runOnceInit {
                this.context = context
                doInitOaid(context)
            }
        } catch (e: Throwable) {
            LLog.e(TAG, "init error", e)
        }
        // Empty string when setup stopped early or no OAID was delivered.
        return oaidCache ?: ""
    }

    private fun putOaid(oaid: String?) {
        // A null supplier or null oaid leaves the cache unset, so a later initOaid returns "".
        if (oaid == null) {
            return
        }
        oaidCache = oaid
        // Uses the context stored by the first initOaid call.
        ReportUtil.putOaId(context, oaid)
        LLog.reportTraceDebugLog("msa_oaid", "oaid=$oaid")
    }

    private suspend fun doInitOaid(context: Context) = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        val certStr = SDKConfig.configParams.oaidCert
        // A null, empty or "OPTIONAL" certificate stops setup before the native library is loaded.
        if (certStr.isNullOrEmpty() || certStr == "OPTIONAL") {
            LLog.e(TAG, "cert is invalid: $certStr")
            return@withContext
        }
        if (!loadSoLib()) {
            LLog.re(TAG, "load so lib failed")
            return@withContext
        }
        LLog.i(TAG, "load so lib success")
        if (!doInitCert(context, certStr)) {
            LLog.re(TAG, "init cert failed")
            return@withContext
        }
        LLog.i(TAG, "init cert success")
        doInitOaidSdk(context, startTime)
    }

    private fun loadSoLib(): Boolean {
        try {
            // 加载libs包中依赖的so
            System.loadLibrary("msaoaidsec")
        } catch (e: Throwable) {
            LLog.e(TAG, "load oaid library error", e)
            return false
        }
        return true
    }

    private fun doInitCert(context: Context, certStr: String): Boolean {
        return runCatching {
            MdidSdkHelper.InitCert(context, certStr)
        }.getOrDefault(false)
    }

    private suspend fun doInitOaidSdk(context: Context, startTime: Long) {
        val isDebug = LLog.getDebug()
        // The coroutine stays suspended until once.resume is called by the listener or by one of
        // the branches below.
        suspendCoroutine<Unit> { continuation ->
            //提供上下文以及 IIdentifierListener 监听，回调中处理 OAID
            //第二个参数为是否Debug版本
            val once = ContinuationOnce(continuation)
            val listener = object : IIdentifierListener {
                override fun onSupport(supplier: IdSupplier?) {
                    val duration = System.currentTimeMillis() - startTime
                    LLog.i(TAG, "init oaid duration: $duration")
                    putOaid(supplier?.oaid)
                    once.resume(Unit)
                }
            }
            val ret = try {
                // The debug flag comes from LLog; the listener is where the OAID arrives.
                MdidSdkHelper.InitSdk(context,
                    isDebug, true, false, false, listener)
            } catch (e: Exception) {
                LLog.e(TAG, "init oaid error", e)

                //防止由于监听返回时机不确定，由抛异常触发恢复协程执行
                once.resume(Unit)
                return@suspendCoroutine
            }

            LLog.i(TAG, "init oaid result: $ret")
            // For 1008610 and 1008614 only the listener resumes; every other code resumes
            // immediately, so the call returns without an OAID.
            when (ret) {
                // 这两种结果由监听回调恢复协程执行
                1008610, 1008614 -> {
                }
                1008611, 1008612 -> {
                    //防止由于监听返回时机不确定，由无法获取监听触发恢复协程执行
                    once.resume(Unit)
                }
                else -> {
                    LLog.re(TAG, "init oaid failed: $ret")
                    //防止由于监听返回时机不确定，由无法获取监听触发恢复协程执行
                    once.resume(Unit)
                }
            }
        }
    }
}
