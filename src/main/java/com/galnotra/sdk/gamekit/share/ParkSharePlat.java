package com.galnotra.sdk.gamekit.share;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * Share targets, as the game names them in a share bundle's "action_target", and the login type
 * whose strategy shares to each.
 */
public enum ParkSharePlat {
    WECHAT(1, LoginType.TYPE_WECHAT),
    WECHAT_TIMELINE(2, LoginType.TYPE_WECHAT),
    QQ(3, LoginType.TYPE_QQ),
    QQ_ZONE(4, LoginType.TYPE_QQ),
    DOUYIN(5, LoginType.TYPE_DOUYIN),
    DOUYIN_PUBLISH(6, LoginType.TYPE_DOUYIN);

    private final int mValue;
    private final LoginType mLoginType;

    ParkSharePlat(int value, LoginType loginType) {
        mValue = value;
        mLoginType = loginType;
    }

    public int getValue() {
        return mValue;
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    public static ParkSharePlat parseValue(int value) {
        for (ParkSharePlat plat : values()) {
            if (plat.mValue == value) {
                return plat;
            }
        }
        return null;
    }
}
