/*
 * Static debug logger whose output methods all do nothing until setDebug(true) is called, and
 * which writes under the tag in flag. The ad-oriented d overloads and fc only build a message and
 * pass it to d(String), which logs at info level. Exceptions from the platform log calls are
 * swallowed, so logging cannot break the caller.
 */
package com.common.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志打印类
 *
 */
public class DLog {

	/**
	 * Log tag used by every call; setFlag replaces it, so it should be set before logging starts.
	 */
	private static String flag = "SDK_9999";
	private static int sdkCode = 9999;
	private static boolean isDebug = false;

	/**
	 * 是否可打印日志
	 */
	public static boolean isDebug()
	{
		return isDebug;
	}

	public static void setFlag(String flag)
	{
		DLog.flag = flag;
	}

	public static void setSdkSode(int sdkCode)
	{
		DLog.sdkCode = sdkCode;
	}

	public static void setDebug(boolean debug)
	{
		// Logged with Log.d before the flag changes, so this line appears even when debugging is
		// being turned off.
		Log.d(flag, "set appDebug = " + debug);
		isDebug = debug;
	}


	/**
	 * 当前所属广告商的方法调用
	 *
	 * @param page
	 *            当前所属页面
	 */
	public static void d(String adPlatform, String adType, String page, String adAction) {
		if (isDebug) {
			String msg;
			if (page == null) {
				// With page null the page segment is dropped, e.g. ("p","t",null,"show") gives
				// "p__t==>show"; an empty but non-null page still keeps its "__" separator.
				msg = adPlatform + "__" + adType + "==>" + adAction;
			} else {
				msg = adPlatform + "__" + adType + "__" + page + "==>" + adAction;
			}
			d(msg);
		}
	}

	/**
	 * 当前所属广告商在当前所在类的某个方法调用
	 *
	 *
	 */
	public static void d(String className, String methodName, String adPlatform, String adType, String page, String message) {
		if (isDebug) {
			StringBuilder msg = new StringBuilder();
			if (!TextUtils.isEmpty(className)) {
				msg.append(" [class:").append(className).append("]");
			}
			if (!TextUtils.isEmpty(methodName)) {
				msg.append(" [methodName:").append(methodName).append("]");
			}
			if (!TextUtils.isEmpty(adPlatform)) {
				msg.append(" [adPlatform:").append(adPlatform).append("]");
			}
			if (!TextUtils.isEmpty(adType)) {
				msg.append(" [adType:").append(adType).append("]");
			}
			if (!TextUtils.isEmpty(page)) {
				msg.append(" [page:").append(page).append("]");
			}
			if (!TextUtils.isEmpty(message)) {
				msg.append(" ").append(message);
			}
			// Only non-empty parts get a bracketed label, so when all six arguments are empty
			// nothing is logged.
			if (!TextUtils.isEmpty(msg)) {
				d(msg.toString());
			}
		}
	}

	/**
	 * 开发中被调用的方法
	 *
	 */
	public static void fc(String functionName) {
		if (isDebug) {
			String msg;
			msg = "Method [" + functionName + "] called!";
			d(msg);
		}
	}


	public static void d(String msg) {
		if (isDebug && !TextUtils.isEmpty(msg)) {
			try {
				Log.i(flag, msg);
			} catch (Exception exp) {
			}
		}
	}

	public static void e(String errorInfo, Throwable exp) {
		if (isDebug()) {
			try {
				if (!TextUtils.isEmpty(errorInfo)) {
					// The current thread name is prefixed, e.g. "{Thread:main} msg"; an empty
					// errorInfo falls back to a plain "error:" line without it.
					Log.e(flag, "{Thread:" + Thread.currentThread().getName() + "} " + errorInfo, exp);
				} else {
					Log.e(flag, "error:", exp);
				}
			} catch (Exception exp1) {
			}
		}
	}

	public static void e(Throwable exp) {
		if (isDebug) {
			try {
				Log.e(flag, "error:", exp);
			} catch (Exception exp1) {
			}
		}
	}

	public static void e(String message) {
		if (isDebug) {
			try {
				Log.e(flag, message);
			} catch (Exception exp1) {
			}
		}
	}


}
