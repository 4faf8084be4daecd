/*
 * Wraps a Joda DateTime and builds it from ISO text, from an hour and minute, or from a year,
 * month and day; any part not given comes from the current moment via Calendar. getDate(double) is
 * the central accessor: -100 returns the stored zone, -99 converts to UTC, and any other value is
 * an hour offset from GMT. SetTime replaces dateObj rather than changing it, and toString always
 * prints UTC ISO text.
 */
package com.ralriro.ralriro.Models;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GTDateTime{
    DateTime dateObj;

    public GTDateTime(){
        dateObj=new DateTime();
    }

    public GTDateTime(String date){
        dateObj=new DateTime(date);
    }

    /**
     * The date comes from today in the default zone; seconds and milliseconds keep their current
     * values.
     */
    public GTDateTime(int hour,int minute,DateTimeZone zone){
        dateObj=new DateTime(createDateObject(hour,minute),zone);
    }
    public GTDateTime(int hour,int minute){
        dateObj=new DateTime(createDateObject(hour,minute));
    }

    /**
     * withTimeAtStartOfDay drops the current time of day, leaving midnight in the given zone.
     */
    public GTDateTime(int year,int month,int day,DateTimeZone zone){
        dateObj = new DateTime(createDateObject(year,month,day),zone);
        dateObj = dateObj.withTimeAtStartOfDay();
    }
    public GTDateTime(int year,int month,int day){
        dateObj = new DateTime(createDateObject(year,month,day));
        dateObj = dateObj.withTimeAtStartOfDay();
    }

    public GTDateTime(DateTime dateTime) {
        dateObj= dateTime.toDateTime();
    }

    public Calendar createDateObject(int hour,int minute){
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        return date;
    }
    /**
     * Month is 1-based here and converted to Calendar's 0-based month, so month 3 becomes MONTH 2.
     */
    public Calendar createDateObject(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, (month - 1));
        date.set(Calendar.DAY_OF_MONTH, day);
        return date;
    }

    public DateTime getDate(){
        return getDate(-100);
    }
    /**
     * Offset in hours. For example, a +05:30 zone gives 330 minutes, which becomes 5.5.
     */
    public double getTimeZoneOffset(){
        return(TimeUnit.MILLISECONDS.toMinutes(getDate().getZone().toTimeZone().getOffset(this.getMillis()))/ 60.0);
    }
    public DateTime getDate(boolean isUTC){
        return getDate(isUTC ? -99 : -100);
    }
    /**
     * The sentinels are compared exactly. Other values become fixed zones: 2.0 gives +02:00
     * (7200000 ms) and -5.5 gives -05:30.
     */
    public DateTime getDate(double GMTPlus){
        if(GMTPlus==-100){
            return dateObj;
        }else if(GMTPlus==-99) {
            return dateObj.withZone(DateTimeZone.UTC);
        }
        return dateObj.withZone(DateTimeZone.forOffsetMillis((int) (GMTPlus*TimeUnit.HOURS.toMillis(1) )));
    }

    /**
     * Seconds and milliseconds are kept. It updates this instance and returns it for chaining.
     */
    public GTDateTime SetTime(int hour, int minute) {
        dateObj=dateObj.withHourOfDay(hour);
        dateObj=dateObj.withMinuteOfHour(minute);
        return this;
    }


    public long getMillis() {
        return dateObj.getMillis();
    }

    @Override
    public String toString(){
        // Always UTC, whatever zone dateObj holds.
        return getDate(true).toDateTimeISO().toString();
    }

}
