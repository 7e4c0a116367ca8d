/*
 * Static bridge between the Unity game and Android. It keeps the game name and paths in static
 * fields, copies the asset config into SharedPreferences, forwards events to the SDK's report call
 * and sends JSON messages to the game. gameActivity must be set before GetDocPath or init while no
 * doc path is set, and MyApplication.instance must exist before the save-path calls. Calls from
 * the game arrive as JSON in CallStaticAndroidJavaFunction, which dispatches on its "function"
 * field.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vellavia.sdk.LiLithSDKUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Java side's calls for the game: paths, config, events, and messages to the game's Lua.
 */
public class AndroidUtils {
    private static final String TAG = "AndroidUtils";
    /** The game object and method that receive the Java side's JSON messages. */
    public static final String LUA_OBJECT = "AndroidBridge";
    public static final String LUA_METHOD = "OnAndroidMessage";
    /** The game's config in the assets, "key=value" lines copied into SharedPreferences "SharedPrefs". */
    public static final String CONFIG_FILE = "game_config.txt";
    public static final String INIT_GAME_NAME = "game";
    /** An empty path stands for the activity's own folder. */
    public static final String INIT_APP_PATH_VALUE = "";
    public static final String INIT_DOC_PATH_VALUE = "";

    /**
     * Set from outside; GetDocPath uses it whenever sDocPath is empty.
     */
    public static Activity gameActivity;
    private static String sGameName = INIT_GAME_NAME;
    private static String sAppPath = INIT_APP_PATH_VALUE;
    private static String sDocPath = INIT_DOC_PATH_VALUE;

    public static void SetGameName(String gameName) {
        sGameName = gameName;
    }

    public static void SetAppPath(String appPath) {
        sAppPath = appPath;
    }

    public static void SetDocPath(String docPath) {
        sDocPath = docPath;
    }

    public static String GetDocPath() {
        // An empty sDocPath falls back to the app-specific external files folder.
        File dir = sDocPath.isEmpty() ? gameActivity.getExternalFilesDir(null) : new File(sDocPath);
        // The result of mkdirs is ignored; it is false when the folder already exists, so repeat
        // calls are harmless.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void init() {
        GetDocPath();
    }

    public static String getSaveOtherPath() {
        // A sGameName subfolder of internal storage, e.g. files/game under the default name.
        File dir = new File(MyApplication.instance.getFilesDir(), sGameName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getOldSaveOtherPath() {
        File dir = MyApplication.instance.getExternalFilesDir(null);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void ReadConfigFile(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Example: "  lang = zh " becomes key "lang" and value "zh". A line starting with
                // '=' (eq 0) or with no '=' is skipped, and a later duplicate key overwrites the
                // earlier one.
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) {
                    editor.putString(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "ReadConfigFile: " + e);
        }
        // Commit runs even after a read failure, so keys parsed before the error are still saved;
        // commit writes synchronously.
        editor.commit();
    }

    public static Boolean GetBooleanFromResources(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        // An id of 0 means the package has no bool resource of that name, giving false.
        return id != 0 && context.getResources().getBoolean(id);
    }

    public static void EventLog(String name, String value1, String value2, String value3) {
        Map<String, String> kv = new LinkedHashMap<>();
        kv.put("event_value1", value1);
        kv.put("event_value2", value2);
        kv.put("event_value3", value3);
        // The map keeps insertion order, value1 to value3; name fills both of report's first two
        // arguments.
        LiLithSDKUtils.SDKUILess().report(name, name, kv);
    }

    public static void AddUnityThread(Runnable runnable) {
        // The runnable runs later on Unity's thread, not on the caller's.
        UnityPlayer.queueEvent(runnable);
    }

    public static void sendMessageToLua(String json) {
        UnityPlayer.UnitySendMessage(LUA_OBJECT, LUA_METHOD, json);
    }

    public static void CallStaticAndroidJavaFunction(String json) {
        try {
            // optString gives an empty string when "function" is missing, which ends in the
            // unknown branch; malformed JSON is caught and logged.
            String function = new JSONObject(json).optString("function");
            if ("CheckSimulator".equals(function)) {
                CheckSimulator();
            } else {
                Log.w(TAG, "CallStaticAndroidJavaFunction: unknown function " + function);
            }
        } catch (Exception e) {
            Log.w(TAG, "CallStaticAndroidJavaFunction: " + e);
        }
    }

    /**
     * Tells the game whether the device looks like an emulator.
     */
    public static void CheckSimulator() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase();
        // One match is enough: e.g. a fingerprint starting "generic" or the hardware "ranchu"
        // sends the result "1".
        boolean simulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
        sendMessage("CheckSimulator", "result", simulator ? "1" : "0");
    }

    public static void OpenByUrl(String url) {
        // Hands the URL to the game as {"MSG_ID":"OpenByUrl","url":...} rather than opening it
        // here.
        sendMessage("OpenByUrl", "url", url);
    }

    private static void sendMessage(String msgId, String key, String value) {
        try {
            // E.g. ("CheckSimulator", "result", "1") sends
            // {"MSG_ID":"CheckSimulator","result":"1"}; if building the JSON throws, the error is
            // logged and nothing is sent.
            sendMessageToLua(new JSONObject().put("MSG_ID", msgId).put(key, value).toString());
        } catch (Exception e) {
            Log.w(TAG, "sendMessage: " + e);
        }
    }
}
