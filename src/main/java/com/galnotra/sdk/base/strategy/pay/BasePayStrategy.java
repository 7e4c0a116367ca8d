/*
 * Holds what each pay channel shares: its type, an optional SDK context, the activity and the
 * listener for the outcome. The public final payButton and pay only forward to the abstract
 * getPayButton and doPay. A subclass therefore supplies the view and the payment, then calls
 * notifyPayFinish, which adds mType to the result. Contract signing fails unless a subclass
 * overrides it.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.context.SDKContext;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A pay channel plug-in. The SDK makes one by class name for its PayType, shows its pay button
 * when the player chooses a channel, starts it with pay, and hears the end through PayListener.
 */
public abstract class BasePayStrategy {

    public interface PayListener {
        void onPayFinish(boolean success, int errCode, PayType type, Map<String, String> payInfo);
    }

    public interface SignContractListener {
        void onSignContractSuccess();

        void onSignContractFailed(int errCode);
    }

    protected PayType mType;
    protected SDKContext mSDKContext;
    /**
     * Held weakly, so getActivity returns null once the activity has been garbage-collected, and
     * callers must check for that.
     */
    private final WeakReference<Activity> mActivity;
    private final PayListener mPayListener;

    protected BasePayStrategy(Activity activity, PayType type, PayListener payListener) {
        // This form leaves mSDKContext null, so subclasses built through it cannot rely on the
        // context.
        this(null, activity, type, payListener);
    }

    protected BasePayStrategy(SDKContext sdkContext, Activity activity, PayType type, PayListener payListener) {
        mSDKContext = sdkContext;
        mActivity = new WeakReference<>(activity);
        mType = type;
        mPayListener = payListener;
    }

    public PayType getType() {
        return mType;
    }

    public Activity getActivity() {
        return mActivity.get();
    }

    /**
     * Whether the build enables the given pay type (setting lilith_sdk_pay_types).
     */
    public boolean isPayValid(PayType type) {
        // A null type gives false. Otherwise the type's numeric code must be in the configured
        // list, e.g. 3 for TYPE_ALI.
        return type != null && SDKConfig.INSTANCE.getConfigParams().getPayTypes().contains(type.getPayType());
    }

    public final View payButton() {
        return getPayButton();
    }

    public final void pay(Map<String, String> extraPayInfo, Map<String, String> channelInfo, Map<String, String> orderDetails) {
        doPay(extraPayInfo, channelInfo, orderDetails);
    }

    protected abstract View getPayButton();

    protected abstract void doPay(Map<String, String> extraPayInfo, Map<String, String> channelInfo, Map<String, String> orderDetails);

    /**
     * With no listener the result is dropped without notice.
     */
    protected void notifyPayFinish(boolean success, int errCode, Map<String, String> payInfo) {
        if (mPayListener != null) {
            mPayListener.onPayFinish(success, errCode, mType, payInfo);
        }
    }

    public void signContract(Activity activity, String params, SignContractListener listener) {
        // Channels that do not override this report failure at once with code -1; the listener
        // must not be null.
        listener.onSignContractFailed(-1);
    }
}
