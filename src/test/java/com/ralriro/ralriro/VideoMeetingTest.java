package com.ralriro.ralriro;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.ralriro.ralriro.Meetings.MeetingDetails;
import com.ralriro.ralriro.Meetings.MeetingFeedback;
import com.ralriro.ralriro.Meetings.VideoMeeting;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The applicant in meeting 7001's video page (the app) with the coach as the other side (App.Peer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VideoMeetingTest {

    /** My meetings → the row of 7001 (started 5 minutes ago) → its details → Enter meeting. */
    static VideoMeeting enter() throws Exception {
        PredictorFlow flow = MeetingsTest.myMeetings();
        MeetingsTest.openRow(flow, 1);
        assertTrue("details", App.idle(() -> App.fragment(flow, MeetingDetails.class) != null && App.fragment(flow, MeetingDetails.class).getView() != null, 10000));
        App.fragment(flow, MeetingDetails.class).getView().findViewById(R.id.btEnterMeeting).performClick();
        assertTrue("video page", App.idle(() -> App.fragment(flow, VideoMeeting.class) != null && App.fragment(flow, VideoMeeting.class).getView() != null, 10000));
        return App.fragment(flow, VideoMeeting.class);
    }

    @Test
    public void chatHistorySentReceivedTimerAndEnd() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        coach.post("/Api/Test/Reset", "");
        coach.join(7001, false);
        coach.call("sendChatMessage", 7001, UUID.randomUUID().toString(), "Hello from before");
        VideoMeeting page = enter();
        View v = page.getView();
        assertTrue("history", App.idle(() -> App.withText(v.findViewById(R.id.Chats), "Hello from before") != null, 10000));

        // The coach comes in, on the hub and on video: the meeting starts (stage 10).
        coach.join(7001, true);
        assertTrue("both in " + coach.received, App.idle(() -> coach.got("NumberOfConnectionsChanged", "Count", 2) != null, 30000));
        Session other = new Session(RuntimeEnvironment.getApplication(), "", "stub-session-7001");
        other.connect("");
        other.publish(new Publisher(RuntimeEnvironment.getApplication(), "", true, true));

        ((EditText) v.findViewById(R.id.txtChatInput)).setText("Hi coach");
        v.findViewById(R.id.btSendChat).performClick();
        assertTrue("sent", App.idle(() -> coach.got("BroadcastMessage", "Content", "Hi coach") != null, 10000));
        coach.call("sendChatMessage", 7001, UUID.randomUUID().toString(), "Welcome");
        assertTrue("received", App.idle(() -> App.withText(v.findViewById(R.id.Chats), "Welcome") != null, 10000));

        // The coach's clock says ten minutes: the applicant's timer goes on from there.
        coach.call("setSessionTime", 7001, 600, true);
        TextView time = v.findViewById(R.id.timeText);
        assertTrue("timer", App.idle(() -> time.getText().toString().matches("0:10:0\\d - 0:30:00"), 10000));

        // The coach ends the session: the applicant is asked to rate it.
        coach.call("endSession", "7001");
        assertTrue("feedback " + coach.received, App.idle(() -> App.fragment(page.getActivity(), MeetingFeedback.class) != null, 10000));
        assertEquals(GuiFunctions.GetLabel("SessionEnded"), ((TextView) v.findViewById(R.id.sessionMessage)).getText().toString());
        coach.close();
    }
}
