/*
 * Builds timing reports carrying the device model, OS release and stored "ft" and "ts" times, and
 * types the record as 1 so ReportUploader sends it alone with a GET.
 */
package com.evlara.android;

import android.os.Build;

class TimingReportBuilder extends BaseRequestBuilder
{
    TimingReportBuilder()
    {
        addDeviceModel();
    }

    public TimingReportBuilder withOsVersion()
    {
        params.put("osv", Build.VERSION.RELEASE);
        return this;
    }

    @Override
    ReportRecord build(ReportTrigger trigger) {
        ReportRecord report = super.build(trigger);

        report.setType(1);

        return report;
    }

    public TimingReportBuilder withFtTime(long ftTimeMills)
    {
        // Milliseconds to whole seconds by integer division, e.g. 12345 becomes "12" and 0 becomes
        // "0".
        params.put("ft", Long.toString(ftTimeMills / 1000L));
        return this;
    }

    public TimingReportBuilder withTsTime(long tsTimeMills)
    {
        params.put("ts", Long.toString(tsTimeMills / 1000L));
        return this;
    }


}
