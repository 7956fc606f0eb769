/*
 * Callback that receives either an ad item with a model, or raw data.
 */
package com.evlara.android;

public interface ResultListener {
    void onResultData(Object obj);

    void onResult(AdItem item, Object obj);
    
}
