package com.evlara.android;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static boolean hasPackage(Context context, String pkgName) {
        try {
            return getPackageInfo(context, pkgName) != null;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static String getAppName(final Context context) {
        try {
            CharSequence label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
            return label.toString();
        } catch (Throwable ignored) {
        }
        return "";
    }
}
