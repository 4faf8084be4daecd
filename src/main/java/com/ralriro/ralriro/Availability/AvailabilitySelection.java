/*
 * Plain holder of a drag selection's day/hour cell range and pixel rectangle.
 */
package com.ralriro.ralriro.Availability;

public class AvailabilitySelection {
    public int startDay;
    public int startHour;

    public float x, y, width, height;

    public int endDay;
    public int endHour;
}
