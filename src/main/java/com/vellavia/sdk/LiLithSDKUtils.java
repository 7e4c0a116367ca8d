/*
 * Bridges the account and payment SDK to the game. Each callback on the one shared observer
 * becomes a JSON object with MSG_ID, success and code, which is serialized and passed to
 * AndroidUtils.sendMessageToLua. result builds these common fields and adds the login type and
 * user fields only when they are non-null; onPayFinish adds pay fields on top. Init runs the SDK's
 * start step and reports its outcome to the given SDKInitResultOperation, with the error code
 * turned into text on failure. getSDKObserver hands every caller the same observer, held by the
 * single INSTANCE.
 */
package com.vellavia.sdk;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.vellavia.engine.AndroidUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * The game's wrapper over the account/payment SDK: runs its init step, and turns what the SDK
 * reports into JSON messages to the game.
 */
public class LiLithSDKUtils {
    private static final LiLithSDKUtils INSTANCE = new LiLithSDKUtils();

    private final SDKObserver mSDKObserver = new SDKObserver() {
        @Override
        protected void onLoginFinish(boolean success, int errCode, User user, LoginType type) {
            send(result("SDK_LoginFinish", success, errCode, type, user));
        }

        @Override
        protected void onLogout(User user) {
            // A logout is reported as success with code 0 and no login type, but it still carries
            // the user who left.
            send(result("SDK_Logout", true, 0, null, user));
        }

        @Override
        protected void onBindFinish(boolean success, int errCode, User user, LoginType type) {
            send(result("SDK_BindFinish", success, errCode, type, user));
        }

        @Override
        protected void onIdCertificationFinish(boolean success, int errCode) {
            send(result("SDK_IdCertificationFinish", success, errCode, null, null));
        }

        @Override
        protected void onCancelAccountFinish(boolean success, int errCode) {
            send(result("SDK_CancelAccountFinish", success, errCode, null, null));
        }

        @Override
        protected void onPayFinish(boolean success, int errCode, PayType type, Map<String, String> payInfo) {
            JSONObject json = result("SDK_PayFinish", success, errCode, null, null);
            try {
                // A null pay type is sent as 0 and null pay info as an empty object, so the game
                // finds both keys unless a put throws, in which case the message goes out without
                // the rest.
                json.put("pay_type", type == null ? 0 : type.getPayType());
                json.put("pay_info", payInfo == null ? new JSONObject() : new JSONObject(payInfo));
            } catch (Exception ignored) {
            }
            send(json);
        }
    };

    public static LiLithSDKUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK itself, so that every caller shares its observers and login state.
     */
    public static LilithSDK SDKUILess() {
        return LilithSDK.getInstance();
    }

    public SDKObserver getSDKObserver() {
        return mSDKObserver;
    }

    public void Init(final SDKInitResultOperation operation) {
        LilithSDK.getInstance().startInit(new LilithSDK.InitListener() {
            @Override
            public void onInitFinish(boolean success, int errCode) {
                if (success) {
                    operation.success();
                } else {
                    operation.fail(String.valueOf(errCode));
                }
            }
        });
    }

    private static JSONObject result(String msgId, boolean success, int errCode, LoginType type, User user) {
        JSONObject json = new JSONObject();
        try {
            // All puts share one try, so if one throws, the message is still sent with the fields
            // added before it. Android's JSONObject.put drops the key for a null value, so a null
            // user name or token is left out rather than sent as null.
            json.put("MSG_ID", msgId).put("success", success).put("code", errCode);
            if (type != null) {
                json.put("login_type", type.getLoginType());
            }
            if (user != null) {
                json.put("app_uid", user.appUid).put("app_token", user.appToken).put("new_reg", user.isNewReg)
                        .put("name", user.name).put("certified", user.certified);
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    private static void send(JSONObject json) {
        AndroidUtils.sendMessageToLua(json.toString());
    }
}
