package com.evlara.android;

/** Keys of the ad JSON (NativeAd.parseAds, InterstitialAdapter) and of a provider's params. */
public class AdConstants {
    public static final String PLATFORM = "platform";
    public static final String ADS = "ads";
    public static final String B = "b";
    public static final String TEMPLATE_URL = "c";
    public static final String ICON = "icon";
    public static final String REDIRECT = "redirect";
    public static final String IMAGE = "image";
    public static final String DESC = "desc";
    public static final String ID = "id";
    public static final String RATE = "rate";
    public static final String WIDTH = "w";
    public static final String HEIGHT = "h";
    public static final String URL = "url";
    public static final String SIZE = "size";
    public static final String NAME = "name";
    public static final String ACTION = "action";
    public static final String CATEGORY = "category";
    public static final String PACKAGE_NAME = "package";
    public static final String JS_IMPRESSION_URL = "imp";
    public static final String JS_CLICK_URL = "clk";
    public static final String TEMPLATE_HTML = "html";
}
