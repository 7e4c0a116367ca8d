/*
 * Base class the game extends to hear SDK results: onUpdate switches on the command number and
 * unpacks the parameter array into a typed hook, and each hook is an empty default the game
 * overrides as needed. The order of parameters for each command must match what LilithSDK passes
 * to notifyCmd: success, code, user and type for login and bind; success, code, pay type and pay
 * info for pay.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import java.util.Map;

/**
 * What the game hears from the SDK (LilithSDK.addSDKObserver): the ends of login, logout, bind,
 * ID certification, account cancellation and pay.
 */
public abstract class SDKObserver extends BaseObserver {
    /**
     * These numbers are the ones LilithSDK sends through notifyCmd; each maps to one hook below.
     */
    public static final int CMD_LOGIN = 1001;
    public static final int CMD_LOGOUT = 1002;
    public static final int CMD_BIND = 1003;
    public static final int CMD_ID_CERTIFICATION = 1004;
    public static final int CMD_CANCEL_ACCOUNT = 1005;
    public static final int CMD_PAY = 1006;

    @Override
    @SuppressWarnings("unchecked")
    public final void onUpdate(int cmd, Object[] p) {
        // Final, so every subclass keeps this unpacking; any other command number is ignored.
        switch (cmd) {
            case CMD_LOGIN:
                // A failed login passes a null user; success and code are unboxed, so a null in
                // those slots would throw.
                onLoginFinish((Boolean) p[0], (Integer) p[1], (User) p[2], (LoginType) p[3]);
                break;
            case CMD_LOGOUT:
                onLogout((User) p[0]);
                break;
            case CMD_BIND:
                onBindFinish((Boolean) p[0], (Integer) p[1], (User) p[2], (LoginType) p[3]);
                break;
            case CMD_ID_CERTIFICATION:
                onIdCertificationFinish((Boolean) p[0], (Integer) p[1]);
                break;
            case CMD_CANCEL_ACCOUNT:
                onCancelAccountFinish((Boolean) p[0], (Integer) p[1]);
                break;
            case CMD_PAY:
                // Unchecked cast, because pay info arrives as a plain Object.
                onPayFinish((Boolean) p[0], (Integer) p[1], (PayType) p[2], (Map<String, String>) p[3]);
                break;
            default:
                break;
        }
    }

    protected void onLoginFinish(boolean success, int errCode, User user, LoginType type) {
    }

    protected void onLogout(User user) {
    }

    protected void onBindFinish(boolean success, int errCode, User user, LoginType type) {
    }

    protected void onIdCertificationFinish(boolean success, int errCode) {
    }

    protected void onCancelAccountFinish(boolean success, int errCode) {
    }

    protected void onPayFinish(boolean success, int errCode, PayType type, Map<String, String> payInfo) {
    }
}
