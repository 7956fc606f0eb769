package com.evlara.android.mediation;

import com.evlara.android.AdLogger;

import java.util.Map;

/**
 * One provider of a slot as the config answer names it: the platform, the adapter class created
 * by name, its priority (a lower number loads first when loading by order), the ad type asked
 * for and the string parameters the adapter reads ("a" rsd, "b" eparam, "c" orientation, "d" ad
 * data, "e" display flag and the provider's own extras).
 */
public class ProviderInfo {
    private final String platform;
    private final String className;
    private final int priority;
    private final int adType;
    private final Map<String, String> params;

    public ProviderInfo(String platform, String className, int priority, int adType, Map<String, String> params) {
        this.platform = platform;
        this.className = className;
        this.priority = priority;
        this.adType = adType;
        this.params = params;
    }

    public String getPlatform() {
        return platform;
    }

    public String getClassName() {
        return className;
    }

    public int getPriority() {
        return priority;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Creates the adapter this provider's class names, or returns null when that class cannot be
     * created as the given kind of adapter.
     */
    <T> T newAdapter(Class<T> kind) {
        try {
            return kind.cast(Class.forName(className).newInstance());
        } catch (Exception e) {
            AdLogger.logErrorFormat("cannot create adapter %s: %s", className, e.toString());
            return null;
        }
    }

    @Override
    public String toString() {
        return platform + "(" + className + ", priority " + priority + ", ad type " + adType + ")";
    }
}
