/*
 * Drives a guest booking end to end under Robolectric. It first saves applicant answers with no
 * email and reloads the user info, then launches the app and goes from the toolbar's meet-coach
 * button straight to the time page. There it books a free 11:00 AM slot twenty days ahead and
 * gives an email address. Each step waits with App.idle for the next fragment before tapping, so
 * the taps follow the screens in order, and the last check matches the meeting details against the
 * chosen day.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.ralriro.ralriro.FlowApplicant.ApplicantPlaceOrder;
import com.ralriro.ralriro.FlowApplicant.CoachServiceList;
import com.ralriro.ralriro.FlowApplicant.MeetCoachSelectedItem;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.Meetings.MeetingDetails;
import com.ralriro.ralriro.NewPredictorFlow.EmailForm;
import com.ralriro.ralriro.Server.GlobalsWrapper;
import com.ralriro.ralriro.Utils.Globals;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An applicant with no meetings and no e-mail yet (saved answers only) books a free meeting. */
@RunWith(RobolectricTestRunner.class)
public class GuestBookingTest {

    @Test
    public void guestGoesStraightToTimeAndGivesEmail() throws Exception {
        // A one-element array lets the lambdas, which can only capture effectively final locals,
        // set the flag. Both LoadUserInfo callbacks set it, so the wait below ends on success and
        // on failure alike.
        boolean[] done = {false};
        GlobalsWrapper.saveApplicantData("Guest", "Israel", null, null, null, null, null, null, 0, null)
                .continueWith(task -> { Globals.LoadUserInfo(r -> done[0] = true, r -> done[0] = true); return null; });
        // The app is launched only after the saved answers have been reloaded, so it starts as
        // this guest.
        App.idle(() -> done[0], 20000);
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        flow.findViewById(R.id.btToolBarMeetCoach).performClick();
        App.idle(() -> App.fragment(flow, MeetCoachSelectedItem.class) != null, 20000);
        flow.findViewById(R.id.btMeetCoach).performClick();
        App.idle(() -> App.fragment(flow, SetTimeForMeeting.class) != null, 20000);
        // With no meetings yet, the flow skips the service list, so no CoachServiceList fragment
        // may exist once the time page shows.
        assertNull(App.fragment(flow, CoachServiceList.class));
        DateTime day = new DateTime().plusDays(20);  // often in the next month (today: January)
        BookingTest.time(flow, day, "11:00 AM");
        flow.findViewById(R.id.btNext).performClick();
        App.idle(() -> App.fragment(flow, ApplicantPlaceOrder.class) != null, 5000);
        // Chooses the free meeting; with no email on file, the email form is expected to come
        // next.
        flow.findViewById(R.id.btFree).performClick();
        App.idle(() -> App.fragment(flow, EmailForm.class) != null, 5000);
        EmailForm form = App.fragment(flow, EmailForm.class);
        assertTrue(App.text(form.getView()).contains("We will send the meeting details to this email address."));
        // nanoTime makes the address differ on each run, so repeated runs do not reuse one
        // address.
        String email = "guest" + System.nanoTime() + "@example.com";
        ((EditText) form.getView().findViewById(R.id.txtEmailAddress)).setText(email);
        form.getView().findViewById(R.id.btSubmit).performClick();
        App.idle(() -> App.fragment(flow, MeetingDetails.class) != null, 20000);
        String meeting = App.text(App.fragment(flow, MeetingDetails.class).getView());
        // The day is formatted with the pattern the details page is expected to use, and the full
        // text is the assert message so a failure shows what was displayed.
        assertTrue(meeting, meeting.contains("Proposed for " + day.toString("EEEE, MMM dd") + ", 11:00 AM"));
    }
}
