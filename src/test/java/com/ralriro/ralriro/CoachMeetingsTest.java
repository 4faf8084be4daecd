/*
 * Tests the coach's side of meetings. The app runs signed in as the coach on a 1000 dp high
 * screen, while an App.Peer signed in as the applicant joins the meeting hub and collects its
 * messages. details() resets the server's data through the peer, signs the coach in, launches the
 * app and opens one meeting's details from My meetings. Each test then acts on that page and waits
 * both for the matching hub message at the peer and for the coach's screen to follow.
 */
package com.ralriro.ralriro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.Meetings.MeetingDetails;
import com.ralriro.ralriro.Meetings.MeetingSummary;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Meetings.VideoMeeting;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ralriro.ralriro.MeetingsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach's meetings (the app) with the applicant as the other side (App.Peer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CoachMeetingsTest {
    /**
     * Set by details() and read by the tests' waits; details() also keeps a local copy for its own
     * lambdas.
     */
    CoachFlowActivity flow;

    /** Signs the coach in and starts the app: the default page is My meetings; opens a row's details. */
    View details(App.Peer applicant, int row) throws Exception {
        // The reset comes first so each test starts from the same two upcoming meetings, whatever
        // earlier tests changed.
        applicant.post("/Api/Test/Reset", "");
        // The camera and audio permissions the video meeting uses are granted before the app
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        App.signIn("coach@example.com", "coach123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        CoachFlowActivity flow = this.flow = (CoachFlowActivity) app.follow(30000);
        // Both upcoming rows must be shown before a row can be opened by its index.
        assertTrue("lists", App.idle(() -> rows(flow, R.id.upcomingMeetingsContainer) == 2, 20000));
        assertTrue(App.fragment(flow, MeetingsLists.class).isVisible());
        MeetingsTest.openRow(flow, row);
        assertTrue("details", App.idle(() -> App.fragment(flow, MeetingDetails.class) != null && App.fragment(flow, MeetingDetails.class).getView() != null, 10000));
        return App.fragment(flow, MeetingDetails.class).getView();
    }

    @Test
    public void confirmIsReportedToTheApplicant() throws Exception {
        App.Peer applicant = new App.Peer("applicant@example.com", "applicant123");
        View details = details(applicant, 0);
        // The peer joins meeting 7002 without video before the coach acts, so the report sent on
        // confirming lands in its received list.
        applicant.join(7002, false);
        assertEquals(View.GONE, details.findViewById(R.id.btEnterMeeting).getVisibility());
        details.findViewById(R.id.btConfirmMeeting).performClick();

        // got() compares values as text, so 8 matches the stage ID whether the server sends it as
        // a number or a string.
        assertTrue("told", App.idle(() -> applicant.got("MeetingStageReport", "MeetingStageID", 8) != null, 10000));
        assertEquals(7002, applicant.got("MeetingStageReport", "MeetingStageID", 8).get("MeetingID").getAsInt());
        // After confirming, the page shows the enter button in place of the confirm button.
        assertTrue("shown", App.idle(() -> details.findViewById(R.id.btEnterMeeting).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, details.findViewById(R.id.btConfirmMeeting).getVisibility());
        applicant.close();
    }

    @Test
    public void newTimeIsReportedToTheApplicant() throws Exception {
        App.Peer applicant = new App.Peer("applicant@example.com", "applicant123");
        View details = details(applicant, 0);
        applicant.join(7002, false);
        details.findViewById(R.id.btReschedule).performClick();
        // Waits until the hour spinner has an adapter, because a selection made before that has
        // nothing to pick.
        assertTrue("set time", App.idle(() -> App.fragment(flow, SetTimeForMeeting.class) != null
                && flow.findViewById(R.id.spnHour) != null && ((Spinner) flow.findViewById(R.id.spnHour)).getAdapter() != null, 20000));
        ((Spinner) flow.findViewById(R.id.spnHour)).setSelection(11);
        // Next is enabled and the progress bar hidden once the new hour has been checked.
        assertTrue("time checked", App.idle(() -> flow.findViewById(R.id.btNext).isEnabled()
                && flow.findViewById(R.id.timerPickedProgressBar).getVisibility() == View.GONE, 20000));
        flow.findViewById(R.id.btNext).performClick();

        // Proposed by the coach (stage 6): the applicant hears of it, the coach is back at the meeting's details.
        assertTrue("told", App.idle(() -> applicant.got("MeetingStageReport", "MeetingStageID", 6) != null, 10000));
        // The coach is back at the meeting's details over the lists, and the details now read as
        // proposed.
        assertTrue("details again", App.idle(() -> App.fragment(flow, MeetingsLists.class) != null
                && App.fragment(flow, MeetingDetails.class) != null && App.fragment(flow, MeetingDetails.class).getView() != null, 20000));
        assertTrue(App.text(App.fragment(flow, MeetingDetails.class).getView()).contains(GuiFunctions.GetLabel("ProposedFor")));
        applicant.close();
    }

    @Test
    public void endedByTheCoachWhoWritesTheSummary() throws Exception {
        App.Peer applicant = new App.Peer("applicant@example.com", "applicant123");
        View details = details(applicant, 1);
        details.findViewById(R.id.btEnterMeeting).performClick();
        assertTrue("video page", App.idle(() -> App.fragment(flow, VideoMeeting.class) != null && App.fragment(flow, VideoMeeting.class).getView() != null, 10000));
        // The peer joins 7001 with video only after the coach's video page is up.
        applicant.join(7001, true);

        View end = flow.findViewById(R.id.btToolbarEndSession);
        assertTrue("end shown", App.idle(() -> end.getVisibility() == View.VISIBLE, 5000));
        end.performClick();
        // Ending asks for confirmation in an alert. Its positive button ends the session, which
        // reaches the peer as a SessionStageReport with MeetingStage 18.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("ended", App.idle(() -> applicant.got("SessionStageReport", "MeetingStage", 18) != null, 10000));

        // The summary form is used only once its model has loaded.
        assertTrue("summary", App.idle(() -> App.fragment(flow, MeetingSummary.class) != null && App.fragment(flow, MeetingSummary.class).getView() != null
                && App.fragment(flow, MeetingSummary.class).getModel().get() != null, 10000));
        View form = App.fragment(flow, MeetingSummary.class).getView();
        String[] typed = {"Essays", "A timeline", "Mock interview"};
        int[] fields = {R.id.mainTopics, R.id.toolsGiven, R.id.furtherHelp};
        for (int i = 0; i < 3; i++) {
            // Each field is focused before its text is set, as it would be when a person types
            // into it.
            form.findViewById(fields[i]).requestFocus();
            ((EditText) form.findViewById(fields[i])).setText(typed[i]);
        }
        form.findViewById(R.id.btSave).performClick();

        assertTrue("back to list", App.idle(() -> App.fragment(flow, MeetingSummary.class) == null && App.fragment(flow, MeetingsLists.class) != null
                && App.fragment(flow, MeetingsLists.class).isVisible(), 10000));
        // The peer reads the saved summary from the server, so the check does not rest on what the
        // app shows.
        String saved = applicant.post("/Api/Sessions/GetMeetingSummary", "meetingID=7001");
        assertTrue(saved, saved.contains("Essays") && saved.contains("A timeline") && saved.contains("Mock interview"));
        applicant.close();
    }
}
