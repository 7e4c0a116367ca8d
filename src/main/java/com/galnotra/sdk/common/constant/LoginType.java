package com.galnotra.sdk.common.constant;

/**
 * The login types. Each third-party type names the strategy class the SDK makes by that name.
 */
public enum LoginType {
    TYPE_ONE_KEY(1, null),
    TYPE_QQ(2, "com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy"),
    TYPE_WECHAT(3, "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy"),
    TYPE_DOUYIN(4, "com.galnotra.sdk.base.strategy.login.douyin.DouYinLoginStrategy");

    private final int mLoginType;
    private final String mStrategyClassName;

    LoginType(int loginType, String strategyClassName) {
        mLoginType = loginType;
        mStrategyClassName = strategyClassName;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public String getStrategyClassName() {
        return mStrategyClassName;
    }
}
