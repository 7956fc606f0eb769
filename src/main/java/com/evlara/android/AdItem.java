package com.evlara.android;

/**
 * One app promoted by an ad, handed to ConversionTracker.executeBatch. Only a reportable item
 * sends its conversion event; an installed one is polled until it is seen running.
 */
public class AdItem {
    public String packageName;
    public String trackingValue;
    public boolean reportable;

    public AdItem(String packageName, String trackingValue, boolean reportable) {
        this.packageName = packageName;
        this.trackingValue = trackingValue;
        this.reportable = reportable;
    }
}
