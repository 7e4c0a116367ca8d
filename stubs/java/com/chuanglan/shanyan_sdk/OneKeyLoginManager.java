// Stand-in for the Shanyan one-key login SDK's OneKeyLoginManager: keeps the auth page's config and
// listeners, opens the stand-in auth page (com.chuanglan.shanyan_sdk.view.AuthPageActivity) and hands
// the page's answers to the listeners.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener;
import com.chuanglan.shanyan_sdk.tool.CLCustomViewSetting;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Where the page is started from: openLoginAuth needs no init. The context is taken, in this order, from
 * <ol>
 * <li>the activity behind the views of the last config handed to setAuthThemeConfig (its custom views and
 * loading view are made with the caller's activity), while it is neither finishing nor destroyed;</li>
 * <li>a context given to {@link #setContext(Context)};</li>
 * <li>the Application kept from any of those, or from an auth page that was created before
 * (started with FLAG_ACTIVITY_NEW_TASK).</li>
 * </ol>
 * With none of them, or when starting fails, OpenLoginAuthListener hears {@link #CODE_OPEN_FAILED}.
 */
public class OneKeyLoginManager {
    /** The page opened / the login gave a token. */
    public static final int CODE_SUCCESS = 1000;
    /** The user left the page (back). */
    public static final int CODE_CANCEL = 1011;
    /** The page could not be started (no context, or the start failed). */
    public static final int CODE_OPEN_FAILED = 1023;
    /** The number the stand-in holds until a test sets another. */
    public static final String DEFAULT_PHONE_NUMBER = "138****0000";

    private static volatile OneKeyLoginManager sInstance;

    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private PricacyOnClickListener privacyOnClickListener;
    private ActionListener actionListener;
    private LoginActivityStatusListener activityStatusListener;
    private OpenLoginAuthListener openLoginAuthListener;
    private OneKeyLoginListener oneKeyLoginListener;
    private boolean autoFinish = true;

    private WeakReference<Activity> hostActivity;
    private Context givenContext;
    private Context applicationContext;
    private AuthPageActivity authPage;

    private String phoneNumber = DEFAULT_PHONE_NUMBER;
    private Integer nextLoginCode;
    private String nextLoginResult;
    private String lastToken;

    public static OneKeyLoginManager getInstance() {
        if (sInstance == null) {
            synchronized (OneKeyLoginManager.class) {
                if (sInstance == null) sInstance = new OneKeyLoginManager();
            }
        }
        return sInstance;
    }

    public synchronized void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        this.portraitConfig = portraitConfig;
        this.landscapeConfig = landscapeConfig;
        rememberContextOf(portraitConfig);
        rememberContextOf(landscapeConfig);
    }

    public synchronized void setPrivacyOnClickListener(PricacyOnClickListener listener) {
        privacyOnClickListener = listener;
    }

    public synchronized void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public synchronized void setLoginActivityStatusListener(LoginActivityStatusListener listener) {
        activityStatusListener = listener;
    }

    /**
     * Starts the auth page. OpenLoginAuthListener hears 1000 once the page is created (or
     * {@link #CODE_OPEN_FAILED} now, if it cannot be started); OneKeyLoginListener hears the page's login
     * (1000 with a token) or cancel (1011). With autoFinish false the page stays after a login until someone
     * finishes it.
     */
    public void openLoginAuth(boolean autoFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        Context from;
        synchronized (this) {
            this.autoFinish = autoFinish;
            this.openLoginAuthListener = openListener;
            this.oneKeyLoginListener = loginListener;
            rememberContextOf(portraitConfig);
            rememberContextOf(landscapeConfig);
            from = startingContext();
        }
        if (from == null) {
            answerOpen(openListener, CODE_OPEN_FAILED, "no context to start the auth page from");
            return;
        }
        Intent intent = new Intent(from, AuthPageActivity.class);
        if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            from.startActivity(intent);
        } catch (RuntimeException e) {
            answerOpen(openListener, CODE_OPEN_FAILED, "auth page not started: " + e);
        }
    }

    /** The privacy checkbox of the shown auth page, or null while no page is shown. */
    public synchronized CheckBox getPrivacyCheckBox() {
        return authPage == null ? null : authPage.getPrivacyCheckBox();
    }

    // ---- test and host hooks ----

    /** A context to start the page from when no config view gives one. */
    public synchronized void setContext(Context context) {
        givenContext = context;
        if (context != null && context.getApplicationContext() != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    /** The number the page shows: 11 digits are shown masked (138****1234), anything else as given. */
    public synchronized void setPhoneNumber(String number) {
        phoneNumber = number == null ? DEFAULT_PHONE_NUMBER : number;
    }

    public synchronized String getPhoneNumber() {
        return phoneNumber;
    }

    public synchronized String getMaskedPhoneNumber() {
        String n = phoneNumber;
        if (n != null && n.matches("\\d{11}")) return n.substring(0, 3) + "****" + n.substring(7);
        return n;
    }

    /** The next checked login click answers this instead of 1000 with a new token (once). */
    public synchronized void setNextLoginAnswer(int code, String result) {
        nextLoginCode = code;
        nextLoginResult = result;
    }

    /** The token of the last successful login, or null. */
    public synchronized String getLastToken() {
        return lastToken;
    }

    /** The auth page shown now, or null. */
    public synchronized AuthPageActivity getAuthPage() {
        return authPage;
    }

    /** Forgets config, listeners, contexts, the page, the number and any set answer. */
    public synchronized void reset() {
        portraitConfig = null;
        landscapeConfig = null;
        privacyOnClickListener = null;
        actionListener = null;
        activityStatusListener = null;
        openLoginAuthListener = null;
        oneKeyLoginListener = null;
        autoFinish = true;
        hostActivity = null;
        givenContext = null;
        applicationContext = null;
        authPage = null;
        phoneNumber = DEFAULT_PHONE_NUMBER;
        nextLoginCode = null;
        nextLoginResult = null;
        lastToken = null;
    }

    // ---- called by the stand-in auth page ----

    /** The config for the page's orientation (a default one when none was set). */
    public synchronized ShanYanUIConfig getConfigFor(Context page) {
        boolean landscape = page.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ShanYanUIConfig config = landscape && landscapeConfig != null ? landscapeConfig : portraitConfig;
        if (config == null) config = landscapeConfig;
        return config != null ? config : new ShanYanUIConfig.Builder().build();
    }

    /** The page has laid itself out: it becomes the shown page, the status listener and OpenLoginAuthListener hear it. */
    public void onAuthPageCreated(AuthPageActivity page) {
        LoginActivityStatusListener statusListener;
        OpenLoginAuthListener openListener;
        synchronized (this) {
            authPage = page;
            if (page.getApplicationContext() != null) applicationContext = page.getApplicationContext();
            statusListener = activityStatusListener;
            openListener = openLoginAuthListener;
        }
        if (statusListener != null) statusListener.onCreated(page);
        answerOpen(openListener, CODE_SUCCESS, "auth page opened");
    }

    public void onAuthPageDestroyed(AuthPageActivity page) {
        LoginActivityStatusListener statusListener;
        synchronized (this) {
            if (authPage == page) authPage = null;
            statusListener = activityStatusListener;
        }
        if (statusListener != null) statusListener.onDestroyed(page);
    }

    public void onAction(int type, int code, String message) {
        ActionListener listener;
        synchronized (this) {
            listener = actionListener;
        }
        if (listener != null) listener.ActionListner(type, code, message);
    }

    public void onPrivacyClicked(String url, String name) {
        PricacyOnClickListener listener;
        synchronized (this) {
            listener = privacyOnClickListener;
        }
        if (listener != null) listener.onClick(url == null ? "" : url, name == null ? "" : name);
    }

    /**
     * The checked login button was clicked: answers 1000 with {"token": a new UUID} (or the answer a test set).
     * Returns whether the page should close (autoFinish and success).
     */
    public boolean answerLogin() {
        OneKeyLoginListener listener;
        int code;
        String result;
        boolean finish;
        synchronized (this) {
            listener = oneKeyLoginListener;
            if (nextLoginCode != null) {
                code = nextLoginCode;
                result = nextLoginResult;
                nextLoginCode = null;
                nextLoginResult = null;
            } else {
                lastToken = UUID.randomUUID().toString();
                code = CODE_SUCCESS;
                result = "{\"token\":" + JSONObject.quote(lastToken) + "}";
            }
            finish = autoFinish && code == CODE_SUCCESS;
        }
        if (listener != null) listener.getOneKeyLoginStatus(code, result);
        return finish;
    }

    /** The user left the page: answers 1011. */
    public void answerCancel() {
        OneKeyLoginListener listener;
        synchronized (this) {
            listener = oneKeyLoginListener;
        }
        if (listener != null) listener.getOneKeyLoginStatus(CODE_CANCEL, message("user cancelled"));
    }

    // ---- internals ----

    private static void answerOpen(OpenLoginAuthListener listener, int code, String text) {
        if (listener != null) listener.getOpenLoginAuthStatus(code, message(text));
    }

    private static String message(String text) {
        return "{\"message\":" + JSONObject.quote(text) + "}";
    }

    private Context startingContext() {
        Activity host = hostActivity == null ? null : hostActivity.get();
        if (alive(host)) return host;
        if (givenContext instanceof Activity) {
            if (alive((Activity) givenContext)) return givenContext;
        } else if (givenContext != null) {
            return givenContext;
        }
        return applicationContext;
    }

    private static boolean alive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void rememberContextOf(ShanYanUIConfig config) {
        if (config == null) return;
        for (CLCustomViewSetting setting : config.getCustomViews()) {
            rememberContextOf(setting.getView());
        }
        rememberContextOf(config.getLoadingView());
    }

    private void rememberContextOf(View view) {
        if (view == null) return;
        Context context = view.getContext();
        if (context.getApplicationContext() != null) applicationContext = context.getApplicationContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) break;
            context = base;
        }
        if (context instanceof Activity && !(context instanceof AuthPageActivity)) {
            hostActivity = new WeakReference<>((Activity) context);
        }
    }
}
