/*
 * Checks the attribution reporters, KuaishouReporter through TurboAgent and ToutiaoReporter
 * through AppLog, and the OAID, hume and TapTap helpers, by comparing the calls those two record
 * as strings. Some work runs once per process at app start, so tests either read those calls
 * before clearing the record or reset singleton fields by reflection with fresh. apk writes a zip
 * whose META-INF entries the channel and attribution helpers read, and points the app's sourceDir
 * at it.
 */
package com.galnotra.sdk.base.report

import apptest.AppTestBase
import com.bytedance.applog.AppLog
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.config.ConfigParams
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.kuaishou.KuaishouReporter
import com.galnotra.sdk.base.report.toutiao.ToutiaoReporter
import com.galnotra.sdk.base.taptap.TapTapUpdateManager
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.domestic.utils.HumeSDKHelper
import com.galnotra.sdk.domestic.utils.OaidHelper
import com.galnotra.sdk.domestic.utils.RunOnce
import com.kwai.monitor.log.TurboAgent
import com.vellavia.engine.AndroidUtils
import com.vellavia.engine.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import sdkserver.SdkServer
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ReportTest : AppTestBase() {
    /**
     * Certificate text set as oaidCert in oaidOnceAtInit, after which ReportUtil returns a
     * non-empty OAID.
     */
    private val cert = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----"

    /** Robolectric keeps objects between tests: this makes one as a new process finds it. */
    private fun fresh(owner: Any, name: String, value: Any? = null) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)

    /** The installed APK, with these META-INF entries. */
    private fun apk(vararg entries: Pair<String, String>) {
        // An array's hashCode is its identity hash, so each call normally writes to a file of its
        // own.
        val file = File(app.cacheDir, "${entries.hashCode()}.apk")
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { (name, value) -> zip.putNextEntry(ZipEntry("META-INF/$name")); zip.write(value.toByteArray()) }
        }
        // Later reads of the installed APK go to this zip, so the helpers see only these entries.
        app.applicationInfo.sourceDir = file.path
    }

    private fun launched(): MainActivity {
        val activity = launch().get()
        // TapTapInitialize turning true marks the end of the activity's init, after the init
        // request has been sent.
        idleUntil { activity.TapTapInitialize }
        return activity
    }

    @Test
    fun kuaishouStartsAndHearsTheGame() {
        // TurboAgent's init ran at app start, so its last two recorded calls are checked before
        // the record is cleared.
        assertEquals(listOf("init 00000 rok rok false", "onAppActive"), TurboAgent.CALLS.takeLast(2))
        TurboAgent.CALLS.clear()
        val controller = launch()
        AndroidUtils.EventLog("event_levelup", "12", "", "")
        controller.pause()
        // A launch records onPageResume, a level-up event with value 12 becomes onGameUpgradeRole
        // 12, and pausing records onPagePause.
        assertEquals(listOf("onPageResume", "onGameUpgradeRole 12", "onPagePause"), TurboAgent.CALLS)
    }

    @Test
    fun toutiaoStartsAndHearsTheGame() {
        assertEquals(listOf("setEncryptAndCompress true", "init 000000 official"), AppLog.CALLS.takeLast(2))
        AppLog.CALLS.clear()
        launched()
        AndroidUtils.EventLog("ev", "1", "2", "3")
        // The three event values are sent to AppLog as event_value1 to event_value3 in one JSON
        // object.
        assertEquals(listOf("onCreate {}", "start {}", """ev {"event_value1":"1","event_value2":"2","event_value3":"3"}"""), AppLog.CALLS)
    }

    @Test
    fun oaidOnceAtInit() {
        fresh(OaidHelper, "oaidCache")
        // Clears both the cached OAID and the run-once guard's deferred result, so the OAID is
        // fetched again as in a new process.
        fresh(OaidHelper.javaClass.getDeclaredField("runOnceInit").apply { isAccessible = true }.get(null), "deferred")
        SDKConfig.configParams = ConfigParams(oaidCert = cert)
        idleUntil { ReportUtil.getOaId(app).isNotEmpty() }
        val oaid = ReportUtil.getOaId(app)
        SDKConfig.configParams = ConfigParams.load(app)
        // With the certificate gone from the config, initOaid still returns the value fetched
        // earlier, which shows the fetch ran only once.
        assertEquals(oaid, runBlocking { OaidHelper.initOaid(app) })
        launched()
        assert(SdkServer.REQUESTS[0].contains("oaid=$oaid")) { SdkServer.REQUESTS }
    }

    @Test
    fun humeExtraFromTheApk() {
        apk("hume_extra" to "{\"clickid\":\"7\"}", "hume_channel" to "hume")
        LilithSDK.getInstance().init(app)
        assertEquals("hume", ChannelUtil.getChannelInfo(app))
        launched()
        // The hume_extra entry read from the APK goes into the init request.
        assert(SdkServer.REQUESTS[0].contains("hume_extra={\"clickid\":\"7\"}")) { SdkServer.REQUESTS }
        apk("hume_extra" to " {} ")
        // A blank extra or no entry at all does not replace the value read before, so the earlier
        // JSON is still returned.
        assertEquals("{\"clickid\":\"7\"}", HumeSDKHelper.getAttributionExFromApk(app))
        apk() // no extra at all
        assertEquals("{\"clickid\":\"7\"}", HumeSDKHelper.getAttributionExFromApk(app))
    }

    @Test
    fun tapTapUpdate() {
        // Before the activity is set up, updateGame reports 92000005; after TapTap init it reports
        // 92000004.
        fresh(TapTapUpdateManager, "proxy")
        val results = mutableListOf<String>()
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        TapTapUpdateManager.updateGame(controller.get()) { ok, code -> results += "$ok $code" }
        controller.setup()
        idleUntil { controller.get().TapTapInitialize }
        TapTapUpdateManager.updateGame(controller.get()) { ok, code -> results += "$ok $code" }
        assertEquals(listOf("false 92000005", "false 92000004"), results)
    }

    @Test
    fun kuaishouEventTable() {
        apk("kwai_channel" to "ks")
        val kuaishou = KuaishouReporter("kuaishou")
        kuaishou.initChannelInfo(app)
        assertEquals("ks", ChannelUtil.getChannelInfo(app))
        TurboAgent.CALLS.clear()
        // A level-up with 5a or an empty value, an empty role name and event_other record nothing.
        // event_vip_levelup and event_key_path3 go to reportKeyPathOptimization without their
        // event_ prefix.
        listOf("event_nextday_stay" to "", "event_week_stay" to "", "event_levelup" to "5a", "event_levelup" to "",
            "event_role_create" to "r1", "event_role_create" to "", "event_city_levelup" to "7",
            "event_vip_levelup" to "", "event_key_path3" to "", "event_other" to "1")
            .forEach { (id, value) -> AndroidUtils.EventLog(id, value, "", "") }
        kuaishou.reportRegister(null)
        val extras = hashMapOf("event_value1" to "9")
        kuaishou.reportWithRevenue("Purchase", "pay", "CNY", 6.5, extras)
        // A revenue report named event_levelup takes the level from the extras' event_value1, here
        // 9, and becomes onGameUpgradeRole 9.
        kuaishou.reportWithRevenue("event_levelup", "pay", "CNY", 6.0, extras)
        assertEquals(listOf("onNextDayStay", "onWeekStay", "onGameCreateRole r1", "reportMainCityUpgrade 7",
            "reportKeyPathOptimization vip_levelup", "reportKeyPathOptimization key_path3", "onRegister", "onPay 6.5",
            "onGameUpgradeRole 9"), TurboAgent.CALLS)
        // reportWithRevenue writes currency and revenue into the caller's map; it holds 6.0, the
        // second call's amount.
        assertEquals(mapOf("event_value1" to "9", "currency" to "CNY", "revenue" to "6.0"), extras)
    }

    @Test
    fun toutiaoEventTable() {
        val toutiao = ToutiaoReporter("toutiao")
        AppLog.CALLS.clear()
        // Entries with an empty key or empty value are left out, and the others keep their
        // insertion order.
        toutiao.report("ev", "ev", linkedMapOf("b" to "2", "" to "x", "a" to "1", "c" to ""))
        toutiao.reportLogin(null)
        toutiao.reportRegister(null)
        val extras = linkedMapOf("item" to "gem", "qty" to "5", "note" to "", "currency" to "USD")
        toutiao.reportWithRevenue("Purchase", "pay", "CNY", 6.99, extras)
        toutiao.reportWithRevenue("refund", "pay", "CNY", 6.5, extras)
        // Login and register report fixed methods. A Purchase event folds its non-empty extras
        // into content_id as =key=value pairs, and 6.99 becomes currency_amount 6. Other revenue
        // events send the non-empty extras with currency CNY and the amount as revenue.
        assertEquals(listOf("""ev {"b":"2","a":"1"}""", """login {"method":"login","is_success":true}""",
            """register {"method":"wechat","is_success":true}""",
            """purchase {"content_type":"Purchase","content_name":"","content_id":"=item=gem=qty=5=currency=USD",""" +
                """"content_num":1,"payment_channel":"","currency":"CNY","is_success":true,"currency_amount":6}""",
            """refund {"item":"gem","qty":"5","currency":"CNY","revenue":6.5}"""), AppLog.CALLS)
    }

    /**
     * Runs each reporter hook once, a purchase and a named event included, so a filtered reporter
     * can be shown to record nothing.
     */
    private fun everyHook(reporter: BaseReportStrategy) = reporter.run {
        initChannelInfo(app)
        start(LilithSDK.getInstance().sdkContext, ReportContext(app))
        report("event_week_stay", "event_week_stay", HashMap())
        reportLogin(null)
        reportRegister(null)
        reportWithRevenue("Purchase", "pay", "CNY", 6.0, HashMap())
        reportWithRevenue("event_week_stay", "pay", "CNY", 6.0, HashMap())
        onGameActivityResume(null)
        onGameActivityPause(null)
    }

    @Test
    fun filteredReportersSendNothing() {
        apk("kwai_channel" to "ks", "hume_channel" to "hume")
        TurboAgent.CALLS.clear()
        AppLog.CALLS.clear()
        SDKConfig.configParams = ConfigParams(reportFilter = listOf("kuaishou"))
        // With kuaishou in reportFilter, no KuaishouReporter hook reaches TurboAgent, while the
        // game's event still reaches AppLog.
        everyHook(KuaishouReporter("kuaishou"))
        AndroidUtils.EventLog("event_week_stay", "", "", "")
        assertEquals(listOf<String>(), TurboAgent.CALLS)
        assertEquals(listOf("event_week_stay {}"), AppLog.CALLS)
        SDKConfig.configParams = ConfigParams(reportFilter = listOf("toutiao"))
        AppLog.CALLS.clear()
        everyHook(ToutiaoReporter("toutiao"))
        assertEquals(listOf<String>(), AppLog.CALLS)
        // With toutiao filtered, AppLog records nothing, and the channel info is empty even though
        // the APK carries both channel entries.
        assertEquals("", ChannelUtil.getChannelInfo(app))
    }
}
