package com.evlara.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.evlara.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    /** Loads a native ad from the stand-in, shows it in an EvlaraView, registers and clicks its action view. */
    @Test
    public void nativeAd() throws Exception {
        AdServer server = new AdServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            final StringBuilder calls = new StringBuilder();
            EvlaraNativeAd ad = new EvlaraNativeAd(app, "native-main");
            ad.setNativeListener(new EvlaraNativeAdListener() {
                public void onLoadSuccess(EvlaraNativeAd a) {
                    calls.append("onLoadSuccess ");
                }

                public void onLoadError(EvlaraNativeAd a, AdError error) {
                    calls.append("onLoadError(" + error.getCode() + " " + error.getMessage() + ") ");
                }

                public void onClick(EvlaraNativeAd a) {
                    calls.append("onClick ");
                }

                public void onImpress(EvlaraNativeAd a) {
                    calls.append("onImpress ");
                }
            });
            ad.load();
            EvlaraNativeAdTest.await(() -> calls.length() > 0);
            System.out.println("native listener: " + calls);
            System.out.println("native texts: title=" + ad.getTitle() + " | description=" + ad.getDescription()
                    + " | action=" + ad.getActionName() + " | platform=" + ad.getPlatform());

            ImageView icon = new ImageView(app);
            ad.displayIcon(icon);
            EvlaraView view = EvlaraNativeAdTest.attachedEvlaraView();
            view.load(ad);
            EvlaraNativeAdTest.await(() -> EvlaraNativeAdTest.shown(icon) != null && view.getChildCount() == 1
                    && EvlaraNativeAdTest.shown(view.getChildAt(0)) != null);
            Bitmap iconBitmap = EvlaraNativeAdTest.shown(icon);
            Bitmap mainBitmap = EvlaraNativeAdTest.shown(view.getChildAt(0));
            System.out.println("native icon " + iconBitmap.getWidth() + "x" + iconBitmap.getHeight()
                    + ", EvlaraView image " + mainBitmap.getWidth() + "x" + mainBitmap.getHeight());

            Button action = new Button(app);
            ad.registerActionView(action);
            action.performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            System.out.println("native click opened: " + opened.getAction() + " " + opened.getDataString());
            EvlaraNativeAdTest.await(() -> server.requests("/track").size() >= 2);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("native listener: " + calls);
            for (AdServer.Request r : server.requests()) {
                System.out.println("native stand-in got: " + r.method + " " + r.path + (r.query == null ? "" : "?" + r.query));
            }
        } finally {
            server.stop();
        }
    }
}
