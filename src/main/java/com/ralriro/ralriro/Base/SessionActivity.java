/*
 * Opens the video meeting whose ID comes in the launching intent, and picks the coach or applicant
 * page variant by the current user's role; showPage always builds a VideoMeeting fragment from the
 * object it receives.
 */
package com.ralriro.ralriro.Base;

import android.os.Bundle;

import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Managers.MeetingManager;
import com.ralriro.ralriro.Meetings.VideoMeeting;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.R;

public class SessionActivity extends FlowActivity {

    public static final String MEETING_ID = "MEETING_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int meetingID = getIntent().getIntExtra(MEETING_ID, 0);

        // getIntExtra returns the default 0 when the extra is absent, so 0 counts as no meeting
        // and the activity closes before any layout is set.
        if (meetingID == 0) { this.finish(); return; }

        setView(R.layout.main_layout, null);
        mainFragmentLayout = R.id.pagesContainer;
        initiated = true;

        Meeting meeting = MeetingManager.getInstance().getMeeting(meetingID);

        if (CurrentUserManager.getInstance().getIsCoach())
        {
            setPage(GTEnumerators.coachPages.VIDEO_MEETING, meeting);
        }
        else
        {
            setPage(GTEnumerators.applicantPages.VIDEO_MEETING, meeting);
        }

    }

    @Override
    protected void showPage(Object obj) {
        VideoMeeting page = new VideoMeeting();
        page.setModel(obj);
        ShowFragment(page);
    }
}
