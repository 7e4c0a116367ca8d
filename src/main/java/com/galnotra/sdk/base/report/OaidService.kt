package com.galnotra.sdk.base.report

import android.content.Context
import com.galnotra.sdk.CommonResultCallback

/**
 * Gives the device's OAID, read once through the MSA SDK.
 */
interface OaidService {
    fun initOaid(context: Context, callback: CommonResultCallback)

    suspend fun initOaid(context: Context): String
}
