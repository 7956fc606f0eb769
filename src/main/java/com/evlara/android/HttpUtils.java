package com.evlara.android;

import android.content.Context;
import android.net.Uri;

/**
 * Conversion requests to the ad server: a package with its tracking value, as a GET.
 */
public class HttpUtils {
    /**
     * Reports a package that was seen running, with the tracking value stored for it.
     */
    public static String reportPackage(Context context, String packageName, String trackingValue) {
        return get(context, "/conversion/package", packageName, trackingValue);
    }

    static String get(Context context, String path, String packageName, String trackingValue) {
        String url = Uri.parse(Endpoints.getServer() + path).buildUpon()
                .appendQueryParameter("pkg", packageName)
                .appendQueryParameter("tv", trackingValue)
                .build().toString();
        return HttpHelper.get(context, url);
    }
}
