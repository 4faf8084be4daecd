/*
 * Tests the applicant's My meetings lists, with a coach acting through App.Peer on the other side.
 * Each test resets the server data through the peer. myMeetings() then grants media permissions,
 * signs in, launches the app, opens My meetings from the drawer and waits for two upcoming rows.
 * rows(), tab() and openRow() read and drive the three tab lists. One test checks a meeting moved
 * by the coach's stage report, and the other cancels a meeting with a reason from its details
 * page.
 */
package com.ralriro.ralriro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralriro.ralriro.FlowApplicant.ApplicantCancelMeetingPopup;
import com.ralriro.ralriro.FlowApplicant.ApplicantReasonForCancelation;
import com.ralriro.ralriro.Meetings.MeetingDetails;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applicant's meetings (the app) with the coach as the other side (App.Peer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MeetingsTest {

    static int rows(Activity a, int id) {
        RecyclerView r = a.findViewById(id);
        // Returns -1 when the list is missing, has no adapter or is hidden, so a list outside the
        // selected tab reads -1 rather than its item count.
        return r == null || r.getAdapter() == null || r.getVisibility() != View.VISIBLE ? -1 : r.getAdapter().getItemCount();
    }

    /** Taps the row at that position of the upcoming list (latest first), scrolled into view. */
    static void openRow(Activity a, int position) {
        RecyclerView upcoming = a.findViewById(R.id.upcomingMeetingsContainer);
        // Scrolling first lets the recycler bind the row, because a position off screen has no
        // view holder yet.
        upcoming.scrollToPosition(position);
        assertTrue("row " + upcoming.getHeight() + " " + upcoming.getChildCount(), App.idle(() -> upcoming.findViewHolderForAdapterPosition(position) != null, 5000));
        upcoming.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.meetingClickableLayout).performClick();
    }

    /** Taps that tab (0 Upcoming, 1 Ended, 2 Canceled) of the lists' tab strip. */
    static void tab(Activity a, int index) {
        View tabs = a.findViewById(R.id.tabSelector);
        // Draws the strip once into an offscreen bitmap before it is touched. Each side is at
        // least 1 pixel because createBitmap rejects zero sizes.
        tabs.draw(new Canvas(Bitmap.createBitmap(Math.max(tabs.getWidth(), 1), Math.max(tabs.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        // Touches the middle of that tab's third of the width: for index 1 on a 300-pixel strip, x
        // = 1.5 * 300 / 3 = 150.
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (index + 0.5f) * tabs.getWidth() / 3, 1, 0));
        // A fixed 200 ms pause for the tab change to settle, since the condition is never true.
        App.idle(() -> false, 200);
    }

    /** (After a reset of the stand-in.) Signs the applicant in, starts the app and opens My meetings from the drawer; the lists have loaded. */
    static PredictorFlow myMeetings() throws Exception {
        // Camera and audio permissions are granted up front, so no permission request interrupts
        // the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        PredictorFlow flow = (PredictorFlow) app.follow(30000);
        NavigationView nav = flow.findViewById(R.id.nav_view);
        // Calls the activity's drawer listener directly instead of tapping the drawer.
        flow.onNavigationItemSelected(nav.getMenu().findItem(R.id.navMyRalriRo));
        // The reset data is expected to give two upcoming meetings, so reaching that count means
        // the lists have loaded.
        assertTrue("lists", App.idle(() -> rows(flow, R.id.upcomingMeetingsContainer) == 2, 20000));
        return flow;
    }

    @Test
    public void myMeetingsByStageAndMovedByStageReport() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        coach.post("/Api/Test/Reset", "");
        PredictorFlow flow = myMeetings();
        assertTrue(App.fragment(flow, MeetingsLists.class).isVisible());
        // Only the selected tab's list shows.
        assertEquals(-1, rows(flow, R.id.passedMeetingsContainer));
        tab(flow, 1);
        assertEquals(1, rows(flow, R.id.passedMeetingsContainer));
        assertEquals(-1, rows(flow, R.id.upcomingMeetingsContainer));
        tab(flow, 2);
        assertEquals(1, rows(flow, R.id.canceledMeetingsContainer));

        // The coach declines 7002 and reports it on the hub: the applicant's list moves it.
        coach.post("/Api/MarketPlace/DeclineMeetingJson", "meetingID=7002");
        // The coach joins meeting 7002's hub before reporting, so the report goes out on that
        // meeting's connection.
        coach.join(7002, false);
        coach.call("reportMeetingStageChanged", 7002);
        // The canceled list grows from one row to two, while the Upcoming list, not selected,
        // reads -1.
        assertTrue("moved", App.idle(() -> rows(flow, R.id.canceledMeetingsContainer) == 2, 20000));
        assertEquals(-1, rows(flow, R.id.upcomingMeetingsContainer));
        tab(flow, 0);
        // Back on Upcoming, one meeting is left once 7002 has moved.
        assertEquals(1, rows(flow, R.id.upcomingMeetingsContainer));
        coach.close();
    }

    @Test
    public void detailsCancelWithReason() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        coach.post("/Api/Test/Reset", "");
        PredictorFlow flow = myMeetings();
        coach.join(7002, false);

        // Latest first: the upcoming list's first row is 7002, waiting for confirmation.
        openRow(flow, 0);
        assertTrue("details", App.idle(() -> App.fragment(flow, MeetingDetails.class) != null && App.fragment(flow, MeetingDetails.class).getView() != null, 10000));
        View details = App.fragment(flow, MeetingDetails.class).getView();
        // A meeting still waiting for confirmation must not offer the enter button.
        assertEquals(View.GONE, details.findViewById(R.id.btEnterMeeting).getVisibility());
        details.findViewById(R.id.btCancelMeeting).performClick();

        assertTrue("popup", App.idle(() -> App.fragment(flow, ApplicantCancelMeetingPopup.class) != null, 10000));
        App.fragment(flow, ApplicantCancelMeetingPopup.class).getView().findViewById(R.id.btActuallyCancel).performClick();
        assertTrue("reason", App.idle(() -> App.fragment(flow, ApplicantReasonForCancelation.class) != null
                && App.fragment(flow, ApplicantReasonForCancelation.class).getView() != null, 10000));
        View reason = App.fragment(flow, ApplicantReasonForCancelation.class).getView();
        ((EditText) reason.findViewById(R.id.txtReason)).setText("Exam moved");
        reason.findViewById(R.id.btSave).performClick();

        // Canceled on the server, with the app's own messages, and the coach hears of it.
        assertTrue("saved", App.idle(() -> {
            // A failed request counts as "not yet", so the wait keeps polling instead of failing.
            // This check takes statusID 2 as canceled.
            try { return coach.post("/Api/Calendar/GetMeeting", "meetingID=7002").contains("\"statusID\":2"); } catch (Exception e) { return false; }
        }, 10000));
        assertTrue(ShadowToast.showedToast(GuiFunctions.GetLabel("MeetingCanceled")));
        assertTrue(ShadowToast.showedToast(GuiFunctions.GetLabel("ThankYou")));
        // The coach's hub connection must get a MeetingStageReport for meeting 7002.
        assertTrue("told", App.idle(() -> coach.got("MeetingStageReport", "MeetingID", 7002) != null, 10000));
        coach.close();
    }
}
