/*
 * Base class for the controllers that an activity delegates to. It keeps the context, broadcast id
 * and host callback set at construction, which subclasses use to send events and to drive the
 * host. Subclasses must implement the lifecycle, state-saving and back-key methods. Configuration
 * changes and activity results do nothing unless a subclass overrides them.
 */
package com.evlara.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The behaviour of EvlaraVideoActivity: the activity forwards its lifecycle here, and the
 * controller sends its events under the activity's broadcast id.
 */
public abstract class VideoController {
    protected final Context context;
    protected final long broadcastId;
    protected final VideoControllerCallback callback;

    protected VideoController(Context context, long broadcastId, VideoControllerCallback callback) {
        this.context = context;
        this.broadcastId = broadcastId;
        this.callback = callback;
    }

    /**
     * Every event is sent through Event.broadcastAction, tagged with this controller's
     * broadcastId.
     */
    protected void broadcastAction(String action) {
        Event.broadcastAction(context, broadcastId, action);
    }

    public abstract void onCreate();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract boolean isBackAllowed();

    public abstract void onBackPressed();

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
