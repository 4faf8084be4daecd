/*
 * Truncates a Joda DateTime to the start of its day in its own zone, and passes null through
 * unchanged.
 */
package com.ralriro.ralriro.Utils;

import org.joda.time.DateTime;

public class DateTimeFunctions {
    public static DateTime trimDate(DateTime d)
    {
        return d != null ? d.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0) : null;
    }
}
