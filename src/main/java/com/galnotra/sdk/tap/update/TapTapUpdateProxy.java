/*
 * Connects the TapTap update library to the SDK's TapTapUpdateInterface. init configures TapUpdate
 * with the client id and token read from SDKConfig's config params. updateGame then starts the
 * update flow and reports problems through the callback as false plus a code.
 */
package com.galnotra.sdk.tap.update;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.taptap.TapTapUpdateCallback;
import com.galnotra.sdk.base.taptap.TapTapUpdateInterface;
import com.taptap.services.update.TapUpdate;

public class TapTapUpdateProxy implements TapTapUpdateInterface {

    // 如果没有初始化TapTap SDK, 会返回未初始化的回调
    private static final int TAP_SHOULD_INIT_FIRST = 92000005;

    // Tap Taps用户取消了
    private static final int TAP_UPDATE_USER_CANCEL = 92000004;

    @Override
    public void init(Context context, TapTapUpdateCallback callback) {
        TapUpdate.init(context, SDKConfig.INSTANCE.getConfigParams().getTapClientId(), SDKConfig.INSTANCE.getConfigParams().getTapClientToken());
        // Success is reported as soon as TapUpdate.init returns, with code 0.
        callback.onCallback(true, 0);
    }

    @Override
    public void updateGame(Activity gameActivity, TapTapUpdateCallback callback) {
        try {
            // The lambda is reported as a user cancel with TAP_UPDATE_USER_CANCEL; no success
            // result is sent from this method.
            TapUpdate.updateGame(gameActivity, () -> {
                if (callback != null) {
                    callback.onCallback(false, TAP_UPDATE_USER_CANCEL);
                }
            });
        } catch (Exception e) {
            Log.w("TapTapUpdateProxy", "updateGame: should init tap sdk first");
            if (callback != null) {
                callback.onCallback(false, TAP_SHOULD_INIT_FIRST);
            }
        }
    }
}
