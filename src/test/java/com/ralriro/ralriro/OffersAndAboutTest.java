/*
 * Drives the seeded applicant's app through the offers lists, the about us page, a web page for an
 * outside link, and affiliate links, checking what each page shows and which intent a click
 * starts. Every test begins with start, which signs in before launching and waits for the flow
 * activity. The helpers find a page by fragment class among the visible fragments, wait for lists
 * to fill, and read the next started activity from Robolectric's shadow. A click is judged by the
 * Intent it starts; only the in-app coach link is then actually started, through app.start.
 */
package com.ralriro.ralriro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralriro.ralriro.Affiliates.AffiliatesList;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.NewPredictorFlow.AboutUsFragment;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.NewPredictorFlow.OffersFragment;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.NewPredictorFlow.SchoolPage;
import com.ralriro.ralriro.NewPredictorFlow.SchoolResultItem;
import com.ralriro.ralriro.NewPredictorFlow.WebViewPage;
import com.ralriro.ralriro.UserProfile.CoachPublicProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applicant's offers, about us, web page and affiliates, signed in as the seeded applicant. */
@RunWith(RobolectricTestRunner.class)
public class OffersAndAboutTest {
    /**
     * An instance field, so each test method, run on its own JUnit instance, launches through its
     * own App.
     */
    App app = new App();

    PredictorFlow start(Intent intent) throws Exception {
        // Sign-in comes before the launch so the launched flow opens as the applicant rather than
        // on the account page.
        App.signIn("applicant@example.com", "applicant123");
        app.launch(intent);
        return (PredictorFlow) app.follow(30000);
    }

    /** The shown page of that class (its view made), or null. */
    static <T extends Fragment> T page(FragmentActivity a, Class<T> cls) {
        // Returns the first match in the fragment manager's order; a fragment without a view or
        // not visible, such as one kept on the back stack, is skipped, so callers get only the
        // page on screen.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && f.getView() != null && f.isVisible()) return cls.cast(f);
        return null;
    }

    static void drawer(PredictorFlow flow, int item) {
        // Passes the menu item straight to the activity's drawer listener, as a tap on that item
        // would.
        flow.onNavigationItemSelected(((NavigationView) flow.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /** The next activity the app starts, waited for. */
    static Intent started(Activity a) {
        // A one-element array lets the lambda store the intent, since a captured local must be
        // effectively final.
        Intent[] next = {null};
        // getNextStartedActivity takes each started intent off the shadow's queue, so successive
        // calls see successive clicks; if 15 seconds pass with none, null is returned and the
        // caller's next call on it throws.
        App.idle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 15000);
        return next[0];
    }

    static ListView offers(FragmentActivity a, Class<? extends Fragment> cls) {
        // Null when the page is not shown yet, so the method can serve as a wait condition.
        Fragment f = page(a, cls);
        ListView l = f == null ? null : f.getView().findViewById(R.id.affiliatesListView);
        // At least two rows are required because the results-page test clicks row 1; with one row
        // or none the list counts as not yet loaded.
        return l != null && l.getChildCount() > 1 ? l : null;
    }

    @Test
    public void offersRecordTheClickAndOpenTheReturnedUrl() throws Exception {
        PredictorFlow flow = start(new Intent(Intent.ACTION_MAIN));
        // On the results page: the second offer.
        assertTrue("results offers", App.idle(() -> offers(flow, ApplicantMainPage.class) != null, 20000));
        // Re-read after the wait, since the lambda's result is not kept.
        ListView list = offers(flow, ApplicantMainPage.class);
        assertTrue(App.text(list.getChildAt(1)).contains("Free essay checklist"));
        list.getChildAt(1).performClick();
        // Only the started intent's data is compared here; the action is checked on the drawer
        // offer below.
        assertEquals(Uri.parse("https://example.com/offers/essays"), started(flow).getData());

        // From the drawer: the first offer.
        drawer(flow, R.id.navOffers);
        assertTrue("offers page", App.idle(() -> offers(flow, OffersFragment.class) != null, 20000));
        // Looked up by OffersFragment now, so the results page's list, if still present, is not
        // picked up.
        list = offers(flow, OffersFragment.class);
        assertTrue(App.text(list.getChildAt(0)).contains("GMAT prep 20% off"));
        list.getChildAt(0).performClick();
        Intent browse = started(flow);
        // ACTION_VIEW means the offer's URL is handed to whatever handles that link rather than to
        // a page inside the app.
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://example.com/offers/gmat"), browse.getData());
    }

    @Test
    public void aboutUsShowsTheTeamTheBoardAndTheVideo() throws Exception {
        PredictorFlow flow = start(new Intent(Intent.ACTION_MAIN));
        drawer(flow, R.id.navAboutUs);
        assertTrue("about us", App.idle(() -> page(flow, AboutUsFragment.class) != null, 10000));
        ViewGroup about = (ViewGroup) page(flow, AboutUsFragment.class).getView();
        // Team and Advisory are read separately so the test can check that a person appears in one
        // section and not the other.
        String team = App.text(about.findViewById(R.id.Team)), board = App.text(about.findViewById(R.id.Advisory));
        assertTrue(team, team.contains("Avery") && team.contains("Blake") && team.contains("Casey") && !team.contains("Devon"));
        assertTrue(board, board.contains("Devon") && board.contains("Emery"));
        // The video is looked for in the text of the whole page, not in a single section.
        assertTrue(App.text(about).contains("Video e7dUCZABum0"));
    }

    @Test
    public void aLinkTheAppDoesNotHandleOpensInTheWebPage() throws Exception {
        // Launching with a VIEW intent for a site path the app does not handle; the test expects
        // the flow to open WebViewPage on it.
        PredictorFlow flow = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ralriro.com/blog/essay-tips")));
        assertTrue("web page", App.idle(() -> page(flow, WebViewPage.class) != null, 10000));
        WebView web = page(flow, WebViewPage.class).getView().findViewById(R.id.webView);
        // The shadow's last loaded URL shows the exact link was loaded, unchanged.
        assertEquals("https://www.ralriro.com/blog/essay-tips", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void affiliatesPageShowsTheSameAfterBack() throws Exception {
        PredictorFlow flow = start(new Intent(Intent.ACTION_MAIN));
        // Goes to the affiliates page through setPage rather than the drawer.
        flow.setPage(com.ralriro.ralriro.Models.GTEnumerators.applicantPages.AFFILIATES);
        // The item fragment must be resumed as well, so the text captured next is of a loaded list
        // and not an empty frame.
        assertTrue("affiliates", App.idle(() -> page(flow, AffiliatesList.class) != null
                && App.fragment(flow, com.ralriro.ralriro.Affiliates.AffiliateItem.class) != null
                && App.fragment(flow, com.ralriro.ralriro.Affiliates.AffiliateItem.class).isResumed(), 20000));
        // Captured before leaving, then compared after Back to show the page comes back the same.
        String shown = App.text(page(flow, AffiliatesList.class).getView());
        drawer(flow, R.id.navAboutUs);
        assertTrue("about us", App.idle(() -> page(flow, AboutUsFragment.class) != null, 10000));
        flow.onBackPressed();
        assertTrue("back", App.idle(() -> page(flow, AffiliatesList.class) != null
                && App.fragment(flow, com.ralriro.ralriro.Affiliates.AffiliateItem.class).isResumed(), 10000));
        assertEquals(shown, App.text(page(flow, AffiliatesList.class).getView()));
    }

    @Test
    public void affiliatesRecordTheClickThenOpenTheLinkOrTheAppPage() throws Exception {
        PredictorFlow flow = start(new Intent(Intent.ACTION_MAIN));
        // The school page offers the field's affiliate in a popup; yes opens it with the token.
        assertTrue("results", App.idle(() -> page(flow, ApplicantMainPage.class) != null
                && ((ViewGroup) flow.findViewById(R.id.schoolResultsContainer)).getChildCount() > 0, 20000));
        ((SchoolResultItem) ((ViewGroup) flow.findViewById(R.id.schoolResultsContainer)).getChildAt(0)).performClick();
        assertTrue("school page", App.idle(() -> page(flow, SchoolPage.class) != null, 10000));
        // The popup is read from Robolectric's record of the latest alert dialog, which must also
        // be showing.
        assertTrue("popup", App.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GMAT prep course", shadowOf(popup).getMessage().toString());
        // The positive button accepts the offer.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String url = started(flow).getDataString();
        // The regex requires a gtToken query value of gt followed by word characters, so the test
        // passes whatever token the server issues.
        assertTrue(url, url.matches("https://example.com/gmat-prep\\?gtToken=gt\\w+"));

        // The meetings list's buttons: an outside link opens with the token, an app link in the app.
        drawer(flow, R.id.navMyRalriRo);
        assertTrue("buttons", App.idle(() -> page(flow, MeetingsLists.class) != null
                && ((ViewGroup) flow.findViewById(R.id.affiliates)).getChildCount() == 3, 20000));
        ViewGroup buttons = flow.findViewById(R.id.affiliates);
        // Child 2, labelled Compare, is the outside link; child 1 below is the in-app link.
        assertTrue(App.text(buttons.getChildAt(2)).contains("Compare"));
        buttons.getChildAt(2).performClick();
        url = started(flow).getDataString();
        assertTrue(url, url.matches("https://example.com/loans\\?gtToken=gt\\w+"));
        buttons.getChildAt(1).performClick();
        Intent inApp = started(flow);
        // The in-app link targets the flow activity itself rather than a browser.
        assertEquals(PredictorFlow.class.getName(), inApp.getComponent().getClassName());
        // That intent is started for real so the resulting activity can be checked for the coach's
        // profile.
        PredictorFlow profile = (PredictorFlow) app.start(inApp);
        assertTrue("coach profile", App.idle(() -> page(profile, CoachPublicProfile.class) != null
                && App.text(page(profile, CoachPublicProfile.class).getView()).contains("Admissions consultant, former MBA admissions reader"), 15000));
    }
}
