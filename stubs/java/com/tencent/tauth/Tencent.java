// Stand-in for the QQ connect SDK's Tencent entry point: login and share start the QQ app
// (package com.tencent.mobileqq) for a result, and onActivityResultData turns the Intent the QQ app
// returns into IUiListener calls; the instance keeps the open id, access token and returned nickname.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101, REQUEST_QQ_SHARE = 10103, REQUEST_QZONE_SHARE = 10104;
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN", ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ",
            ACTION_SHARE_TO_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE", ACTION_PUBLISH_TO_QZONE = "com.tencent.tauth.action.PUBLISH_TO_QZONE";
    // Extras of the request Intent sent to the QQ app.
    public static final String EXTRA_APP_ID = "app_id", EXTRA_SCOPE = "scope", EXTRA_AUTHORITY = "authority", EXTRA_PARAMS = "params";
    // Extras of the result Intent the QQ app returns: a JSON response, or an error.
    public static final String KEY_RESPONSE = "key_response", KEY_ERROR_CODE = "key_error_code",
            KEY_ERROR_MSG = "key_error_msg", KEY_ERROR_DETAIL = "key_error_detail";

    private static volatile boolean sPermissionGranted;
    private static volatile Tencent sLoginInstance;

    private final String authority;
    private final QQToken token;

    private Tencent(String appId, String authority) {
        this.authority = authority;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, authority);
    }

    public static void setIsPermissionGranted(boolean granted) { sPermissionGranted = granted; }

    /** Returns 0 when the QQ app was started, -1 otherwise (the listener then gets onError). */
    public int login(Activity activity, String scope, IUiListener listener) {
        token.setNickname(null);
        sLoginInstance = this;
        return start(activity, request(ACTION_LOGIN).putExtra(EXTRA_SCOPE, scope), REQUEST_LOGIN, listener) ? 0 : -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, request(ACTION_SHARE_TO_QQ).putExtra(EXTRA_PARAMS, copy(params)), REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, request(ACTION_SHARE_TO_QZONE).putExtra(EXTRA_PARAMS, copy(params)), REQUEST_QZONE_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, request(ACTION_PUBLISH_TO_QZONE).putExtra(EXTRA_PARAMS, copy(params)), REQUEST_QZONE_SHARE, listener);
    }

    private Intent request(String action) {
        return new Intent(action).setPackage(QQ_PACKAGE).putExtra(EXTRA_APP_ID, token.getAppId()).putExtra(EXTRA_AUTHORITY, authority);
    }

    private static Bundle copy(Bundle params) { return params == null ? new Bundle() : new Bundle(params); }

    private boolean start(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        String why = !sPermissionGranted ? "permission not granted" : activity == null ? "no activity" : null;
        if (why == null) {
            try {
                activity.startActivityForResult(intent, requestCode);
                return true;
            } catch (ActivityNotFoundException e) {
                why = "QQ app not installed";
            }
        }
        if (listener != null) listener.onError(new UiError(-1, why, intent.getAction()));
        return false;
    }

    /** Handles a result of one of the requests above; returns false for any other request code. */
    @SuppressWarnings("deprecation")
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) return false;
        if (listener == null) return false;
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode == Activity.RESULT_CANCELED || extras == null) {
            listener.onCancel();
            return true;
        }
        if (extras.containsKey(KEY_ERROR_CODE)) {
            listener.onError(new UiError(extras.getInt(KEY_ERROR_CODE), extras.getString(KEY_ERROR_MSG), extras.getString(KEY_ERROR_DETAIL)));
            return true;
        }
        JSONObject json;
        String raw = extras.getString(KEY_RESPONSE);
        try {
            json = raw == null ? new JSONObject() : new JSONObject(raw);
            for (String key : extras.keySet()) {
                if (!KEY_RESPONSE.equals(key) && !json.has(key)) json.put(key, JSONObject.wrap(extras.get(key)));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, "unreadable response", raw));
            return true;
        }
        Tencent instance = sLoginInstance;
        if (requestCode == REQUEST_LOGIN && instance != null) {
            // The nickname is taken from the login response and kept on the token for UserInfo to
            // answer with. The SDK's login response carries no nickname; its UserInfo fetches the
            // profile over the network.
            instance.token.setNickname(json.optString("nickname", null));
        }
        listener.onComplete(json);
        return true;
    }

    public String getOpenId() { return token.getOpenId(); }
    public void setOpenId(String openId) { token.setOpenId(openId); }
    public String getAccessToken() { return token.getAccessToken(); }
    public void setAccessToken(String accessToken, String expiresIn) { token.setAccessToken(accessToken, expiresIn); }
    public QQToken getQQToken() { return token; }
}
