/*
 * Connects the Fyber SDK to the mediation framework's fetch-backed adapter contract, serving
 * rewarded video, interstitial and offer-wall ads. fetch waits for initialization and then
 * branches on creative type. Each branch requests an ad from Fyber and wraps a successful answer
 * in a cached ad whose show method launches it and forwards display, click, close and reward
 * events through an AdDisplay. Each fetch carries a MutexLock that is unlocked when the request
 * fails or the shown ad closes or fails to show. onInit must run before fetch because it builds
 * the lock queues, and onStart must run because it completes initialization.
 * requestVirtualCurrencyUpdate also waits for initialization and translates Fyber currency
 * callbacks into OfferWall types.
 */
package com.heyzap.sdk.mediation.adapter;

import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.Ad;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAd;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.ads.interstitials.InterstitialAdListener;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.AdRequestCallback;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.heyzap.common.concurrency.FutureUtils;
import com.heyzap.common.concurrency.MutexLock;
import com.heyzap.common.concurrency.MutexQueue;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.lifecycle.AdDisplay;
import com.heyzap.common.lifecycle.DisplayOptions;
import com.heyzap.common.lifecycle.DisplayResult;
import com.heyzap.common.lifecycle.FetchFailure;
import com.heyzap.common.lifecycle.FetchOptions;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;
import com.heyzap.mediation.MediationResult;
import com.heyzap.mediation.abstr.FetchBackedNetworkAdapter;
import com.heyzap.mediation.request.MediationRequest;
import com.heyzap.sdk.ads.FyberOfferWallWrapperActivity;
import com.heyzap.sdk.ads.FyberRewardedWrapperActivity;
import com.heyzap.sdk.ads.OfferWall;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FyberAdapter extends FetchBackedNetworkAdapter {
    /**
     * Read from configuration in onInit and passed to Fyber in onStart, so onStart sees null for
     * both if onInit has not run.
     */
    private String appId;
    private String securityToken;
    /**
     * Created in onInit; fetch dereferences them inside its listeners, so a fetch issued before
     * onInit ends in a NullPointerException. Rewarded and interstitial fetches each take a slot
     * from their own queue, and both also draw on fetchedLockQueue.
     */
    private MutexQueue rvShownLockQueue;
    private MutexQueue intShownLockQueue;
    private MutexQueue fetchedLockQueue;

    /**
     * Only the delayed task in onStart completes this future, always with null, and nothing fails
     * it. Until then, fetch and requestVirtualCurrencyUpdate stay parked on it.
     */
    private SettableFuture<Void> initializationFuture = SettableFuture.create();
    @Override
    public Boolean isOnBoard() {
        // Looks the SDK entry class up by name rather than touching it, so the check works even
        // when the Fyber library is absent.
        return Utils.classExists("com.fyber.Fyber");
    }


    @Override
    public String getMarketingVersion() {
        return Fyber.RELEASE_VERSION_STRING;
    }

    @Override
    protected SettableFuture<DisplayableFetchResult> fetch(final FetchOptions fetchOptions) {
        Logger.debug("FyberAdapter - fetch - " + fetchOptions.getCreativeType());

        // Exactly one path completes this: a bind from one of the per-type fetches, or the
        // unsupported-type failure below.
        final SettableFuture<DisplayableFetchResult> resultFuture = SettableFuture.create();

        // Wrapping the single initialization future in allOf defers the whole dispatch until
        // initialization finishes. The switch then runs on the UI-thread executor.
        FutureUtils.allOf(Collections.singletonList(initializationFuture), executorService)
            .addListener(new Runnable() {
            @Override
            public void run() {
                switch (fetchOptions.getCreativeType()) {
                    case INCENTIVIZED: {
                        // A rewarded fetch waits for a slot on the rewarded queue. The lock it
                        // acquires is passed down to fetchRewarded, which unlocks it on no fill or
                        // request error. Otherwise the resulting cached ad unlocks it on hide or
                        // show failure.
                        final SettableFuture<MutexLock> rvShownMutexLockFuture = rvShownLockQueue.awaitNextSlot();
                        rvShownMutexLockFuture.addListener(new Runnable() {
                            @Override
                            public void run() {
                                // If the fetched queue's slot is not ready at this moment, a fresh
                                // MutexLock is used instead, so this fetch never blocks on that
                                // queue. The lock obtained either way is tied to resultFuture
                                // through bindToFuture.
                                FutureUtils.getImmediatelyOrDefault(fetchedLockQueue.awaitNextSlot(), new MutexLock())
                                    .bindToFuture(resultFuture, executorService);
                                // This listener runs only after the slot future has completed, so
                                // getImmediatelyOrDefault normally returns the acquired lock. The
                                // fresh default lock is used only when no value can be read.
                                MutexLock immediatelyOrDefault = FutureUtils.getImmediatelyOrDefault(rvShownMutexLockFuture, new MutexLock());
                                FutureUtils.bind(
                                    fetchRewarded(immediatelyOrDefault),
                                    resultFuture, executorService
                                );
                            }
                        }, uiThreadExecutorService);
                        break;
                    }
                    case STATIC: {
                        // Same flow as the rewarded branch, but it waits on the interstitial queue
                        // and hands the lock to fetchInterstitial.
                        final SettableFuture<MutexLock> shownMutexLockFuture = intShownLockQueue.awaitNextSlot();
                        shownMutexLockFuture.addListener(new Runnable() {
                            @Override
                            public void run() {
                                FutureUtils.getImmediatelyOrDefault(fetchedLockQueue.awaitNextSlot(), new MutexLock())
                                    .bindToFuture(resultFuture, executorService);
                                final MutexLock immediatelyOrDefault = FutureUtils.getImmediatelyOrDefault(shownMutexLockFuture, new MutexLock());
                                FutureUtils.bind(fetchInterstitial(immediatelyOrDefault), resultFuture, executorService);
                            }
                        }, uiThreadExecutorService);
                        break;
                    }
                    case OFFERWALL: {
                        // Offer-wall fetches use a new lock not taken from any queue. They
                        // therefore start as soon as initialization is done, without waiting for a
                        // slot.
                        MutexLock mutexLock = new MutexLock();
                        FutureUtils.bind(fetchOfferWall(mutexLock), resultFuture, executorService);
                        break;
                    }
                    default: {
                        // Any creative type not listed fails at once as a configuration error.
                        // This matches the empty set that getAdUnitsForCreativeType returns for
                        // such types.
                        resultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.CONFIGURATION_ERROR, "not supported")));
                    }
                }
            }
        }, uiThreadExecutorService);

        return resultFuture;
    }

    /**
     * Requests an offer wall with a plain request callback. On availability the Fyber intent and
     * the lock go into a FyberOfferWallCachedAd, which unlocks the lock when the wall is hidden or
     * fails to show. On no fill or error the lock is unlocked here, since no ad will be shown.
     */
    private SettableFuture<DisplayableFetchResult> fetchOfferWall(final MutexLock lock) {
        Logger.debug("FyberAdapter - fetchOfferWall");
        final SettableFuture<DisplayableFetchResult> resultFuture = SettableFuture.create();

        OfferWallRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                Logger.debug("FyberAdapter - fetchOfferWall - onAdAvailable");
                resultFuture.set(new DisplayableFetchResult(new FyberOfferWallCachedAd(intent, lock)));
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Logger.debug("FyberAdapter - fetchOfferWall - onAdNotAvailable");
                resultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.NO_FILL, "not available")));
                lock.unlock();
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Logger.debug("FyberAdapter - fetchOfferWall - onRequestError");
                resultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.INTERNAL, requestError.getDescription())));
                lock.unlock();
            }
        }).request(getContextRef().getActivity());
        return resultFuture;
    }

    /**
     * Same shape as fetchOfferWall, but it uses RewardedVideoRequester, and the intent goes into a
     * FyberIncentivizedCachedAd. On no fill or request error the future is set first, then the
     * lock is released.
     */
    private SettableFuture<DisplayableFetchResult> fetchRewarded(final MutexLock lock) {
        final SettableFuture<DisplayableFetchResult> resultFuture = SettableFuture.create();
        RewardedVideoRequester requester = RewardedVideoRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                Logger.debug(getClass() + " onAdAvailable");
                resultFuture.set(new DisplayableFetchResult(new FyberIncentivizedCachedAd(lock, intent)));
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Logger.debug(getClass() + "onAdNotAvailable - " + adFormat);
                resultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.NO_FILL, "not available")));
                lock.unlock();
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Logger.debug(getClass() + "onRequestError - " + requestError.getDescription());
                resultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.INTERNAL, requestError.getDescription())));
                lock.unlock();
            }
        });
        requester.request(getContextRef().getActivity());
        return resultFuture;
    }

    /**
     * Interstitials need the InterstitialAd object rather than an intent. For that reason the
     * outcome is taken from the AdRequestCallback attached through withCallback, not from the
     * request callback passed to create.
     */
    private SettableFuture<DisplayableFetchResult> fetchInterstitial(final MutexLock lock) {
        final SettableFuture<DisplayableFetchResult> cachedAdSettableFuture = SettableFuture.create();
        // The request callback is a no-op; results arrive through the ad request callback set below.
        InterstitialRequester requester = InterstitialRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {}
            @Override
            public void onAdNotAvailable(AdFormat adFormat) {}

            @Override
            public void onRequestError(RequestError requestError) {}
        });
        // FyberAdRequestCallback both completes cachedAdSettableFuture and owns the lock until an
        // ad is built or the request fails.
        requester.withCallback(new FyberAdRequestCallback(lock, cachedAdSettableFuture));
        requester.request(getContextRef().getActivity());
        return cachedAdSettableFuture;
    }

    @Override
    public void onInit() {
        appId = getConfiguration().getValue("app_id");
        securityToken = getConfiguration().getValue("security_token");
        // The queues are built after the initialized event is sent. Anything that fetches in
        // reaction to that event must not reach the queue-using code before this method returns.
        onCallbackEvent("initialized");
        intShownLockQueue = new MutexQueue(executorService);
        rvShownLockQueue = new MutexQueue(executorService);
        fetchedLockQueue = new MutexQueue(executorService);
    }

    @Override
    protected void onStart() {
        // Starts the SDK with the configured credentials and turns off Fyber's own user
        // notifications for completion and reward, leaving those signals to the AdDisplay streams.
        Fyber.with(appId, getContextRef().getActivity()).withSecurityToken(securityToken)
            .start()
            .notifyUserOnCompletion(false)
            .notifyUserOnReward(false);
        // Initialization is treated as complete after a fixed delay.
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                // With the six-second delay, a fetch issued right after onStart waits about six
                // seconds before any Fyber request is made.
                initializationFuture.set(null);
            }
        }, 6, TimeUnit.SECONDS);
    }

    @Override
    public EnumSet<Constants.AdUnit> getAllAdUnitCapabilities() {
        // Interstitial, incentivized and offer wall; the configured capabilities below return this
        // same set regardless of configuration.
        return EnumSet.of(Constants.AdUnit.INTERSTITIAL, Constants.AdUnit.INCENTIVIZED, Constants.AdUnit.OFFERWALL);
    }

    @Override
    public EnumSet<Constants.AdUnit> getConfiguredAdUnitCapabilities() {
        return getAllAdUnitCapabilities();
    }

    @Override
    public EnumSet<Constants.AdUnit> getAdUnitsForCreativeType(Constants.CreativeType creativeType) {
        // Maps each supported creative type to one ad unit. Any other type gets an empty set.
        switch (creativeType) {
            case INCENTIVIZED:
                return EnumSet.of(Constants.AdUnit.INCENTIVIZED);
            case STATIC:
                return EnumSet.of(Constants.AdUnit.INTERSTITIAL);
            case OFFERWALL:
                return EnumSet.of(Constants.AdUnit.OFFERWALL);
            default:
                return EnumSet.noneOf(Constants.AdUnit.class);
        }
    }

    /**
     * Bridges Fyber's ad-level request callback to a fetch result for interstitials. It completes
     * the given future once per request and unlocks the lock only on the two failure paths.
     */
    private class FyberAdRequestCallback implements AdRequestCallback {
        private SettableFuture<DisplayableFetchResult> cachedAdSettableFuture;

        private final MutexLock lock;

        FyberAdRequestCallback(MutexLock lock, SettableFuture<DisplayableFetchResult> cachedAdSettableFuture) {
            this.lock = lock;
            this.cachedAdSettableFuture = cachedAdSettableFuture;
        }

        @Override
        public void onAdAvailable(Ad ad) {
            Logger.debug(getClass() + " onAdAvailable");
            // The cast assumes the interstitial requester delivers an InterstitialAd. The lock
            // moves into the cached ad, which becomes responsible for unlocking it.
            cachedAdSettableFuture.set(new DisplayableFetchResult(new FyberInterstitialCachedAd((InterstitialAd)ad, lock)));
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            // The future is set before unlocking, so the fetch result is already visible when the
            // lock is released.
            cachedAdSettableFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.NO_FILL, "no fill")));
            Logger.debug(getClass() + "onAdNotAvailable - " + adFormat);
            lock.unlock();
        }

        @Override
        public void onRequestError(RequestError requestError) {
            cachedAdSettableFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.INTERNAL, requestError.getDescription())));
            Logger.debug(getClass() + "onRequestError - " + requestError.getDescription());
            lock.unlock();
        }
    }

    /**
     * Acts as its own Fyber listener. The shown flag records whether onAdShown fired, and
     * onAdError uses it to decide between reporting a close and reporting a display failure.
     */
    public class FyberInterstitialCachedAd implements FetchBackedNetworkAdapter.CachedAd, InterstitialAdListener {
        final AdDisplay adDisplay = new AdDisplay();
        public boolean shown = false;
        final InterstitialAd fyberAd;
        private final MutexLock lock;

        FyberInterstitialCachedAd(InterstitialAd ad, MutexLock lock) {
            fyberAd = ad;
            this.lock = lock;
        }

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions options) {
            // Registers this object as the listener before starting, so no show, click, close or
            // error callback is missed. The ad starts on the requesting activity.
            fyberAd.withListener(this).start(request.getRequestingActivity());
            return adDisplay;
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {}

        @Override
        public void onAdError(InterstitialAd interstitialAd, String s) {
            // An error after the ad has appeared is reported as a close. An error before that is
            // reported as a failed display with the error text. Both paths release the lock.
            if (shown) {
                adDisplay.closeListener.set(true);
            } else {
                adDisplay.displayEventStream.sendEvent(new DisplayResult(s, Constants.FetchFailureReason.INTERNAL));
            }
            lock.unlock();
        }

        @Override
        public void onAdClosed(InterstitialAd interstitialAd, InterstitialAdCloseReason interstitialAdCloseReason) {
            // A close of any reason completes closeListener with true and releases the lock held
            // since the fetch.
            adDisplay.closeListener.set(true);
            lock.unlock();
        }

        @Override
        public void onAdShown(InterstitialAd interstitialAd) {
            shown = true;
            adDisplay.displayEventStream.sendEvent(new DisplayResult());
        }

        @Override
        public void onAdClicked(InterstitialAd interstitialAd) {
            adDisplay.clickEventStream.sendEvent(true);
        }
    }

    /**
     * Wraps an OfferWall callback and converts Fyber currency results into OfferWall types. Three
     * named Fyber error types map one-to-one, and every other value becomes ERROR_OTHER.
     */
    private static class TranslatingVirtualCurrencyCallback implements VirtualCurrencyCallback {
        private final OfferWall.VirtualCurrencyCallback delegate;

        private TranslatingVirtualCurrencyCallback(OfferWall.VirtualCurrencyCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onError(VirtualCurrencyErrorResponse error) {
            OfferWall.VirtualCurrencyErrorResponse.ErrorType type;
            switch (error.getError()) {
                case ERROR_INVALID_RESPONSE:
                    type = OfferWall.VirtualCurrencyErrorResponse.ErrorType.ERROR_INVALID_RESPONSE;
                    break;
                case ERROR_INVALID_RESPONSE_SIGNATURE:
                    type = OfferWall.VirtualCurrencyErrorResponse.ErrorType.ERROR_INVALID_RESPONSE_SIGNATURE;
                    break;
                case SERVER_RETURNED_ERROR:
                    type = OfferWall.VirtualCurrencyErrorResponse.ErrorType.SERVER_RETURNED_ERROR;
                    break;
                default:
                    type = OfferWall.VirtualCurrencyErrorResponse.ErrorType.ERROR_OTHER;
            }
            // Fyber's error code and message pass through unchanged; only the type is translated.
            OfferWall.VirtualCurrencyErrorResponse offerWallErrorResponse = new OfferWall.VirtualCurrencyErrorResponse(type, error.getErrorCode(), error.getErrorMessage());
            delegate.onError(offerWallErrorResponse);
        }

        @Override
        public void onSuccess(VirtualCurrencyResponse response) {
            // Copies the transaction id, currency id, currency name and coin delta field by field
            // into the OfferWall response.
            OfferWall.VirtualCurrencyResponse offerWallResponse = new OfferWall.VirtualCurrencyResponse(
                response.getLatestTransactionId(),
                response.getCurrencyId(),
                response.getCurrencyName(),
                response.getDeltaOfCoins()
            );
            delegate.onSuccess(offerWallResponse);
        }

        @Override
        public void onRequestError(RequestError error) {
            // Request-level failures also go to onError, as ERROR_BAD_REQUEST, with the error's
            // toString as the code and its description as the message.
            delegate.onError(new OfferWall.VirtualCurrencyErrorResponse(
                OfferWall.VirtualCurrencyErrorResponse.ErrorType.ERROR_BAD_REQUEST,
                error.toString(),
                error.getDescription()
            ));
        }
    }

    /**
     * Defers the currency request until initialization completes, then runs it on the executor. A
     * null currencyId skips forCurrencyId, so the request carries no currency filter.
     */
    public void requestVirtualCurrencyUpdate(final OfferWall.VirtualCurrencyCallback virtualCurrencyCallback, final String currencyId) {
        initializationFuture.addListener(new Runnable() {
            @Override
            public void run() {
                VirtualCurrencyRequester requester = VirtualCurrencyRequester.create(
                    new TranslatingVirtualCurrencyCallback(virtualCurrencyCallback)
                );
                if (currencyId != null) {
                    requester = requester.forCurrencyId(currencyId);
                }
                requester.request(getContextRef().getActivity());
            }
        }, executorService);
    }

    @Override
    public List<String> getPermissions() {
        // Network state and internet access, returned as a fixed-size list.
        return Arrays.asList(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET"
        );
    }

    @Override
    public List<String> getActivities() {
        // Lists only Fyber's interstitial activity; the wrapper activities used for offer wall and
        // rewarded display are not included.
        return Arrays.asList("com.fyber.ads.interstitials.InterstitialActivity");
    }

    /**
     * Displays an offer wall by starting FyberOfferWallWrapperActivity with the extras Fyber
     * supplied. It holds the fetch lock until the wall hides or fails to show.
     */
    public class FyberOfferWallCachedAd implements FetchBackedNetworkAdapter.CachedAd {
        private final AdDisplay adDisplay = new AdDisplay();
        private final Intent displayIntent;
        private final MutexLock lock;

        FyberOfferWallCachedAd(Intent intent, MutexLock lock) {
            // Builds a new intent aimed at the wrapper activity instead of launching Fyber's
            // intent directly, so the wrapper can report show, hide and failure.
            Intent displayIntent = new Intent(getContextRef().getActivity(), FyberOfferWallWrapperActivity.class);
            // Fyber's intent may carry no extras, and putExtras is skipped in that case.
            if (intent.getExtras() != null) {
                displayIntent.putExtras(intent.getExtras());
            }
            this.displayIntent = displayIntent;
            this.lock = lock;
        }

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions options) {
            Logger.debug("FyberOfferWallCachedAd - show");
            // The listener is registered through a static call on the wrapper class before the
            // activity starts. Hide completes closeListener and unlocks. Failure sends an UNKNOWN
            // display failure and unlocks.
            FyberOfferWallWrapperActivity.setStatusListener(new FyberOfferWallWrapperActivity.StatusListener() {
                @Override
                public void onShow() {
                    adDisplay.displayEventStream.sendEvent(new DisplayResult());
                }

                @Override
                public void onHide() {
                    adDisplay.closeListener.set(true);
                    lock.unlock();
                }

                @Override
                public void onFailedToShow() {
                    adDisplay.displayEventStream.sendEvent(new DisplayResult("failed to show", Constants.FetchFailureReason.UNKNOWN));
                    lock.unlock();
                }
            });
            OfferWall.OfferWallOptions offerWallOptions = request.getOfferWallOptions();
            Logger.debug("FyberOfferWallCachedAd - show - offerWallOptions: " + offerWallOptions);
            // The close-on-redirect flag is added only when the request carries offer-wall
            // options. Otherwise the wrapper receives just Fyber's extras.
            if (offerWallOptions != null) {
                displayIntent.putExtra("EXTRA_SHOULD_CLOSE_ON_REDIRECT_KEY", offerWallOptions.closeOnRedirect);
            }
            // Started from the requesting activity, whereas the rewarded ad below starts from the
            // adapter's context activity.
            request.getRequestingActivity().startActivity(displayIntent);
            return adDisplay;
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {

        }
    }

    /**
     * Displays rewarded video through FyberRewardedWrapperActivity and receives its status
     * callbacks itself. It turns completion into an incentive result and releases the fetch lock
     * on hide or failure.
     */
    public class FyberIncentivizedCachedAd implements FetchBackedNetworkAdapter.CachedAd, FyberRewardedWrapperActivity.StatusListener {
        final AdDisplay adDisplay = new AdDisplay();
        final Intent displayIntent;
        private final MutexLock lock;

        FyberIncentivizedCachedAd(MutexLock lock, Intent intent) {
            this.lock = lock;
            // As with the offer wall, Fyber's extras, when present, are copied into an intent for
            // the wrapper activity.
            Intent displayIntent = new Intent(getContextRef().getActivity(), FyberRewardedWrapperActivity.class);
            if (intent.getExtras() != null) {
                displayIntent.putExtras(intent.getExtras());
            }
            this.displayIntent = displayIntent;
        }

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions options) {
            // Registers itself before starting the activity so the wrapper's first status callback
            // reaches this ad.
            FyberRewardedWrapperActivity.setStatusListener(this);
            getContextRef().getActivity().startActivity(displayIntent);
            return adDisplay;
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {

        }

        @Override
        public void onShow() {
            adDisplay.displayEventStream.sendEvent(new DisplayResult());
        }

        @Override
        public void onHide() {
            adDisplay.closeListener.set(true);
            lock.unlock();
        }

        @Override
        public void onFailedToShow() {
            // A failed show is reported as INTERNAL and releases the lock, because onHide will not
            // follow to do it.
            adDisplay.displayEventStream.sendEvent(new DisplayResult("show failed", Constants.FetchFailureReason.INTERNAL));
            lock.unlock();
        }

        @Override
        public void onComplete() {
            // Completion and non-completion set incentiveListener to true or false. This is
            // independent of close, which only onHide reports.
            adDisplay.incentiveListener.set(true);
        }

        @Override
        public void onIncomplete() {
            adDisplay.incentiveListener.set(false);
        }
    }

    @Override
    public String getCanonicalName() {
        // Fixed identifiers for this network; the canonical name differs from the marketing name.
        return "fyber_exchange";
    }

    @Override
    public String getMarketingName() {
        return "Fyber Exchange";
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, leaving back presses unhandled by this adapter.
        return false;
    }
}
