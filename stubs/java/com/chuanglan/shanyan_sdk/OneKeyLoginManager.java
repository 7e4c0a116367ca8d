// Stand-in for Shanyan's OneKeyLoginManager: keeps the auth page's config and listeners and opens the
// stand-in auth page (view.AuthPageActivity), which answers them.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;

public class OneKeyLoginManager {
    private static OneKeyLoginManager sInstance = new OneKeyLoginManager();

    public ShanYanUIConfig config = new ShanYanUIConfig.Builder().build();
    public PricacyOnClickListener privacyListener;
    public ActionListener actionListener;
    public LoginActivityStatusListener statusListener;
    public OpenLoginAuthListener openListener;
    public OneKeyLoginListener loginListener;
    public boolean autoFinish;
    public AuthPageActivity page;
    public Integer nextCode;
    public String nextResult;

    public static OneKeyLoginManager getInstance() {
        return sInstance;
    }

    /**
     * The landscape config is ignored here, so the page uses the portrait one in landscape too;
     * the SDK uses the landscape config when the page is shown in landscape.
     */
    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        config = portrait;
    }

    public void setPrivacyOnClickListener(PricacyOnClickListener listener) {
        privacyListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setLoginActivityStatusListener(LoginActivityStatusListener listener) {
        statusListener = listener;
    }

    /** Starts the page from its custom views' context; 1023 if there is none or the start fails. */
    public void openLoginAuth(boolean autoFinish, OpenLoginAuthListener open, OneKeyLoginListener login) {
        this.autoFinish = autoFinish;
        openListener = open;
        loginListener = login;
        String failure = "no context";
        if (!config.customViews.isEmpty()) {
            Context from = config.customViews.get(0).view.getContext();
            try {
                from.startActivity(new Intent(from, AuthPageActivity.class));
                return;
            } catch (RuntimeException e) {
                failure = e.toString();
            }
        }
        open.getOpenLoginAuthStatus(1023, failure);
    }

    public CheckBox getPrivacyCheckBox() {
        return page == null ? null : page.getPrivacyCheckBox();
    }

    public AuthPageActivity getAuthPage() {
        return page;
    }

    public void setNextLoginAnswer(int code, String result) {
        nextCode = code;
        nextResult = result;
    }

    public void reset() {
        sInstance = new OneKeyLoginManager();
    }
}
