package com.ralriro.ralriro.Meetings;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTViewHolder;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;

import org.joda.time.format.DateTimeFormat;

/**
 * This view is implementing drawing of a single meeting on my meetings list
 */
public class MeetingViewItem extends GTViewHolder {
    /**
     * Holds the meeting weakly so the row does not keep it alive; get() returns null once the list
     * drops it, and every accessor here dereferences it without a check.
     */
    WeakReference<Meeting> meeting;

    /**
     * Default constructor, initialize with default layout
     */
    public MeetingViewItem(Activity parentActivity) {
        this(R.layout.meeting_view_item, parentActivity);
    }

    /**
     * Constructor to inherit from this implementation (ex - add controls to a meeting view)
     */
    public MeetingViewItem(int layoutID, Activity parentActivity) {
        super(layoutID, parentActivity);
    }

    /**
     * Sets the object whose data will be shown using this holder's views
     * @param model - A weak reference to the meeting to display on the list
     */
    @Override
    public void setModel(final Object model) {
        // The model passed in must be a WeakReference<Meeting>, not a Meeting; anything else
        // throws ClassCastException here.
        meeting = (WeakReference<Meeting>)model;
        findItemById(R.id.meetingClickableLayout).setOnClickListener(this);

        TextView status = (TextView) findItemById(R.id.lblStatus);

        //Use green color for meetings past stage 6, except stage 19
        if (meeting.get().statusID > 6 && meeting.get().statusID != 19) {
            // Green is used for stages 7 and up except 19; stage 19 and stages 6 and below get
            // red.
            status.setTextColor(Color.argb(255, 0, 128, 8));
        } else {
            //Use red color for any other state
            status.setTextColor(Color.argb(255, 128, 8, 0));
        }

        // The base class receives the meeting itself, not the reference, so layout bindings such
        // as getDate and getTime read from it.
        super.setModel(meeting.get());
    }

    @Override
    public void clear() {
        // After clear the holder has no meeting; setModel must be called again before getDate,
        // getTime or a click.
        meeting.clear();
        meeting = null;
    }

    /**
     * @return The date of the meeting
     */
    public String getDate() {
        // Prints the weekday, short month and two-digit day, e.g. "Tuesday, Mar 05".
        return DateTimeFormat.forPattern("EEEE, MMM dd").print(meeting.get().StartDate.getDate());
    }

    /**
     * @return The time of the meeting
     */
    public String getTime() {
        return GuiFunctions.getTimeString(meeting.get().StartDate.getDate());
    }

    /**
     * Opening meeting details slide when clicking on the meeting
     */
    @Override
    public void onClick(View view) {
        MeetingDetails meetingDetails = new MeetingDetails();
        meetingDetails.setModel(meeting.get());
        meetingDetails.show(getFragmentManager(), null);
    }
}
