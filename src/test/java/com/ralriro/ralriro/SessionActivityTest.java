/*
 * Starts SessionActivity directly by class name, first with meeting 7001 and then with no meeting
 * ID. Before that, the server's test data is reset as the coach and the applicant's meetings are
 * set up through MeetingsTest. With the ID, the activity must show the video page and its waiting
 * message. Without the ID, it must be finishing and add no video page.
 */
package com.ralriro.ralriro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ralriro.ralriro.Base.SessionActivity;
import com.ralriro.ralriro.Meetings.VideoMeeting;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralriro.ralriro.MeetingsTest.myMeetings;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SessionActivity (extra MEETING_ID), as a link or notification would start it for the signed-in applicant. */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    @Test
    public void sessionActivityOpensTheMeetingsVideoPage() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        coach.post("/Api/Test/Reset", "");
        myMeetings();
        App app = new App();
        Activity session = app.start(new Intent(Intent.ACTION_VIEW).setClassName("com.ralriro.ralriro", SessionActivity.class.getName())
                .putExtra(SessionActivity.MEETING_ID, 7001));
        assertTrue("video page", App.idle(() -> App.fragment((FragmentActivity) session, VideoMeeting.class) != null, 10000));
        assertTrue("its meeting", App.idle(() -> session.findViewById(R.id.sessionMessage) != null
                && GuiFunctions.GetLabel("WaitingForAllUsers").equals(((TextView) session.findViewById(R.id.sessionMessage)).getText().toString()), 10000));

        // Without the extra the activity is finishing at once, and the 500 ms wait shows that no
        // video page is added later.
        Activity none = app.start(new Intent(Intent.ACTION_VIEW).setClassName("com.ralriro.ralriro", SessionActivity.class.getName()));
        assertTrue(none.isFinishing());
        App.idle(() -> false, 500);
        assertNull(App.fragment((FragmentActivity) none, VideoMeeting.class));
        coach.close();
    }
}
