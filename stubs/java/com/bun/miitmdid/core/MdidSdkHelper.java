// Stand-in for the MSA OAID SDK entry point: checks the cert, then answers the listener with the device's OAID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public final class MdidSdkHelper {
    private static final int INIT_INFO_RESULT_OK = 1008610;
    private static final int INIT_ERROR_CERT_ERROR = 1008616;
    private static volatile String cert;

    private MdidSdkHelper() {}

    public static boolean InitCert(Context context, String certText) {
        String c = certText.trim();
        boolean ok = c.startsWith("-----BEGIN") && c.endsWith("-----");
        cert = ok ? c : null;
        return ok;
    }

    public static int InitSdk(Context context, boolean isDebug, boolean b1, boolean b2, boolean b3,
                              IIdentifierListener listener) {
        if (cert == null) return INIT_ERROR_CERT_ERROR;
        // The device's id: made once and kept, as the system's id provider would.
        SharedPreferences sp = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).commit();
        }
        String id = oaid;
        listener.onSupport(() -> id);
        return INIT_INFO_RESULT_OK;
    }
}
