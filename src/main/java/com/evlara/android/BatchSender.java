package com.evlara.android;

import android.content.Context;

import java.util.List;

/**
 * Hands each element of a batch to the listener on a background thread: an AdItem to onResult
 * (with no model, null), anything else to onResultData.
 */
public class BatchSender extends Thread {
    private List items;
    private ResultListener listener;

    public BatchSender(Context context, List items, ResultListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void run() {
        for (Object item : items) {
            if (item instanceof AdItem) {
                listener.onResult((AdItem) item, null);
            } else {
                listener.onResultData(item);
            }
        }
    }
}
