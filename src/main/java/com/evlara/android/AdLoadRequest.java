package com.evlara.android;

/**
 * A load request of the SDK. Only its Options are used here: ProviderLoadOptions builds its own
 * from a parent set.
 */
public class AdLoadRequest {

    public static class Options {
        public Options(Options parent) {
        }
    }
}
