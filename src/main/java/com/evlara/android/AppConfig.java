package com.evlara.android;

/** File names and key of DeviceInfo's cache files. */
public class AppConfig {
    public static String getMacFileKey() {
        return "evlara_mac";
    }

    public static String getDeviceIdFileKey() {
        return "evlara_did";
    }

    public static String getUniqueIdFileKey() {
        return "evlara_uid";
    }

    public static String getEncryptionKey() {
        return "evlara";
    }
}
