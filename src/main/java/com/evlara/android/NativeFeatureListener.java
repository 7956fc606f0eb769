package com.evlara.android;

/**
 * A device feature that an ad page asks for through JsBridge.feature; each call carries the
 * page's argument (a URL, a number or the event's data).
 */
public interface NativeFeatureListener {
    void onStorePicture(String s);

    void onMakeCall(String s);

    void onCreateCalendarEvent(String s);

    void onPlayVideo(String s);

    void onSendSms(String s);

    void onOpenUrl(String url);
}
