/*
 * Shows a full-screen, untitled activity for an interstitial provider that is handed over through
 * a static slot. setPendingCallback must be called before the activity starts. onCreate gives the
 * provider this activity, and back, onClose or destruction finishes it, notifies the provider and
 * clears the slot.
 */
package com.evlara.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class AdActivity extends Activity {
    private static InterstitialProvider pendingCallback;

    public static synchronized void setPendingCallback(InterstitialProvider adCallback) {
        pendingCallback = adCallback;
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    public void onClose() {
        finish();
        if (pendingCallback != null) {
            pendingCallback.onDestroy();
            // Clearing the slot stops the later onDestroy from notifying the provider a second
            // time.
            pendingCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (pendingCallback != null) {
            pendingCallback.setActivity(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingCallback != null) {
            pendingCallback.onDestroy();
            pendingCallback = null;
        }
    }
}
