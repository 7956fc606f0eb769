/*
 * The ad data is parsed and the image downloaded off the main thread, and the result is posted
 * back to the main thread. showAd can only work after a successful load, because setActivity uses
 * both ad and image. AdActivity receives this object through setPendingCallback and calls back
 * into setActivity to build its view. onDestroy clears the listener, so a download that finishes
 * later reports nothing.
 */
package com.evlara.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.LinkedList;

/**
 * The native interstitial: load takes the first ad of the ad data (NativeAd.parseAds) and
 * downloads its image; AdActivity then shows that image with a close control, and a click on
 * the image opens the ad's click URL.
 */
public class NativeInterstitialAd implements InterstitialProvider {
    private final String data;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialProvider.Listener listener;
    private NativeAd.NativeAdData ad;
    private Bitmap image;
    private AdActivity activity;

    public NativeInterstitialAd(String data, InterstitialProvider.Listener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void load(final Context context) {
        // parseAds returns a raw list; only its first entry is used, cast to NativeAdData.
        LinkedList ads = NativeAd.parseAds(data);
        if (ads.isEmpty()) {
            listener.onError(914, "no native ad in the response");
            return;
        }
        ad = (NativeAd.NativeAdData) ads.getFirst();
        final String url = ad.getImage().getUrl();
        // The download runs on a TaskRunner worker. The handler posts the outcome back to the main
        // thread, so every listener call from load happens there.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageDownloader.fetch(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is null after onDestroy, so a result that arrives after the
                        // ad is destroyed is dropped.
                        if (listener == null) {
                            return;
                        }
                        // A null bitmap from fetch means the download failed, and load reports
                        // error 904 with the URL.
                        if (bitmap == null) {
                            listener.onError(904, "cannot load the ad image " + url);
                        } else {
                            image = bitmap;
                            listener.onLoadSuccess();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showAd(Context context) {
        try {
            // The pending callback is set before the activity starts so that AdActivity can find
            // this ad. FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not
            // an Activity.
            AdActivity.setPendingCallback(this);
            Intent intent = new Intent(context, AdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // When AdActivity is missing from the manifest, the failure is only logged, and the
            // listener gets no callback.
            AdLogger.logErrorFormat("cannot start %s, is it declared in AndroidManifest.xml?", AdActivity.class.getName());
        }
    }

    @Override
    public void setActivity(final AdActivity activity) {
        this.activity = activity;
        FrameLayout root = new FrameLayout(activity);
        // The black background fills the space that FIT_CENTER leaves around an image whose aspect
        // ratio differs from the screen's.
        root.setBackgroundColor(Color.BLACK);

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClickUrl();
            }
        });
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onClose();
            }
        });
        // The close button sits in the top-end corner, over the full-screen image, and hands
        // closing to the activity.
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        activity.setContentView(root);
        // onShowSuccess is reported only after the content view is set.
        if (listener != null) {
            listener.onShowSuccess();
        }
    }

    private void openClickUrl() {
        // Before setActivity, and after onDestroy, activity is null, so a click does nothing.
        if (activity == null) {
            return;
        }
        AdClicker.handleClick(activity, ad.getClickUrl());
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Reports onClose once and lets go of the image and the activity.
     */
    @Override
    public void onDestroy() {
        if (listener != null) {
            listener.onClose();
        }
        // Clearing the listener also keeps a second onDestroy from reporting onClose again.
        listener = null;
        activity = null;
        image = null;
    }
}
