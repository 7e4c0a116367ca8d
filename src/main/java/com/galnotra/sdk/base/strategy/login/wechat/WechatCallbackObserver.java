/*
 * Passes on only command 200 with at least one parameter, and treats the first parameter as a
 * WeChat response chosen by its runtime type. onUpdate is final, so subclasses override only the
 * two empty hooks, and any other response type is dropped.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Receives command 200, posted by BaseWXEntryActivity with the response WeChat handed it, and
 * passes on the login and mini program responses.
 */
public abstract class WechatCallbackObserver extends BaseObserver {
    public static final int CMD_WECHAT_RESP = 200;

    @Override
    public final void onUpdate(int cmd, Object[] params) {
        if (cmd != CMD_WECHAT_RESP || params == null || params.length == 0) {
            return;
        }
        // A null first element passes this cast and matches neither branch below. An element that
        // is not a BaseResp throws ClassCastException.
        BaseResp resp = (BaseResp) params[0];
        if (resp instanceof SendAuth.Resp) {
            onSendAuthResp((SendAuth.Resp) resp);
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            onMiniProgramResp(resp.errCode, ((WXLaunchMiniProgram.Resp) resp).extMsg);
        }
    }

    protected void onSendAuthResp(SendAuth.Resp resp) {
    }

    protected void onMiniProgramResp(int code, String extraData) {
    }
}
