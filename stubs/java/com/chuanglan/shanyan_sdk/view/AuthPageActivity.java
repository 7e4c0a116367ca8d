// Stand-in for Shanyan's auth page: lays out what the ShanYanUIConfig gives; login answers 1000 with a
// token it makes, back answers 1011.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener;
import com.chuanglan.shanyan_sdk.tool.CLCustomViewSetting;
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.UUID;

public class AuthPageActivity extends Activity {
    /** The SIM's number as the carrier gives it. */
    private static final String NUMBER = "13812345678";

    private final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
    private CheckBox privacyCheckBox;
    private Button loginButton;
    /** The one that heard this page's creation hears its destruction. */
    private LoginActivityStatusListener statusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShanYanUIConfig c = manager.config;
        RelativeLayout body = new RelativeLayout(this);
        body.setBackground(c.background);

        TextView number = new TextView(this);
        // The number shown is this fixed one, masked. The SDK shows the masked number that the
        // carrier returns for the SIM.
        number.setText(NUMBER.substring(0, 3) + "****" + NUMBER.substring(7));
        body.addView(number, at(-2, -2, c.numberOffsetY));

        LinearLayout privacyRow = new LinearLayout(this);
        privacyCheckBox = new CheckBox(this);
        StateListDrawable box = new StateListDrawable();
        box.addState(new int[]{android.R.attr.state_checked}, c.checkedImg);
        box.addState(new int[0], c.uncheckedImg);
        privacyCheckBox.setButtonDrawable(box);
        privacyCheckBox.setChecked(c.privacyState);
        privacyCheckBox.setOnClickListener(v -> action(ActionListener.TYPE_CHECKBOX));
        privacyRow.addView(privacyCheckBox);
        SpannableStringBuilder text = new SpannableStringBuilder(c.privacyFirst);
        for (ConfigPrivacyBean bean : c.morePrivacy) {
            text.append(bean.text, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (manager.privacyListener != null) manager.privacyListener.onClick(bean.url, bean.text);
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(bean.midStr);
        }
        TextView privacyText = new TextView(this);
        privacyText.setText(text.append(c.privacyEnd));
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyRow.addView(privacyText);
        body.addView(privacyRow, at(-1, -2, c.privacyOffsetY));

        loginButton = new Button(this);
        loginButton.setId(View.generateViewId());
        loginButton.setText(c.logBtnText);
        loginButton.setTextColor(c.logBtnTextColor);
        loginButton.setBackground(c.logBtnImg);
        loginButton.setOnClickListener(v -> login());
        body.addView(loginButton, at(c.logBtnWidth, c.logBtnHeight, c.logBtnOffsetY));

        for (CLCustomViewSetting s : c.customViews) {
            if (s.view.getParent() != null) ((ViewGroup) s.view.getParent()).removeView(s.view);
            s.params.width = dp(s.width);
            s.params.height = dp(s.height);
            if (!s.vertical) s.params.addRule(RelativeLayout.BELOW, loginButton.getId());
            body.addView(s.view, s.params);
        }
        setContentView(body);

        manager.page = this;
        statusListener = manager.statusListener;
        if (statusListener != null) statusListener.onCreated(this);
        manager.openListener.getOpenLoginAuthStatus(1000, "auth page opened");
    }

    /** Returns whether the privacy box is checked. */
    private boolean action(int type) {
        boolean checked = privacyCheckBox.isChecked();
        if (manager.actionListener != null) {
            manager.actionListener.ActionListner(type, checked ? ActionListener.CODE_CHECKED : ActionListener.CODE_UNCHECKED, "");
        }
        return checked;
    }

    private void login() {
        // With the box unchecked, the click only reports the action and shows nothing. The SDK
        // shows a tip asking for the agreement to be checked, unless setCheckBoxTipDisable(true)
        // turns it off.
        if (!action(ActionListener.TYPE_LOGIN)) return;
        int code = manager.nextCode == null ? 1000 : manager.nextCode;
        // The default token is made here from the fixed number and a random UUID, while the SDK
        // gets its token from the carrier.
        String result = manager.nextCode == null ? "{\"token\":\"" + NUMBER + "-" + UUID.randomUUID() + "\"}" : manager.nextResult;
        manager.nextCode = null;
        manager.loginListener.getOneKeyLoginStatus(code, result);
        if (code == 1000 && manager.autoFinish) finish();
    }

    @Override
    public void onBackPressed() {
        manager.loginListener.getOneKeyLoginStatus(1011, "user cancelled");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (manager.page == this) manager.page = null;
        if (statusListener != null) statusListener.onDestroyed(this);
        super.onDestroy();
    }

    public CheckBox getPrivacyCheckBox() {
        return privacyCheckBox;
    }

    public Button getLoginButton() {
        return loginButton;
    }

    /** Size in dp (or MATCH_PARENT/WRAP_CONTENT), centred, top margin in dp. */
    private RelativeLayout.LayoutParams at(int width, int height, int top) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(width), dp(height));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dp(top);
        return params;
    }

    private int dp(int value) {
        return value > 0 ? Math.round(value * getResources().getDisplayMetrics().density) : value;
    }
}
