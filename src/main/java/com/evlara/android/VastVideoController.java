/*
 * onCreate builds a black layout holding the VideoView and a hidden close button, registers the
 * player listeners, hands orientation and layout to the host through the callback, and starts
 * playback at the stored position. The position field carries playback across onPause and onResume
 * and through the saved instance state. The started flag keeps SHOW to one broadcast, and
 * completed controls resume, back and the close button. onCreate must run before the other
 * lifecycle methods, since they all use videoView.
 */
package com.evlara.android;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the ad's video full screen at the given volume and orientation. A tap on the video opens
 * the click-through; the close control appears, and back is allowed, only once the video has
 * ended.
 */
public class VastVideoController extends VideoController {
    /**
     * Bundle key under which the playback position, in milliseconds, survives recreation of the
     * activity.
     */
    private static final String KEY_POSITION = "current_position";
    private final VastConfig config;
    private final float volume;
    private VideoView videoView;
    private Button closeButton;
    private int position;
    /**
     * Set on the first prepare, so SHOW is broadcast once even if onPrepared fires again.
     */
    private boolean started;
    /**
     * Set on completion or on a playback error; after that onResume no longer restarts the video
     * and isBackAllowed returns true.
     */
    private boolean completed;

    public VastVideoController(Context context, Bundle extras, Bundle savedInstanceState, long broadcastId,
                               VideoControllerCallback callback) {
        super(context, broadcastId, callback);
        // The extras must carry a VastConfig under this key, because onCreate reads its
        // orientation and video address without a null check.
        config = (VastConfig) extras.getSerializable("vast_video_config");
        // -1 keeps the device's volume.
        volume = extras.getFloat("Volume", -1.0F);
        // Only a recreated activity has saved state; otherwise position stays 0 and playback
        // starts from the beginning.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(KEY_POSITION);
        }
    }

    @Override
    public void onCreate() {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setVisibility(View.GONE);
        layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The MediaPlayer is only reachable here, so the volume is applied on each
                // prepare, to both channels alike.
                if (volume >= 0 && mp != null) {
                    mp.setVolume(volume, volume);
                }
                if (!started) {
                    started = true;
                    broadcastAction(Event.SHOW);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                closeButton.setVisibility(View.VISIBLE);
                broadcastAction(Event.COMPLETE);
            }
        });
        // A video that cannot play lets the user close without a reward.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not go on to call the completion listener; COMPLETE is therefore never
                // broadcast for a failed video.
                completed = true;
                closeButton.setVisibility(View.VISIBLE);
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClickThrough();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DISMISS is broadcast before the host is asked to finish.
                broadcastAction(Event.DISMISS);
                callback.onFinish();
            }
        });

        callback.onSetRequestedOrientation(config.getOrientation());
        callback.onSetContentView(layout);
        videoView.setVideoURI(Uri.parse(config.getVideoUrl()));
        // Resumes a recreated activity at its saved point; a fresh one seeks to 0.
        videoView.seekTo(position);
        videoView.start();
    }

    private void openClickThrough() {
        // CLICK is broadcast only when there is a click-through address and AdClicker.handleClick
        // returns true; with no address a tap does nothing.
        if (TextUtils.isEmpty(config.getClickThroughUrl())
                || !AdClicker.handleClick(context, config.getClickThroughUrl())) {
            return;
        }
        broadcastAction(Event.CLICK);
    }

    @Override
    public void onPause() {
        // Captured before pausing, so onResume and onSaveInstanceState use the point where
        // playback stopped.
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        // A finished or failed video is not restarted, which leaves the close button as the way
        // out.
        if (!completed) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the position from the last onPause, or the restored or initial value if none has
        // happened yet.
        outState.putInt(KEY_POSITION, position);
    }

    @Override
    public boolean isBackAllowed() {
        return completed;
    }

    @Override
    public void onBackPressed() {
        // Only broadcasts DISMISS; unlike the close button, it does not call callback.onFinish.
        broadcastAction(Event.DISMISS);
    }
}
