package com.common.utils;

import java.util.Locale;

/**
 * Device information helpers.
 */
public class DeviceUtils {

	/**
	 * The region of the device's default locale, e.g. "TW"; empty when the locale has none.
	 */
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
