/*
 * Exercises the coach catalogue: browsing coaches from the toolbar, opening a coach from a web
 * link, the coaches on a school page, and the pager adapter behind the browser's pages. It also
 * checks UserDataModel directly on the COACH JSON: which job and study count as latest, an empty
 * answer, stringifying home countries, and Java serialization. The UI tests sign in, launch the
 * app and wait with App.idle for each fragment before reading its text.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.FlowApplicant.MeetCoachSelectedItem;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.NewPredictorFlow.SchoolPage;
import com.ralriro.ralriro.UserProfile.CoachPublicProfile;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
        // The "\n" after each first name matches that name as a whole line, so "Dana\n" is not
        // satisfied by "Dana Levi" alone.
        String page = App.text(flow.findViewById(R.id.pagesContainer));
        assertTrue(page, page.contains("Dana\n") && page.contains("Omar\n") && page.contains("Sofia\n") && page.contains("Wei\n")
                && page.contains("$65.0 / 60 min") && page.contains("Dana Levi"));
        ((View) App.withText(flow.findViewById(R.id.pagesContainer), "Omar").getParent()).performClick();
        // Waits until the selected-item view shows Omar's full name, which means it has been
        // rebound to him.
        App.idle(() -> App.text(App.fragment(flow, MeetCoachSelectedItem.class).getView()).contains("Omar Haddad"), 5000);
        String selected = App.text(App.fragment(flow, MeetCoachSelectedItem.class).getView());
        assertTrue(selected, selected.contains("Omar Haddad\n") && selected.contains("$50.0 / 45 min")
                && selected.contains("studied Electrical Engineering in Germany"));
        // His profile, then another page, then back: the profile's header shows again.
        App.fragment(flow, MeetCoachSelectedItem.class).getView().findViewById(R.id.btReadMore).performClick();
        assertTrue(App.idle(() -> App.fragment(flow, CoachPublicProfile.class) != null
                && App.text(App.fragment(flow, CoachPublicProfile.class).getView()).contains("$50.0 / 45 min"), 20000));
        CoachPublicProfile profile = App.fragment(flow, CoachPublicProfile.class);
        // The old view is kept so the test can later prove that going back built a new one.
        View before = profile.getView();
        OffersAndAboutTest.drawer((PredictorFlow) flow, R.id.navAboutUs);
        // Waiting until the profile is hidden makes sure About us has replaced it before the back
        // press.
        assertTrue(App.idle(() -> !profile.isVisible(), 10000));
        flow.onBackPressed();
        // A view that differs from the old one means the profile was recreated on return, and the
        // header check below shows it was filled again.
        assertTrue(App.idle(() -> profile.isVisible() && profile.getView() != before, 10000));
        String shown = App.text(profile.getView());
        assertTrue(shown, shown.contains("Engineering PhD, graduate admissions mentor"));
    }

    /** The coach pager's adapter (CoachBrowser's pages): a page removed below the last goes, the next takes its place. */
    @Test
    public void pagerDropsARemovedPage() throws Exception {
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        FragmentActivity a = (FragmentActivity) app.follow(30000);
        android.support.v4.view.ViewPager pager = new android.support.v4.view.ViewPager(a);
        // The pager needs an id because the fragment manager places the adapter's pages in a
        // container found by its id.
        pager.setId(View.generateViewId());
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(pager);
        com.ralriro.ralriro.Base.GTFragmentPagerAdapter adapter = new com.ralriro.ralriro.Base.GTFragmentPagerAdapter(a.getSupportFragmentManager());
        pager.setAdapter(adapter);
        com.ralriro.ralriro.Base.GTFragment first = new com.ralriro.ralriro.NewPredictorFlow.AboutUsFragment(),
                second = new com.ralriro.ralriro.NewPredictorFlow.AboutUsFragment(), third = new com.ralriro.ralriro.NewPredictorFlow.AboutUsFragment();
        adapter.addFragment(first);
        adapter.addFragment(second);
        adapter.addFragment(third);
        // Only the first two pages are awaited, because a pager keeps only the current page and
        // its neighbour alive by default, so the third need not resume.
        App.idle(() -> first.isResumed() && second.isResumed(), 5000);
        // Removing page 0 should move the second fragment into position 0.
        adapter.removeFragmentAt(0);
        // A fixed half-second wait for the pager to redo its pages; the condition is never true.
        App.idle(() -> false, 500);
        assertTrue(first.isDetached());
        // The second fragment's view now sits directly in the pager, so it took the removed page's
        // place.
        assertTrue(second.isAdded() && second.getView().getParent() == pager);
    }

    @Test
    public void coachProfileFromLink() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        // A link with the coach's id should open that coach's public profile directly.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ralriro.com/UserProfile/Coach?id=101")));
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        App.idle(() -> App.fragment(flow, CoachPublicProfile.class) != null
                && App.text(App.fragment(flow, CoachPublicProfile.class).getView()).contains("Dana"), 20000);
        String profile = App.text(App.fragment(flow, CoachPublicProfile.class).getView());
        assertTrue(profile, profile.contains("I read MBA applications") && profile.contains("Northfield University")
                && profile.contains("Dana helped me focus my essays.") && profile.contains("Essay review"));
        View service = App.withText(App.fragment(flow, CoachPublicProfile.class).getView(), "Admissions strategy session");
        ((ViewGroup) service.getParent().getParent()).getChildAt(1).performClick();
        // Booking counts as reached only when the time page exists and the container is visible.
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
        // Waits for the school to appear on the main page, since it can only be tapped once
        // loaded.
        App.idle(() -> App.withText(flow.findViewById(R.id.pagesContainer), "Northfield") != null, 20000);
        App.withText(flow.findViewById(R.id.pagesContainer), "Northfield").performClick();
        App.idle(() -> App.fragment(flow, SchoolPage.class) != null && App.text(App.fragment(flow, SchoolPage.class).getView()).contains("Dana"), 20000);
        String coaches = App.text(App.fragment(flow, SchoolPage.class).getView());
        // Only the coaches tied to Northfield are expected: Dana and Sofia appear and Omar does
        // not.
        assertTrue(coaches, coaches.contains("Dana") && coaches.contains("Sofia") && !coaches.contains("Omar"));
    }

    /** A coach as the server sends it: studies and jobs in no particular order. */
    static final String COACH = "{\"ID\":105,\"Name\":\"Lee Park\",\"HomeCountries\":[\"Korea, Republic of\",\"Canada\"],"
            + "\"Education\":[{\"school\":\"Harbor State University\",\"degree\":\"BA\",\"endDate\":2008},{\"school\":\"Northfield University\",\"degree\":\"MBA\",\"endDate\":2012}],"
            + "\"Jobs\":[{\"title\":\"Analyst\",\"institute\":\"Bank\",\"startDate\":2008},{\"title\":\"Admissions reader\",\"institute\":\"Northfield University\",\"startDate\":2012}]}";

    @Test
    public void coachHistoryShowsLatestJobAndStudy() throws Exception {
        // Studies end in 2008 and 2012 and jobs start in 2008 and 2012, so the latest are the 2012
        // MBA and the Admissions reader.
        UserDataModel coach = new UserDataModel(new JSONObject(COACH), true);
        assertEquals("Admissions reader", coach.RecentJob.title);
        assertEquals("MBA", coach.RecentEducation.degree);
    }

    @Test
    public void emptyServerAnswerGivesEmptyCoach() throws Exception {
        UserDataModel coach = new UserDataModel(new JSONObject());
        // An empty object leaves ID null instead of throwing.
        assertEquals(null, coach.ID);
    }

    @Test
    public void coachWithHomeCountriesStringifiesToJson() throws Exception {
        UserDataModel coach = new UserDataModel(new JSONObject(COACH));
        // The Stringify output is parsed back to read the real JSON array. The first country
        // contains a comma, so a length of 2 shows the names were not split on commas.
        JSONArray countries = new JSONObject(coach.Stringify()).getJSONArray("HomeCountries");
        assertEquals("Korea, Republic of", countries.getString(0));
        assertEquals(2, countries.length());
    }

    @Test
    public void coachFromServerSerializes() throws Exception {
        UserDataModel coach = new UserDataModel(new JSONObject(COACH));
        // The test passes only if writeObject throws nothing, so the whole object graph filled
        // from the JSON must be serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(coach);
    }
}
