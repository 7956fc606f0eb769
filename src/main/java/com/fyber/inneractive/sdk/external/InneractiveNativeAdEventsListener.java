package com.fyber.inneractive.sdk.external;

/**
 * Interface to listen for InneractiveAdSpot events
 */
public interface InneractiveNativeAdEventsListener extends InneractiveUnitController.EventsListener {

    /**
     * Creative was clicked
     */
    @Override
    void onAdClicked(InneractiveAdSpot ad);

    /**
     * Impression was sent to DSP.
     */
    @Override
    void onAdImpression(InneractiveAdSpot ad);

    /**
     * Called back right before an external app is about to open to handle a click
     */
    @Override
    void onAdWillOpenExternalApp(InneractiveAdSpot ad);

    /**
     * Called back right before internal browser is about to close
     */
    @Override
    void onAdWillCloseInternalBrowser(InneractiveAdSpot ad);

    /**
     * Called back after the ad was expanded
     */
    void onAdExpanded(InneractiveAdSpot ad);

    /**
     * Called back after the ad was collapsed
     */
    void onAdCollapsed(InneractiveAdSpot ad);
}
