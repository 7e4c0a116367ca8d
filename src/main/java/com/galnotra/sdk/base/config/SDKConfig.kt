/*
 * Holds the SDK's settings for the whole process. init stores the application and its context,
 * then replaces configParams with values read from string resources; isDebug and envId read
 * configParams at call time, so they follow that replacement. Until init runs, application and
 * context are null and configParams holds the constructor defaults.
 */
package com.galnotra.sdk.base.config

import android.app.Application
import android.content.Context

/**
 * The settings the SDK runs with, read once from the resources at init.
 */
object SDKConfig {
    var configParams = ConfigParams()
    var application: Application? = null
    var context: Context? = null
    val isDebug get() = configParams.debug
    val envId get() = configParams.envId

    fun init(application: Application) {
        this.application = application
        context = application.applicationContext
        configParams = ConfigParams.load(application)
    }
}

class ConfigParams(
    val wechatAppId: String = "",
    val qqAppId: String = "",
    val tapClientId: String = "",
    val tapClientToken: String = "",
    val kuaishouAppId: String = "",
    val kuaishouAppName: String = "",
    val toutiaoAppId: String = "",
    val channelId: String = "",
    val oaidCert: String = "",
    val serverUrl: String = "",
    val payTypes: List<Int> = emptyList(),
    val reportFilter: List<String> = emptyList(),
    val maxAgreementPrice: String = "",
    val envId: String = "",
    val debug: Boolean = false,
) {
    companion object {
        fun load(context: Context): ConfigParams {
            // Each key gets the lilith_sdk_ prefix and is trimmed; a missing resource yields the
            // empty default.
            fun value(key: String) = AndroidResConfig.getConfigValue(context, "lilith_sdk_$key", "").trim()
            // Splits a comma list and drops blanks, so " 1, ,3 " gives ["1", "3"].
            fun list(key: String) = value(key).split(',').map { it.trim() }.filter { it.isNotEmpty() }
            // serverUrl loses trailing slashes, so serverUrl + path in SDKRequest does not double
            // a slash when path starts with one; payTypes drops entries that are not integers, so
            // "1,a,3" gives [1, 3]; debug is true only for the text true, in any letter case.
            return ConfigParams(
                wechatAppId = value("wechat_appid"),
                qqAppId = value("qq_appid"),
                tapClientId = value("tap_client_id"),
                tapClientToken = value("tap_client_token"),
                kuaishouAppId = value("kuaishou_appid"),
                kuaishouAppName = value("kuaishou_appname"),
                toutiaoAppId = value("toutiao_appid"),
                channelId = value("channel_id"),
                oaidCert = value("oaid_cert"),
                serverUrl = value("server_url").trimEnd('/'),
                payTypes = list("pay_types").mapNotNull { it.toIntOrNull() },
                reportFilter = list("report_filter"),
                maxAgreementPrice = value("max_agreement_price"),
                envId = value("env_id"),
                debug = value("debug").toBoolean(),
            )
        }
    }
}
