package com.evlara.android;

/** Keys of the ad request parameters, of the X-Evlara-Providers entries and of the ad JSON. */
public class BaseConfig {
    public static final String KEY_PLACEMENT = "slot";
    public static final String KEY_AD_TYPE = "type";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_VIDEO = "video";
    public static final String KEY_TRACKING_ID = "gaid";
    public static final String KEY_PROVIDER_NAME = "name";
    public static final String KEY_PROVIDER_CLASS = "class";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_EXTRAS = "extras";
    public static final String PLATFORM = AdConstants.PLATFORM;
    public static final String AD_LIST = AdConstants.ADS;
    public static final String INTERVAL = "interval";
    public static final String IMPRESSION_URLS = AdConstants.JS_IMPRESSION_URL;
    public static final String CLICK_URLS = AdConstants.JS_CLICK_URL;
}
