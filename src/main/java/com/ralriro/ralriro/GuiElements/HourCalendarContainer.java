/*
 * Builds one day's booking grid as a column of buttons, one per half-hour slot. Init must run
 * before the view is created, since onCreateView reads the day, meeting length and ranges it
 * stores. Each slot becomes a meeting range of meetingMinutes from its start, which isBusy and
 * fits test against the ranges. The result sets the button's color, text and enabled state, and a
 * tap on an enabled button reports the slot to the listener.
 */
package com.ralriro.ralriro.GuiElements;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.GTDateRange;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Dialog listing one day's start times every 30 minutes. A time is offered (green) when a meeting
 * of the given length starting then fits inside an availability range and touches no busy range;
 * busy times are red, other times gray, and past times are never offered. Without ranges every
 * future time is offered. Picking a time passes its GTDateTime and slot index to the listener.
 */
public class HourCalendarContainer extends GTDialogFragment {

    /**
     * Gives 24 * 60 / 30 = 48 slots, from 00:00 to 23:30.
     */
    static final int SLOT_MINUTES = 30;

    GTDateTime day;
    int meetingMinutes;
    /**
     * Mixes availability ranges (IsAvailability true) with busy ranges. Null means no constraints
     * at all.
     */
    ArrayList<GTDateRange> ranges;
    gtOnItemSelectedListener onDateSelectedListener;

    public void Init(GTDateTime day, int meetingMinutes, ArrayList<GTDateRange> ranges) {
        this.day = day;
        this.meetingMinutes = meetingMinutes;
        this.ranges = ranges;
    }

    public void setOnDateSelectedListener(gtOnItemSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.hour_calendar_container, inflater);

        ((TextView) findItemById(R.id.lblDay)).setText(GuiFunctions.getDateString(day));
        LinearLayout hoursContainer = findItemById(R.id.hoursContainer);

        DateTime startOfDay = day.getDate().withTimeAtStartOfDay();
        for (int i = 0; i < 24 * 60 / SLOT_MINUTES; i++) {
            DateTime start = startOfDay.plusMinutes(i * SLOT_MINUTES);
            // The whole meeting is tested, not just the slot. Slot 20 starts at 10:00, so with 60
            // meeting minutes the range is 10:00 to 11:00; late slots may run past midnight.
            GTDateRange range = new GTDateRange(start, start.plusMinutes(meetingMinutes));
            GTDateTimeRect cell = new GTDateTimeRect(0, 0, 0, 0, range, GTEnumerators.DateTimeModes.Time);
            cell.Hours = start.getHourOfDay();
            cell.Minutes = start.getMinuteOfHour();
            boolean busy = isBusy(range);
            // Past slots are never offered, even inside an availability range. The result is
            // stored as 1 or 0 for createSlotButton.
            cell.isAvailableForGivenDate = !busy && start.isAfterNow() && fits(range) ? 1 : 0;
            hoursContainer.addView(createSlotButton(cell, busy, i));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private Button createSlotButton(final GTDateTimeRect cell, boolean busy, final int index) {
        Button button = new Button(getContext());
        boolean available = cell.isAvailableForGivenDate == 1;
        button.setText(cell.getTimeString() + (busy ? "  -  " + GuiFunctions.GetLabel("Busy") : ""));
        button.setAllCaps(false);
        button.setEnabled(available);
        // Busy wins over past: a busy slot is red with the Busy label even when it has already
        // started. Only available slots are enabled.
        button.setTextColor(available || busy ? Color.WHITE : Color.DKGRAY);
        button.setBackgroundColor(getResources().getColor(available ? R.color.gtGreen : (busy ? R.color.gtRed : R.color.gtLightGray)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, GuiFunctions.getDP(1), 0, GuiFunctions.getDP(1));
        button.setLayoutParams(params);
        button.setOnClickListener(v -> {
            if (onDateSelectedListener != null)
                onDateSelectedListener.onItemSelected(cell.getDate().Start, index);
        });
        return button;
    }

    /**
     * A busy range touches the meeting when either one overlaps or contains the other.
     */
    private boolean isBusy(GTDateRange meeting) {
        if (ranges == null)
            return false;
        for (GTDateRange r : ranges) {
            // Only ranges with IsAvailability false count. The second check catches a busy range
            // lying wholly inside the meeting.
            if (!r.IsAvailability && (r.CheckOverlapping(meeting.Start, meeting.End) != GTEnumerators.DateIntersections.None
                    || meeting.CheckOverlapping(r.Start, r.End) == GTEnumerators.DateIntersections.Contained))
                return true;
        }
        return false;
    }

    private boolean fits(GTDateRange meeting) {
        // A null list lets every meeting fit, but an empty list lets none fit, so no slot is
        // offered.
        if (ranges == null)
            return true;
        for (GTDateRange r : ranges) {
            // The meeting must lie inside a single availability range, so one spanning two
            // back-to-back ranges is not offered.
            if (r.IsAvailability && r.CheckOverlapping(meeting.Start, meeting.End) == GTEnumerators.DateIntersections.Contained)
                return true;
        }
        return false;
    }
}
