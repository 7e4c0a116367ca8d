/*
 * Forwards the SDK's reporting hooks to the Kuaishou TurboAgent library, but only while
 * ChannelUtil does not filter out the "kuaishou" channel. initChannelInfo reads the package
 * channel through TurboHelper, saves it and logs it as a trace. start configures TurboAgent from
 * SDKConfig values and marks the app active. The register, event, revenue and activity lifecycle
 * hooks each check the filter again, then map their input onto specific TurboAgent calls. They
 * catch their own exceptions and log them as warnings.
 */
package com.galnotra.sdk.base.report.kuaishou;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.kwai.monitor.payload.TurboHelper;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;

public class KuaishouReporter extends BaseReportStrategy {
    private static final String TAG = "KuaishouReporter";

    public KuaishouReporter(String name) {
        super(name);
    }

    /**
     * True when the channel is not filtered. The other hooks call ChannelUtil.isFilter("kuaishou")
     * directly, with the opposite sense.
     */
    private boolean isKuaishouChannel(){
        //快手渠道
        return !ChannelUtil.isFilter("kuaishou");
    }

    @Override
    public void initChannelInfo(Context context) {
        if (!isKuaishouChannel()){
            LLog.e(TAG,"onCreateOtherInfo filter: kuaishou" );
            return;
        }
        // A failure while reading or saving the channel is logged through LLog.re and is not
        // passed on to the caller.
        try
        {
            String channel = TurboHelper.getChannel(context);
            LLog.d(TAG,"onCreateOtherInfo: kuaishou channel = " + channel);
            // The channel read from the package is stored first and then reported under the
            // "lilith_dap_channel" trace key.
            ChannelUtil.saveChannelInfo(context,channel);
            LLog.reportTraceLog("lilith_dap_channel",channel);
        }
        catch (Exception e) {
            LLog.re(TAG,"onCreateOtherInfo: " + e);
        }
    }

    @Override
    public void start(SDKContext sdkContext, ReportContext reportContext) {
        if (!isKuaishouChannel()){
            LLog.d(TAG,"onCreate filter: kuaishou" );
            return;
        }

        // Unlike the other hooks, start has no try block, so an exception raised by
        // TurboAgent.init reaches the caller.
        Application application = SDKConfig.INSTANCE.getApplication();
        if(application == null){
            LLog.d(TAG,"application is null");
            return;
        }

        String kuaishouAppId = SDKConfig.INSTANCE.getConfigParams().getKuaishouAppId();
        String kuaishouAppName = SDKConfig.INSTANCE.getConfigParams().getKuaishouAppName();

        //测试 或者 debug
        boolean isDebug = SDKConfig.INSTANCE.isDebug();

        // An empty app id or app name is only logged; TurboAgent is still initialised with those
        // values.
        if(TextUtils.isEmpty(kuaishouAppId) || TextUtils.isEmpty(kuaishouAppName)){
            LLog.d(TAG,"appid or appName is null");
        }

        //这儿 appName 和 渠道名称 写成一样的
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(application)
                .setAppId(kuaishouAppId)
                .setAppName(kuaishouAppName)
                .setAppChannel(kuaishouAppName)
                .setEnableDebug(isDebug)
                .build());
        // The app is marked active right after init, on every start call that passes the checks
        // above.
        TurboAgent.onAppActive();
    }

    @Override
    public void reportRegister(User user) {
        LLog.d(TAG,"reportRegister: kuaishou");
        try
        {
            if (ChannelUtil.isFilter("kuaishou")){
                LLog.d(TAG,"reportRegister filter: kuaishou");
                return;
            }
            // The User argument is not read; only the fact that a registration happened is sent.
            TurboAgent.onRegister();
        }
        catch (Exception e)
        {
            LLog.w(TAG,"reportRegister error!!!", e);
        }
    }



    @Override
    public void report(String eventId, String eventName,
                       Map<String, String> kv ) {
        LLog.d(TAG,"report name = " + eventId);
        try
        {
            if (ChannelUtil.isFilter("kuaishou")){
                LLog.d(TAG,"report filter: kuaishou");
                return;
            }

            // A null eventId throws a NullPointerException here, which the catch below logs. Ids
            // that match no branch are ignored without any report.
            if(eventId.equals("event_nextday_stay")){
                //次留
                TurboAgent.onNextDayStay();
            }
            else if(eventId.equals("event_week_stay")){
                TurboAgent.onWeekStay();
            }
            else if(eventId.equals("event_levelup")){
                // The level comes from "event_value1" and must parse as an integer: "12" becomes
                // onGameUpgradeRole(12), while "12a" throws NumberFormatException and is only
                // logged. A null kv fails here in the same way.
                String level = kv.get("event_value1");
                if(!TextUtils.isEmpty(level)){
                    //玩家升级，参数为玩家的等级
                    TurboAgent.onGameUpgradeRole(Integer.valueOf(level));
                }
            }
            else if(eventId.equals("event_role_create")){
                String roleId = kv.get("event_value1");
                if(!TextUtils.isEmpty(roleId)){
                    //游戏内玩家创建角色时触发
                    TurboAgent.onGameCreateRole(roleId);
                }
            }
            else if("event_city_levelup".equals(eventId)){
                // The city level is parsed the same way as the player level above, so a
                // non-numeric value is logged and not sent.
                String city = kv.get("event_value1");
                if(!TextUtils.isEmpty(city)){
                    //主城升级，参数为玩家的城池等级
                    TurboAgent.reportMainCityUpgrade(Integer.valueOf(city));
                }
            }
            else if("event_vip_levelup".equals(eventId) || "event_attack_player".equals(eventId)
                    || "event_join_alliance".equals(eventId) || "event_key_path1".equals(eventId)
                    || "event_key_path2".equals(eventId) || "event_key_path3".equals(eventId)
                    || "event_key_path4".equals(eventId) || "event_key_path5".equals(eventId)
                    ){
                // The "event_" prefix is removed before sending, so "event_key_path3" is sent as
                // "key_path3" and "event_vip_levelup" as "vip_levelup".
                TurboAgent.reportKeyPathOptimization(eventId.replace("event_",""));
            }
        }
        catch (Exception e)
        {
            LLog.w(TAG,"report error!!!", e);
        }
    }

    /**
     * 传递充值事件到快手
     * @param name 事件名称
     * @param category 分类
     * @param currencyType 货币单位
     * @param revenue 具体的数字
     * @param extras 其他字段
     */
    @Override
    public void reportWithRevenue(String name, String category, String currencyType, double revenue,
                                  Map<String, String> extras) {
        LLog.d(TAG,"reportWithRevenue: kuaishou");
        try
        {
            if (ChannelUtil.isFilter("kuaishou")){
                LLog.d(TAG,"reportWithRevenue filter: kuaishou");
                return;
            }

            // Any case of "purchase" goes straight to onPay with the raw revenue, and extras are
            // ignored.
            if("Purchase".equalsIgnoreCase(name)){
                TurboAgent.onPay(revenue);
            }
            else
            {
                // Writes into the caller's map, and a null extras throws an exception that is
                // logged. Revenue is stored as text, so 6.5 becomes "6.5".
                extras.put("currency",currencyType);
                extras.put("revenue",String.valueOf(revenue));
                // Goes back through report above with category as the event name, so a
                // non-purchase name reaches Kuaishou only if it is one of the event ids mapped
                // there.
                report(name,category,extras);
            }

        }
        catch (Exception e)
        {
            LLog.w(TAG,"reportWithRevenue error!!!", e);
        }
    }


    @Override
    public void onGameActivityResume(Activity activity) {
        LLog.d(TAG,"onGameActivityResume: kuaishou");
        //在 onResume 生命周期执行游戏统计记录
        try
        {
            if (ChannelUtil.isFilter("kuaishou")){
                LLog.d(TAG,"onGameActivityResume filter: kuaishou");
                return;
            }

            // The page resume is paired with onPagePause in onGameActivityPause, both for the same
            // activity.
            TurboAgent.onPageResume(activity);
        }
        catch (Exception e)
        {
            LLog.w(TAG,"onGameActivityResume error!!!" + e.getMessage(), e);
        }
    }

    /**
     * 在 onPause 生命周期执行游戏统计记录
     * @param activity 当前的游戏 Activity
     */
    @Override
    public void onGameActivityPause(Activity activity) {
        LLog.d(TAG,"onGameActivityPause: kuaishou");
        try
        {
            if (ChannelUtil.isFilter("kuaishou")){
                LLog.d(TAG,"onGameActivityPause filter: kuaishou");
                return;
            }

            TurboAgent.onPagePause(activity);
        }
        catch (Exception e)
        {
            LLog.w(TAG,"onGameActivityPause error!!!", e);
        }
    }

}
