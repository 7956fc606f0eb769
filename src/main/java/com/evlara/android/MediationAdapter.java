/*
 * Base for ad network adapters that get ad data for one provider and pass it to handleParams.
 * loadAd reuses the d value in the params when its JSON names the same platform. Otherwise it asks
 * the server with the provider platform, a and b, then passes the response body on. Failures reach
 * onLoadFailed with a code.
 */
package com.evlara.android;

import android.content.Context;

import com.evlara.android.mediation.ProviderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MediationAdapter {
    protected ProviderInfo providerInfo;
    private Context mContext;

    public MediationAdapter(Context context) {
        mContext = context;
    }

    /**
     * providerInfo is stored before anything else, so subclasses can read it in handleParams or
     * onLoadFailed.
     */
    public void loadAd(final ProviderInfo providerInfo) {
    	
    	this.providerInfo = providerInfo;
    	
        final Map params = providerInfo.getParams();
        String data = (String) params.get("d");
        // Cached data that already belongs to this platform is used without a new request
        String cachedPlatform = JsonUtils.optString(JsonUtils.createJsonObject(data), BaseConfig.PLATFORM, null);
        if (!StringUtils.isEmpty(cachedPlatform) && cachedPlatform.equals(providerInfo.getPlatform())) {
            loadWithParams(params, data);
            return;
        }
        
        String b = (String) params.get("b");
        String a = (String) params.get("a");
        Map<String, String> keywords = new HashMap<String, String>();
        keywords.put("provider", providerInfo.getPlatform());

        new AdRequestTask(mContext, ConfigKeys.PROVIDER_PATH, keywords, a, b, new AdRequestTask.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                int rc = parseResponseCode(response);
                // 0 means the server returned an ad
                if (rc != 0) {
                    onLoadFailed(rc, "response null");
                    return;
                }
                // The body replaces d in params before handleParams sees it, so a later loadAd can
                // reuse it if the body names the same platform.
                loadWithParams(params, response.getBody());
            }

            @Override
            public void onError(int rc, String msg) {
                onLoadFailed(rc, msg);
            }
        }, 0).start();
    }
    /**
     * A missing or empty X-Evlara-Code header gives 914 and a non-numeric value gives 104. Both are
     * nonzero, so the caller treats them as failures.
     */
    private int parseResponseCode(HttpResponse response) {
        Map<String, List<String>> headers = response.getHeaders();
        List<String> codeValues = headers.get("X-Evlara-Code");
        String codeValue;
        if (codeValues != null && !codeValues.isEmpty()) {
            codeValue = codeValues.get(0);
        }else{
        	return 914;
        }
        try {
            return Integer.parseInt(codeValue);
        } catch (Exception e) {
            return 104;
        }
    }

    /**
     * setDataParam runs first so that handleParams reads the current data from params.
     */
    private void loadWithParams(Map params, String data) {
        setDataParam(params, data);
        handleParams(params, data);
    }

    protected abstract void handleParams(Map params, String data);

    /**
     * Null data leaves params as they are, and a string equal to the current d is not written
     * again.
     */
    public void setDataParam(Map params, String data) {
        if (data == null) {
            return;
        }

        if (((String) params.get("d")).equals(data)) {
            return;
        }
        params.put("d", data);
    }

    /**
     * Empty by default; subclasses override show and destroy as they need.
     */
    public void show() {

    }

    public void destroy() {

    }

    protected abstract void onLoadFailed(int rc, String msg);
}
