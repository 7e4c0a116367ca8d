/*
 * Adds nothing to BasePayStrategy: both constructors pass their arguments straight through.
 * Mainland channels thus share one base type, while the pay flow, the button and contract signing
 * stay as BasePayStrategy defines them.
 */
package com.galnotra.sdk.domestic.strategy.pay;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.context.SDKContext;

/**
 * Base of the mainland pay channels.
 */
public abstract class BaseDomesticPayStrategy extends BasePayStrategy {
    protected BaseDomesticPayStrategy(Activity activity, PayType type, PayListener payListener) {
        super(activity, type, payListener);
    }

    protected BaseDomesticPayStrategy(SDKContext sdkContext, Activity activity, PayType type, PayListener payListener) {
        super(sdkContext, activity, type, payListener);
    }
}
