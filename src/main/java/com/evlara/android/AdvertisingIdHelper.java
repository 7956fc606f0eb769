package com.evlara.android;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the advertising id through Google Play services' AdvertisingIdClient when the app ships
 * it; without it getAdvertisingIdInfo throws and DeviceInfo keeps its empty value.
 */
public class AdvertisingIdHelper {
    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        Method getId = info.getClass().getMethod("getId");
        Method limit = info.getClass().getMethod("isLimitAdTrackingEnabled");
        return new Info((String) getId.invoke(info), (Boolean) limit.invoke(info));
    }
}
