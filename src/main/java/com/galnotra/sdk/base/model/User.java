/*
 * Copies an account from the server's JSON once, into final fields; the login type comes from the
 * caller, not from the JSON.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;

/**
 * The logged-in account, as the SDK's server describes it.
 */
public class User {
    public final long appUid;
    public final String appToken;
    public final LoginType loginType;
    public final boolean isNewReg;
    public final String name;
    public final boolean certified;

    public User(JSONObject json, LoginType loginType) {
        // The opt getters never throw: a missing app_uid gives 0, missing strings give empty text
        // and missing flags give false.
        this.appUid = json.optLong("app_uid");
        this.appToken = json.optString("app_token");
        this.loginType = loginType;
        this.isNewReg = json.optBoolean("new_reg");
        this.name = json.optString("name");
        this.certified = json.optBoolean("certified");
    }
}
