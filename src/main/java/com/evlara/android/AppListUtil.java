package com.evlara.android;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Package names of what runs now, as ActivityManager lists it: the top activity of each running
 * task, or every package of each running process.
 */
public class AppListUtil {
    public static List getRunningTaskPackages(Context context, int maxTasks) {
        List packages = new ArrayList();
        try {
            List<ActivityManager.RunningTaskInfo> tasks = SystemServices.getActivityManager(context).getRunningTasks(maxTasks);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.topActivity != null) {
                    packages.add(task.topActivity.getPackageName());
                }
            }
        } catch (Exception e) {
        }
        return packages;
    }

    public static List getRunningProcessPackages(Context context) {
        List packages = new ArrayList();
        try {
            List<ActivityManager.RunningAppProcessInfo> procs = SystemServices.getActivityManager(context).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pkgList != null) {
                    for (String pkg : proc.pkgList) {
                        packages.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
        }
        return packages;
    }
}
