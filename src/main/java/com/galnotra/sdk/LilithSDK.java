/*
 * Central singleton through which the game logs in, binds accounts, certifies identity, cancels
 * accounts, shares and pays. Every outcome reaches the game as a command number with a parameter
 * array sent through Observables.getInternal(), and SDKObserver.onUpdate unpacks it. init must run
 * first: it registers activity lifecycle callbacks, loads the report plug-ins by reflection and
 * reads attribution data, while later calls read mUser, which login, bind, certification and
 * cancellation replace or clear. Login and bind share one path: a token from the one-key page, or
 * account fields from a third-party plug-in, go to accountRequest, which posts to the server and
 * builds the User from the reply. Login and pay plug-ins are found by class name at run time, so
 * startThirdLogin and startPay report one that cannot be built as ERR_NO_STRATEGY.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener;
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate;
import com.galnotra.sdk.account.interfaces.account.OneKeyPrivacyItem;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.http.SDKRequest;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.shanyan.ShanyanLoginUI;
import com.galnotra.sdk.base.strategy.minipro.MiniProReq;
import com.galnotra.sdk.base.strategy.minipro.MiniProgramBaseProxy;
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.domestic.utils.HumeSDKHelper;
import com.galnotra.sdk.domestic.utils.OaidHelper;
import com.galnotra.sdk.gamekit.share.ParkSharePlat;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The account/payment SDK. One instance (getInstance) holds the login state and the plug-ins; the
 * game hears the ends of its calls through SDKObserver.
 */
public class LilithSDK {
    private static final String TAG = "LilithSDK";
    /**
     * Error code for a dialog or page the player dismissed or cancelled.
     */
    public static final int ERR_CANCEL = -20;
    /**
     * Sent when a call needs a logged-in user and mUser is null.
     */
    public static final int ERR_NO_USER = 10000401;
    /**
     * Sent when the one-key page fails to open or its authentication fails.
     */
    public static final int ERR_ONE_KEY_FAILED = 10000402;
    /**
     * Sent when a plug-in class cannot be loaded or constructed by reflection.
     */
    public static final int ERR_NO_STRATEGY = 10000403;
    /** The report plug-ins: report name and class. */
    private static final String[][] REPORTERS = {
            {"kuaishou", "com.galnotra.sdk.base.report.kuaishou.KuaishouReporter"},
            {"toutiao", "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter"}};
    /** What the reporters hear of a paid purchase: its product, never the user or the call. */
    private static final String[] PRODUCT_FIELDS = {"product_id", "subject", "body", "total_fee", "unit_price"};
    /**
     * Loaded by name on the first startMiniProgram; if the class is absent, that call fails with
     * ERR_NO_STRATEGY.
     */
    private static final String MINI_PROGRAM_PROXY = "com.galnotra.sdk.base.strategy.login.wechat.WXMiniProgramProxy";
    private static LilithSDK sInstance;

    /**
     * Hears the result of startInit: success is true only for server code 0, and errCode carries
     * that code either way.
     */
    public interface InitListener {
        void onInitFinish(boolean success, int errCode);
    }

    /**
     * Handed to each reporter at start, and to pay plug-ins whose constructor accepts it.
     */
    private final SDKContext mSDKContext = new SDKContext();
    /**
     * Guarded by its own lock; loops run over the copy from reporters(), so a concurrent init or
     * unInit cannot change the list in the middle of a loop.
     */
    private final List<BaseReportStrategy> mReporters = new ArrayList<>();
    private Application mApplication;
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
    /**
     * Set by reportOnCreate; the lifecycle callbacks compare against it so that only that
     * activity's resume and pause reach the reporters.
     */
    private String mGameActivityName;
    /**
     * Attribution extra read from the APK during init and never null, so deviceParams can send it
     * as is.
     */
    private String mHumeExtra = "";
    /**
     * Sent as the locale parameter on every request that deviceParams or userParams builds.
     */
    private Locale mLocale = Locale.getDefault();
    private int mOrientation;
    /**
     * Current user, or null when nobody is logged in. It is volatile, so a replacement made in a
     * request callback is visible to every reader; methods copy it to a local first, so a check
     * and the use that follows see the same user.
     */
    private volatile User mUser;
    /**
     * One share plug-in a login type, reused for its activity: each hears all of that activity's
     * results, so a second one would answer another share's result too.
     */
    private final Map<LoginType, BaseLoginStrategy> mShareStrategies = new HashMap<>();
    /**
     * One mini program proxy: it holds one registration for the latest launch, so an earlier
     * launch's callback hears no later answer.
     */
    private MiniProgramBaseProxy mMiniProgramProxy;

    /**
     * Protected, so the shared instance comes from getInstance while subclasses can still be
     * created.
     */
    protected LilithSDK() {
    }

    /**
     * Synchronized, so two threads racing on first use still end up sharing one instance.
     */
    public static synchronized LilithSDK getInstance() {
        if (sInstance == null) {
            sInstance = new LilithSDK();
        }
        return sInstance;
    }

    public SDKContext getSDKContext() {
        return mSDKContext;
    }

    /**
     * Starts the SDK for the process: nobody is logged in yet, and the plug-ins start afresh.
     */
    public void init(Application application) {
        // Undoes any earlier init first, so a second init does not register the lifecycle
        // callbacks or the reporters twice.
        unInit();
        // A re-init also forgets the user, and sends no CMD_LOGOUT.
        mUser = null;
        mApplication = application;
        // SDKConfig must be ready before deviceParams or a pay call reads its context and config
        // params.
        SDKConfig.INSTANCE.init(application);
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // mGameActivityName is null until reportOnCreate runs; until then equals never
                // matches, so no reporter hears a resume.
                if (activity.getClass().getName().equals(mGameActivityName)) {
                    for (BaseReportStrategy reporter : reporters()) {
                        reporter.onGameActivityResume(activity);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity.getClass().getName().equals(mGameActivityName)) {
                    for (BaseReportStrategy reporter : reporters()) {
                        reporter.onGameActivityPause(activity);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Every destroyed activity is broadcast to the internal observers, not only the
                // game's activity.
                Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.CMD_ACTIVITY_DESTROY, activity);
            }
        };
        application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        ReportContext reportContext = new ReportContext(application);
        // Each reporter is built from its class name, with the report name as its only constructor
        // argument. A missing class, or any exception during construction, initChannelInfo or
        // start, is logged and skips that reporter, and the others still load.
        for (String[] reporterInfo : REPORTERS) {
            try {
                BaseReportStrategy reporter = (BaseReportStrategy) Class.forName(reporterInfo[1])
                        .getConstructor(String.class).newInstance(reporterInfo[0]);
                reporter.initChannelInfo(application);
                reporter.start(mSDKContext, reportContext);
                // The reporter is added only after start returns, so the list holds only started
                // reporters.
                synchronized (mReporters) {
                    mReporters.add(reporter);
                }
            } catch (Exception e) {
                LLog.w(TAG, "no reporter " + reporterInfo[1], e);
            }
        }
        // The callback only logs the OAID value it receives.
        OaidHelper.INSTANCE.initOaid(application, new CommonResultCallback() {
            @Override
            public void onCallback(String result) {
                LLog.d(TAG, "oaid ready: " + result);
            }
        });
        String humeExtra = HumeSDKHelper.INSTANCE.getAttributionExFromApk(application);
        mHumeExtra = humeExtra == null ? "" : humeExtra;
    }

    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Drops only the lifecycle callbacks and the reporter list; mUser and mApplication keep their
     * values.
     */
    public void unInit() {
        if (mApplication != null && mLifecycleCallbacks != null) {
            mApplication.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        // Set to null so that a second unInit does not unregister the same callbacks again.
        mLifecycleCallbacks = null;
        synchronized (mReporters) {
            mReporters.clear();
        }
    }

    /**
     * Marks the game's activity: its resume and pause reach the reporters.
     */
    public void reportOnCreate(Activity activity) {
        // A later call replaces the name, so only the most recently passed activity counts.
        mGameActivityName = activity.getClass().getName();
    }

    public void reportStart(Activity activity) {
        // Sends a start event with empty key-values to every loaded reporter.
        report("start", "start", new HashMap<String, String>());
    }

    /**
     * Fans the event out to a snapshot of the reporters; with none loaded, it does nothing.
     */
    public void report(String eventId, String eventName, Map<String, String> kv) {
        for (BaseReportStrategy reporter : reporters()) {
            reporter.report(eventId, eventName, kv);
        }
    }

    public void addSDKObserver(SDKObserver observer) {
        // Registers on the same internal observable that every notifyCmd in this class goes
        // through.
        Observables.getInternal().addObserver(observer, 0);
    }

    public void removeSDKObserver(SDKObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }

    public User queryCurrentUser() {
        return mUser;
    }

    /**
     * Hands an activity's result to the plug-ins that wait for it (ActivityLifeCycleObserver).
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.CMD_ACTIVITY_RESULT, activity, requestCode, resultCode, data);
    }

    /**
     * The SDK's privacy/init step: the server accepts the device, and may send a notice.
     */
    public void startInit(final InitListener listener) {
        // Posts the device parameters. A notice in the reply is handed on before the listener
        // hears the result.
        SDKRequest.post("/init", deviceParams(), new SDKRequest.Callback() {
            @Override
            public void onResult(int code, String msg, JSONObject data) {
                // notice accepts null data, so a failed request still reaches the listener.
                notice(data);
                listener.onInitFinish(code == 0, code);
            }
        });
    }

    // ---- account -------------------------------------------------------------------------------

    public void startLogin(Activity activity) {
        // Login always begins at the one-key page; the third-party logins are reached from its
        // bottom panel.
        showOneKeyPage(activity, false);
    }

    public void switchOrLinkAccount(final Activity activity) {
        if (mUser == null) {
            startLogin(activity);
            return;
        }
        // Two-item chooser: index 0 switches accounts, and any other index binds a third-party
        // account.
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"切换账号", "绑定第三方账号"}, (dialog, which) -> {
                    if (which == 0) {
                        startSwitchAccount(activity);
                    } else {
                        startBindAccount(activity);
                    }
                })
                .show();
    }

    /**
     * Logs the current user out (the game hears it) and starts a new login.
     */
    public void startSwitchAccount(Activity activity) {
        // Copy kept so that the CMD_LOGOUT notice carries the user who was logged in, even though
        // mUser is cleared first.
        User old = mUser;
        if (old != null) {
            // Cleared before notifying, so an observer that calls queryCurrentUser already sees
            // nobody.
            mUser = null;
            Observables.getInternal().notifyCmd(SDKObserver.CMD_LOGOUT, old);
        }
        // Login starts even when nobody was logged in; in that case no logout notice is sent.
        startLogin(activity);
    }

    public void showSwitchAccount(final Activity activity) {
        User user = mUser;
        if (user == null) {
            startLogin(activity);
            return;
        }
        // Shows the current user's name and appUid, with a button that leads to
        // startSwitchAccount.
        new AlertDialog.Builder(activity)
                .setTitle("当前账号")
                .setMessage(user.name + " (" + user.appUid + ")")
                .setPositiveButton("切换账号", (dialog, which) -> startSwitchAccount(activity))
                .setNegativeButton("取消", null)
                .show();
    }

    public void startBindAccount(final Activity activity) {
        // noUser sends CMD_BIND with false, ERR_NO_USER, a null user and TYPE_QQ, the four values
        // that SDKObserver.onBindFinish unpacks.
        if (noUser(SDKObserver.CMD_BIND, false, ERR_NO_USER, null, LoginType.TYPE_QQ)) {
            return;
        }
        // The order matches the item labels, so which picks the type directly; for example, which
        // 1 binds TYPE_WECHAT.
        final LoginType[] types = {LoginType.TYPE_QQ, LoginType.TYPE_WECHAT};
        // Cancelling sends CMD_BIND with a null type, unlike the no-user case.
        new AlertDialog.Builder(activity)
                .setTitle("绑定账号")
                .setItems(new String[]{"QQ", "微信"}, (dialog, which) -> startThirdLogin(activity, types[which], true))
                .setOnCancelListener(dialog -> Observables.getInternal().notifyCmd(SDKObserver.CMD_BIND, false, ERR_CANCEL, null, null))
                .show();
    }

    public void startBindPhone(Activity activity) {
        // Binding a phone reuses the one-key page in bind mode.
        if (!noUser(SDKObserver.CMD_BIND, false, ERR_NO_USER, null, LoginType.TYPE_ONE_KEY)) {
            showOneKeyPage(activity, true);
        }
    }

    public void startIdCertification(final Activity activity) {
        // CMD_ID_CERTIFICATION carries only success and code, so only two parameters follow the
        // command.
        if (noUser(SDKObserver.CMD_ID_CERTIFICATION, false, ERR_NO_USER)) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint("姓名");
        final EditText idNo = new EditText(activity);
        idNo.setHint("身份证号");
        idNo.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(name);
        layout.addView(idNo);
        // The negative button calls dialog.cancel(), which runs the cancel listener, so both
        // pressing it and backing out report ERR_CANCEL.
        new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setView(layout)
                .setPositiveButton("提交", (dialog, which) -> {
                    // userParams adds the current user's uid and token to the device fields.
                    Map<String, String> params = userParams();
                    params.put("name", name.getText().toString());
                    params.put("id_no", idNo.getText().toString());
                    SDKRequest.post("/cert", params, (code, msg, data) -> {
                        // Read again when the reply arrives, since the user may have changed while
                        // the request ran; the rebuilt User keeps the old loginType.
                        User user = mUser;
                        // A successful reply without a user object leaves mUser as it was, but
                        // still reports success.
                        if (code == 0 && user != null && data.optJSONObject("user") != null) {
                            mUser = new User(data.optJSONObject("user"), user.loginType);
                        }
                        Observables.getInternal().notifyCmd(SDKObserver.CMD_ID_CERTIFICATION, code == 0, code);
                    });
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> Observables.getInternal().notifyCmd(SDKObserver.CMD_ID_CERTIFICATION, false, ERR_CANCEL))
                .show();
    }

    public void startCancelAccount(Activity activity) {
        if (noUser(SDKObserver.CMD_CANCEL_ACCOUNT, false, ERR_NO_USER)) {
            return;
        }
        // As in certification, the negative button cancels the dialog, which reports ERR_CANCEL
        // through the cancel listener.
        new AlertDialog.Builder(activity)
                .setTitle("注销账号")
                .setMessage("注销后账号数据将无法恢复，确定注销？")
                .setPositiveButton("确定注销", (dialog, which) -> SDKRequest.post("/cancel", userParams(), (code, msg, data) -> {
                    // Read when the reply arrives, so the logout notice names whoever is logged in
                    // at that moment.
                    User old = mUser;
                    // On success the user is cleared and CMD_LOGOUT is sent before
                    // CMD_CANCEL_ACCOUNT, so the game hears the logout first.
                    if (code == 0) {
                        mUser = null;
                        Observables.getInternal().notifyCmd(SDKObserver.CMD_LOGOUT, old);
                    }
                    Observables.getInternal().notifyCmd(SDKObserver.CMD_CANCEL_ACCOUNT, code == 0, code);
                }))
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> Observables.getInternal().notifyCmd(SDKObserver.CMD_CANCEL_ACCOUNT, false, ERR_CANCEL))
                .show();
    }

    /**
     * The one-key login page; its bottom panel offers the third-party logins. In bind mode the
     * number is bound to the current user instead.
     */
    private void showOneKeyPage(final Activity activity, final boolean bind) {
        // Every notice this page sends carries TYPE_ONE_KEY as its type.
        final LoginType type = LoginType.TYPE_ONE_KEY;
        // One page serves both login and bind; cmd picks the command under which failures and the
        // result are reported.
        final int cmd = bind ? SDKObserver.CMD_BIND : SDKObserver.CMD_LOGIN;
        OneKeyLoginUIDelegate delegate = new OneKeyLoginUIDelegate();
        delegate.setOnGetButtonText(context -> bind ? "绑定本机号码" : "本机号码一键登录");
        // Privacy links come from resource config keys, and default to empty strings when a key is
        // absent.
        delegate.setOnGetPrivacyList(context -> Arrays.asList(
                new OneKeyPrivacyItem("《用户协议》", AndroidResConfig.getConfigValue(context, "lilith_sdk_user_agreement_url", "")),
                new OneKeyPrivacyItem("《隐私政策》", AndroidResConfig.getConfigValue(context, "lilith_sdk_privacy_policy_url", ""))));
        delegate.setOnAlertPrivacyState((page, checkBox) -> {
            CommonToast.makeCommonText(page, "请先阅读并勾选协议", Toast.LENGTH_SHORT).showAtCenter();
            // The delegate's callbacks are Kotlin functions, so these Java lambdas must return
            // kotlin.Unit.
            return kotlin.Unit.INSTANCE;
        });
        // Clearing the input counts as a cancel: the game hears ERR_CANCEL.
        delegate.setOnClearInput(() -> {
            Observables.getInternal().notifyCmd(cmd, false, ERR_CANCEL, null, type);
            return kotlin.Unit.INSTANCE;
        });
        // Only login gets the third-party panel; binding a phone offers no other option.
        if (!bind) {
            delegate.setOnCreateBottomPanel((page, parent, ensurePrivacy) -> {
                LinearLayout panel = new LinearLayout(page);
                // others and names are parallel arrays: the label at index i names the type at
                // index i.
                LoginType[] others = {LoginType.TYPE_QQ, LoginType.TYPE_WECHAT};
                String[] names = {"QQ登录", "微信登录"};
                for (int i = 0; i < others.length; i++) {
                    final LoginType other = others[i];
                    Button button = new Button(page);
                    button.setText(names[i]);
                    button.setOnClickListener(v -> {
                        // The third-party login starts only when ensurePrivacy.invoke() returns
                        // true; otherwise the tap is ignored.
                        if (ensurePrivacy.invoke()) {
                            closeOneKeyPage();
                            // The original activity is passed, not the page, because the page has
                            // just been finished.
                            startThirdLogin(activity, other, false);
                        }
                    });
                    panel.addView(button);
                }
                return panel;
            });
        }
        // The delegate and listener are set on a shared singleton, so each call replaces those of
        // any earlier page.
        ShanyanLoginUI.INSTANCE.setDelegate(delegate);
        ShanyanLoginUI.INSTANCE.setOneKeyAuthListener(new OneKeyAuthListener() {
            @Override
            public void onLaunchAuthPage(boolean success) {
                // Only a failed launch is reported here; after a successful one, the outcome comes
                // from one of the three callbacks below.
                if (!success) {
                    Observables.getInternal().notifyCmd(cmd, false, ERR_ONE_KEY_FAILED, null, type);
                }
            }

            @Override
            public void onAuthSuccess(String token) {
                // The page is closed before the server request, so the result of that request
                // arrives with no page left open.
                closeOneKeyPage();
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                accountRequest(type, params, bind);
            }

            @Override
            public void onAuthCanceled() {
                closeOneKeyPage();
                Observables.getInternal().notifyCmd(cmd, false, ERR_CANCEL, null, type);
            }

            @Override
            public void onAuthFailed() {
                closeOneKeyPage();
                Observables.getInternal().notifyCmd(cmd, false, ERR_ONE_KEY_FAILED, null, type);
            }
        });
        ShanyanLoginUI.INSTANCE.show(activity);
    }

    private void closeOneKeyPage() {
        // With no page showing, only the UI config is cleared.
        Activity page = ShanyanLoginUI.INSTANCE.getCurrentActivity();
        if (page != null) {
            page.finish();
        }
        ShanyanLoginUI.INSTANCE.clearUIConfig();
    }

    /**
     * Logs in (or binds) with a third-party account: its plug-in gets the account from the third
     * party, and the server turns that into the user.
     */
    private void startThirdLogin(Activity activity, final LoginType type, final boolean bind) {
        // The plug-in's listener either forwards the account fields it got to accountRequest, or
        // reports its own error code under login or bind.
        BaseLoginStrategy strategy = createLoginStrategy(activity, type, (s, success, errCode, userInfo, extraInfo) -> {
            if (success) {
                accountRequest(type, userInfo, bind);
            } else {
                Observables.getInternal().notifyCmd(bind ? SDKObserver.CMD_BIND : SDKObserver.CMD_LOGIN, false, errCode, null, type);
            }
        });
        // A plug-in that cannot be built is reported as ERR_NO_STRATEGY, and its listener never
        // runs.
        if (strategy == null) {
            Observables.getInternal().notifyCmd(bind ? SDKObserver.CMD_BIND : SDKObserver.CMD_LOGIN, false, ERR_NO_STRATEGY, null, type);
            return;
        }
        // Starts the plug-in's flow with no extra parameters; the outcome comes back through the
        // listener above.
        strategy.preLogin(new HashMap<String, String>());
    }

    private void accountRequest(final LoginType type, Map<String, String> account, final boolean bind) {
        // A bind sends the user's uid and token, a login only the device fields; the account map
        // is then laid over them.
        Map<String, String> params = bind ? userParams() : deviceParams();
        params.putAll(account);
        // login_type is written last, so it overrides any login_type key in the account map.
        params.put("login_type", String.valueOf(type.getLoginType()));
        final int cmd = bind ? SDKObserver.CMD_BIND : SDKObserver.CMD_LOGIN;
        SDKRequest.post(bind ? "/bind" : "/login", params, (code, msg, data) -> {
            if (code != 0) {
                Observables.getInternal().notifyCmd(cmd, false, code, null, type);
                return;
            }
            // A missing user object still yields a User, built from an empty JSON object. A bind
            // keeps the current user's login type, so binding QQ to a one-key user leaves
            // loginType as TYPE_ONE_KEY.
            User user = new User(data.optJSONObject("user") == null ? new JSONObject() : data.optJSONObject("user"), bind && mUser != null ? mUser.loginType : type);
            // A bind also replaces mUser with the server's user.
            mUser = user;
            Observables.getInternal().notifyCmd(cmd, true, 0, user, type);
            // Only logins reach the reporters; when isNewReg is set, each reporter hears a
            // register event after the login event.
            if (!bind) {
                for (BaseReportStrategy reporter : reporters()) {
                    reporter.reportLogin(user);
                    if (user.isNewReg) {
                        reporter.reportRegister(user);
                    }
                }
            }
            // The notice is handed on after the game has heard the result.
            notice(data);
        });
    }

    /**
     * Loads the class named by the login type and calls its (Activity, LoginType,
     * PreLoginListener) constructor, made accessible so a non-public one also works; any failure,
     * such as a missing class or constructor, is logged and returns null.
     */
    private BaseLoginStrategy createLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        try {
            Constructor<?> constructor = Class.forName(type.getStrategyClassName())
                    .getDeclaredConstructor(Activity.class, LoginType.class, BaseLoginStrategy.PreLoginListener.class);
            constructor.setAccessible(true);
            return (BaseLoginStrategy) constructor.newInstance(activity, type, listener);
        } catch (Exception e) {
            LLog.w(TAG, "no login strategy for " + type, e);
            return null;
        }
    }

    // ---- share and mini program -----------------------------------------------------------------

    /**
     * Shares through the plug-in of the bundle's "action_target" (ParkSharePlat).
     */
    public void share(Activity activity, int action, Bundle shareInfo, BaseLoginStrategy.ActionListener listener) {
        // A target that matches no ParkSharePlat gives null, and then the listener hears failure
        // with code -1.
        ParkSharePlat plat = ParkSharePlat.parseValue(shareInfo.getInt("action_target"));
        BaseLoginStrategy strategy = plat == null ? null : mShareStrategies.get(plat.getLoginType());
        // A cached plug-in is reused only for the same activity; a different activity gets a fresh
        // plug-in, built with a null listener, which replaces the cached one.
        if (plat != null && (strategy == null || strategy.getActivity() != activity)) {
            strategy = createLoginStrategy(activity, plat.getLoginType(), null);
            mShareStrategies.put(plat.getLoginType(), strategy);
        }
        // Reached when the target is unknown or the plug-in could not be built; the listener may
        // be null here.
        if (strategy == null) {
            if (listener != null) {
                listener.onResult(false, -1, null);
            }
            return;
        }
        strategy.doAction(action, shareInfo, listener);
    }

    public void startMiniProgram(MiniProReq request, MiniProgramCallback callback) {
        try {
            // Created once and then reused; if loading fails, the field stays null, so the next
            // call tries again.
            if (mMiniProgramProxy == null) {
                mMiniProgramProxy = (MiniProgramBaseProxy) Class.forName(MINI_PROGRAM_PROXY).getDeclaredConstructor().newInstance();
            }
            mMiniProgramProxy.startMiniProgram(request, callback);
        } catch (Exception e) {
            LLog.w(TAG, "no mini program proxy", e);
            // The callback hears ERR_NO_STRATEGY both when loading fails and when startMiniProgram
            // itself throws.
            callback.onResult(ERR_NO_STRATEGY, null);
        }
    }

    // ---- pay ------------------------------------------------------------------------------------

    public void startPay(Activity activity, int payChannelType, String productCode, String productName, String price) {
        // serverId, extInfo and extensionInfo default to empty strings in the shorter overloads.
        startPay(activity, payChannelType, "", productCode, productName, price, "", "");
    }

    public void startPay(Activity activity, int payChannelType, String productCode, String productName, String price, String extInfo) {
        startPay(activity, payChannelType, "", productCode, productName, price, extInfo, "");
    }

    public void startPay(Activity activity, int payChannelType, String productCode, String productName, String price, String extInfo, String extensionInfo) {
        startPay(activity, payChannelType, "", productCode, productName, price, extInfo, extensionInfo);
    }

    /**
     * Pays through the channel's plug-in; a channel left open (no pay type) lets the player choose
     * among the enabled ones.
     */
    public void startPay(final Activity activity, int payChannelType, String serverId, String productCode, String productName, final String price, String extInfo, String extensionInfo) {
        // An unknown channel gives null here and falls through to the chooser dialog below.
        final PayType channel = PayType.parseValue(payChannelType);
        final User user = mUser;
        // Without a user, the pay fails at once and the requested channel is passed as its type.
        if (user == null) {
            Observables.getInternal().notifyCmd(SDKObserver.CMD_PAY, false, ERR_NO_USER, channel, null);
            return;
        }
        // LinkedHashMap keeps the fields in the order they are put.
        final Map<String, String> extraPayInfo = new LinkedHashMap<>();
        extraPayInfo.put("app_uid", String.valueOf(user.appUid));
        extraPayInfo.put("app_token", user.appToken);
        extraPayInfo.put("server_id", serverId);
        extraPayInfo.put("product_id", productCode);
        extraPayInfo.put("ext_info", extInfo);
        extraPayInfo.put("extension_info", extensionInfo);
        final Map<String, String> channelInfo = new HashMap<>();
        channelInfo.put("channel", ChannelUtil.getChannelInfo(activity));
        channelInfo.put("channel_id", SDKConfig.INSTANCE.getConfigParams().getChannelId());
        final Map<String, String> orderDetails = new HashMap<>();
        orderDetails.put("pay_value", price);
        orderDetails.put("pay_name", productName);
        orderDetails.put("pay_desc", productName);
        // A fresh random call_id is made for each startPay call.
        orderDetails.put("call_id", UUID.randomUUID().toString());
        orderDetails.put("max_agreement_price", SDKConfig.INSTANCE.getConfigParams().getMaxAgreementPrice());
        orderDetails.put("open_goods_id", productCode);
        // One listener serves every plug-in built here: on success it reports revenue, and in
        // every case it then tells the game.
        BasePayStrategy.PayListener listener = (success, errCode, type, payInfo) -> {
            if (success) {
                Map<String, String> product = new LinkedHashMap<>();
                // Only the PRODUCT_FIELDS present in payInfo are copied, in the order of that
                // array.
                for (String field : PRODUCT_FIELDS) {
                    if (payInfo.containsKey(field)) {
                        product.put(field, payInfo.get(field));
                    }
                }
                for (BaseReportStrategy reporter : reporters()) {
                    // Revenue is the price the game passed in, parsed to a double: "6.00" gives
                    // 6.0, and an unparsable price gives 0.
                    reporter.reportWithRevenue("Purchase", "pay", "CNY", parsePrice(price), product);
                }
            }
            Observables.getInternal().notifyCmd(SDKObserver.CMD_PAY, success, errCode, type, payInfo);
        };
        // A channel with a plug-in class pays directly, and call_pay_type records that channel's
        // pay type.
        if (channel != null && channel.getStrategyClassName() != null) {
            BasePayStrategy strategy = createPayStrategy(activity, channel, listener);
            if (strategy == null) {
                Observables.getInternal().notifyCmd(SDKObserver.CMD_PAY, false, ERR_NO_STRATEGY, channel, null);
                return;
            }
            orderDetails.put("call_pay_type", String.valueOf(channel.getPayType()));
            strategy.pay(extraPayInfo, channelInfo, orderDetails);
            return;
        }
        // Chooser path: strategies maps each offered button's view id to its plug-in, so the
        // checked radio id finds the plug-in to use.
        final Map<Integer, BasePayStrategy> strategies = new HashMap<>();
        final RadioGroup group = new RadioGroup(activity);
        // Every PayType is tried. A type with no class, a plug-in that fails to build, reports
        // isPayValid false or returns no button, is left out, and a button whose id is already
        // taken is dropped.
        for (PayType type : PayType.values()) {
            BasePayStrategy strategy = type.getStrategyClassName() == null ? null : createPayStrategy(activity, type, listener);
            View button = strategy == null || !strategy.isPayValid(type) ? null : strategy.payButton();
            if (button != null && !strategies.containsKey(button.getId())) {
                strategies.put(button.getId(), strategy);
                group.addView(button);
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择支付方式")
                .setView(group)
                .setPositiveButton("支付", (dialog, which) -> {
                    // With nothing checked, getCheckedRadioButtonId returns -1; when no plug-in is
                    // mapped to the checked id, pressing pay reports ERR_CANCEL.
                    BasePayStrategy strategy = strategies.get(group.getCheckedRadioButtonId());
                    if (strategy == null) {
                        Observables.getInternal().notifyCmd(SDKObserver.CMD_PAY, false, ERR_CANCEL, null, null);
                        return;
                    }
                    // Here call_pay_type comes from the chosen plug-in's own type.
                    orderDetails.put("call_pay_type", String.valueOf(strategy.getType().getPayType()));
                    strategy.pay(extraPayInfo, channelInfo, orderDetails);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> Observables.getInternal().notifyCmd(SDKObserver.CMD_PAY, false, ERR_CANCEL, null, null))
                .show();
    }

    /**
     * Signs an Alipay agreement (password-free pay) through the Alipay plug-in.
     */
    public void startSignContract(Activity activity, String params, BasePayStrategy.SignContractListener listener) {
        // A fresh TYPE_ALI plug-in built with no pay listener, so only the sign-contract listener
        // hears the outcome.
        BasePayStrategy strategy = createPayStrategy(activity, PayType.TYPE_ALI, null);
        if (strategy == null) {
            listener.onSignContractFailed(ERR_NO_STRATEGY);
            return;
        }
        strategy.signContract(activity, params, listener);
    }

    /**
     * Tries the constructor that also takes SDKContext first, then falls back to the one without
     * it; either is made accessible. Any other failure is logged and returns null.
     */
    private BasePayStrategy createPayStrategy(Activity activity, PayType type, BasePayStrategy.PayListener listener) {
        try {
            Class<?> strategyClass = Class.forName(type.getStrategyClassName());
            Constructor<?> constructor;
            Object[] args;
            try {
                constructor = strategyClass.getDeclaredConstructor(SDKContext.class, Activity.class, PayType.class, BasePayStrategy.PayListener.class);
                args = new Object[]{mSDKContext, activity, type, listener};
            } catch (NoSuchMethodException e) {
                constructor = strategyClass.getDeclaredConstructor(Activity.class, PayType.class, BasePayStrategy.PayListener.class);
                args = new Object[]{activity, type, listener};
            }
            constructor.setAccessible(true);
            return (BasePayStrategy) constructor.newInstance(args);
        } catch (Exception e) {
            LLog.w(TAG, "no pay strategy for " + type, e);
            return null;
        }
    }

    /**
     * A null or unparsable price gives 0, so revenue reporting never throws on a bad price.
     */
    private static double parsePrice(String price) {
        try {
            return Double.parseDouble(price);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    private List<BaseReportStrategy> reporters() {
        // Copies under the lock, so callers loop over a snapshot that later additions or clears
        // cannot change.
        synchronized (mReporters) {
            return new ArrayList<>(mReporters);
        }
    }

    /**
     * Fails the call for the game (command cmd with params) when nobody is logged in.
     */
    private boolean noUser(int cmd, Object... params) {
        // Returns true after sending the failure so the caller can return at once; params must
        // match what SDKObserver unpacks for cmd.
        if (mUser != null) {
            return false;
        }
        Observables.getInternal().notifyCmd(cmd, params);
        return true;
    }

    private Map<String, String> deviceParams() {
        // A new mutable map on each call, so callers can add keys to it; it reads SDKConfig, so
        // init must have run.
        Map<String, String> params = new HashMap<>();
        params.put("device_id", DeviceUtils.getAndroidId(SDKConfig.INSTANCE.getContext()));
        params.put("oaid", ReportUtil.getOaId(SDKConfig.INSTANCE.getContext()));
        params.put("hume_extra", mHumeExtra);
        params.put("channel_id", SDKConfig.INSTANCE.getConfigParams().getChannelId());
        params.put("locale", mLocale.toString());
        return params;
    }

    private Map<String, String> userParams() {
        Map<String, String> params = deviceParams();
        User user = mUser;
        // Without a user, only the device fields are sent.
        if (user != null) {
            params.put("app_uid", String.valueOf(user.appUid));
            params.put("app_token", user.appToken);
        }
        return params;
    }

    private void notice(JSONObject data) {
        // Null data, or a missing or empty notice, shows nothing; otherwise the text goes to
        // PupAuthManager.
        String notice = data == null ? "" : data.optString("notice");
        if (!TextUtils.isEmpty(notice)) {
            PupAuthManager.INSTANCE.notifyReadyShow(notice);
        }
    }
}
