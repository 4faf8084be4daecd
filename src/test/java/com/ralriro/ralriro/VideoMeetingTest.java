package com.ralriro.ralriro;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.ralriro.ralriro.Base.SessionActivity;
import com.ralriro.ralriro.Meetings.DocumentViewerDialog;
import com.ralriro.ralriro.Meetings.MeetingDetails;
import com.ralriro.ralriro.Meetings.MeetingFeedback;
import com.ralriro.ralriro.Meetings.VideoMeeting;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applicant in meeting 7001's video page (the app) with the coach as the other side (App.Peer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VideoMeetingTest {

    /** My meetings → the row of 7001 (started 5 minutes ago) → its details → Enter meeting. */
    static VideoMeeting enter() throws Exception {
        PredictorFlow flow = MeetingsTest.myMeetings();
        MeetingsTest.openRow(flow, 1);
        // The details page and its view are both waited on, since the button is found in the view.
        assertTrue("details", App.idle(() -> App.fragment(flow, MeetingDetails.class) != null && App.fragment(flow, MeetingDetails.class).getView() != null, 10000));
        App.fragment(flow, MeetingDetails.class).getView().findViewById(R.id.btEnterMeeting).performClick();
        assertTrue("video page", App.idle(() -> App.fragment(flow, VideoMeeting.class) != null && App.fragment(flow, VideoMeeting.class).getView() != null, 10000));
        return App.fragment(flow, VideoMeeting.class);
    }

    /** The id of the first (or last) view in the chat bubble that holds that text. */
    static int bubbleEnd(View v, String text, boolean last) {
        // The text's parent view is taken as its bubble.
        ViewGroup bubble = (ViewGroup) App.withText(v.findViewById(R.id.Chats), text).getParent();
        // Which end of the bubble holds R.id.Image tells whose message it is.
        return bubble.getChildAt(last ? bubble.getChildCount() - 1 : 0).getId();
    }

    @Test
    public void chatHistorySentReceivedTimerAndEnd() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        // Resets the server so the meeting starts without chat or times left by other tests.
        coach.post("/Api/Test/Reset", "");
        // Joined on the hub only, so the message is in the history before the applicant enters.
        coach.join(7001, false);
        coach.call("sendChatMessage", 7001, UUID.randomUUID().toString(), "Hello from before");
        VideoMeeting page = enter();
        View v = page.getView();
        assertTrue("history", App.idle(() -> App.withText(v.findViewById(R.id.Chats), "Hello from before") != null, 10000));
        // The coach's bubble has the picture on the right, the applicant's own on the left.
        assertEquals(R.id.Image, bubbleEnd(v, "Hello from before", true));

        // The coach comes in, on the hub and on video: the meeting starts (stage 10).
        coach.join(7001, true);
        // A count of 2 means both sides are connected; coach.received goes in the message when it
        // fails.
        assertTrue("both in " + coach.received, App.idle(() -> coach.got("NumberOfConnectionsChanged", "Count", 2) != null, 30000));
        // A second session on the meeting's session id publishes the coach's side of the video.
        Session other = new Session(RuntimeEnvironment.getApplication(), "", "stub-session-7001");
        other.connect("");
        other.publish(new Publisher(RuntimeEnvironment.getApplication(), "", true, true));

        ((EditText) v.findViewById(R.id.txtChatInput)).setText("Hi coach");
        v.findViewById(R.id.btSendChat).performClick();
        // The applicant's message must reach the coach's hub as a BroadcastMessage.
        assertTrue("sent", App.idle(() -> coach.got("BroadcastMessage", "Content", "Hi coach") != null, 10000));
        coach.call("sendChatMessage", 7001, UUID.randomUUID().toString(), "Welcome");
        assertTrue("received", App.idle(() -> App.withText(v.findViewById(R.id.Chats), "Welcome") != null, 10000));
        // The applicant's own bubble has the picture first.
        assertEquals(R.id.Image, bubbleEnd(v, "Hi coach", false));
        assertEquals(R.id.Image, bubbleEnd(v, "Welcome", true));

        // The coach's clock says ten minutes: the applicant's timer goes on from there.
        coach.call("setSessionTime", 7001, 600, true);
        TextView time = v.findViewById(R.id.timeText);
        // 600 s shows as 0:10:00; the pattern lets up to 9 s pass, against a 30-minute length.
        assertTrue("timer", App.idle(() -> time.getText().toString().matches("0:10:0\\d - 0:30:00"), 10000));

        // The coach ends the session: the applicant is asked to rate it.
        coach.call("endSession", "7001");
        assertTrue("feedback " + coach.received, App.idle(() -> App.fragment(page.getActivity(), MeetingFeedback.class) != null, 10000));
        // The page also shows the session-ended label.
        assertEquals(GuiFunctions.GetLabel("SessionEnded"), ((TextView) v.findViewById(R.id.sessionMessage)).getText().toString());
        // Closed so the coach's connection does not reach the next test.
        coach.close();
    }

    @Test
    public void chatSentBeforeTheHistoryLoads() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        coach.post("/Api/Test/Reset", "");
        // The coach is in before the applicant enters, so the count reaches 2 as the page joins.
        coach.join(7001, true);
        PredictorFlow flow = MeetingsTest.myMeetings();
        MeetingsTest.openRow(flow, 1);
        assertTrue("details", App.idle(() -> App.fragment(flow, MeetingDetails.class) != null && App.fragment(flow, MeetingDetails.class).getView() != null, 10000));
        App.fragment(flow, MeetingDetails.class).getView().findViewById(R.id.btEnterMeeting).performClick();
        // The page is set up at once; the history's answer waits on the main looper, which runs
        // only while the test idles it.
        flow.getSupportFragmentManager().executePendingTransactions();
        View v = App.fragment(flow, VideoMeeting.class).getView();
        // The spinner shows the history still loading.
        assertEquals("history not loaded yet", View.VISIBLE, v.findViewById(R.id.chatProgressBar).getVisibility());
        // Plain sleeps, not App.idle, which would let the history in before the send; polls up to
        // 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && coach.got("NumberOfConnectionsChanged", "Count", 2) == null; i++) Thread.sleep(100);
        assertNotNull("joined", coach.got("NumberOfConnectionsChanged", "Count", 2));
        // A further second, still without running the main looper.
        Thread.sleep(1000);
        ((EditText) v.findViewById(R.id.txtChatInput)).setText("Hi early");
        v.findViewById(R.id.btSendChat).performClick();
        for (int i = 0; i < 100 && coach.got("BroadcastMessage", "Content", "Hi early") == null; i++) Thread.sleep(100);
        assertNotNull("sent", coach.got("BroadcastMessage", "Content", "Hi early"));
        Thread.sleep(1000);
        // Only now is the looper idled: the history lands after the sent message, which must still
        // be listed.
        assertTrue("shown", App.idle(() -> App.withText(v.findViewById(R.id.Chats), "Hi early") != null, 10000));

        // Back to the lists: the page ends its video, which would otherwise meet the next one's.
        flow.onBackPressed();
        assertTrue("left", App.idle(() -> App.fragment(flow, VideoMeeting.class) == null, 10000));
        coach.close();
    }

    @Test
    public void closedRightAfterThePermissionAnswers() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        coach.post("/Api/Test/Reset", "");
        MeetingsTest.myMeetings();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
        // Denied at first so the page has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        ActivityController<SessionActivity> session = Robolectric.buildActivity(SessionActivity.class, new Intent().putExtra(SessionActivity.MEETING_ID, 7001)).setup();
        assertTrue("video page", App.idle(() -> App.fragment(session.get(), VideoMeeting.class) != null && App.fragment(session.get(), VideoMeeting.class).getView() != null, 10000));
        assertTrue("asked", App.idle(() -> shadowOf(session.get()).getLastRequestedPermission() != null, 5000));

        // The person allows all and leaves the meeting at once: the page, gone, sets up nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The answer is delivered by hand with all three granted (0 is PERMISSION_GRANTED).
        session.get().onRequestPermissionsResult(180, asked, new int[]{0, 0, 0});
        // Destroyed right after the answer, before the looper runs what the answer set off.
        session.pause().stop().destroy();
        // Lets anything the answer posted run against the destroyed page; the test passes if
        // nothing throws.
        App.idle(() -> false, 1000);
        coach.close();
    }

    @Test
    public void imageDocumentLoadsFromItsOwnAddress() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        coach.post("/Api/Test/Reset", "");
        PredictorFlow flow = MeetingsTest.myMeetings();
        // Shown as the meeting page shows a viewed file (the stand-in has none to report).
        String link = "https://" + RuntimeEnvironment.getApplication().getString(R.string.base_url) + "/TempFiles/Essay-Draft.PNG";
        DocumentViewerDialog viewer = new DocumentViewerDialog();
        viewer.setDocumentUrl(link);
        viewer.show(flow.getSupportFragmentManager(), null);
        assertTrue("viewer", App.idle(() -> viewer.getView() != null, 10000));
        // The viewer's WebView must load the link itself, exactly as given.
        assertEquals(link, shadowOf((WebView) viewer.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
