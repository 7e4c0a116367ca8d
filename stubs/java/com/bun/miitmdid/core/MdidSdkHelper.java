// Stand-in for the MSA OAID SDK entry point: checks the cert, then answers the listener with an OAID derived from the device.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class MdidSdkHelper {
    public static final int RESULT_LISTENER_ANSWERS = 1008610;
    public static final int RESULT_NOT_SUPPORTED = 1008611;
    public static final int RESULT_FAILED = 1008612;
    public static final String PREFS = "msa_oaid_stub";
    public static final String KEY_ID = "device_uuid";

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
    private static volatile String cert;

    private MdidSdkHelper() {}

    public static boolean InitCert(Context context, String certText) {
        CALLS.add("InitCert");
        String c = certText == null ? "" : certText.trim();
        boolean ok = c.startsWith("-----BEGIN") && c.contains("-----END") && c.length() > 40;
        if (ok) cert = c;
        return ok;
    }

    public static int InitSdk(Context context, boolean isDebug, boolean b1, boolean b2, boolean b3,
                              IIdentifierListener listener) {
        CALLS.add("InitSdk(" + isDebug + "," + b1 + "," + b2 + "," + b3 + ")");
        if (cert == null || context == null || listener == null) return RESULT_FAILED;
        String oaid = deriveOaid(context);
        IdSupplier supplier = () -> oaid;
        listener.onSupport(supplier);
        return RESULT_LISTENER_ANSWERS;
    }

    public static String getCert() { return cert; }

    public static void reset() {
        cert = null;
        CALLS.clear();
    }

    private static String deriveOaid(Context context) {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (seed == null || seed.isEmpty()) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            seed = sp.getString(KEY_ID, null);
            if (seed == null) {
                seed = UUID.randomUUID().toString();
                sp.edit().putString(KEY_ID, seed).commit();
            }
        }
        return UUID.nameUUIDFromBytes(("oaid:" + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
