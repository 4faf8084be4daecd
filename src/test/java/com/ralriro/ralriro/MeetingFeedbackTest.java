package com.ralriro.ralriro;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ralriro.ralriro.Meetings.ApplicantPostMeetingAction;
import com.ralriro.ralriro.Meetings.MeetingFeedback;
import com.ralriro.ralriro.Meetings.VideoMeeting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ralriro.ralriro.VideoMeetingTest.enter;
import static org.junit.Assert.assertTrue;

/** After meeting 7001, ended by the coach (App.Peer): the applicant (the app) rates it. In its own JVM: the video stand-in keeps its sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MeetingFeedbackTest {

    @Test
    public void ratedAfterTheMeeting() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        coach.post("/Api/Test/Reset", "");
        VideoMeeting page = enter();
        coach.join(7001, true);
        // A count of 2 means both sides are connected before the session is ended.
        assertTrue("both in " + coach.received, App.idle(() -> coach.got("NumberOfConnectionsChanged", "Count", 2) != null, 10000));
        coach.call("endSession", "7001");
        assertTrue("feedback", App.idle(() -> App.fragment(page.getActivity(), MeetingFeedback.class) != null
                && App.fragment(page.getActivity(), MeetingFeedback.class).getDialog() != null, 10000));
        // The form inflates its own layout: it is the dialog's content.
        View form = App.fragment(page.getActivity(), MeetingFeedback.class).getDialog().getWindow().getDecorView();
        // Waits for the loaded rating of 1 as a sign that the form is filled, so the rating set
        // below comes after the load.
        assertTrue("loaded", App.idle(() -> ((RatingBar) form.findViewById(R.id.ratingCare)).getRating() == 1, 10000));
        // Five stars for care (sent as 4); the other bars stay unrated and send nothing.
        ((RatingBar) form.findViewById(R.id.ratingCare)).setRating(5);
        ((EditText) form.findViewById(R.id.textualFeedback)).setText("Very useful");
        form.findViewById(R.id.btSaveFeedback).performClick();

        assertTrue("next", App.idle(() -> App.fragment(page.getActivity(), ApplicantPostMeetingAction.class) != null, 10000));
        // Reads back, as the coach, what the server stored.
        String saved = coach.post("/Api/Sessions/GetMeetingFeedbackData", "meetingID=7001");
        assertTrue(saved, saved.contains("\"ratingCare\":4") && saved.contains("\"ratingAV\":0") && saved.contains("Very useful"));
        coach.close();
    }
}
