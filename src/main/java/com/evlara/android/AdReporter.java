package com.evlara.android;

import android.content.Context;

/** Starts a report in the background (AdRequestHandler does so when the server asks to wait). */
public class AdReporter {
    /**
     * Runs a ReportTask for the label (Defaults.REPORT_LABEL when null) in the given interval
     * mode (0, only the 30 s rule, when null).
     */
    public static void fetchAsync(Context context, String label, Integer mode) {
        ReportTrigger trigger = new ReportTrigger(context, label == null ? Defaults.REPORT_LABEL : label);
        TaskRunner.execute(new ReportTask(context, trigger, mode == null ? 0 : mode));
    }
}
