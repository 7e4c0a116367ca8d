/*
 * Runs a form POST on the shared short-task pool and hands the parsed answer back on the main
 * looper. post wraps postSync, which builds the url-encoded body, sends it to the configured
 * server URL plus path and reads the whole reply as one JSON object. Any failure along the way
 * leaves the callback with ERR_NETWORK and "network error". The callback's data is never null: an
 * absent object becomes an empty one.
 */
package com.galnotra.sdk.base.http;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.LLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the SDK's server (setting lilith_sdk_server_url): a form POST whose JSON answer holds
 * "code" (0 for success), "msg" and "data". The answer comes back on the main thread.
 */
public class SDKRequest {
    public static final int ERR_NETWORK = -2;
    private static final String TAG = "SDKRequest";

    public interface Callback {
        void onResult(int code, String msg, JSONObject data);
    }

    public static void post(final String path, final Map<String, String> params, final Callback callback) {
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // These defaults are the failure result; an exception in postSync skips the
                // assignments below and leaves them as they are.
                int code = ERR_NETWORK;
                String msg = "network error";
                JSONObject data = null;
                try {
                    JSONObject answer = postSync(path, params);
                    // A reply without a usable code counts as a network error; optString gives an
                    // empty msg when the field is absent.
                    code = answer.optInt("code", ERR_NETWORK);
                    msg = answer.optString("msg");
                    data = answer.optJSONObject("data");
                } catch (Exception e) {
                    LLog.w(TAG, "request " + path + " failed", e);
                }
                final int c = code;
                final String m = msg;
                final JSONObject d = data == null ? new JSONObject() : data;
                // Posting to the main looper means the callback runs on the main thread, after
                // this worker task has finished its part.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(c, m, d);
                    }
                });
            }
        });
    }

    private static JSONObject postSync(String path, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are left out of the body, so {a=1, b=null} sends only a=1.
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded, so a space becomes + and & becomes %26, keeping the
            // pairs apart.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        URL url = new URL(SDKConfig.INSTANCE.getConfigParams().getServerUrl() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP error status, which post turns into ERR_NETWORK.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return new JSONObject(buffer.toString("UTF-8"));
        } finally {
            // Disconnects even when reading or parsing fails.
            connection.disconnect();
        }
    }
}
