package com.evlara.android;

import android.view.View;

/**
 * What a VideoController asks of the activity that hosts it.
 */
public interface VideoControllerCallback {
    void onSetContentView(View view);

    void onSetRequestedOrientation(int requestedOrientation);

    void onFinish();
}
