/*
 * Sets up the process before any activity: it configures the login SDK's locale and landscape
 * orientation, installs multidex, and records PupAuth notifications in bPupAuth for MainActivity
 * to act on when it resumes. It also keeps a small text file at the save-other path with read and
 * write helpers.
 */
package com.vellavia.engine;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.vellavia.sdk.LiLithSDKUtils;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.pupauth.PupAuthNotifyCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

public class MyApplication extends Application {
    public static MyApplication instance;
    /**
     * Set by the PupAuth callback and cleared by MainActivity.CheckPupAuthActivity when it starts
     * the PupAuth activity.
     */
    static boolean bPupAuth;
    private static String getSaveInfoPath() {
        return AndroidUtils.getSaveOtherPath() + "/sv.txt";
    }

    /**
     * Returns the file's lines, each followed by a newline, e.g. "a\nb\n" for two lines. A missing
     * file or any read error gives "".
     */
    private static String getSaveInfo(){
        File saveInfoFile = new File(getSaveInfoPath());
        try{
            if(saveInfoFile.exists()){
                StringBuffer sb=new StringBuffer();
                FileReader fr=new FileReader(saveInfoFile);
                BufferedReader br=new BufferedReader(fr);
                String line=br.readLine();
                while(line !=null ){
                    sb.append(line).append("\n");
                    line=br.readLine();
                }
                br.close();
                fr.close();
                return sb.toString();
            }
        } catch(Exception e){}
        return "";
    }

    /**
     * Follows the same replace-and-write scheme as MainActivity.setSaveInfo: true only when an
     * earlier file was replaced, and errors are swallowed.
     */
    public static boolean setSaveInfo(String info) {
        File saveInfoFile = new File(getSaveInfoPath());
        boolean result = false;

        try {
            if (saveInfoFile.exists())
            {
                saveInfoFile.delete();
                result = true;
            }     
            saveInfoFile.createNewFile();
            FileWriter fileFW = new FileWriter(saveInfoFile);
            fileFW.write(info);
            fileFW.close();
        } catch (Exception e) {
        }

        return result;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyApplication", "onCreate .......");
        MyApplication.instance = this;
        AndroidUtils.ReadConfigFile(this);
        Log.d("test", "1");
        // sdk before init

        LiLithSDKUtils.SDKUILess().init(this);

        // The flag is only logged; nothing else here depends on it.
        Boolean is_micro= AndroidUtils.GetBooleanFromResources(this,"lilith_sdk_adjust_is_micro");
        Log.i("MainActivity","need set is_micro: "+is_micro.toString());
        if(is_micro)
        {
            Log.i("MainActivity","is_micro, 0");
        }
        Log.d("test", "2");
        // sdk language init
        LiLithSDKUtils.SDKUILess().setLocale(Locale.SIMPLIFIED_CHINESE);
        Log.d("test", "3");
        LiLithSDKUtils.SDKUILess().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Log.d("test", "4");
        Log.d("test", "5");
        //pupauth
        PupAuthManager.INSTANCE.registerPupAuthCallback(new PupAuthNotifyCallback() {
            @Override
            public void onReadyShow(String content) {
                bPupAuth = true;
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LiLithSDKUtils.SDKUILess().unInit();
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can load by the time
        // onCreate runs.
        MultiDex.install(this);
    }
}
