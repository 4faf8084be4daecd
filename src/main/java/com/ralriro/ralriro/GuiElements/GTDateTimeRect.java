/*
 * A float rectangle that also carries a date range, a display mode and an hour/minute pair, so a
 * drawn cell can be matched back to the time it stands for. The constructors that take a date
 * range and a mode pass them through setDate and setType. The others leave the range null and the
 * mode at Date. getTimeString formats Hours and Minutes according to the global 24-hour setting.
 */
package com.ralriro.ralriro.GuiElements;

import android.graphics.Rect;
import android.graphics.RectF;

import com.ralriro.ralriro.Models.GTDateRange;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Utils.Globals;

public class GTDateTimeRect extends RectF {
    GTEnumerators.DateTimeModes type = GTEnumerators.DateTimeModes.Date;
    public GTDateRange dateRange;
    public int Hours;
    public int Minutes;
    public int isAvailableForGivenDate = 0;
    public double timeUsed = 0;

    public GTDateTimeRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public GTDateTimeRect(float left, float top, float right, float bottom, GTDateRange dateRange, GTEnumerators.DateTimeModes type) {
        super(left, top, right, bottom);

        setDate(dateRange);
        setType(type);
    }

    public GTDateTimeRect(Rect r) {
        super(r);
    }

    public GTDateTimeRect(Rect r, GTDateRange dateRange, GTEnumerators.DateTimeModes type) {
        super(r);

        setDate(dateRange);
        setType(type);
    }

    public GTDateTimeRect(RectF r) {
        super(r);
    }

    public GTDateTimeRect(RectF r, GTDateRange dateRange, GTEnumerators.DateTimeModes type) {
        super(r);

        setDate(dateRange);
        setType(type);
    }

    public void setType(GTEnumerators.DateTimeModes type) {
        this.type = type;
    }

    public GTEnumerators.DateTimeModes getType() {
        return type;
    }

    public void setDate(GTDateRange dateRange) {
        this.dateRange = dateRange;
    }

    public GTDateRange getDate() {
        return dateRange;
    }

    /**
     * Example in 12-hour mode: Hours 0 and Minutes 0 give "12:00 AM", Hours 13 and Minutes 5 give
     * "01:05 PM", and Hours 12 stays "12:00 PM". In 24-hour mode, Hours 9 and Minutes 30 give
     * "09:30" with no suffix.
     */
    public String getTimeString() {
        int hours = Hours;
        if (!Globals.is24Hours) {
            if (hours == 0) hours = 12;
            else if (hours > 12) hours = hours - 12;
        }
        String hoursStr = Integer.toString(hours);
        String minutesStr = Integer.toString(Minutes);

        // Single-digit values get a leading zero, so the hour and minute parts are always at least
        // two characters wide.
        hoursStr = hoursStr.length() <= 1 ? "0" + hoursStr : hoursStr;
        minutesStr = minutesStr.length() <= 1 ? "0" + minutesStr : minutesStr;

        // The AM/PM choice tests the Hours field, not the local copy, because the local copy has
        // already been mapped into the range 1 to 12.
        String suffix = Globals.is24Hours ? "" : " " + (Hours < 12 ? "AM" : "PM");

        return hoursStr + ":" + minutesStr + suffix;
    }
}
