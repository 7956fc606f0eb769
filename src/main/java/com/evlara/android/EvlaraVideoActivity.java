/*
 * Hosts a full-screen video activity driven by a VideoController chosen from the launching intent,
 * and only the VAST type is supported. startVast packs the config, broadcast id and volume into
 * the intent. onCreate builds the controller, or broadcasts a failure and finishes, and lifecycle
 * and back events are then forwarded to it. The controller calls back to set the content view or
 * orientation, launch activities for a result, or finish.
 */
package com.evlara.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class EvlaraVideoActivity extends Activity implements VideoControllerCallback {
    public static final String VIDEO_CLASS_EXTRAS_KEY = "VIDEO_CLASS_EXTRAS_KEY";
    /**
     * Read from the launching intent in onCreate (-1 when absent), then passed to the controller
     * and used for the failure broadcast.
     */
    private long broadcastId;
    @Nullable
    private VideoController videoController;

    static Intent createIntent(Context context, VastConfig vastConfig, long broadcastId) {
        Intent intent = new Intent(context, EvlaraVideoActivity.class);
        // Required because the given context need not be an activity, for example an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VIDEO_CLASS_EXTRAS_KEY, "vast");
        intent.putExtra("vast_video_config", vastConfig);
        intent.putExtra(Event.BROADCAST_ID, broadcastId);
        return intent;
    }

    private VideoController createController(@Nullable Bundle savedInstanceState) {
        // Only "vast" is handled; any other value, including a missing extra, throws, and onCreate
        // turns that into a failure broadcast.
        String videoType = getIntent().getStringExtra(VIDEO_CLASS_EXTRAS_KEY);
        if ("vast".equals(videoType)) {
            return new VastVideoController(this, getIntent().getExtras(), savedInstanceState, this.broadcastId, this);
        }
        throw new IllegalStateException("Unsupported video type: " + videoType);
    }

    protected static long getBroadcastId(Intent intent) {
        return intent.getLongExtra(Event.BROADCAST_ID, -1);
    }

    public static void startVast(Context context, VastConfig vastConfig) {
        // Uses broadcast id 1 and volume -1.0 by default.
        startVast(context, vastConfig, 1, -1.0F);
    }

    public static void startVast(Context context, VastConfig vastConfig, long broadcastId, float volume) {
        Intent intent = createIntent(context, vastConfig, broadcastId);
        intent.putExtra("Volume", volume);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            AdLogger.logError("Can not start EvlaraVideoActivity.Did you config in your Manifest?");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (videoController != null) {
            videoController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the controller allows it; when it is allowed, the activity
        // handles back first and the controller is told afterwards.
        if (videoController != null && videoController.isBackAllowed()) {
            super.onBackPressed();
            videoController.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoController != null) {
            videoController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are set here, before the controller supplies any content view through
        // onSetContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.broadcastId = getBroadcastId(getIntent());

        try {
            this.videoController = createController(savedInstanceState);
        } catch (IllegalStateException e) {
            // An unsupported type reports failure to listeners of this broadcast id and closes
            // without a controller.
            Event.broadcastAction(this, this.broadcastId, Event.FAIL);
            finish();
            return;
        }

        this.videoController.onCreate();
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before the activity's own teardown runs.
        if (videoController != null) {
            videoController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    protected void onPause() {
        // The controller pauses before the activity does and, in onResume, resumes after it.
        if (videoController != null) {
            videoController.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoController != null) {
            videoController.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoController != null) {
            videoController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSetContentView(View view) {
        setContentView(view);
    }

    @Override
    public void onSetRequestedOrientation(int requestedOrientation) {
        setRequestedOrientation(requestedOrientation);
    }

    /**
     * Lets the controller launch another activity; results come back through onActivityResult and
     * go to the controller. A null class is ignored, and a missing manifest entry is only logged.
     */
    public void onStartActivityForResult(Class clazz, int requestCode, Bundle extras) {
        if (clazz != null) {
            Intent intent = new Intent(this, clazz);
            if (extras != null) {
                intent.putExtras(extras);
            }

            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ignored) {
                AdLogger.logError("Can not start " + clazz.getName() + ".Did you config in your Manifest?");
            }
        }
    }
}
