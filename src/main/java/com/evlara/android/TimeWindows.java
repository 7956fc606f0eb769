package com.evlara.android;

import java.util.Calendar;

/** The report intervals of ReportTask's modes, in the device's time zone. */
public class TimeWindows {
    /** Mode 1: the same calendar day. */
    public static boolean isSameDay(long a, long b) {
        return day(a, 0).equals(day(b, 0));
    }

    /** Mode 3: the same calendar week. */
    public static boolean isSameWeek(long a, long b) {
        return day(a, 1).equals(day(b, 1));
    }

    /** Mode 4: the same window of the given hours, counted from the start of the day. */
    public static boolean isSameHourWindow(long a, long b, int hours) {
        return isSameDay(a, b) && hour(a) / hours == hour(b) / hours;
    }

    /** The date of the day, or of the first day of its week when week is 1. */
    private static String day(long time, int week) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        if (week == 1) {
            int back = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
            c.add(Calendar.DAY_OF_YEAR, -back);
        }
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    private static int hour(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY);
    }
}
