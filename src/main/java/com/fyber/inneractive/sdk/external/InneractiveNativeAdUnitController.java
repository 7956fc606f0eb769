package com.fyber.inneractive.sdk.external;

import android.view.View;

import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.fyber.inneractive.sdk.core.BaseUnitController;
import com.fyber.inneractive.sdk.display.FullscreenRenderer;
import com.fyber.inneractive.sdk.renderer.NativeRenderer;
import com.fyber.inneractive.sdk.renderers.fullscreen.factory.RendererFactory;
import com.fyber.inneractive.sdk.ui.IANativeUIController;
import com.fyber.inneractive.sdk.util.AdSpotUtils;
import com.fyber.inneractive.sdk.util.IAlog;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks every renderer it creates, native and fullscreen, so destroy can release them all.
 */
public class InneractiveNativeAdUnitController extends BaseUnitController<InneractiveNativeAdEventsListener> implements InneractiveFullscreenAdActivity.FullScreenRendererProvider {

    Set<InneractiveAdRenderer> renderers = new HashSet<>();

    /**
     * Specify whether this UnitController is compatible with the InneractiveAdSpot
     *
     * @param adSpot The InneractiveAdSpot with {@link InneractiveAdSpot#getSelectedUnitController()} as `this`
     * @return is this UnitController compatible with the given InneractiveAdSpot
     */
    @Override
    public boolean supports(InneractiveAdSpot adSpot) {
        // Requires both a native config and native ad content.
        return (adSpot.getAdContent().getUnitConfig().nativeConfig != null) && adSpot.getAdContent() instanceof InneractiveNativeAdContent;
    }

    /**
     * @return true if this unit controller supports refresh, or false otherwise.
     */
    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    public FullscreenRenderer getFullscreenRenderer() {

        // creating a full screen renderer
        InneractiveAdSpot strong = AdSpotUtils.unwrap(mAdSpot);
        // Each call creates and tracks a new renderer. It stays in the set until
        // unbindFullscreenRenderer or destroy removes it.
        FullscreenRenderer renderer = RendererFactory.create(strong);
        IAlog.debug(logPrefix() + "creating full screen ad renderer " + renderer);
        renderers.add(renderer);
        return renderer;
    }

    /**
     * Helper function that provides this content controller's internal, selected
     * ContentController object.
     *
     * @return this content controller's selected inner ContentController
     */
    @Override
    public InneractiveContentController getSelectedContentController() {
        // Selection runs on every call, so the returned controller reflects the current state.
        selectContentController();
        return mSelectedContentController;
    }


    /**
     * Binds a view to be a Native Ad.
     *
     * @param customBinder An InneractiveNativeAdViewBinder which holds the ids of the siblings to be bound
     * @param adView       the view that includes the siblings, this view will be bound with impression trackers and a click listener
     */
    public void bindView(InneractiveNativeAdViewBinder customBinder, View adView) throws IllegalArgumentException {
        IAlog.debug(logPrefix() + "PPPP bindView called with " + adView);
        IAlog.debug(logPrefix() + "PPPP bindView spot = " + mAdSpot.get());
        // A copy is iterated so the set can change during the loop without a
        // ConcurrentModificationException.
        HashSet<InneractiveAdRenderer> copyOfRenderers = new HashSet<>(renderers);
        for (InneractiveAdRenderer renderer : copyOfRenderers) {
            if (renderer instanceof NativeRenderer) {
                NativeRenderer nativeRenderer = (NativeRenderer) renderer;
                // Binding the same view again reuses its renderer. Only a video ad's controller is
                // refreshed, and no new renderer is added.
                if (nativeRenderer.isBoundTo(adView)) {
                    if (nativeRenderer.uiController != null){
                        IANativeUIController controller = nativeRenderer.uiController;
                        if (controller.adContent.isVideoAd() && controller.videoController != null)
                        {
                            controller.videoController.refresh();
                        }
                    }
                    IAlog.debug(logPrefix() + "PPPP bindView returning an already attached renderer " + renderer);
                    return;
                }
            }
        }
        // A view with no renderer yet gets a new one, which is initialized, bound and tracked for
        // unbindView and destroy.
        NativeRenderer nativeRenderer = new NativeRenderer();
        nativeRenderer.initialize(AdSpotUtils.unwrap(mAdSpot));

        nativeRenderer.bind(customBinder, adView);
        IAlog.debug(logPrefix() + "PPPP bindView returned renderer " + nativeRenderer);
        renderers.add(nativeRenderer);
    }

    public void unbindView(View adView) {
        IAlog.debug(logPrefix() + "PPPP unbindView called with " + adView);
        IAlog.debug(logPrefix() + "PPPP unbindView spot = " + mAdSpot.get());
        HashSet<InneractiveAdRenderer> copyOfRenderers = new HashSet<>(renderers);
        for (InneractiveAdRenderer renderer : copyOfRenderers) {
            if (renderer instanceof NativeRenderer) {
                NativeRenderer nativeRenderer = (NativeRenderer) renderer;
                // Only the first renderer bound to this view is unbound and removed. Views that
                // are not bound are ignored.
                if (nativeRenderer.isBoundTo(adView)) {
                    IAlog.debug(logPrefix() + "PPPP unbindView unbinding renderer " + renderer);
                    nativeRenderer.unbind();
                    renderers.remove(nativeRenderer);
                    return;
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first. Then every tracked renderer is destroyed and the set is
        // emptied.
        super.destroy();
        Set<InneractiveAdRenderer> copyOfRenderers = new HashSet<>(renderers);
        for (InneractiveAdRenderer renderer : copyOfRenderers) {
            renderer.destroy();
        }
        renderers.clear();
    }

    public void unbindFullscreenRenderer(FullscreenRenderer rendererBase) {
        IAlog.debug(logPrefix() + "removing full screen ad renderer " + rendererBase);
        if (renderers != null) {
            // Removal happens before the notification, so the removed renderer is not notified.
            // Only native renderers receive the call.
            renderers.remove(rendererBase);
        }

        // notify the remaining native renderers that the full screen renderer was removed
        HashSet<InneractiveAdRenderer> copyOfRenderers = new HashSet<>(renderers);
        for (InneractiveAdRenderer renderer : copyOfRenderers) {
            if (renderer instanceof NativeRenderer) {
                ((NativeRenderer) renderer).onFullscreenRendererRemoved();
            }
        }
    }
}
