package com.evlara.android;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {
    public static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED) || externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    public static String getExternalStoragePath() {
        try {
            return Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static boolean isExternalWritable(Context context) {
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                    PermissionUtils.hasWriteStoragePermission(context);
        } catch (Throwable ignored) {
        }
        return false;
    }
}
