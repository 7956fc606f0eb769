package com.evlara.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an ad's click target in a new task, e.g. the browser; does nothing without a context.
 */
public class AdClicker {
    public static void handleClick(Context context, String url) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            AdLogger.logError("cannot open click target " + url);
        }
    }
}
