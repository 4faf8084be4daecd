package com.ralriro.ralriro.Meetings;

import android.app.Activity;

import com.ralriro.ralriro.R;

/**
 * A meeting shown among the newsfeed items: the meeting list row with its own layout, opening the
 * meeting details when tapped.
 */
public class MeetingViewItemInNewsfeed extends MeetingViewItem {

    /**
     * Only the layout differs from MeetingViewItem. The activity is passed on unchanged.
     */
    public MeetingViewItemInNewsfeed(Activity parentActivity) {
        super(R.layout.meeting_view_item_in_newsfeed, parentActivity);
    }

    // The layout's {{getDate()}} and {{getTime()}} are looked up on this class itself.
    @Override
    public String getDate() {
        // This override and getTime below only pass through to the parent. They exist so that the
        // layout's lookup finds the methods on this class.
        return super.getDate();
    }

    @Override
    public String getTime() {
        return super.getTime();
    }
}
