/*
 * Adds tracking URLs to mediation adapters. parseResponse takes the first ad from a server
 * response, stores its interval in the provider params and collects its impression and click URLs.
 * The fire methods then ping each collected URL in the background.
 */
package com.evlara.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TrackingMediationAdapter extends MediationAdapter {
    /**
     * Filled by parseResponse and never cleared, so each call adds to the URLs already held.
     */
    private List clickUrls;
    private Context mContext;
    private List impressionUrls;

    public TrackingMediationAdapter(Context context) {
        super(context);
        mContext = context;
        impressionUrls = new ArrayList();
        clickUrls = new ArrayList();
    }
    
    
    /**
     * Needs providerInfo, which loadAd sets. An empty ad list returns the whole response,
     * otherwise the first ad's object. A missing interval or bad JSON is logged and gives null; an
     * error in the click list leaves the impression URLs already added.
     */
    public JSONObject parseResponse(String response) {
        JSONObject jsonObject;
        JSONArray adList;
        try {
            jsonObject = new JSONObject(response);
            adList = jsonObject.getJSONArray(BaseConfig.AD_LIST);
            if (adList.length() == 0) {
                return jsonObject;
            }
            jsonObject = adList.getJSONObject(0);
            int interval = jsonObject.getInt(BaseConfig.INTERVAL);
            providerInfo.getParams().put(BaseConfig.INTERVAL, String.valueOf(interval));
            String impressionUrlsStr = jsonObject.optString(BaseConfig.IMPRESSION_URLS, "[]");
            // The tracker field holds a JSON array encoded as a string. A missing field counts as
            // an empty array.
            JSONArray impressionUrlsJson = new JSONArray(impressionUrlsStr);
            for (int i = 0; i < impressionUrlsJson.length(); i++) {
                impressionUrls.add(impressionUrlsJson.getString(i));
            }


            String clickUrlsStr = jsonObject.optString(BaseConfig.CLICK_URLS, "[]");
            JSONArray clickUrlsJson = new JSONArray(clickUrlsStr);
            for (int i = 0; i < clickUrlsJson.length(); i++) {
                clickUrls.add(clickUrlsJson.getString(i));
            }


            return jsonObject;
        } catch (JSONException e) {
        	AdLogger.logThrowable(e);
        }
        return null;
    }
   

    /**
     * Each URL gets its own UrlPinger handed to TaskRunner, and nothing waits for the results.
     */
    private void fireUrls(List urls) {
        Iterator it = urls.iterator();
        while (it.hasNext()) {
            TaskRunner.execute(new UrlPinger(mContext, (String) it.next()));
        }
    }

    
    public void fireClickTrackers() {
        fireUrls(clickUrls);
    }
    
    public void fireImpressionTrackers() {
        fireUrls(impressionUrls);
    }
}
