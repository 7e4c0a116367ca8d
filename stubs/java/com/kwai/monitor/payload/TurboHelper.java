// Stand-in for the Kuaishou channel reader: reads the channel from the installed APK's META-INF/kwai_channel entry.
package com.kwai.monitor.payload;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class TurboHelper {
    private TurboHelper() {}

    public static String getChannel(Context context) throws Exception {
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = zip.getEntry("META-INF/kwai_channel");
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        }
    }
}
