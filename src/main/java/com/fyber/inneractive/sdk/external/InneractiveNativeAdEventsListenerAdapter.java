/*
 * Gives empty bodies to four native ad event callbacks, so a subclass overrides only the events it
 * needs, but it must still implement onAdExpanded and onAdCollapsed.
 */
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveNativeAdEventsListenerAdapter implements InneractiveNativeAdEventsListener {

    @Override
    public void onAdClicked(InneractiveAdSpot ad) {

    }

    @Override
    public void onAdImpression(InneractiveAdSpot ad) {

    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot ad) {

    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot ad) {

    }
}
