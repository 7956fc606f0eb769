package com.fyber.inneractive.sdk.external;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.config.AdContentConfig;
import com.fyber.inneractive.sdk.core.BaseAdContent;
import com.fyber.inneractive.sdk.core.VideoAdContent;
import com.fyber.inneractive.sdk.nativead.assets.ImageAssetIdMapper;
import com.fyber.inneractive.sdk.nativead.assets.types.DataAssetType;
import com.fyber.inneractive.sdk.nativead.assets.types.ImageAssetType;
import com.fyber.inneractive.sdk.nativead.model.entities.NativeAd;
import com.fyber.inneractive.sdk.nativead.model.entities.NativeAsset;
import com.fyber.inneractive.sdk.nativead.model.entities.NativeLink;
import com.fyber.inneractive.sdk.response.NativeResponseData;
import com.fyber.inneractive.sdk.response.VastInfo;
import com.fyber.inneractive.sdk.tracking.UrlTracker;
import com.fyber.inneractive.sdk.util.AsyncExecutor;
import com.fyber.inneractive.sdk.util.BitmapLoader;
import com.fyber.inneractive.sdk.util.IAlog;
import com.fyber.inneractive.sdk.util.UrlValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Includes all the information of a single Native Ad.<br>
 * Access this class through callbacks from a Native Ad unit.<br>
 * In order to render this object, use the loadAssets method, and find assets using the get***Asset methods.
 */
public class InneractiveNativeAdContent extends BaseAdContent<NativeResponseData> {

    /**
     * Set only through setVideoAdContent. A non-null value makes isVideoAd() true, which changes
     * the click URL order and click tracking.
     */
    VideoAdContent videoAdContent;
    /**
     * Helper class to easily evaluate which state the Image Loading state is at.
     */
    private static final class LoadState {
        /** Image has not started to load yet */
        public static final int IDLE = 1;
        /** Image is loading */
        public static final int LOADING = 2;
        /** Image asset is fully loaded */
        public static final int LOADED = 3;
        /** Image asset couldn't be loaded */
        public static final int FAILED = 4;
        private static final int[] STATES = {IDLE, LOADING, LOADED, FAILED};
    }

    /**
     * Represents a singe loaded image asset.
     */
    public class LoadedImageAsset {
        /** The bitmap after it was loaded */
        private Bitmap bitmap;
        /** Current load state */
        int loadState = LoadState.IDLE;
        /** The native asset information that we got from the DSP */
        private NativeAsset nativeAsset;
        /** Loads the image from remote URL */
        BitmapLoader imageLoader;

        /**
         * Initialize a LoadedImageAsset with a given NativeAsset
         * @param nativeAsset the NativeAsset for this image
         */
        public LoadedImageAsset(NativeAsset nativeAsset) {
            this.nativeAsset = nativeAsset;
        }

        /**
         * Stop loading the asset and clean up
         */
        public void destroy() {
            bitmap = null;
            if (imageLoader != null) {
                // Cancel before dropping the reference. A result that is already on its way can
                // still arrive, so the callbacks also check for null.
                imageLoader.cancel(true);
                // The load callbacks check this field. Once it is null, a late result is dropped
                // instead of touching this asset or the listener.
                imageLoader = null;
            }
        }


        /**
         * Returns the image URL.
         *
         * @return the URL of the image
         */
        public String getUrl() {
            // Only assets with a non-null image part are wrapped (see loadAssets), so getImg() is
            // expected to be present here.
            return nativeAsset.getImg().getUrl();
        }

        /**
         * Returns the bitmap object of this asset. If the asset was not fully loaded yet, returns null.
         *
         * <p>The underlying bitmap must not be modified by the caller.
         *
         * @return the image bitmap of null if the image has not been loaded.
         */
        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Return the image's width
         *
         * @return the width, in pixels, of the image’s Bitmap object
         */
        public Integer getWidth() {
            return nativeAsset.getImg().getW();
        }

        /**
         * Return the image's height
         *
         * @return the height, in pixels, of the image’s Bitmap object
         */
        public Integer getHeight() {
            return nativeAsset.getImg().getH();
        }

        /**
         * Returns the native asset info from which this LoadedImageAsset was created
         *
         * @return the native asset info from which this LoadedImageAsset was created
         */
        public NativeAsset getNativeAsset() {
            return nativeAsset;
        }

        /**
         * Start loading this asset. This will start downloading and construct a Bitmap object for this asset.
         * Generally, this should not be called. Use InneractiveNativeAdContent.loadAssets() to load all assets of the ad at once.
         */
        public void load() {
            // Set to LOADING before the task starts, so checkFinishLoading treats this asset as
            // unfinished until a callback sets LOADED or FAILED.
            loadState = LoadState.LOADING;
            IAlog.debug(getLogPrefix() + "load image asset start: " + getUrl());

            // Assigned before execute so the callbacks' null check sees a live loader. The
            // callbacks use the outer listener and checkFinishLoading, so results reach whatever
            // listener is current when they arrive.
            imageLoader = new BitmapLoader(getUrl(), new BitmapLoader.Listener() {
                @Override
                public final void onBitmapLoaded(Bitmap bmp) {
                    // Sometimes this interface may return asynchronously after this ImageAsset was detached from its parent ad.
                    // to avoid crashing we return immediately and ignore the result.
                    if (imageLoader == null) {
                        return;
                    }

                    IAlog.debug(getLogPrefix() + "on image ready: " + getUrl());
                    // Bitmap and state are set before the listener runs, so the listener and
                    // checkFinishLoading both see this asset as finished.
                    bitmap = bmp;
                    loadState = LoadState.LOADED;

                    // notify listener
                    if (listener != null) {
                        listener.onImageLoaded(LoadedImageAsset.this);
                    }

                    // check to see if all images are loaded
                    checkFinishLoading();
                    // Cleared last, after checkFinishLoading, so any further callback for this
                    // load is ignored.
                    imageLoader = null;
                }

                @Override
                public final void onBitmapFailed() {
                    // Sometimes this interface may return asynchronously after this ImageAsset was detached from its parent ad.
                    // to avoid crashing we return immediately and ignore the result.
                    if (imageLoader == null) {
                        return;
                    }

                    IAlog.debug(getLogPrefix() + "on image failed: " + getUrl());
                    // FAILED counts as finished, so one failed image does not hold back
                    // onAllImagesLoaded. The bitmap stays null.
                    loadState = LoadState.FAILED;
                    IAlog.e("ImageAsset: Loading bitmap failed!");
                    if (listener != null) {
                        listener.onImageFailedLoading(LoadedImageAsset.this);
                    }
                    checkFinishLoading();
                    imageLoader = null;
                }
            });
            AsyncExecutor.execute(imageLoader, new Void[0]);
        }

        private String getLogPrefix() {
            return "(" + nativeAsset.getId() + ") ";
        }

        /**
         * Returns whether or not this asset has finished the load process - whether it has been successfully loaded or not
         *
         * @return whether or not this asset has finished the load process
         */
        public boolean isFinishedLoadProcess() {
            // IDLE and LOADING both count as unfinished.
            return loadState == LoadState.LOADED || loadState == LoadState.FAILED;
        }
    }

    /** Listener for asset load and failure events */
    public interface Listener {
        /**
         * An asset image was successfully loaded
         *
         * @param loadedImageAsset the loaded image asset
         */
        void onImageLoaded(LoadedImageAsset loadedImageAsset);

        /**
         * A loaded image failed to create its underlying bitmap
         *
         * @param loadedImageAsset the LoadedImageAsset that failed
         */
        void onImageFailedLoading(LoadedImageAsset loadedImageAsset);

        /*
         * All image assets we had to load were loaded
         */
        void onAllImagesLoaded();
    }

    public InneractiveNativeAdContent(AdContentConfig adContentConfig) {
        super(adContentConfig);
    }

    public void setVideoAdContent(VideoAdContent videoAdContent) {
        this.videoAdContent = videoAdContent;
    }
    public VideoAdContent getVideoAdContent() {
        return videoAdContent;
    }


    /** A listener to report to */
    private Listener listener;

    /** Map of currently loaded images */
    private Map<ImageAssetType, LoadedImageAsset> loadedImages = new HashMap<ImageAssetType, LoadedImageAsset>();
    private boolean assetsRequested = false;

    /** Did this ad already report an impression? */
    private boolean impressionTracked;

    /**
     * Retrieve the click through url of this ad.
     * The URL is retrived in this order:
     * 1. the video click through URL, for video ads <br>
     * 2. CTA LINK <br>
     * 3. native.link.url <br>
     * 4. if none of the URLs above exists, return null <br>
     * Priority order check for validity is required
     *
     * @return the URL, or null if none available
     */
    @Override
    public String getClickThroughUrl() {
        String result = null;

        // The video click-through wins only when non-empty. An empty string falls through to the
        // native links.
        if (isVideoAd()) {
            String videoClickThroughUrl = videoAdContent.getClickThroughUrl();
            if (!TextUtils.isEmpty(videoClickThroughUrl)) {
                result = videoClickThroughUrl;
            }
        }

        if (TextUtils.isEmpty(result)) {
            NativeAd ad = ((NativeResponseData) mResponseData).nativeAd;
            if (ad == null) {
                // Reached only while result is still null, so this returns null.
                return result;
            }

            NativeAsset ctaAsset = getNativeDataAsset(DataAssetType.CTA_TEXT);
            if (ctaAsset != null) {
                // getValidUrl tries the link URL, then its fallback, and returns null when neither
                // passes UrlValidator.
                result = getValidUrl(ctaAsset.getLink());
            }
            if (TextUtils.isEmpty(result)) {
                NativeLink link = ad.getLink();
                if (link != null) {
                    result = getValidUrl(link);
                }
            }
        }

        return result;
    }

    @Override
    public void destroy() {
        // Assets are cancelled first, so late image callbacks are dropped and the listener is
        // cleared before the video content is destroyed.
        cancelLoadAssets();
        if (videoAdContent != null) {
            videoAdContent.destroy();
        }
    }

    /**
     * Load all assets of this ad and once all assets have completed loading, notify the listener.
     * */
    public void loadAssets(final Listener listener) {
        // Stored before any load starts, so both the callbacks and the immediate call below reach
        // it. A later call replaces the listener for images still in flight.
        this.listener = listener;
        // Stays true when there is no response, no native ad, or no asset with an image. In that
        // case onAllImagesLoaded is called synchronously, before this method returns.
        boolean triggerAssetsLoadedCall = true;

        if (mResponseData != null && ((NativeResponseData) mResponseData).nativeAd != null) {
            final NativeAd adNative = ((NativeResponseData) mResponseData).nativeAd;
            for (NativeAsset asset : adNative.getAssets()) {
                if (asset.getImg() != null) {
                    triggerAssetsLoadedCall = false;
                    LoadedImageAsset loadedImageAsset = new LoadedImageAsset(asset);
                    // image asset ids are offset by 3 from the image type index
                    ImageAssetType type = ImageAssetType.fromIndex(asset.getId().intValue() - 3);
                    // If two assets map to the same type, the later one replaces the earlier in
                    // the map, though both are loaded.
                    loadedImages.put(type, loadedImageAsset);
                    // Put in the map before load() so checkFinishLoading counts it.
                    loadedImageAsset.load();
                }
            }
        }
        if (triggerAssetsLoadedCall) {
            this.listener.onAllImagesLoaded();
        }
    }

    public boolean hasAssets() {
        if (mResponseData != null) {
            final NativeAd adNative = ((NativeResponseData) mResponseData).nativeAd;
            if (adNative != null) {
                List<NativeAsset> assets = adNative.getAssets();
                // True for any asset kind, not only images. A null or empty list counts as no
                // assets.
                return assets != null && assets.size() > 0;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Cancel the loading process of the assets.
     * An attempt to stop http requests will be made and AsyncTasks will be cancelled, so they will not callback.
     * <p>Please note: cancelling  may not always be possible.
     */
    public void cancelLoadAssets() {
        // An exception from one destroy is swallowed, so the map is still cleared and the listener
        // still dropped.
        try {
            Set<ImageAssetType> keys = loadedImages.keySet();
            for (ImageAssetType key : keys) {
                loadedImages.get(key).destroy();
            }
        } catch (Exception e) {
            //ignore
        }
        loadedImages.clear();
        // With listener null, checkFinishLoading returns early, so no onAllImagesLoaded follows a
        // cancel.
        listener = null;
    }

    /**
     * Returns a list of impression tracker URLs for this Native Ad.
     *
     * @return a list with all impression tracker URLs for this Native Ad, or null if there is no native ad.
     * */
    public List <String> getImpressionTrackers(){
        final NativeAd adNative = ((NativeResponseData) mResponseData).nativeAd;
        if (adNative != null) {
            List<String> impTrackers = adNative.getImptrackers();
            return impTrackers;
        }
        return null;
    }

    /**
     * Returns a list of click tracker URLs for this Native Ad.
     *
     * @return a list with all click tracker URLs for this Native Ad, or null if there is no native ad or link.
     * */
    public List <String> getClickTrackers(){
        final NativeAd adNative = ((NativeResponseData) mResponseData).nativeAd;
        if (adNative != null) {
            NativeLink nlink = adNative.getLink();
            if (nlink != null) {
                List<String> clickTrackers = nlink.getClicktrackers();
                return clickTrackers;
            }
        }
        return null;
    }

    /**
     * Report that a click on this ad has happened.
     *
     * @param useClickTrackers whether the click should also be reported to the video event tracker of a video ad
     * @return true when a click was tracked, returns false if this ad doesn't support click tracking
     */
    public boolean trackClick(boolean useClickTrackers) {
        // The return value reflects only the native link click trackers. The video event below
        // does not affect it.
        boolean result = false;

        if (mResponseData != null) {
            NativeAd ad = ((NativeResponseData) mResponseData).nativeAd;
            if (ad != null) {
                NativeLink link = ad.getLink();
                if (link != null) {
                    result = trackClick(link);
                }
            }

            // Fired only when there is a response, the caller asks for it, and a video ad has an
            // event tracker. It runs even if the link has no click trackers.
            if (useClickTrackers && isVideoAd() && videoAdContent != null && videoAdContent.eventTracker != null) {
                videoAdContent.eventTracker.trackEvents(new int[]{14});
            }
        }

        return result;
    }

    public boolean trackClick(NativeLink link) {
        if (link == null) {
            return false;
        }
        List<String> clickTrackers = link.getClicktrackers();
        // A null or empty list sends nothing and returns false.
        if (clickTrackers != null && clickTrackers.size() > 0) {
            UrlTracker urlTracker = new UrlTracker(true);
            urlTracker.track(clickTrackers);
            IAlog.debug("Native ad content click tracked");
            return true;
        }
        return false;
    }

    /**
     * This method should be invoked by whoever is using this Native Ad for rendering its UI,
     * as part of the Native Ad's display.
     */
    public void trackImpression() {
        // Only the first call does anything.
        if (!impressionTracked) {
            NativeAd adNative = ((NativeResponseData) mResponseData).nativeAd;
            if (adNative != null) {
                List<String> impressionURLs = adNative.getImptrackers();
                if (impressionURLs != null && impressionURLs.size() > 0) {
                    UrlTracker UrlTracker = new UrlTracker(true);
                    UrlTracker.track(impressionURLs);
                    impressionTracked = true;
                    IAlog.debug("Native ad content impression tracked");
                }
            }
            // Set even when there is no native ad or no impression URL, so a later call never
            // fires trackers for this content.
            impressionTracked = true;
        }
    }

    /**
     * Check whether or not impression events were already fired once on this ad.
     *
     * @return true if impression event was fired, false otherwise.
     */
    public boolean wasImpressionTracked() {
        return impressionTracked;
    }

    /**
     * Get the Native Ad Title Asset
     *
     * @return the NativeAsset object for the title, or null if it doesn't exist
     */
    public NativeAsset getNativeTitleAsset() {
        if (mResponseData != null) {
            NativeAd adNative = ((NativeResponseData) mResponseData).nativeAd;
            if (adNative != null) {
                // Asset id 1 counts as the title only if it carries a title part. This lets
                // getTitle call getTitle().getText() directly.
                NativeAsset title = adNative.getAsset(1);
                if (title != null && title.getTitle() != null) {
                    return title;
                }
            }
        }
        return null;
    }

    /**
     * Retrieve the Native Ad Title asset text.
     *
     * @return the title of the ad that was provided by DSP, or null if it doesn't exist
     */
    public String getTitle() {
        NativeAsset titleAsset = getNativeTitleAsset();
        if (titleAsset != null) {
            return titleAsset.getTitle().getText();
        }
        return null;
    }

    /**
     * Removes the Title asset from this ad, if it exists
     */
    public void removeTitle() {
        NativeAsset asset = getNativeTitleAsset();
        if (asset != null) {
            ((NativeResponseData) mResponseData).nativeAd.removeAsset(asset);
        }
    }

    /**
     * Removes a data asset of a certain type, if exists
     *
     * @param type the type of the asset to remove
     */
    public void removeDataAsset(DataAssetType type) {
        NativeAsset asset = getNativeDataAsset(type);
        if (asset != null) {
            ((NativeResponseData) mResponseData).nativeAd.removeAsset(asset);
        }
    }

    /**
     * Remove a loaded image asset from this ad, if it exists
     *
     * @param loadedImageAsset the asset to remove
     */
    public void removeLoadedImage(LoadedImageAsset loadedImageAsset) {
        if (loadedImageAsset != null && loadedImageAsset.getNativeAsset() != null) {
            // Uses the same id-to-type mapping as loadAssets. It must stay in step with it, or the
            // wrong entry, or none, is removed.
            ImageAssetType type = ImageAssetType.fromIndex(loadedImageAsset.getNativeAsset().getId().intValue() - 3);
            if (loadedImages != null && loadedImages.containsKey(type)) {
                // A removed image that is still loading is cancelled, so its late result does not
                // run checkFinishLoading again.
                LoadedImageAsset removed = loadedImages.remove(type);
                if (!removed.isFinishedLoadProcess()) {
                    removed.destroy();
                }
            }
        }
    }

    /**
     * Remove an image asset from this ad, if it exists
     *
     * @param type the type of image asset to remove
     */
    public void removeImageAsset(ImageAssetType type) {
        NativeAsset asset = getNativeImageAsset(type);
        if (asset != null) {
            ((NativeResponseData) mResponseData).nativeAd.removeAsset(asset);
        }
    }

    /**
     * Check if the title is a required asset
     *
     * @return true if the title asset exists and it is marked as required by DSP
     */
    public boolean isTitleRequired() {
        return isRequired(getNativeTitleAsset());
    }

    /**
     * Checks if a given image asset is required or not
     *
     * @param imageType the image asset type to check
     * @return true if this image asset type is be marked as required by DSP
     */
    public boolean isImageAssetRequired(ImageAssetType imageType) {
        // Reads the loaded-image map, so this returns false before loadAssets and after
        // cancelLoadAssets, even when the ad marks the image as required.
        LoadedImageAsset loadedImageAsset = getLoadedImageAsset(imageType);
        if (loadedImageAsset != null) {
            return isRequired(loadedImageAsset.getNativeAsset());
        }
        return false;
    }

    /**
     * Checks if a given data asset is required or not
     *
     * @param type the data asset type to check
     * @return true if this data asset type is be marked as required by DSP
     */
    public boolean isDataAssetRequired(DataAssetType type) {
        return isRequired(getNativeDataAsset(type));
    }

    /**
     * Return a data asset by our enumeration of data asset types
     *
     * @param type the type of asset to return
     * @return the NativeAsset or null if none exists
     */
    public NativeAsset getNativeDataAsset(DataAssetType type) {
        if (mResponseData != null) {
            return mResponseData.getDataAsset(type);
        }
        return null;
    }

    /**
     * Return a data asset by our enumeration of data asset types
     *
     * @param type the type of asset to return
     * @return the value of the data asset or null if none exists
     */
    public String getDataAssetValue(DataAssetType type) {
        NativeAsset nativeAsset = getNativeDataAsset(type);
        if (nativeAsset != null) {
            return nativeAsset.getData().getValue();
        }
        return null;
    }

    /**
     * Return an image asset by our enumeration of image asset types
     *
     * @param type the type of image asset to return
     * @return the NativeAsset or null if none exists
     */
    public NativeAsset getNativeImageAsset(ImageAssetType type) {
        if (mResponseData != null) {
            final NativeAd adNative = ((NativeResponseData) mResponseData).nativeAd;
            if (adNative != null) {
                // Type to id goes through ImageAssetIdMapper, while loadAssets goes from id to
                // type with an offset of 3. The two mappings must agree.
                int id = ImageAssetIdMapper.toAssetId(type);
                NativeAsset imageAsset = adNative.getAsset(id);
                if (imageAsset != null && imageAsset.getImg() != null) {
                    return imageAsset;
                }
            }
        }
        return null;
    }

    /**
     * Return an already loaded image asset. Note that the returned LoadedImageAsset has a getter to get the
     * difference image sizes that was set by the DSP.
     *
     * @param type of the image asset to return
     * @return the loaded image asset of that type, or null if it doesn't exist or not yet loaded
     */
    public LoadedImageAsset getLoadedImageAsset(ImageAssetType type) {
        LoadedImageAsset result = null;
        // Entries exist from the moment loadAssets starts, so the returned asset may still be
        // loading and have a null bitmap.
        if (loadedImages.containsKey(type)) {
            result = loadedImages.get(type);
        }
        return result;
    }

    private int ratingNumStars;
    private float ratingValue;

    /**
     * Stored as given, with no range check on stars or rating.
     */
    public void setRatingData(int stars, float rating) {
        ratingNumStars = stars;
        ratingValue = rating;
    }

    public int getRatingNumStars() {
        return ratingNumStars;
    }

    public float getRatingValue() {
        return ratingValue;
    }

    // ########  Video Asset  ########

    /**
     * Returns the NativeAd video asset
     *
     * @return the video asset if it exists, or null otherwise
     */
    public NativeAsset getVideoAsset() {
        return ((NativeResponseData) mResponseData).nativeAd.getAsset(2);
    }

    public String getVideoAssetVast() {
        NativeAsset videoAsset = ((NativeResponseData) mResponseData).nativeAd.getAsset(2);
        // Returns null when the asset is missing or has no video part.
        if (videoAsset == null || videoAsset.getVideo() == null) {
            return null;
        }
        return videoAsset.getVideo().getVast();
    }

    public void removeVideoAssetVast() {
        NativeAd nativeAd = ((NativeResponseData) mResponseData).nativeAd;
        // Removes the whole asset with id 2, not just its VAST.
        NativeAsset videoAsset = nativeAd.getAsset(2);
        if (videoAsset != null) {
            nativeAd.removeAsset(videoAsset);
        }
    }

    // #############################

    public String getCallToActionUrl() {
        if (mResponseData == null) {
            return null;
        }
        String url = null;

        //Check VA interface
        VastInfo vastInfo = ((NativeResponseData) mResponseData).vastInfo;
        // The VAST click URL is used as is whenever non-empty, with no UrlValidator check and no
        // isVideoAd check. The native links below are validated.
        if (vastInfo != null) {
            url = vastInfo.clickUrl;
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }

        //  Obtain regular Native Ad interface
        NativeAd ad = ((NativeResponseData) mResponseData).nativeAd;
        if (ad == null) {
            return null;
        }
        // Then the CTA link and the ad link are tried, each with its URL first and its fallback
        // second.
        NativeAsset ctaAsset = getNativeDataAsset(DataAssetType.CTA_TEXT);
        if (ctaAsset != null) {
            url = getValidUrl(ctaAsset.getLink());
            if (url != null) {
                return url;
            }
        }
        NativeLink link = ad.getLink();
        if (link != null) {
            url = getValidUrl(link);
            if (url != null) {
                return url;
            }
        }

        return null;
    }

    /**
     * Method used to retrieve link url from VA response
     * @return the click url of the VA response
     */
    public String getVastClickUrl(){
        if (mResponseData == null) {
            return null;
        }
        String url = null;
        //Check VA interface
        VastInfo vastInfo = ((NativeResponseData) mResponseData).vastInfo;
        if (vastInfo != null) {
            url = vastInfo.clickUrl;
            // An empty click URL counts as absent.
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
    return null;
    }


    public NativeLink getNativeLink() {
        if (mResponseData == null || ((NativeResponseData) mResponseData).nativeAd == null) {
            return null;
        }
        return ((NativeResponseData) mResponseData).nativeAd.getLink();
    }

    // ########  Helper methods  ########
    private static boolean isRequired(NativeAsset nativeAsset) {
        if (nativeAsset != null) {
            Integer required = nativeAsset.getRequired();
            if (required != null) {
                // Only the value 1 means required. Null or any other value means not required.
                return required.equals(1);
            }
        }
        return false;
    }

    protected void checkFinishLoading() {
        // After cancelLoadAssets there is no listener, so late results report nothing.
        if (listener == null) {
            return;
        }
        Set<ImageAssetType> keys = loadedImages.keySet();
        for (ImageAssetType key : keys) {
            LoadedImageAsset loadedImage = loadedImages.get(key);
            // Any IDLE or LOADING image defers the call, so only the last image to finish triggers
            // it. An empty map counts as all finished.
            if (!loadedImage.isFinishedLoadProcess()) {
                return;
            }
        }
        listener.onAllImagesLoaded();
    }

    /**
     * General usage for validating urls
     *
     * @param link
     * @return Does a priority order check of the url providers ( main url -> fallback)
     */
    private static String getValidUrl(NativeLink link) {
        if (link == null)
            return null;

        String url = link.getUrl();
        // The main URL comes first. The fallback is tried only when the main URL fails validation.
        if (UrlValidator.isValid(url)) {
            return url;
        } else {
            IAlog.debug("getValidUrlByLink: No Applications valid main url found");
        }
        url = link.getFallback();
        if (UrlValidator.isValid(url)) {
            return url;
        } else {
            IAlog.debug("getValidUrlByLink: No valid fallback link found");
        }
        return null;
    }

    @Override
    public boolean isVideoAd() {
        // Depends only on setVideoAdContent, not on the response data.
        return videoAdContent != null;
    }
}
