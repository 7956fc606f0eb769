/*
 * Reads the permissions a package declares in its manifest and checks whether runtime permissions
 * are granted; an unknown package yields an empty list rather than an exception.
 */
package com.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * android 6.0 运行时权限工具类
 * 1）查询包声明的权限；2）确定是否已授予运行时权限。
 */
public class PermissionUtils {

    /**
     * 获取包下面的所有权限
     */
    public static List<String> getPermissions(final Context context) {
        // Uses the calling app's own package name.
        return getPermissions(context, context.getPackageName());
    }

    public static List<String> getPermissions(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            String[] requested = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            // 未声明任何权限时为 null
            if (requested == null) {
                return Collections.emptyList();
            }
            return Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Returns true only when every listed permission is granted, stopping at the first denied one;
     * an empty argument list returns true.
     */
    public static boolean isGranted(final Context context, final String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(final Context context, final String permission) {
        // Below Android 6.0 (M) permissions are granted at install time, so this check always
        // succeeds there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
