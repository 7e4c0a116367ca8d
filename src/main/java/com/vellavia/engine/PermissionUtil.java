/*
 * Maps each runtime permission the game requests to the request code it is asked with, filled once
 * when the class loads; storage read and write both map to 1003, so that code alone does not tell
 * them apart.
 */
package com.vellavia.engine;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * The request code the game asks each runtime permission with.
 */
public class PermissionUtil {
    public static final Map<String, Integer> REQUEST_CODE_MAP = new HashMap<>();

    static {
        REQUEST_CODE_MAP.put(Manifest.permission.CAMERA, 1001);
        REQUEST_CODE_MAP.put(Manifest.permission.RECORD_AUDIO, 1002);
        REQUEST_CODE_MAP.put(Manifest.permission.READ_EXTERNAL_STORAGE, 1003);
        REQUEST_CODE_MAP.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1003);
        REQUEST_CODE_MAP.put(Manifest.permission.POST_NOTIFICATIONS, 1004);
    }
}
