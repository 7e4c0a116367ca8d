/*
 * Hosts the game activity and ties the native engine library, engine utilities, the login SDK,
 * downloads and permission results into the activity lifecycle. Extra SDK setup waits until a
 * privacy-consent marker file exists. In onCreate the login SDK starts with
 * sdkInitResultOperation. Success writes the marker and calls initOtherSDK, and failure either
 * schedules a retry through privacyHandler or, before consent, shows a blocking retry/exit dialog.
 * The hasAgreePrivacy flag makes initOtherSDK run its body once, and needReInitSDK lets onResume
 * re-post a retry that onPause removed.
 */
package com.vellavia.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.vellavia.sdk.LiLithSDKUtils;
import com.vellavia.sdk.SDKInitResultOperation;
import com.galnotra.sdk.base.downloader.DownloadManager;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.taptap.TapTapUpdateCallback;
import com.galnotra.sdk.base.taptap.TapTapUpdateManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class MainActivity extends MyUnityPlayerActivity
{

    /**
     * Set in onCreate before the login SDK init, so the failure dialog below has a context to
     * build on.
     */
    public static MainActivity instance;
    private boolean bTest = false;

    /**
     * Bound to the looper of the thread that constructs the activity. Each
     * removeCallbacksAndMessages(null) call here clears every pending post on it, not only
     * sdkReInitTask.
     */
    private Handler privacyHandler = new Handler();
    /**
     * Becomes true on the first initOtherSDK call and stays true. It gates start reporting in
     * onStart, the failure dialog, and any repeat of initOtherSDK's body.
     */
    public boolean hasAgreePrivacy = false;
    /**
     * Holds the success flag reported by the TapTap init callback.
     */
    public boolean TapTapInitialize=false;
    /**
     * True from reInitLilithSDK until sdkReInitTask runs; onResume uses it to re-post a retry that
     * onPause removed.
     */
    public boolean needReInitSDK = false;
    public int PRIVACY_TASK =2219;

    /**
     * Result handler for the login SDK init. On success it records consent in the marker file
     * before running initOtherSDK(true).
     */
    private SDKInitResultOperation sdkInitResultOperation = new SDKInitResultOperation()
    {
        @Override
        public void success()
        {
            setSaveInfo("agree");
            initOtherSDK(true);
        }

        @Override
        public void fail(String err)
        {
            // That one error code retries silently. Any other error shows the dialog only while
            // consent is not yet recorded, and is otherwise ignored.
            if("30990002".equals(err)) {
                reInitLilithSDK();
            } else if(!hasAgreePrivacy){
                // The dialog cannot be cancelled, so the player must either retry through
                // reInitLilithSDK (1350 ms later) or end the process. The error code is appended
                // to the message.
                new AlertDialog.Builder(instance)
                    .setTitle("提示")
                    .setMessage("Error SDK \n网络不稳定，连接已断开。\n请点击确定重新连接。" + err)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reInitLilithSDK();
                        }
                    })
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
            }
        }

    };

    static
    {
        // Loads the EngineDll native library once, when the class is initialised and before any
        // instance exists.
        System.loadLibrary("EngineDll");
    }


    /**
     * Entries are matched as substrings in IsInWhiteList, so an entry ending in a dot covers a
     * whole package. For example "com.tencent.a.B" matches "com.tencent.".
     */
    private ArrayList<String> activityWhiteList = new ArrayList<>(
            Arrays.asList("com.vellavia.engine.MainActivity",
            "com.galnotra.sdk.special.uiless.domestic.UILessDomesticLoginActivity",
            "com.tencent.",
            "com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity",
            "com.galnotra.sdk.special.uiless.domestic.UILessDomesticSwitchActivity",
            "com.daikeapp.support.activity.",
            "com.google.android.gms",
            "com.galnotra.sdk.special.uiless.webpay.PayWebViewActivity",
            "com.galnotra.sdk.base.activity.SDKFullScreenBrowserActivity",
            "sh.lilith.lilithforum.activities.LilithForumMainActivity",
            "com.galnotra.sdk.base.web.SDKFullScreenWebActivity"));
    
    /**
     * Clears needReInitSDK before re-initialising, so onResume does not post a second retry for
     * this one.
     */
    private Runnable sdkReInitTask = new Runnable() {
        @Override
        public void run() {
            Log.i("LilithSDKUtils", "ReInit SDK task run.");
            needReInitSDK = false;
            LiLithSDKUtils.getInstance().Init(sdkInitResultOperation);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("OverrideActivity", "onCreate called!");
        // instance and AndroidUtils.gameActivity are set before the SDK init below, so its
        // callbacks can use them.
        MainActivity.instance = this;
        
        AndroidUtils.gameActivity = this;
        AndroidUtils.SetGameName(AndroidUtils.INIT_GAME_NAME);
        AndroidUtils.SetAppPath(AndroidUtils.INIT_APP_PATH_VALUE);
        AndroidUtils.SetDocPath(AndroidUtils.INIT_DOC_PATH_VALUE);
        AndroidUtils.init();
        DealWithScheme();
        TextInput.init();
        // Runs on every launch. Its success callback, not this call, writes the consent marker.
        LiLithSDKUtils.getInstance().Init(sdkInitResultOperation);

        // A marker from an earlier run starts the extra SDKs now. Whichever of this call and the
        // init callback comes first does the setup, and the other returns early on
        // hasAgreePrivacy.
        if(CheckHasAgreePrivacy())
        {
            initOtherSDK(false);
        }

        InitDownloadManager();
        ExtHttpConnection.init();

        AndroidUtils.EventLog("onCreate", "", "", "");

        ConfigureHandler.Init(getResources().getConfiguration());

        KeyboardHeightPlugin.init(this);
        LiLithSDKUtils.SDKUILess().reportOnCreate(this);
    }

    /**
     * Reads the block size from this activity's manifest meta-data, then initialises the shared
     * DownloadManager, which onDestroy uninitialises.
     */
    void InitDownloadManager()
    {

        ActivityInfo ai = null;
        try {
            ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Log.e("MyUnityPlayerActivity", "InitDownloadManager Exception:" + e);
        }
        // If the activity info cannot be read, this uses 64 KiB. Otherwise the manifest value
        // MaxBlockSize applies, which also defaults to 64 KiB.
        int maxBlockSize = ai != null ? ai.metaData.getInt("MaxBlockSize", 64 * 1024) : 64 * 1024;

        DownloadManager.Config dmConfig = new DownloadManager.Config();
        dmConfig.maxBlockSize = maxBlockSize;
        DownloadManager.getInstance().init(this, dmConfig);
    }

    /**
     * True when name contains any entry as a substring; a null or unmatched name gives false.
     */
    boolean IsInWhiteList(String name)
    {
        if (name != null)
        {
            for (String item : activityWhiteList)
            {
                if (name.contains(item))
                    return true;
            }
        }
        return false;
    }

    /**
     * Skips the add when an existing entry contains name. Adding a fragment of an entry, e.g.
     * "com.tencent", changes nothing; otherwise name is appended.
     */
    public void AddWhiteActivity(String name)
    {
        boolean bInList = false;
        for (String item : activityWhiteList)
        {
            if (item.contains(name))
            {
                bInList = true;
                break;
            }
        }
        if (!bInList)
            activityWhiteList.add(name);
    }

    /**
     * Removes only an entry equal to name. A fragment or a longer class name leaves the list
     * unchanged.
     */
    public void RemoveWhiteActivity(String name)
    {
        activityWhiteList.remove(name);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Marks the app as in the foreground for local notifications; onStop and onDestroy reset
        // the flag.
        LocalPushNotify.m_onfront = true;
        try
        {
            ActivityManager activityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

            activityManager.getRunningTasks(1);

            Log.i("MyUnityPlayerActivity", "bbbbbb:");
        }
        catch (Exception e)
        {

        }

        // Start is reported here only after consent. Before that, initOtherSDK reports it when it
        // first runs.
        if(hasAgreePrivacy) {
            LiLithSDKUtils.SDKUILess().reportStart(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LocalPushNotify.callHide();
        LocalPushNotify.m_onfront = false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.i("MainActivity", "OnDestroy");
        LocalPushNotify.m_onfront = false;
        LocalPushNotify.callHide();
        // Undoes the observer registration made in initOtherSDK.
        LiLithSDKUtils.SDKUILess().removeSDKObserver(LiLithSDKUtils.getInstance().getSDKObserver());
        DownloadManager.getInstance().uninit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grant_results) {
        String permission = "";
        for (int i = 0; (i < permissions.length) && (i < grant_results.length); ++i) {
            permission = permissions[i];
            Integer packed_request_code = PermissionUtil.REQUEST_CODE_MAP.get(permission);
            if (packed_request_code != null && requestCode == packed_request_code) {
                String result = "0";
                // Any value other than PERMISSION_DENIED is reported as granted.
                if (grant_results[i] == PackageManager.PERMISSION_DENIED) {
                    result = "0";
                }
                else{
                    result="1";
                }

                if("1".equals(result))
                 Log.i("AMR","RequestPermissionnnnnnnnnnnnnnnnnnnnnnnnnnnnn granted.");
                else
                    Log.i("AMR","RequestPermissionnnnnnnnnnnnnnnnnnnnnnnnnnnnn denied.");

                // One message goes to Lua per matching permission, on the Unity thread. For
                // example, a granted permission gives MSG_ID Permission_onRequestPermissionResult,
                // result "1", and type set to that permission name.
                JSONObject jsonObject = new JSONObject();
                try {     
                    jsonObject.put("MSG_ID", "Permission_onRequestPermissionResult");
                    jsonObject.put("result",result);
                    jsonObject.put("type", permission);
                    AndroidUtils.AddUnityThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AndroidUtils.sendMessageToLua(jsonObject.toString());
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initOtherSDK(Boolean isInit) {
        if(hasAgreePrivacy) {
            return;
        }
        // Set before the setup steps, so a call made during them also returns early.
        hasAgreePrivacy = true;

        AndroidUtils.CallStaticAndroidJavaFunction("{\"function\":\"CheckSimulator\"}");

        InitBugly();

        LiLithSDKUtils.SDKUILess().addSDKObserver(LiLithSDKUtils.getInstance().getSDKObserver());

        LiLithSDKUtils.SDKUILess().reportStart(this);

        // tap
        TapTapUpdateManager.INSTANCE.initTap(getApplication(), new TapTapUpdateCallback() {
            @Override
            public void onCallback(boolean success, int errCode) {
                Log.d("TapTapUpdateManager","TapTapUpdateManager initTap: "+success+" errCode:"+errCode);
                // Written from the callback, which may arrive after this method returns, so
                // readers may still see false.
                TapTapInitialize=success;
            }
        });


        NetDiagnosticTools.Init(MainActivity.this);
        // The superclass part runs last, after the SDK observer and start reporting are in place.
        super.initOtherSDK(isInit);
    }

    /**
     * Chooses the crash-report setup from the BuglyAppID preference. An empty or missing value
     * uses the init without an id, BUGLY_IGNORE skips setup, and any other value is passed as the
     * app id. Exceptions are only logged.
     */
    private void InitBugly() {
        try {
            SharedPreferences config = getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
            String buglyAppID = config.getString("BuglyAppID", "");
            Log.d("MainActivity", "PHY buglyAppID: " + buglyAppID);
            if ("".equals(buglyAppID)) {
                Log.d("MainActivity", "PHY Init BUGLY MainBuglyAPPID");
                CrashReport.initCrashReport(getApplicationContext());
            } else if ("BUGLY_IGNORE".equals(buglyAppID)) {
                Log.d("MainActivity", "PHY Do Not Init BUGLY");
            } else {
                CrashReport.initCrashReport(getApplicationContext(), buglyAppID, false);
            }
        } catch (Exception e) {
            Log.d("MainActivity", "PHY InitBugly Exception: " + e.toString());
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-posts the retry that onPause removed. After a resume it runs 350 ms later rather than
        // 1350 ms.
        if(needReInitSDK)
        {
            Log.i("LilithSDKUtils", "Resume reInit SDK.");
            privacyHandler.removeCallbacksAndMessages(null);
            privacyHandler.postDelayed(sdkReInitTask, 350);   
        }
        // Shows a pending PupAuth screen once a user is logged in.
        CheckPupAuthActivity();
    }

    /**
     * Clears the flag set by MyApplication's callback, so one notification starts the activity at
     * most once. Without a current user the flag stays set for a later resume.
     */
    void CheckPupAuthActivity()
    {
        if(MyApplication.bPupAuth && LiLithSDKUtils.SDKUILess().queryCurrentUser() != null)
        {
            MyApplication.bPupAuth = false;
            PupAuthManager.INSTANCE.startPupAuthActivity(AndroidUtils.gameActivity);
        }
    }

    /**
     * True when the marker file exists at either the current or the old save location.
     */
    public boolean CheckHasAgreePrivacy() {
        return getSaveInfo();
    }

    /**
     * Marks a retry as pending and replaces any queued post with a single retry 1350 ms later.
     */
    public void reInitLilithSDK()
    {
        Log.i("LilithSDKUtils", "ReInit SDK.");
        needReInitSDK = true;
        privacyHandler.removeCallbacksAndMessages(null);
        privacyHandler.postDelayed(sdkReInitTask, 1350);
    }

    @Override
    public void onPause() {
        Log.i("LilithSDKUtils", "Clear reInit SDK.");
        // Drops any queued retry. needReInitSDK stays true, so onResume can post it again.
        privacyHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    public void InitLgimWebgl()
    {
        // Posts to the main looper, so InitLgimWebglImpl runs on the UI thread whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InitLgimWebglImpl();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // singleTask: a link that arrives while the game runs reaches it as one at launch does.
        super.onNewIntent(intent);
        DealWithScheme();
    }

    /**
     * Passes the activity intent's data URI to AndroidUtils.OpenByUrl; an intent without data does
     * nothing.
     */
    private void DealWithScheme()
    {
        Intent intent = getIntent();
        if(intent.getData() != null){
            String schemeURL = intent.getDataString();
            AndroidUtils.OpenByUrl(schemeURL);
        }
    }

    //[Start] 同意隐私协议共用方法函数！
    public void CloseCaptchaWebView()
    {

    }

    public void DealCaptchaVerifyResult(boolean bSuccess)
    {

    }

    public void ShowCaptchaWebView(String token)
    {

    }

    /**
     * Consent marker; only its existence is checked, and its contents are never read here.
     */
    public static String getSavePrivacyPath() {
        return AndroidUtils.getSaveOtherPath() + "/agreePrivacy.txt";
    }

    public static String getSavePrivacyOldPath() {
        return AndroidUtils.getOldSaveOtherPath() + "/agreePrivacy.txt";
    }

    /**
     * Checks the current path, then the old one. Either file means consent, and an exception
     * counts as no consent.
     */
    public static boolean getSaveInfo() {
        Log.i(getLogTag(), "getSaveInfo ");
        File saveInfoFile = new File(getSavePrivacyPath());
        File saveInfoFileOld = new File(getSavePrivacyOldPath());
        try {
            if (saveInfoFile.exists()) {
                Log.i(getLogTag(), "getSaveInfo true");
                return true;
            } else if (saveInfoFileOld.exists()) {
                Log.i(getLogTag(), "getOldSaveInfo true");
                return true;
            }
        } catch(Exception e){}
        Log.i(getLogTag(), "getSaveInfo false");
        return false;
    }

    /**
     * Deletes the marker at both paths. It returns true if either file existed, whatever delete
     * returned.
     */
    public static boolean deleteSaveInfo() {
        Log.i(getLogTag(), "deleteSaveInfo ");
        File saveInfoFile = new File(getSavePrivacyPath());
        File saveInfoFileOld = new File(getSavePrivacyOldPath());
        boolean result = false;
        try {
            if (saveInfoFile.exists()) {
                Log.i(getLogTag(), "deleteSaveInfo success");
                saveInfoFile.delete();
                result = true;
            }
            if (saveInfoFileOld.exists()) {
                Log.i(getLogTag(), "deleteOldSaveInfo success");
                saveInfoFileOld.delete();
                result = true;
            }
        } catch (Exception e) {
            Log.i(getLogTag(), "deleteSaveInfo failed");
        }
        return result;
    }

    /**
     * Writes only at the current path. It returns true only when an earlier file was replaced, so
     * a first write returns false even when it succeeds, and write errors are swallowed.
     */
    public static boolean setSaveInfo(String info) {
        Log.i(getLogTag(), "setSaveInfo " + info);
        File saveInfoFile = new File(getSavePrivacyPath());
        boolean result = false;

        try {
            if (saveInfoFile.exists()) {
                saveInfoFile.delete();
                result = true;
            }     
            saveInfoFile.createNewFile();
            FileWriter fileFW = new FileWriter(saveInfoFile);
            fileFW.write(info);
            fileFW.close();
        } catch (Exception e) {}

        return result;
    }

    public static String getLogTag() {
        return "MainActivity";
    }
    //[End]

}
