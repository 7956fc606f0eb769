/*
 * Fixed names for the device id: the request header, the properties file that stores it, and the
 * key it is stored under.
 */
package com.evlara.android;

public class KeyConstants {
    /** Request header that carries DeviceIdentifier's id. */
    public static String getDeviceIdHeader() {
        return "X-Evlara-Device-Id";
    }

    public static String getPropsFileName() {
        return "evlara_id.properties";
    }

    public static String getPersistentIdKey() {
        return "uid";
    }
}
