// Stand-in for the QQ connect SDK's UserInfo: answers the user's profile from what the QQ token holds
// (the nickname the QQ app returned with the login); there is no network call.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) { this.token = token; }

    public void getUserInfo(IUiListener listener) {
        if (listener == null) return;
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(-1, "not logged in", "the QQ token holds no unexpired access token"));
            return;
        }
        String nick = token.getNickname();
        if (nick == null || nick.isEmpty()) {
            listener.onError(new UiError(-1, "no user info", "the QQ app returned no nickname for open id " + token.getOpenId()));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", token.getOpenId()).put("nickname", nick));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, "bad user info", e.getMessage()));
        }
    }
}
