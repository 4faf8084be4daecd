package com.ralriro.ralriro;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.FlowApplicant.MeetCoachSelectedItem;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.NewPredictorFlow.SchoolPage;
import com.ralriro.ralriro.UserProfile.CoachPublicProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** An applicant browses the coaches and reads a coach's profile. */
@RunWith(RobolectricTestRunner.class)
public class MeetCoachTest {

    @Test
    public void browseCoaches() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        flow.findViewById(R.id.btToolBarMeetCoach).performClick();
        App.idle(() -> App.fragment(flow, MeetCoachSelectedItem.class) != null, 20000);
        String page = App.text(flow.findViewById(R.id.pagesContainer));
        assertTrue(page, page.contains("Dana\n") && page.contains("Omar\n") && page.contains("Sofia\n") && page.contains("Wei\n")
                && page.contains("$65.0 / 60 min") && page.contains("Dana Levi"));
        ((View) App.withText(flow.findViewById(R.id.pagesContainer), "Omar").getParent()).performClick();
        App.idle(() -> App.text(App.fragment(flow, MeetCoachSelectedItem.class).getView()).contains("Omar Haddad"), 5000);
        String selected = App.text(App.fragment(flow, MeetCoachSelectedItem.class).getView());
        assertTrue(selected, selected.contains("Omar Haddad\n") && selected.contains("$50.0 / 45 min")
                && selected.contains("studied Electrical Engineering in Germany"));
    }

    @Test
    public void coachProfileFromLink() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ralriro.com/UserProfile/Coach?id=101")));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        App.idle(() -> App.fragment(flow, CoachPublicProfile.class) != null
                && App.text(App.fragment(flow, CoachPublicProfile.class).getView()).contains("Dana"), 20000);
        String profile = App.text(App.fragment(flow, CoachPublicProfile.class).getView());
        assertTrue(profile, profile.contains("I read MBA applications") && profile.contains("Northfield University")
                && profile.contains("Dana helped me focus my essays.") && profile.contains("Essay review"));
        View service = App.withText(App.fragment(flow, CoachPublicProfile.class).getView(), "Admissions strategy session");
        ((ViewGroup) service.getParent().getParent()).getChildAt(1).performClick();
        App.idle(() -> App.fragment(flow, SetTimeForMeeting.class) != null
                && flow.findViewById(R.id.container).getVisibility() == View.VISIBLE, 20000);
        assertTrue(App.text(flow.findViewById(R.id.pagesContainer)).contains("Select a date"));
    }

    @Test
    public void schoolPageCoaches() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        App.idle(() -> App.withText(flow.findViewById(R.id.pagesContainer), "Northfield") != null, 20000);
        App.withText(flow.findViewById(R.id.pagesContainer), "Northfield").performClick();
        App.idle(() -> App.fragment(flow, SchoolPage.class) != null && App.text(App.fragment(flow, SchoolPage.class).getView()).contains("Dana"), 20000);
        String coaches = App.text(App.fragment(flow, SchoolPage.class).getView());
        assertTrue(coaches, coaches.contains("Dana") && coaches.contains("Sofia") && !coaches.contains("Omar"));
    }
}
