package com.evlara.android;

public class Defaults {
    /** Label of the report that AdReporter sends when no label is given. */
    public static final String REPORT_LABEL = "active";

    /** Status of the summary RequestSender makes when none is given: enabled (non-zero). */
    public static int getDefaultStatus() {
        return 1;
    }
}
