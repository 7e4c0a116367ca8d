/*
 * Opens tapped privacy links through BrowserStarter, passing the login UI's current activity with
 * the link's url and name.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener
import com.galnotra.sdk.base.web.BrowserStarter

internal class ShanyanOnClickPrivacyListener : PricacyOnClickListener{

    /**
     * 协议点击事件
     *
     * @param url  表示协议对应的跳转地址
     * @param name 表示协议对应的协议名称
     */
    override fun onClick(url: String, name: String) {
        BrowserStarter.startBrowserActivity(ShanyanLoginUI.currentActivity, url, name)
    }

}
