/*
 * Adds nothing to BaseWXEntryActivity; all behaviour is inherited unchanged.
 */
package com.solvobex.rok.offical.cn.wxapi;

import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
