/*
 * FrameLayout that hosts one native ad view. load() posts its work to the view's queue, removes
 * earlier children and adds the view built by createNativeAdView, or logs a warning and stays
 * empty when that view is null.
 */
package com.evlara.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EvlaraView extends FrameLayout {
    public EvlaraView(Context context) {
        super(context);
    }

    public EvlaraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvlaraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The children change only when the posted runnable runs, after this method returns.
     */
    public void load(final EvlaraNativeAd nativeAd) {
        post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                View adView = nativeAd.createNativeAdView(getContext());
                if (adView != null) {
                    addView(adView);
                } else {
                    AdLogger.warn("cannot get ad view");
                }
            }
        });
    }

}
