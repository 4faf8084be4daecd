/*
 * Pairs two GTDateTime bounds, optionally flagged as availability, and classifies how another
 * range lies against them. CheckOverlapping compares raw epoch milliseconds, so the time zones of
 * the bounds do not change the result.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Models.GTEnumerators.DateIntersections;

import org.joda.time.DateTime;

public class GTDateRange{
    public GTDateTime Start,End;
    /**
     * Stays false with the two-argument constructors.
     */
    public boolean IsAvailability;

    public GTDateRange(GTDateTime start,GTDateTime end){
        this.Start=start;
        this.End=end;
    }
    public GTDateRange(GTDateTime start,GTDateTime end, boolean isAvailability){
        this.Start=start;
        this.End=end;
        this.IsAvailability=isAvailability;
    }
    /**
     * Wraps the Joda values in new GTDateTime objects.
     */
    public GTDateRange(DateTime start, DateTime end){
        this.Start=new GTDateTime(start);
        this.End=new GTDateTime(end);
    }
    public GTDateRange(DateTime start, DateTime end,boolean IsAvailability){
        this.Start=new GTDateTime(start);
        this.End=new GTDateTime(end);
        this.IsAvailability=IsAvailability;
    }

    /**
     * Checks run in order and the first match wins. With this range 10:00–12:00: 09:00–11:00 gives
     * EndOverlapping, 11:00–13:00 gives StartOverlapping, 10:30–11:30 gives Contained, and
     * 08:00–09:00 gives None. A range covering this one entirely, such as 09:00–13:00, also gives
     * None. One ending exactly at Start gives None, and one starting exactly at End gives
     * StartOverlapping.
     */
    public DateIntersections CheckOverlapping(GTDateTime start,GTDateTime end){
        /*
         * given range begins before this range and ends inside it
         */
        if(start.getDate().getMillis()<Start.getDate().getMillis() &&
                end.getDate().getMillis()>Start.getDate().getMillis() &&
                end.getDate().getMillis()<=End.getDate().getMillis()
                ){
            return DateIntersections.EndOverlapping;
        }
        /*
         * given range begins inside this range, or at its start, and ends after it
         */
        if(
                (start.getDate().getMillis()>=Start.getDate().getMillis() && start.getDate().getMillis()<=End.getDate().getMillis()) &&
                        end.getDate().getMillis()>End.getDate().getMillis()
                ){
            return DateIntersections.StartOverlapping;
        }

        if(start.getDate().getMillis()>=Start.getDate().getMillis() && end.getDate().getMillis()<=End.getDate().getMillis()){
            return DateIntersections.Contained;
        }
        return DateIntersections.None;
    }
}
