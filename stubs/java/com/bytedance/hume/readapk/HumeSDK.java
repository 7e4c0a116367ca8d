// Stand-in for ByteDance HumeSDK: reads channel (META-INF/hume_channel) and extra (META-INF/hume_extra) from the APK file.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class HumeSDK {
    public interface ApkPathFetcher {
        String getApkPath(Context context);
    }

    private static volatile ApkPathFetcher fetcher = context -> context.getApplicationInfo().sourceDir;

    private HumeSDK() {}

    public static void setApkPathFetcher(ApkPathFetcher apkPathFetcher) { fetcher = apkPathFetcher; }

    public static String getChannel(Context context) throws Exception {
        return readEntry(context, "META-INF/hume_channel");
    }

    public static String getExtra(Context context) throws Exception {
        return readEntry(context, "META-INF/hume_extra");
    }

    private static String readEntry(Context context, String name) throws Exception {
        try (ZipFile zip = new ZipFile(fetcher.getApkPath(context))) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        }
    }
}
