package com.evlara.android;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {
    private static String bssid;
    private static String carrierName;
    private static String cachedAndroidId;
    private static String cachedDeviceId;
    private static String cachedManufacturer;
    private static String cachedMacAddress;
    private static String cachedUniqueId;
    private static String cachedStoredId;
    private static String cachedLocale;
    private static String cachedValueOne = "";
    private static String cachedValueTwo = "";
    private static String googleAdId;
    private static String googleLimitAdTrack = "";
    private static String facebookAttributionId = "";
    
    private static final String macFileKey = AppConfig.getMacFileKey();
    private static final String deviceIdFileKey = AppConfig.getDeviceIdFileKey();
    private static final String uniqueIdFileKey = AppConfig.getUniqueIdFileKey();
    private static final String encryptionKey = AppConfig.getEncryptionKey();

    public static String getUniqueId(Context context) {
        if (StringUtils.isEmpty(cachedUniqueId)) {
            cachedUniqueId = IdProvider.getId(context);
        }
        if (!StringUtils.isEmpty(cachedUniqueId)) {
            writeCacheFile(context, uniqueIdFileKey, cachedUniqueId, encryptionKey);
            return cachedUniqueId;
        } else {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            if (StringUtils.isEmpty(cachedAndroidId)) {
                String str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!StringUtils.isEmpty(str)) {
                    cachedAndroidId = str.trim().toLowerCase();
                }
            }
            if (!StringUtils.isEmpty(cachedAndroidId)) {
                return cachedAndroidId;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        String str = readTelephonyDeviceId(context);
        if (!StringUtils.isEmpty(str)) {
            writeCacheFile(context, deviceIdFileKey, str, encryptionKey);
            return str;
        }
        str = readSimDeviceId(context);
        if (!StringUtils.isEmpty(str)) {
            writeCacheFile(context, deviceIdFileKey, str, encryptionKey);
            return str;
        }
        return "";
    }

    /**
     * 通过TelephonyManager读取设备的deviceid
     */
    private static String readTelephonyDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            String str = telephonyManager.getDeviceId();
            if (str != null) {
                if (str != null) {
                    str = str.trim();
                    try {
                        if (str.indexOf(" ") > -1) {                                              //去除空格
                            str = str.replace(" ", "");
                        }
                        if (str.indexOf("-") > -1) {                                              //去除-
                            str = str.replace("-", "");
                        }
                        if (str.indexOf("\n") > -1) {                                            //去除换行符
                            str = str.replace("\n", "");
                        }
                        int i = str.indexOf("MEID:");
                        if (i > -1) {                                                           //去除MEID:
                            str = str.substring(i + "MEID:".length());
                        }
                        str = str.trim();
                        str = str.toLowerCase();
                        if (str.length() < 10) {
                            return null;
                        }
                    } catch (Throwable ignored) {
                    }
                }
                return str;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 读取手机内的deviceid的值
     */
    public static String readCachedDeviceId(Context context) {
        if (StringUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = readCacheFile(context, deviceIdFileKey, encryptionKey);
        }
        if (!StringUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        return "";
    }

    /**
     * 通过反射读取默认SIM卡的deviceid
     */
    public static String readSimDeviceId(Context ctx) {
        TelephonyManager telManager = null;
        String result = "";
        try {
            telManager = (TelephonyManager) ctx.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method getDefaultSimMethod = TelephonyManager.class.getDeclaredMethod("getDefaultSim");
                Object slotIndex = getDefaultSimMethod.invoke(telManager);
                Method getDeviceIdMethod = TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);
                result = getDeviceIdMethod.invoke(telManager, slotIndex).toString();
            } else {
                Class subInfoClass = Class.forName("com.android.internal.telephony.IPhoneSubInfo");
                Method getSubscriberInfoMethod = TelephonyManager.class.getDeclaredMethod("getSubscriberInfo");
                getSubscriberInfoMethod.setAccessible(true);
                Object subInfo = getSubscriberInfoMethod.invoke(telManager);
                Method getSubInfoDeviceIdMethod = subInfoClass.getDeclaredMethod("getDeviceId");
                result = getSubInfoDeviceIdMethod.invoke(subInfo).toString();
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * 读取手机内的uniqueid的值
     */
    public static String getStoredId(Context context) {                                                  //读取手机内的uniqueid的值
        if (StringUtils.isEmpty(cachedStoredId)) {
            cachedStoredId = readCacheFile(context, uniqueIdFileKey, encryptionKey);
        }
        if (!StringUtils.isEmpty(cachedStoredId)) {
            return cachedStoredId;
        }
        return "";
    }

    public static String getMacAddress(Context context) {                                               //获取mac地址
        if (!StringUtils.isEmpty(cachedMacAddress)) {
            return cachedMacAddress;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {                                     //通过其他方法获取mac地址 android6.0以上
            cachedMacAddress = readWlanMacAddress();
        } else {
            cachedMacAddress = readWifiMacAddress(context);                                      //android6.0以下 通过wifi获取mac地址
        }
        if (StringUtils.isEmpty(cachedMacAddress)) {
            cachedMacAddress = readCacheFile(context, macFileKey, encryptionKey);
            if (StringUtils.isEmpty(cachedMacAddress)) {
                cachedMacAddress = "";
            }
            return cachedMacAddress;
        }
        writeCacheFile(context, macFileKey, cachedMacAddress, encryptionKey);
        return cachedMacAddress;
    }

    /**
     * 通过wifi获取mac地址
     */
    private static String readWifiMacAddress(Context context) {                                          //通过wifi获取mac地址  必须要wifi权限
        try {
            if (PermissionUtils.hasWifiStatePermission(context)) {                                        //是否有wifi权限
                String str = SystemServices.getWifiManager(context).getConnectionInfo().getMacAddress();
                if (str != null) {
                    str = str.trim();
                    return str.replace(":", "").toLowerCase(Locale.ENGLISH);
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static String getBssid(Context context) {
        try {
            bssid = SystemServices.getWifiManager(context).getConnectionInfo().getBSSID();
            if (bssid != null) {
                return bssid;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * 取运营商名称
     */
    public static String getCarrierName(Context context) {
        if (StringUtils.isEmpty(carrierName)) {
            try {
                TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
                if (telephonyManager != null) {
                    carrierName = telephonyManager.getNetworkOperatorName();
                }
            } catch (Throwable ignored) {
            }
        }
        if (StringUtils.isEmpty(carrierName)) {
            return "";
        }
        return carrierName;
    }

    public static int getNetworkType(Context context) {                                                  //取网络信息
        try {
            NetworkInfo info = SystemServices.getConnectivityManager(context).getActiveNetworkInfo();
            if (info == null) {
                return 0;
            }
            if (!info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 1;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return 5;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 6;
                    default:
                        return 3;
                }
            }
            return 0;
        } catch (Throwable ignored) {
        }
        return 0;
    }

    public static int getDeviceType(Context context) {                                                  //获取设备类型
        try {
            int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;                     //返回设备的屏幕大小

            if (layout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                UiModeManager uiModeManager = (UiModeManager) context.getSystemService(
                        Context.UI_MODE_SERVICE);
                int mode = uiModeManager.getCurrentModeType();                                              //返回当前UI模式

                if (mode == Configuration.UI_MODE_TYPE_TELEVISION) {
                    return 3;
                } else {
                    return 5;
                }
            }

            return 4;
        } catch (Throwable ignored) {
        }
        return 4;
    }

    /**
     * 取到facebook的aid
     */
    public static String getFacebookAttributionId(Context context) {
        if (StringUtils.isEmpty(facebookAttributionId)) {
            return readFacebookAttributionId(context);
        } else {
            return facebookAttributionId;
        }
    }

    private static String readFacebookAttributionId(Context context) {
        if (!PackageUtils.hasPackage(context, "com.facebook.katana")) {
            return facebookAttributionId;
        }
        Cursor cursor = null;
        try {
            String columnName = "aid";
            String[] projection = {columnName};
            Uri uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(columnName);
            facebookAttributionId = cursor.getString(columnIndex);
            return facebookAttributionId;
        } catch (Exception ignored) {
            return facebookAttributionId;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The app's id on the ad server: the manifest meta-data "evlara.app.id", "" when absent. */
    public static String getAppId(Context context) {
        try {
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            Object id = meta == null ? null : meta.get("evlara.app.id");
            return id == null ? "" : String.valueOf(id);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGoogleAdId(Context context) {
        if (StringUtils.isEmpty(googleAdId)) {
            return fetchGoogleAdId(context);
        } else {
            return googleAdId;
        }
    }

    public static String getGoogleLimitAdTrack(Context context) {
        if (StringUtils.isEmpty(googleLimitAdTrack)) {
            return fetchGoogleLimitAdTrack(context);
        } else {
            return googleLimitAdTrack;
        }
    }

    public static String fetchGoogleAdId(Context context) {
        if (StringUtils.isEmpty(googleAdId)) {
            try {
                googleAdId = AdvertisingIdHelper.getAdvertisingIdInfo(context).getId();
            } catch (Exception ignored) {
            }
        }
        AdLogger.debug("googleLimitAdTrackEnable",googleAdId);
        return googleAdId;
    }

    public static String fetchGoogleLimitAdTrack(Context context) {
        if (StringUtils.isEmpty(googleLimitAdTrack)) {
            try {
                googleLimitAdTrack = String.valueOf(AdvertisingIdHelper.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled());
            } catch (Exception ignored) {
            }
        }
        AdLogger.debug("googleLimitAdTrackEnable",googleLimitAdTrack);
        return googleLimitAdTrack;
    }

    public static int getScreenRotation(Context context) {
        try {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getRotation();
        } catch (Throwable ignored) {
        }
        return 0;
    }

    public static String getLocale() {
        String str = "";
        try {
            if (StringUtils.isEmpty(cachedLocale)) {
                final Locale locale = Locale.getDefault();
                String lang = locale.getLanguage();
                String country = locale.getCountry();
                cachedLocale = String.format("%s-%s", lang, country);
            }
            if (!StringUtils.isEmpty(cachedLocale)) {
                return cachedLocale;
            }
        } catch (Throwable ignored) {
        }
        return str;
    }

    /**
     * @return MAC address
     */
    public static String readWlanMacAddress() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        //根据shell命令行获取
        InputStreamReader in = null;
        LineNumberReader lnr = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            in = new InputStreamReader(process.getInputStream());
            lnr = new LineNumberReader(in);
            String string;
            do {
                string = lnr.readLine();
                if (StringUtils.isEmpty(string)) {
                    return null;
                }
                string = string.trim();
            } while (StringUtils.isEmpty(string));

            return string.replace(":", "").toLowerCase(Locale.ENGLISH);
        } catch (Throwable ignored) {
        } finally {
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (Throwable ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    public static String getManufacturer() {
        try {
            if (StringUtils.isEmpty(cachedManufacturer)) {
                Class buildClass = Build.class;
                Field field = buildClass.getField("MANUFACTURER");
                if (field != null) {
                    Object object = field.get(buildClass);
                    cachedManufacturer = object.toString().trim();
                }

            }
        } catch (Throwable ignored) {
        }
        if (StringUtils.isEmpty(cachedManufacturer)) {
            return Build.BRAND;
        }
        return cachedManufacturer;
    }

    public static String getOsVersion() {
        return "android " + Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getTimeZoneOffset() {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("Z");
            return sdf.format(new Date());
        } catch (Exception e) {
            AdLogger.logThrowable(e);
        }
        return "";
    }

    /**
     * 从sdcard或内部存储读取缓存文件
     */
    private synchronized static String readCacheFile(Context context, String keyName, String secretKey) {
        if (context == null || StringUtils.isEmpty(keyName) || StringUtils.isEmpty(secretKey)) {
            return null;
        }

        String text = null;

        boolean readFromInternal = false;

        //首先查找 external storage
        File file = null;
        if (StorageUtils.isExternalStorageMounted()) {
            file = new File(StorageUtils.getExternalStoragePath() + "/Android/data/".trim() + ".data".trim() + "y".trim() + "cache/".trim() + keyName);
            if (file != null && !file.exists()) {
                file = context.getFileStreamPath(keyName);               //加载文件
                readFromInternal = true;
            }
        } else {
            file = context.getFileStreamPath(keyName);
            readFromInternal = true;
        }

        FileReader fr = null;
        BufferedReader br = null;
        try {
            if (file != null && file.exists()) {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                String line = br.readLine();
                if (!StringUtils.isEmpty(line)) {
                    text = StringUtils.trimToNull(Crypto.transform(line, secretKey));

                    if (readFromInternal) {
                        writeCacheFile(context, keyName, text, secretKey);       //将读取的值重新写入缓存文件
                    }
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable ignored) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return text;
    }


    /**
     * 将信息写到SD卡中 机器信息等。
     */
    private synchronized static boolean writeCacheFile(Context context, String keyName, String value, String secretKey) {
        if (context == null || StringUtils.isEmpty(value) || StringUtils.isEmpty(keyName) || StringUtils.isEmpty(keyName)) {
            return false;
        }
        try {
            String data = Crypto.transform(value, secretKey);                                    //将value进行加密
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                File file = null;
                if (StorageUtils.isExternalWritable(context)) {                         //第一步   创建文件
                    File cacheDir = new File(StorageUtils.getExternalStoragePath() + "/Android/data/".trim() + ".data".trim() + "y".trim() + "cache");
                    cacheDir.mkdirs();

                    file = new File(cacheDir.getAbsoluteFile() + "/" + keyName);
                    if (file.exists()) {
                        return false;
                    } else {
                        file.createNewFile();
                    }
                } else {
                    file = context.getFileStreamPath(keyName);
                    if (file.exists()) {
                        return false;
                    }
                }

                if (file != null) {                                                 //第二步   写入内容
                    fw = new FileWriter(file);
                    bw = new BufferedWriter(fw);
                    bw.write(data);
                    bw.flush();
                    return true;
                }
            } catch (Throwable ignored) {

            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;

    }

    public static String getSdkVersion() {
        final int sdkApi = Build.VERSION.SDK_INT;
        try {
            if (sdkApi > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return "";
            }
            if (sdkApi >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && sdkApi <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return "11.1.115.81";
            }
            return "11.1.111.73";
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }
}
