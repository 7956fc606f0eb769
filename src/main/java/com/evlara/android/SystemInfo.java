package com.evlara.android;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemInfo {
    private static String cachedProcessIds;

    public static class BatteryInfo {
        public int batteryLevel;
        public boolean charging;
        public int pluggedType;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static final BatteryInfo getBatteryInfo(Context context) {
        final BatteryInfo info = new BatteryInfo();
        try {
            final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            final Intent batteryStatus = context.registerReceiver(null, ifilter);

            final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            info.batteryLevel = level * 100 / scale;

            final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            info.charging = isCharging;

            if (isCharging) {
                info.pluggedType = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            }
        } catch (Throwable ignored) {
        }
        return info;
    }

    /**
     * Returns the build description, or the fingerprint if it is empty
     */
    public static final String getBuildDescription(final Context context) {
        final String buildDescription = getBuildProperty(context, "ro.build.description", "");
        if (StringUtils.isEmpty(buildDescription)) {
            return getBuildProperty(context, "ro.build.fingerprint", "");
        }
        return buildDescription;
    }

    /**
     * 获取系统进程pid的哈希值
     */
    public static final String getProcessIdsHash(final Context context) {
        if (!StringUtils.isEmpty(cachedProcessIds)) {
            return cachedProcessIds;
        }

        try {
            final List<String> packageNames = new ArrayList<String>();
            packageNames.add("android");
            packageNames.add("com.android.phone");
            packageNames.add("com.android.settings");
            packageNames.add("com.android.systemui");
            int scanCount = packageNames.size();
            final int[] pids = new int[packageNames.size()];

            final List<ActivityManager.RunningAppProcessInfo> procs = SystemServices.getActivityManager(context).
                    getRunningAppProcesses();

            if (procs == null) {
                return null;
            }

            if (procs.size() < 2) {
                return null;
            }

            for (final ActivityManager.RunningAppProcessInfo procInfo : procs) {
                if (scanCount == 0) {
                    break;
                }

                final String[] pkgs = procInfo.pkgList;
                for (final String pkg : pkgs) {
                    if (packageNames.contains(pkg)) {
                        if ("com.android.settings".equals(pkg)) {
                            if (!"com.android.settings".equals(procInfo.processName)) {
                                break;
                            }
                        }
                        scanCount--;
                        pids[scanCount] = procInfo.pid;
                        break;
                    }
                }
            }

            Arrays.sort(pids);

            final StringBuilder ids = new StringBuilder();
            for (final int id : pids) {
                if (id == 0) {
                    continue;
                }
                ids.append(id);
            }

            cachedProcessIds = HashUtil.hash(ids.toString());
            return cachedProcessIds;
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean isRooted() {
        try {
            if ((new File("/system/bin/su")).exists()) {
                return true;
            }
            if ((new File("/system/xbin/su")).exists()) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static final String getBuildProperty(final Context context, final String key, final String defValue) {
        try {
            final Class<?> buildClass = Class.forName("android.os.Build");

            final Method getStringMethod = buildClass.getDeclaredMethod("getString", String.class);
            getStringMethod.setAccessible(true);

            Object result = getStringMethod.invoke(buildClass, key);
            if (result != null) {
                return result.toString();
            }
        } catch (Throwable ignored) {
        }
        return defValue;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAdbEnabled(final Context context) {
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ret = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.ADB_ENABLED, 0) > 0;
            } else {
                ret = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.ADB_ENABLED, 0) > 0;
            }
        } catch (Throwable ignored) {
        }
        return ret;
    }
}
