package com.evlara.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an ad's click target in a new task, e.g. the browser; does nothing without a context.
 * Tells whether the target was opened.
 */
public class AdClicker {
    public static boolean handleClick(Context context, String url) {
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            AdLogger.logError("cannot open click target " + url);
            return false;
        }
    }
}
