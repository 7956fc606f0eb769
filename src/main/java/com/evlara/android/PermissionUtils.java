package com.evlara.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean hasWriteStoragePermission(Context context) {
        return hasCallingPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasPermission(Context context, String permissionName) {
        final String packageName = context.getPackageName();
        return checkPermission(context, packageName, permissionName);
    }

    public static boolean checkPermission(final Context context, final String pkg, final String permission) {
        try {
            final int result = context.getPackageManager().checkPermission(permission, pkg);
            return result == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean hasInternetPermission(Context context) {
        return hasCallingPermission(context, Manifest.permission.INTERNET);
    }

    public static boolean hasNetworkStatePermission(Context context) {
        return hasCallingPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public static boolean hasWifiStatePermission(Context context) {
        return hasCallingPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public static boolean hasCallingPermission(Context context, String permission) {
        try {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        } catch (Throwable ignored) {
            return true;
        }
        return true;
    }

}
