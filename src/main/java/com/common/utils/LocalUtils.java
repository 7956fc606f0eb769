/*
 * Static helpers for string and number defaults, locale-based language and country codes, window
 * and orientation queries, foreground-app detection, and a repeating-key XOR cipher that decode
 * pairs with Base64. Several methods catch their own exceptions and return a fixed fallback such
 * as 0, true, false or "en" instead of throwing.
 */
package com.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class LocalUtils {

	/**
	 * define random number
	 */
	public static final Random RANDOM = new Random();

	/**
	 * check null
	 *
	 * @param str
	 * @return
	 */
	public static String checkNull(final String str) {
		// Turns both null and "" into "", so callers can concatenate the result without a null
		// check.
		return TextUtils.isEmpty(str) ? "" : str;
	}

	/**
	 * 获取系统语言 zh-->中文 en-->英文
	 *
	 * @return lang
	 */
	public static String getSystemLang() {
		String lang = "";
		try {
			lang = Locale.getDefault().getLanguage().toLowerCase().trim();
			// Only Chinese is refined by region: zh with region tw, hk or mo becomes "tw", any
			// other zh stays "zh", and an exception or empty language ends up as "en".
			if (lang.equals("zh")) {
				String region = DeviceUtils.getCountry().toLowerCase();
				if (!TextUtils.isEmpty(region)&& (region.equals("tw") || region.equals("hk")|| region.equals("mo"))) {
					lang = "tw";
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(lang)) {
			lang = "en";
		}
		return lang;
	}

	/**
	 * 取得一个jsonobject的keys的ArrayList<String>
	 *
	 * @param jsonobject
	 * @return
	 */
	public static ArrayList<String> getJsonKeyList(final JSONObject jsonobject) {
		if (null == jsonobject) {
			return null;
		} else {
			final ArrayList<String> arrayList = new ArrayList<String>();
			// Keys come in the order the JSONObject iterator gives them; a null object returns
			// null, not an empty list.
			for (final Iterator<String> iter = jsonobject.keys(); iter.hasNext();) {
				final String key = iter.next();
				arrayList.add(key);
			}
			arrayList.trimToSize();
			return arrayList;
		}
	}

	/**
	 * Parse a long.
	 *
	 * @param in
	 * @return
	 */
	public static long parseLong(String in) {
		long res;
		try {
			if (!TextUtils.isEmpty(in)) {
				// Null or empty input and text such as "12a" that Long.parseLong rejects all
				// return 0, so a failed parse cannot be told apart from a real zero.
				res = Long.parseLong(in);
			} else {
				res = 0;
			}
		} catch (NumberFormatException e) {
			res = 0;
			DLog.e("NumberFormatException,parseLong：" + in);
		}
		return res;
	}

	/**
	 * set window full screen
	 *
	 * @param activity
	 */
	public static void setWindowFullScreen(Activity activity) {
		try {
			activity.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
	}

	/**
	 * 『ScreenOrientation』 get screen is portrait or landscape
	 *
	 * @param context
	 * @return true: portrait ； false: landscape
	 */
	public static boolean isPortrait(Context context) {
		boolean flag = true;
		try {
			if (context != null) {
				Resources resources = context.getResources();
				Configuration conf = resources.getConfiguration();
				int ori = conf.orientation;
				// Only an explicit landscape value gives false; an undefined orientation or a null
				// context counts as portrait.
				if (ori == Configuration.ORIENTATION_LANDSCAPE) {
					flag = false;
				}
			}
		} catch (NullPointerException ne) {
			DLog.e("ContentValues isPortrait NullPointerException:" + ne.getMessage());
		}
		return flag;
	}

	/**
	 * 清空WEBVIEW
	 *
	 * @param view
	 */
	public static void clearWebView(WebView view) {
		if (view != null) {
			view.removeAllViews();
			view.clearCache(true);
			view.clearHistory();
		}
	}

	/**
	 *  获取状态栏高度
	 * @param activity
	 * @return state top height
	 */
	public static int getStateHeight(Activity activity) {
		int statusHeight = 0;
		try {
			Rect localRect = new Rect();
			Window window = activity.getWindow();
			View decorView = window.getDecorView();
			decorView.getWindowVisibleDisplayFrame(localRect);
			// The top of the window's visible display frame is read as the status bar height; a
			// null activity gives 0 through the caught NullPointerException.
			statusHeight = localRect.top;
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * app is in foreground?
	 *
	 * @param context
	 * @param pkg
	 * @return True app is foreground
	 */
	public static boolean isAppOnForeground(Context context, String pkg) {
		if (context != null && !TextUtils.isEmpty(pkg)) {
			// From Lollipop on, the check goes through the AndroidProcesses library; older
			// versions compare process names from ActivityManager.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				return isInForegroundApps(context, pkg);
			} else {
				return isOpen(context, pkg);
			}
		} else {
			return false;
		}
	}

	/**
	 *  judge is foreground by ActivityProcess
	 * @param context
	 * @param packageName
	 * @return
	 */
	private static boolean isOpen(Context context, String packageName) {
		boolean isOpened = false;
		if (!packageName.equals("") && context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
				try {
					for (ActivityManager.RunningAppProcessInfo appProcess : appList) {
						String pn = appProcess.processName;
						int importance = appProcess.importance;
						// The process name must equal the package name exactly; the loop stops at
						// the first such process with foreground importance, so true means at
						// least one matching process was in the foreground.
						if (pn.equals(packageName)) {
							if (importance== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								isOpened = true;
								break;
							} else {
								isOpened = false;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isOpened;
	}


	/**
	 * judge is foreground by  ForegroundApps
	 * @param context
	 * @param packageName
	 * @return
	 */
	private static boolean isInForegroundApps(Context context, String packageName) {
		boolean isForeground = false;
		try{
			final List<AndroidAppProcess> processes = AndroidProcesses.getRunningForegroundApps(context);
			if (processes != null && processes.size() > 0) {
				for (AndroidAppProcess process : processes) {
					if(process != null && process.getPackageName().equals(packageName)){
						isForeground = true;
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isForeground;
	}

	/**
	 *
	 * @return
	 */
	public static boolean isMainThread() {
		// Compares looper identities, so any thread other than the main one, including a thread
		// with no looper, reports false.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * 加密
	 * @param strOld 要加密的字符串
	 * @param strKey 密钥
	 * @return
	 */
	public static String encrypt(String strOld, String strKey) {
		byte[] bySource = strOld.getBytes();// 待加密字符串字节数组
		byte[] byKey = strKey.getBytes();// 密钥字节数组
		int j = 0;// 密钥数组下标
		for (int i = 0; i < strOld.length(); i++) {
			// Repeating-key XOR: source byte i is XORed with key byte i mod key length, e.g. with
			// a 3-byte key, byte 3 reuses key byte 0. Because XOR with the same key undoes itself,
			// decode reuses this method to reverse it.
			bySource[i] ^= byKey[j];// 源字节数组与密钥字节数组的异或
			j++;
			if (j == byKey.length)
				j = 0;
		}
		return new String(bySource);
	}

	/**
	 * 解密
	 *
	 * @param strOld
	 *            要解密的字符串
	 * @param strKey
	 *            解密密钥
	 * @return
	 */
	public static String decode(String strOld, String strKey) {
		String strEnc = null;// 存放异或后的字符串
		// The literal "-1" means no value and returns null; otherwise the text is XORed with the
		// key and the result Base64-decoded with default flags.
		if ("-1".equals(strOld)) {
			return strEnc;
		}
		// 对字符串异或
		strEnc = encrypt(strOld, strKey);
		String decode = new String(Base64.decode(strEnc, 0));
		return decode;
	}

	/**
	 * 根据手机的Region设置来获取地域
	 *
	 * @return
	 */
	public static String getCtyByLocale() {
		String ret;
		Locale locale = Locale.getDefault();
		ret = locale.getCountry().toLowerCase();
		return ret;
	}

	/**
	 * 根据手机的语言设置来获取语言
	 *
	 * @return zh 中文， en 英文
	 */
	public static String getLanguage() {
		String language;
		Locale locale = Locale.getDefault();
		language = locale.getLanguage().toLowerCase().trim();
		if (TextUtils.isEmpty(language)) {
			language = "en";
		}
		if ("zh".equals(language)) {
			String country = locale.getCountry();
			// Unlike getSystemLang, every zh locale whose country is not exactly "CN" maps to
			// "tw", e.g. zh_SG and a bare zh with an empty country both give "tw".
			if (!"CN".equals(country)) {
				language = "tw";
			}
		}
		return language;
	}

	/**
	 * Get a random number based on the max value
	 *
	 * @param max
	 * @return
	 */
	public static int getRandomNumber(int max) {
		// A max of 0 returns any int, negatives included; a nonzero max uses nextInt(max), giving
		// 0 to max-1, and Random throws IllegalArgumentException for a negative max.
		if (max == 0) {
			return RANDOM.nextInt();
		} else {
			return RANDOM.nextInt(max);
		}
	}

}
