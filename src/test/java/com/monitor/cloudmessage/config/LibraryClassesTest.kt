/*
 * Unit tests for library classes: the cloud-message config builder, the Alipay ResultParser, and
 * okio's outline helpers for display cutouts and ClassValue. The builder tests check three things:
 * fields pass through unchanged, the last non-empty report domain replaces
 * CloudHostConfig.DEFAULT_DOMAIN in all three URL lists, and build rejects missing values in a
 * fixed order. The parser test covers a full result string and empty and null input.
 */
package com.monitor.cloudmessage.config

import android.graphics.Insets
import android.graphics.Rect
import apptest.AppTestBase
import com.galnotra.sdk.base.strategy.pay.ali.ResultParser
import gbsdk.common.host.CloudHostConfig
import okio.NioSystemFileSystemExternalSyntheticApiModelOutline0 as Outline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The first commit's classes that code outside this app calls. */
class LibraryClassesTest : AppTestBase() {
    /**
     * An empty SDKIDynamicParams. The built config must return this same instance.
     */
    private val params = object : SDKIDynamicParams {}

    @Test
    fun cloudConfigKeepsFieldsAndReplacesTheDefaultDomain() {
        // Of the three domains, cloud.test replaces first.test, and the empty one that follows
        // leaves cloud.test in place.
        val config = SDKCloudInitConfig.builder().aid("42").token("t").channel("c").updateVersionCode("7")
            .context(app).debugMode(true).setDynamicParams(params)
            .defaultReportDomain("first.test").defaultReportDomain("cloud.test").defaultReportDomain("").build()
        assertEquals(listOf("42", "t", "c", "7", true, app, params),
            listOf(config.aid, config.token, config.channel, config.updateVersionCode, config.isDebug, config.context, config.dynamicParams))
        for ((urls, original) in listOf(config.cloudRequestUrls to CloudHostConfig.CLOUD_REQUEST_URLS,
                config.cloudUploadUrls to CloudHostConfig.CLOUD_UPLOAD_URLS, config.cloudUserUploadUrls to CloudHostConfig.CLOUD_USER_UPLOAD_URLS)) {
            // Each list equals its default with DEFAULT_DOMAIN swapped for cloud.test, entry by
            // entry.
            assertEquals(original.map { it.replace(CloudHostConfig.DEFAULT_DOMAIN, "cloud.test") }, urls)
        }
        // Without a report domain, the default URL lists are kept unchanged.
        val plain = SDKCloudInitConfig.builder().aid("42").context(app).setDynamicParams(params).build()
        assertEquals(CloudHostConfig.CLOUD_UPLOAD_URLS, plain.cloudUploadUrls)
    }

    @Test
    fun cloudConfigBuildRefusesInOrder() {
        // Returns the message of the IllegalArgumentException that build throws.
        fun message(builder: SDKCloudInitConfig.Builder) = assertThrows(IllegalArgumentException::class.java) { builder.build() }.message
        assertEquals("aid must not be empty", message(SDKCloudInitConfig.builder().aid("")))
        // Checks run in order: aid, then context, then dynamic params. Each builder supplies the
        // values before the missing one, so the next check's message appears.
        assertEquals("context must not be empty", message(SDKCloudInitConfig.builder().aid("1")))
        assertEquals("SDKIDynamicParams must not be empty", message(SDKCloudInitConfig.builder().aid("1").context(app)))
    }

    @Test
    fun resultParserReadsAlipayResult() {
        val parser = ResultParser()
        // From this string the parser yields status 9000 as an int, plus the three quoted values
        // of the result section.
        parser.parse("resultStatus={9000};memo={};result={out_trade_no=\"T1\"&success=\"true\"&sign=\"s1\"}")
        assertEquals(listOf<Any?>(9000, "T1", "true", "s1"), listOf(parser.resultStatus, parser.outTradeNO, parser.success, parser.sign))
        val empty = ResultParser()
        // Empty and null input are both accepted. Status stays 0 and the three strings stay null.
        empty.parse("")
        empty.parse(null)
        assertEquals(listOf<Any?>(0, null, null, null), listOf(empty.resultStatus, empty.outTradeNO, empty.success, empty.sign))
    }

    @Test
    fun outlineHelpersMakeCutoutsAndReadClassValues() {
        val safe = Insets.of(1, 2, 3, 4)
        val waterfall = Insets.of(5, 0, 5, 0)
        val top = Rect(0, 0, 10, 2)
        // Only the safe insets and a top rect are given. safeInsets comes back as a Rect with the
        // same four values.
        assertEquals(Rect(1, 2, 3, 4), Outline.createDisplayCutout(safe, null, top, null, null).safeInsets)
        val cutout = Outline.createDisplayCutoutWithWaterfallInsets(safe, null, top, null, null, waterfall)
        assertEquals(listOf(top, waterfall), listOf(cutout.boundingRectTop, cutout.waterfallInsets))
        // A ClassValue computing the simple name. getCachedValue returns that computed value for
        // Rect.
        val names = object : ClassValue<String>() {
            override fun computeValue(type: Class<*>) = type.simpleName
        }
        assertEquals("Rect", Outline.getCachedValue(names, Rect::class.java))
    }
}
