/*
 * Forwards the SDK's reporting hooks to ByteDance's AppLog and GameReportHelper while the
 * "toutiao" channel is not filtered out. initChannelInfo reads the package channel through
 * HumeSDK, saves it and logs it as a trace. start builds an InitConfig from SDKConfig, initialises
 * BDConvert and AppLog, and sets the Android id as the unique user id. report and the non-purchase
 * revenue path copy the non-empty map entries, in their iteration order, into a JSONObject for
 * onEventV3. Login, register and purchase go through GameReportHelper.
 */
package com.galnotra.sdk.base.report.toutiao;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToutiaoReporter extends BaseReportStrategy {

    private static final String TAG = "ToutiaoReporter";

    public ToutiaoReporter(String name) {
        super(name);
    }

    /**
     * 初始化渠道信息
     */
    @Override
    public void initChannelInfo(Context ctx) {
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.e(TAG, "onCreateOtherInfo filter: toutiao");
            return;
        }
        // A null context returns without logging, after the filter check.
        if (ctx == null) {
            return;
        }
        try {
            String channel = HumeSDK.getChannel(ctx);
            LLog.d(TAG, "onCreateOtherInfo: hume channel = " + channel);
            ChannelUtil.saveChannelInfo(ctx, channel);
            //上报
            LLog.reportTraceLog("lilith_dap_channel",channel);
        } catch (Exception e) {
            LLog.re(TAG, "onCreateOtherInfo: " + e);
        }
    }

    /**
     * 集成各渠道 sdk 初始化
     */
    @Override
    public void start(final SDKContext sdkContext, final ReportContext reportContext) {

        // Any exception during setup is logged as an error and not rethrown, so a failed start
        // leaves AppLog uninitialised without the caller knowing.
        try
        {


            if (ChannelUtil.isFilter("toutiao")) {
                LLog.d(TAG, "onCreate filter: toutiao");
                return;
            }
            Application application = SDKConfig.INSTANCE.getApplication();
            if (application == null) {
                LLog.d(TAG, "application is null");
                return;
            }

            String channelId = SDKConfig.INSTANCE.getConfigParams().getChannelId();
            String toutiaoAppId = SDKConfig.INSTANCE.getConfigParams().getToutiaoAppId();

            // Empty values are only logged; InitConfig is still built with them.
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(toutiaoAppId)) {
                LLog.d(TAG, "appid or channelId is null");
            }
            InitConfig initConfig = new InitConfig(toutiaoAppId, channelId); //appid & channel
            initConfig.setImeiEnable(false);   //关闭imei
            initConfig.setUriConfig(0);
            initConfig.setEnablePlay(true); //开启game埋点数据处理逻辑
            initConfig.setAutoTrackEnabled(true);
            initConfig.setLogEnable(LLog.getDebug());
            // Encryption and compression are turned on outside debug mode and off in debug mode.
            AppLog.setEncryptAndCompress(!SDKConfig.INSTANCE.isDebug());
            BDConvert.getInstance().init(SDKConfig.INSTANCE.getContext(),AppLog.getInstance());
            AppLog.init(application.getApplicationContext(), initConfig);

            // An empty Android id leaves the unique user id unset.
            String toutiaoUniqueId = DeviceUtils.getAndroidId(SDKConfig.INSTANCE.getContext());
            if(!TextUtils.isEmpty(toutiaoUniqueId)){
                LLog.d(TAG,"toutiao setUserUniqueID" + " " + toutiaoUniqueId);
                AppLog.setUserUniqueID(toutiaoUniqueId);
            }

            LLog.d(TAG, "wrapEvent==start");
        }
        catch (Exception e){
            LLog.e(TAG,"start error!",e);
        }
    }

    @Override
    public void report(String eventId, String eventName,
                       Map<String, String> kv) {

        LLog.d(TAG, "report: ToutiaoReporter:" + eventId);
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.d(TAG, "report filter: toutiao");
            return;
        }
        // An empty or null eventId is dropped before any map work.
        if (TextUtils.isEmpty(eventId)) {
            LLog.d(TAG, "name is null");
            return;
        }

        //保证key的顺序性
        Map<String, String> target = new LinkedHashMap<>();
        // Entries with an empty key or value are skipped, so {"a":"1","b":""} becomes {"a":"1"}. A
        // null or empty kv sends an empty object.
        if (kv != null && !kv.isEmpty()) {
            for (String key : kv.keySet()) {
                String value = kv.get(key);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                target.put(key, value);
            }
        }
        //eventName  事件名称 ,eventParams  事件参数
        AppLog.onEventV3(eventId,new JSONObject(target));

    }

    @Override
    public void reportLogin(User user) {
        LLog.d(TAG, "reportLogin");
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.d(TAG, "reportLogin filter: toutiao");
            return;
        }
        // The login method and success flag are fixed; the User argument is not read.
        GameReportHelper.onEventLogin("login", true);
    }

    @Override
    public void reportRegister(User user) {
        LLog.d(TAG, "reportRegister");
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.d(TAG, "reportRegister filter: toutiao");
            return;
        }
        // The register method is always reported as "wechat" with success true, whatever the User
        // holds.
        GameReportHelper.onEventRegister("wechat", true);
    }

    @Override
    public void reportWithRevenue(String name, String category, String currencyType, double revenue,
                                  Map<String, String> extras) {

        LLog.d(TAG, "reportWithRevenue: ToutiaoReporter:" + name);
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.d(TAG, "reportWithRevenue filter: toutiao");
            return;
        }
        // Each kept pair is written as "=key=value" with no separator between pairs, so
        // {"sku":"gem","qty":"2"} gives "=sku=gem=qty=2".
        StringBuilder params = new StringBuilder();
        if (extras != null && !extras.isEmpty()) {
            for (String key : extras.keySet()) {
                String value = extras.get(key);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                params.append("=");
                params.append(key);
                params.append("=");
                params.append(value);
            }
        }

        if ("Purchase".equalsIgnoreCase(name)) {
            // The revenue is cast to int, which truncates it: 6.99 is sent as 6.
            GameReportHelper.onEventPurchase(name, "",
                    params.toString(), 1,
                    "", currencyType, true, (int) revenue);
        } else {

            //保证key的顺序性
            Map<String, Object> target = new LinkedHashMap<>();
            if (extras != null && !extras.isEmpty()) {
                for (String key : extras.keySet()) {
                    String value = extras.get(key);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    target.put(key, value);
                }
            }

            // These keys overwrite extras entries with the same names. Revenue stays a Double
            // here, so it goes into the JSON as a number, not as text.
            target.put("currency", currencyType);
            target.put("revenue", revenue);

            AppLog.onEventV3(name, new JSONObject(target));
        }
    }


}
