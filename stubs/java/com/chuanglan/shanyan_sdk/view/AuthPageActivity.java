// Stand-in for the Shanyan one-key login SDK's auth page activity: lays out, from the current
// ShanYanUIConfig, the background, the custom views, the masked number, the privacy checkbox and text,
// and the login button; login answers 1000 with a token it makes, back answers 1011.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.tool.CLCustomViewSetting;
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout: a RelativeLayout root (background: the config's) holding a title bar at the top (the return
 * button unless hidden, the nav text, and the custom views of type true), the body below it (number
 * field, privacy row, login button, custom views of type false) and the loading view on top (hidden).
 */
public class AuthPageActivity extends Activity {
    private final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
    private final List<View> borrowedViews = new ArrayList<>();
    private ShanYanUIConfig config;
    private RelativeLayout rootLayout;
    private RelativeLayout titleBar;
    private RelativeLayout body;
    private TextView numberView;
    private CheckBox privacyCheckBox;
    private TextView privacyTextView;
    private Button loginButton;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = manager.getConfigFor(this);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (config.isFullScreen()) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootLayout = new RelativeLayout(this);
        Drawable background = copy(config.getAuthBGImgPath());
        rootLayout.setBackground(background != null ? background : new ColorDrawable(Color.WHITE));

        titleBar = new RelativeLayout(this);
        titleBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(titleBar, titleParams);
        buildTitleBar();

        body = new RelativeLayout(this);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        rootLayout.addView(body, bodyParams);
        buildNumberField();
        buildPrivacyRow();
        buildLoginButton();

        for (CLCustomViewSetting setting : config.getCustomViews()) {
            addCustomView(setting);
        }

        loadingView = config.getLoadingView();
        if (loadingView != null) {
            detach(loadingView);
            loadingView.setVisibility(View.GONE);
            rootLayout.addView(loadingView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            borrowedViews.add(loadingView);
        }

        setContentView(rootLayout);
        if (config.isDialogTheme()) applyDialogWindow(window);
        manager.onAuthPageCreated(this);
    }

    @Override
    public void onBackPressed() {
        manager.answerCancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The custom views and loading view belong to the config: free them for the next page.
        for (View view : borrowedViews) detach(view);
        borrowedViews.clear();
        manager.onAuthPageDestroyed(this);
        super.onDestroy();
    }

    // ---- views (for tests) ----

    public ShanYanUIConfig getConfig() {
        return config;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public RelativeLayout getBody() {
        return body;
    }

    public TextView getNumberView() {
        return numberView;
    }

    public CheckBox getPrivacyCheckBox() {
        return privacyCheckBox;
    }

    public TextView getPrivacyTextView() {
        return privacyTextView;
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public View getLoadingView() {
        return loadingView;
    }

    // ---- building ----

    private void buildTitleBar() {
        if (!config.isNavReturnImgHidden()) {
            TextView back = new TextView(this);
            back.setText("\u2039");
            back.setTextColor(config.getNumberColor());
            back.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            back.setPadding(dp(12), dp(4), dp(12), dp(4));
            back.setOnClickListener(v -> onBackPressed());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            titleBar.addView(back, params);
        }
        String navText = config.getNavText();
        if (navText != null && !navText.isEmpty()) {
            TextView title = new TextView(this);
            title.setText(navText);
            title.setTextColor(config.getNumberColor());
            setTextSize(title, config.getNumberSize());
            title.setPadding(0, dp(8), 0, dp(8));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleBar.addView(title, params);
        }
    }

    private void buildNumberField() {
        numberView = new TextView(this);
        numberView.setId(View.generateViewId());
        numberView.setText(manager.getMaskedPhoneNumber());
        numberView.setTextColor(config.getNumberColor());
        setTextSize(numberView, config.getNumberSize());
        numberView.setTypeface(Typeface.DEFAULT, config.isNumberBold() ? Typeface.BOLD : Typeface.NORMAL);
        numberView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                config.getNumFieldHeight() > 0 ? dp(config.getNumFieldHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dp(config.getNumFieldOffsetY());
        body.addView(numberView, params);
    }

    private void buildPrivacyRow() {
        LinearLayout row = new LinearLayout(this);
        row.setId(View.generateViewId());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity((config.isPrivacyOffsetGravityLeft() ? Gravity.START : Gravity.CENTER_HORIZONTAL) | Gravity.TOP);

        privacyCheckBox = new CheckBox(this);
        privacyCheckBox.setId(View.generateViewId());
        Drawable checked = copy(config.getCheckedImgPath());
        Drawable unchecked = copy(config.getUncheckedImgPath());
        if (checked != null || unchecked != null) {
            StateListDrawable button = new StateListDrawable();
            if (checked != null) button.addState(new int[]{android.R.attr.state_checked}, checked);
            if (unchecked != null) button.addState(new int[]{}, unchecked);
            privacyCheckBox.setButtonDrawable(button);
        }
        privacyCheckBox.setChecked(config.isPrivacyState());
        privacyCheckBox.setOnClickListener(v -> manager.onAction(ActionListener.TYPE_CHECKBOX,
                privacyCheckBox.isChecked() ? ActionListener.CODE_CHECKED : ActionListener.CODE_UNCHECKED,
                privacyCheckBox.isChecked() ? "privacy checked" : "privacy unchecked"));
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxParams.setMargins(dp(config.getCheckBoxMarginLeft() + config.getCheckBoxOffsetX()),
                dp(config.getCheckBoxMarginTop() + config.getCheckBoxOffsetY()),
                dp(config.getCheckBoxMarginRight()), dp(config.getCheckBoxMarginBottom()));
        row.addView(privacyCheckBox, boxParams);

        privacyTextView = new TextView(this);
        privacyTextView.setId(View.generateViewId());
        privacyTextView.setText(privacyText(), TextView.BufferType.SPANNABLE);
        privacyTextView.setTextColor(config.getPrivacyBaseColor());
        setTextSize(privacyTextView, config.getPrivacyTextSize());
        privacyTextView.setHighlightColor(Color.TRANSPARENT);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setGravity(config.isPrivacyOffsetGravityLeft() ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        row.addView(privacyTextView, textParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = dp(config.getPrivacyOffsetY());
        params.leftMargin = dp(config.getPrivacyOffsetX());
        params.rightMargin = dp(config.getPrivacyOffsetX());
        body.addView(row, params);
    }

    /** first text, then each entry's name (clickable) followed by its midStr, then the end text. */
    private CharSequence privacyText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        append(text, config.getPrivacyTextFirst());
        for (ConfigPrivacyBean bean : config.getMorePrivacy()) {
            final String name = bean.getText() == null ? "" : bean.getText();
            final String url = bean.getUrl() == null ? "" : bean.getUrl();
            int start = text.length();
            text.append(name);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onPrivacyClicked(url, name);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(config.getPrivacyLinkColor());
                    paint.setUnderlineText(false);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            append(text, bean.getMidStr());
        }
        append(text, config.getPrivacyTextEnd());
        return text;
    }

    private void onPrivacyClicked(String url, String name) {
        manager.onPrivacyClicked(url, name);
        if (config.isPrivacyActivityEnabled() && !url.isEmpty()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
                // Nothing on this device opens the address.
            }
        }
    }

    private void buildLoginButton() {
        loginButton = new Button(this);
        loginButton.setId(View.generateViewId());
        loginButton.setText(config.getLogBtnText());
        loginButton.setAllCaps(false);
        loginButton.setTextColor(config.getLogBtnTextColor());
        setTextSize(loginButton, config.getLogBtnTextSize());
        loginButton.setTypeface(Typeface.DEFAULT, config.isLogBtnTextBold() ? Typeface.BOLD : Typeface.NORMAL);
        Drawable background = copy(config.getLogBtnImgPath());
        if (background == null) {
            GradientDrawable plain = new GradientDrawable();
            plain.setColor(0xFF1A66D9);
            plain.setCornerRadius(dp(4));
            background = plain;
        }
        loginButton.setBackground(background);
        loginButton.setOnClickListener(v -> onLoginClicked());
        int width = config.getLogBtnWidth() > 0 ? dp(config.getLogBtnWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = config.getLogBtnHeight() > 0 ? dp(config.getLogBtnHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dp(config.getLogBtnOffsetY());
        if (config.getLogBtnWidth() <= 0) {
            params.leftMargin = dp(30);
            params.rightMargin = dp(30);
        }
        body.addView(loginButton, params);
    }

    private void onLoginClicked() {
        boolean checked = privacyCheckBox.isChecked();
        manager.onAction(ActionListener.TYPE_LOGIN, checked ? ActionListener.CODE_CHECKED : ActionListener.CODE_UNCHECKED,
                checked ? "login clicked" : "login clicked, privacy unchecked");
        if (!checked) {
            if (!config.isCheckBoxTipDisable()) {
                Toast.makeText(this, "请先勾选同意协议", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        boolean finish = manager.answerLogin();
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (finish) finish();
    }

    private void addCustomView(CLCustomViewSetting setting) {
        View view = setting.getView();
        if (view == null) return;
        detach(view);
        int width = setting.getWidth() > 0 ? dp(setting.getWidth()) : setting.getWidth();
        int height = setting.getHeight() > 0 ? dp(setting.getHeight()) : setting.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(setting.getMarginLeft(), setting.getMarginTop(), setting.getMarginRight(), setting.getMarginBottom());
        for (int verb : setting.getHorizontalRules()) params.addRule(verb);
        for (int verb : setting.getVerticalRules()) params.addRule(verb);
        boolean inTitleBar = setting.getType();
        if (!inTitleBar && setting.getVerticalRules().isEmpty()) {
            params.addRule(RelativeLayout.BELOW, loginButton.getId());
        }
        if (setting.isFinish()) view.setOnClickListener(v -> finish());
        (inTitleBar ? titleBar : body).addView(view, params);
        borrowedViews.add(view);
    }

    private void applyDialogWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.5f;
        attributes.gravity = config.isDialogBottom() ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        attributes.x = dp(config.getDialogOffsetX());
        attributes.y = dp(config.getDialogOffsetY());
        attributes.width = config.getDialogWidth() > 0 ? dp(config.getDialogWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = config.getDialogHeight() > 0 ? dp(config.getDialogHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    // ---- helpers ----

    private static void append(SpannableStringBuilder text, String part) {
        if (part != null) text.append(part);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    private static Drawable copy(Drawable drawable) {
        if (drawable == null) return null;
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable().mutate() : drawable;
    }

    private void setTextSize(TextView view, int size) {
        view.setTextSize(config.isTextSizeIsdp() ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
