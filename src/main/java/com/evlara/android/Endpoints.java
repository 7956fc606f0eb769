package com.evlara.android;

/**
 * Addresses on the ad server. The server's base address is the system property evlara.ad.server,
 * read on every request; when it is unset the requests go nowhere and fail.
 */
public class Endpoints {
    public static final String SERVER_PROPERTY = "evlara.ad.server";

    public static String getServer() {
        return System.getProperty(SERVER_PROPERTY, "");
    }

    /** A type-1 record's payload is appended to this address. */
    public static String getReportUrl() {
        return getServer() + "/report?";
    }

    public static String getBatchUrl() {
        return getServer() + "/batch";
    }

    /** Where BaseRequest posts the failure report with the device params. */
    public static String getFailureReportUrl() {
        return getServer() + "/failure";
    }
}
