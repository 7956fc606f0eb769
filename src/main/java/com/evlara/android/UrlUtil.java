package com.evlara.android;

import java.net.URI;

public class UrlUtil {
    /** The host of a URL, or null when it has none or cannot be parsed. */
    public static String getHost(String url) {
        try {
            return new URI(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
