/*
 * Load options copied from a parent set through the superclass constructor, plus the provider info
 * and token that a mediation load carries; both start null until their setters run.
 */
package com.evlara.android;

import com.evlara.android.mediation.ProviderInfo;

public class ProviderLoadOptions extends AdLoadRequest.Options {
    private ProviderInfo providerInfo;
    private String token;

    public ProviderLoadOptions(AdLoadRequest.Options parent) {
        super(parent);
    }

    public void setProviderInfo(ProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
    }

    public String getToken() {
        return this.token;
    }

    public ProviderInfo getProviderInfo() {
        return this.providerInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
