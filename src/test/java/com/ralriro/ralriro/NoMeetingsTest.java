/*
 * Registers a new applicant through a second client, signs in as them, opens My meetings from the
 * drawer and checks that the empty state is shown. The e-mail carries System.nanoTime(), so each
 * run signs in as an account no earlier run has used, and that account has no meetings.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.ralriro.ralriro.FlowApplicant.ApplicantNoMeetingFragment;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralriro.ralriro.MeetingsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My meetings for a new applicant with none: the empty state. Its own JVM, as another user than MeetingsTest's. */
@RunWith(RobolectricTestRunner.class)
public class NoMeetingsTest {

    @Test
    public void noMeetingsYet() throws Exception {
        String email = "nomeetings" + System.nanoTime() + "@example.com";
        new App.Peer("coach@example.com", "coach123").post("/Api/Account/RegisterPostPartial", "emailAddress=" + email + "&password=secret123");
        App.signIn(email, "secret123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        // follow waits up to 30 seconds for the activity the launch leads to; the cast expects the
        // flow activity, not the sign-in or account screen.
        PredictorFlow flow = (PredictorFlow) app.follow(30000);
        NavigationView nav = flow.findViewById(R.id.nav_view);
        // Calls the drawer's listener directly with the menu item, as a tap would, without opening
        // the drawer.
        flow.onNavigationItemSelected(nav.getMenu().findItem(R.id.navMyRalriRo));
        // The progress bar must be GONE as well as the container visible, so the check passes only
        // once loading has ended and not on a state drawn while meetings still load.
        assertTrue("empty", App.idle(() -> flow.findViewById(R.id.noMeetingsContainer) != null
                && flow.findViewById(R.id.noMeetingsContainer).getVisibility() == View.VISIBLE
                && flow.findViewById(R.id.loadingMeetingsProgressBar).getVisibility() == View.GONE, 20000));
        assertTrue(App.fragment(flow, ApplicantNoMeetingFragment.class).isVisible());
        assertTrue(App.withText(flow.findViewById(R.id.noMeetingsContainer), GuiFunctions.GetLabel("NoMeetingsYet")) != null);
        // The shared rows helper from MeetingsTest must report -1 for the upcoming-meetings
        // container, the value this test expects when no upcoming list is filled.
        assertEquals(-1, rows(flow, R.id.upcomingMeetingsContainer));
    }
}
