package com.galnotra.sdk.common.constant;

/**
 * The pay channels. Each names the strategy class that pays through it; the SDK makes it by that
 * name. TYPE_ALI_SIGN_CONTRACT is no channel of its own: enabling it lets Alipay sign an agreement.
 */
public enum PayType {
    TYPE_WECHAT(1, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy"),
    TYPE_ALI(3, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy"),
    TYPE_ALI_SIGN_CONTRACT(4, null),
    TYPE_ALI_AD(101, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy");

    private final int mPayType;
    private final String mStrategyClassName;

    PayType(int payType, String strategyClassName) {
        mPayType = payType;
        mStrategyClassName = strategyClassName;
    }

    public int getPayType() {
        return mPayType;
    }

    public String getStrategyClassName() {
        return mStrategyClassName;
    }

    public static PayType parseValue(int payType) {
        for (PayType type : values()) {
            if (type.mPayType == payType) {
                return type;
            }
        }
        return null;
    }
}
