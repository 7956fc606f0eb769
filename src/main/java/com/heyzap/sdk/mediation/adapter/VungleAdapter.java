/*
 * Connects the Vungle 5.x SDK to the mediation fetch and display lifecycle. onInit reads the app
 * ID and up to two placement IDs from configuration and records which ad units they enable.
 * onStart initializes the SDK asynchronously; on success it installs one AdListener and completes
 * adapterStarted. fetch links the returned future to the placement's cached ad and asks the SDK to
 * load, and AdListener completes that ad's future when the SDK reports it playable. fetch
 * dereferences vungleListener, which stays null until init succeeds, and AdListener swaps in a
 * fresh cached ad after every ad ends.
 */
package com.heyzap.sdk.mediation.adapter;

import android.support.annotation.NonNull;

import com.heyzap.common.concurrency.FutureUtils;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.lifecycle.AdDisplay;
import com.heyzap.common.lifecycle.DisplayOptions;
import com.heyzap.common.lifecycle.DisplayResult;
import com.heyzap.common.lifecycle.FetchOptions;
import com.heyzap.common.lifecycle.FetchResult;
import com.heyzap.internal.Constants;
import com.heyzap.internal.DevLogger;
import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;
import com.heyzap.mediation.MediationResult;
import com.heyzap.mediation.abstr.FetchBackedNetworkAdapter;
import com.heyzap.mediation.request.MediationRequest;
import com.heyzap.sdk.ads.HeyzapAds;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VungleAdapter extends FetchBackedNetworkAdapter {
    /**
     * A placement ID is null when its key is absent; an empty string is treated the same way and
     * is not configured.
     */
    private String videoPlacementID, incentPlacementID, appId;
    private VunglePub vungleSDK;
    private AdListener vungleListener;
    /**
     * Holds the IDs handed to the SDK at init, with video added before incentivized.
     */
    private ArrayList<String> placements = new ArrayList<String>();
    /**
     * Filled only by onInit and returned as-is by getConfiguredAdUnitCapabilities.
     */
    private EnumSet<Constants.AdUnit> configuredAdUnits = EnumSet.noneOf(Constants.AdUnit.class);

    @Override
    public Boolean isOnBoard(){
      return Utils.classExists("com.vungle.publisher.VunglePub");
    }

    @Override
    public String getMarketingVersion() {
        return VunglePub.VERSION;
    }

    @Override
    public void onInit() throws ConfigurationError {
        //Check Vungle SDK version - make sure it's high enough
        if (!VunglePub.VERSION.matches("^Vungle.*\\/5\\.[0-9]*\\.[0-9]*$")) {
            DevLogger.error("Vungle 4.x not supported, please update to Vungle 5.x");
            throw new ConfigurationError("Vungle version too low!");
        }

        // app_id is required, and a missing one throws before any placement is read.
        appId = getConfiguration().getValue("app_id");
        if (appId == null) {
            throw new ConfigurationError("Vungle App ID not present.");
        }

        //Retrieve placement IDs
        videoPlacementID = getConfiguration().getValue("video_placement_id");

        incentPlacementID = getConfiguration().getValue("incentivized_placement_id");

        //Check if placement IDs exist, add them to arraylist of placement IDs
        if( videoPlacementID != null && (!videoPlacementID.isEmpty()) ){
            placements.add(videoPlacementID);
            // A single video placement serves both the VIDEO and INTERSTITIAL units.
            configuredAdUnits.add(Constants.AdUnit.VIDEO);
            configuredAdUnits.add(Constants.AdUnit.INTERSTITIAL);
        }

        if( incentPlacementID != null && (!incentPlacementID.isEmpty()) ){
            placements.add(incentPlacementID);
            configuredAdUnits.add(Constants.AdUnit.INCENTIVIZED);
        }

        //Report error if no placements are present
        if(configuredAdUnits.size() == 0)
            throw new ConfigurationError("No Vungle Ad Units Configured!");

        vungleSDK = VunglePub.getInstance();

        // Raises the SDK's log tags to VERBOSE through system properties when third-party verbose
        // logging is on.
        if(HeyzapAds.isThirdPartyVerboseLogging()) {
            System.setProperty("log.tag.Vungle", "VERBOSE");
            System.setProperty("log.tag.VungleDevice", "VERBOSE");
            System.setProperty("log.tag.VungleDebug", "VERBOSE");
        }
    }

    @Override
    protected void onStart() {
        String[] vunglePlacements = placements.toArray(new String[placements.size()]);
        // Init is asynchronous, so adapterStarted is settled only in one of the two callbacks
        // below.
        vungleSDK.init(getContextRef().getActivity(), appId, vunglePlacements, new VungleInitListener() {
            @Override
            public void onSuccess() {
                try {
                    // A NullPointerException from reading or changing the global config is traced
                    // and swallowed, so startup still succeeds.
                    AdConfig globalAdConfig = vungleSDK.getGlobalAdConfig();
                    if (globalAdConfig != null) {
                        globalAdConfig.setSoundEnabled(true); // enable sound for all ad experiences
                        globalAdConfig.setOrientation(Orientation.autoRotate);
                    }
                } catch (NullPointerException e) {
                    Logger.trace(e);
                }
                // The listener is built here, after onInit has fixed the placement IDs, because
                // its constructor keys cached ads by them.
                vungleListener = new AdListener();
                // Replaces any listeners registered earlier, so SDK events reach only this one.
                vungleSDK.clearAndSetEventListeners(vungleListener);

                onCallbackEvent("initialized");
                adapterStarted.set(FetchResult.SUCCESS);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.error("Vungle failed to start: ", throwable);
                // The start future fails with the SDK's throwable instead of succeeding.
                adapterStarted.setException(throwable);
            }
        });

    }

    @Override
    public EnumSet<Constants.AdUnit> getAllAdUnitCapabilities() {
        // Lists every unit the adapter can serve, whether configured or not.
        return EnumSet.of(Constants.AdUnit.INTERSTITIAL, Constants.AdUnit.VIDEO, Constants.AdUnit.INCENTIVIZED);
    }

    @Override
    public EnumSet<Constants.AdUnit> getConfiguredAdUnitCapabilities() {
        return configuredAdUnits;
    }

    @Override
    public EnumSet<Constants.AdUnit> getAdUnitsForCreativeType(Constants.CreativeType creativeType) {
        switch (creativeType){
            case VIDEO:
                // Matches onInit, where a video placement enables both VIDEO and INTERSTITIAL.
                return EnumSet.of(Constants.AdUnit.INTERSTITIAL, Constants.AdUnit.VIDEO);
            case INCENTIVIZED:
                return EnumSet.of(Constants.AdUnit.INCENTIVIZED);
            default:
                return EnumSet.noneOf(Constants.AdUnit.class);
        }
    }


    @Override
    protected boolean isAdapterStartAsync(){
        // True because the start only finishes inside the SDK init callback.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected SettableFuture<DisplayableFetchResult> fetch(FetchOptions fetchOptions) {
        // For any creative type other than VIDEO or INCENTIVIZED, nothing loads and this future is
        // never set.
        SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();
        Constants.CreativeType creativeType = fetchOptions.getCreativeType();
        switch(creativeType) {
            case VIDEO:
                //Bind listener's fetch future to the returned fetch future
                FutureUtils.bind(vungleListener.getAdForPlacement(videoPlacementID).fetchFuture, fetchFuture, executorService);
                vungleSDK.loadAd(videoPlacementID);
                break;
            case INCENTIVIZED:
                //Bind listener's fetch future to the returned fetch future
                FutureUtils.bind(vungleListener.getAdForPlacement(incentPlacementID).fetchFuture, fetchFuture, executorService);
                // Loads the incentivized placement; its result reaches the caller through the
                // binding above.
                vungleSDK.loadAd(incentPlacementID);
                break;
            default:
                break;
        }
        return fetchFuture;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        );
    }

    @Override
    public List<String> getActivities() {
        // Lists the full-screen activity classes from the Vungle package.
        return Arrays.asList(
          "com.vungle.publisher.VideoFullScreenAdActivity",
          "com.vungle.publisher.MraidFullScreenAdActivity"
        );
    }

    @Override
    public String getCanonicalName() {
        // Lowercase identifier, while getMarketingName gives the display form.
        return "vungle";
    }

    @Override
    public String getMarketingName() {
        return "Vungle";
    }

    /**
     * Receives SDK callbacks by placement ID and forwards them to that placement's current cached
     * ad.
     */
    private class AdListener implements VungleAdEventListener {
        /**
         * Sized for two entries, one for each placement.
         */
        final Map<String, VungleCachedAd> cachedAds = new HashMap<String, VungleCachedAd>(2);

        public AdListener() {
            // Seeds one unfetched cached ad per placement, so getAdForPlacement finds an entry
            // from the first fetch onward.
            this.cachedAds.put(incentPlacementID, new VungleCachedAd(incentPlacementID, new AdDisplay(false)));
            this.cachedAds.put(videoPlacementID, new VungleCachedAd(videoPlacementID, new AdDisplay(false)));
        }

        private VungleCachedAd getAdForPlacement(String placement){
            return this.cachedAds.get(placement);
        }

        @Override
        public void onAdStart(@NonNull String placement) {

            onCallbackEvent("show");
            onCallbackEvent("audio_starting");
            // A display counts as successful when playback starts, not when it finishes.
            getAdForPlacement(placement).adDisplay.displayEventStream.sendEvent(com.heyzap.common.lifecycle.DisplayResult.SUCCESS);
        }

        @Override
        public void onAdAvailabilityUpdate(@NonNull String placement, boolean playable) {
            //Once we receive information that the ad is playable/available
            if (playable) {
                // Completing this future finishes the fetch bound in fetch, and the result wraps
                // the same cached ad that will later be shown.
                getAdForPlacement(placement).fetchFuture.set(new DisplayableFetchResult(getAdForPlacement(placement)));
                onCallbackEvent("available");
            }
        }

        @Override
        public void onAdEnd(@NonNull String placement, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            //If ad was clicked
            if(wasCallToActionClicked) {
                onCallbackEvent("click");
                getAdForPlacement(placement).adDisplay.clickEventStream.sendEvent(true);
            }

            //If placement is incentivized
            if(incentPlacementID != null && incentPlacementID.equals(placement) ) {
                onCallbackEvent(wasSuccessfulView ? "incentivized_result_complete" : "incentivized_result_incomplete");
                // Resolves the incentive as true only when the SDK says the view was successful.
                getAdForPlacement(placement).adDisplay.incentiveListener.set(wasSuccessfulView);
            }

            onCallbackEvent("dismiss");
            onCallbackEvent("audio_finished");

            // Close and impression are set to true for every ended ad, whether or not it was fully
            // viewed.
            getAdForPlacement(placement).adDisplay.closeListener.set(true);
            getAdForPlacement(placement).adDisplay.impressionRegisteredListener.set(true);

            // The ended ad's futures are already settled, so a fresh entry with an unset
            // fetchFuture makes the next fetch wait for a new availability update.
            cachedAds.put(placement, new VungleCachedAd(placement, new AdDisplay(false)));
        }

        @Override
        public void onUnableToPlayAd(@NonNull String placement, String reason) {
            onCallbackEvent("display_failed");
            // Reports the failure together with the SDK's reason string.
            getAdForPlacement(placement).adDisplay.displayEventStream.sendEvent(new DisplayResult(reason));
        }
    }

    /**
     * Pairs a placement with the AdDisplay that AdListener fills in and with the future that fetch
     * waits on.
     */
    private class VungleCachedAd implements CachedAd {
        private final String placement;
        private AdDisplay adDisplay;
        final SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();

        VungleCachedAd(String placement, AdDisplay adDisplay) {
            this.placement = placement;
            this.adDisplay = adDisplay;
            // Every cached ad sets a refetch delay of 60 on its AdDisplay.
            this.adDisplay.setRefetchDelay(60);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            // Plays with a new default AdConfig and returns the display at once; its events arrive
            // later through AdListener.
            vungleSDK.playAd(placement, new AdConfig());
            return this.adDisplay;
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {
        }
    }
}
