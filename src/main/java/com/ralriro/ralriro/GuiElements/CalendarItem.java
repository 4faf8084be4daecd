/*
 * Pairs a rectangle's bounds with a calendar date, an enabled flag and a DateTimeModes type, so a
 * drawn calendar cell also carries the value it represents. The constructors with a date and type
 * set both through the setters, while the others keep the defaults.
 */
package com.ralriro.ralriro.GuiElements;

import android.graphics.Rect;
import android.graphics.RectF;

import com.ralriro.ralriro.Models.GTEnumerators;

import org.joda.time.DateTime;

public class CalendarItem extends RectF {
    public DateTime date;
    /**
     * Every cell starts enabled.
     */
    public boolean isEnabled = true;
    /**
     * Constructors without a type leave this as Date, and constructors without a date leave date
     * null.
     */
    GTEnumerators.DateTimeModes type = GTEnumerators.DateTimeModes.Date;

    public CalendarItem(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public CalendarItem(float left, float top, float right, float bottom, DateTime date, GTEnumerators.DateTimeModes type) {
        super(left, top, right, bottom);
        setDate(date);
        setType(type);
    }

    public CalendarItem(Rect r) {
        super(r);
    }

    public CalendarItem(Rect r, DateTime date, GTEnumerators.DateTimeModes type) {
        super(r);
        setDate(date);
        setType(type);
    }

    public CalendarItem(RectF r) {
        super(r);
    }

    public CalendarItem(RectF r, DateTime date, GTEnumerators.DateTimeModes type) {
        super(r);
        setDate(date);
        setType(type);
    }

    public void setType(GTEnumerators.DateTimeModes type) {
        this.type = type;
    }

    public GTEnumerators.DateTimeModes getType() {
        return this.type;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }
}
