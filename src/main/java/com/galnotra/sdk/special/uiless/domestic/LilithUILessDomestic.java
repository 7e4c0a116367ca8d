/*
 * Deprecated subclass of LilithSDK in which each override forwards its arguments unchanged to the
 * object returned by LilithSDK.getInstance(). This covers login, switching or linking accounts,
 * binding, identity certification, phone binding, account cancellation and payment. The class
 * keeps no state of its own and adds no checks or conversion, so what callers get is whatever that
 * instance does with the same call.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;

import com.galnotra.sdk.LilithSDK;

@Deprecated
public class LilithUILessDomestic extends LilithSDK {
    @Override
    public void startLogin(Activity activity) {
        LilithSDK.getInstance().startLogin(activity);
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {
        LilithSDK.getInstance().switchOrLinkAccount(activity);
    }

    @Override
    public void startSwitchAccount(Activity activity) {
        LilithSDK.getInstance().startSwitchAccount(activity);
    }

    @Override
    public void startBindAccount(Activity activity) {
        LilithSDK.getInstance().startBindAccount(activity);
    }

    @Override
    public void startIdCertification(Activity activity) {
        LilithSDK.getInstance().startIdCertification(activity);
    }

    /**
     * Shortest payment overload. The longer ones below add extInfo, then extensionInfo, then
     * serverId, and each is forwarded to the overload with the same parameter list on the
     * instance.
     */
    @Override
    public void startPay(Activity activity, int payChannelType, String productCode, String productName, String price) {
        LilithSDK.getInstance().startPay(activity, payChannelType, productCode, productName, price);
    }

    @Override
    public void startPay(Activity activity, int payChannelType, String productCode, String productName, String price, String extInfo) {
        LilithSDK.getInstance().startPay(activity, payChannelType, productCode, productName, price, extInfo);
    }

    @Override
    public void startPay(Activity activity, int payChannelType, String productCode, String productName, String price, String extInfo, String extensionInfo) {
        LilithSDK.getInstance().startPay(activity, payChannelType, productCode, productName, price, extInfo, extensionInfo);
    }

    /**
     * Here serverId comes right after payChannelType, ahead of productCode, and it is passed on in
     * that same position.
     */
    @Override
    public void startPay(Activity activity, int payChannelType, String serverId, String productCode, String productName, String price, String extInfo, String extensionInfo) {
        LilithSDK.getInstance().startPay(activity, payChannelType, serverId, productCode, productName, price, extInfo, extensionInfo);
    }

    @Override
    public void startBindPhone(Activity activity) {
        LilithSDK.getInstance().startBindPhone(activity);
    }

    @Override
    public void showSwitchAccount(Activity activity) {
        LilithSDK.getInstance().showSwitchAccount(activity);
    }

    @Override
    public void startCancelAccount(Activity activity) {
        LilithSDK.getInstance().startCancelAccount(activity);
    }
}
