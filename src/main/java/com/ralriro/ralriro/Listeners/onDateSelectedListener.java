/*
 * Callback that delivers a selected value as a Joda-Time DateTime.
 */
package com.ralriro.ralriro.Listeners;

import org.joda.time.DateTime;

public interface onDateSelectedListener {

    public void timeSelected(DateTime date);

}
