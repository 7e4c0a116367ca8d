/*
 * Adds nothing to BaseWXPayEntryActivity; all behaviour is inherited unchanged.
 */
package com.solvobex.rok.offical.cn.wxapi;

import com.galnotra.sdk.base.strategy.pay.wechat.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
