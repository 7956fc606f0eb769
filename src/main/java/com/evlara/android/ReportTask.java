/*
 * Submits a trigger's report at most once per chosen interval, using a stored type 3 state per
 * trigger label as the last send time. When the interval allows, it first saves the new send time.
 * It then builds a TimingReportBuilder with the stored type 1 and type 2 times and submits it
 * through the trigger. Errors are swallowed so the runnable never throws.
 */
package com.evlara.android;

import android.content.Context;

/**
 * Runnable for sending trigger reports
 */
public class ReportTask implements Runnable {
    private ReportTrigger        trigger; // Event trigger instance
    private int mode; //Interval check mode
    private Context    mContext;

    public ReportTask(Context context, ReportTrigger trigger, int mode)
    {
        this.mContext = context.getApplicationContext();
        this.trigger = trigger;
        this.mode = mode;
    }

    @Override
    public void run()
    {
        try
        {
            RecordStore store = RecordStore.getInstance(mContext);

            ReportState lastSendState = store.getState(3, trigger.getLabel());

            long nowTimeMills = System.currentTimeMillis();

            // Wall-clock times; a clock moved backwards makes the difference negative, below
            // 30000, so sending is skipped.
            if (lastSendState != null)
            {
                long timeMills = lastSendState.getTime();

                //skip if sent within the last 30 seconds
                if (nowTimeMills - timeMills < 30000L) {
                    return;
                }
                //interval restrictions

                switch (mode)
                {
                    // Mode 1 allows one send per day as TimeWindows.isSameDay decides, modes 3 and
                    // 4 likewise per week and per one-hour window, and any other mode only applies
                    // the 30-second guard.
                    case 1:

                        if (TimeWindows.isSameDay(nowTimeMills, timeMills)) {
                            return;
                        }

                        break;
                    case 3:


                        if (TimeWindows.isSameWeek(nowTimeMills, timeMills)) {
                            return;
                        }

                        break;
                    case 4:

                        if (TimeWindows.isSameHourWindow(nowTimeMills, timeMills, 1)) {
                            return;
                        }

                        break;
                }
            }
            else
            {
                // First send for this label: a new type 3 state is created so the save below
                // stores it.
                lastSendState = new ReportState();
                lastSendState.setLabel(trigger.getLabel());
                lastSendState.setType(3);
            }

            ReportState firstRunState = store.getState(1, trigger.getLabel());
            // A missing state leaves 0, which the builder sends as "0".
            long ftMills = 0L;
            if (firstRunState != null) {
                ftMills = firstRunState.getTime();
            }
            ReportState lastActiveState = store.getState(2, trigger.getLabel());
            long tsMills = 0L;
            if (lastActiveState != null) {
                tsMills = lastActiveState.getTime();
            }
            // The send time is saved before submitting, so a failed submit still counts toward the
            // interval.
            lastSendState.setTime(nowTimeMills);
            //update time field
            store.saveState(lastSendState);
            TimingReportBuilder builder = BaseRequestBuilder.newBuilder().withFtTime(ftMills).withTsTime(tsMills).withOsVersion();
            trigger.withBuilder(builder).submit();
        }
        catch (Throwable t)
        {

        }
    }
}
