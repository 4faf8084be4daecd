/*
 * Drives the app under Robolectric through an applicant's school results, a school's page with its
 * chance ring and actions, and the plans that unlock the results, plus two standalone checks on
 * the wait circles and the bar chart. Most tests sign in, launch the main intent and follow it to
 * an activity kept in the static field a, which the helpers and lambdas read. The @Before step
 * runs first, so each test loads its own results. Accounts made through App.Peer get a nanoTime
 * e-mail, so each run registers a new address.
 */
package com.ralriro.ralriro;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralriro.ralriro.NewPredictorFlow.SchoolPage;
import com.ralriro.ralriro.NewPredictorFlow.SpecificSchoolSelector;
import com.ralriro.ralriro.NewPredictorFlow.Subscription.SubscriptionSelectionPage;
import com.ralriro.ralriro.Payments.StripeForm;
import com.ralriro.ralriro.Utils.DataFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.stripe.android.view.CardMultilineWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applicant's results, a school's page and the plans that unlock the results. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * Activity of the current test, set by results() or by a test's own launch. It is static so
     * the static helpers reach it. The two standalone view tests leave it as it was.
     */
    static FragmentActivity a;

    /**
     * Runs before every test, so each test starts with nothing stored under the results key.
     */
    @Before
    public void newProcess() {
        // As a new process: no other test's user's results held.
        DataFunctions.saveData(Globals.resultsDataName, null);
    }

    /** The seeded applicant (saved Business answers, unpaid) on the results page. */
    static ViewGroup results() throws Exception {
        // Signs in before the launch, so the app starts on the applicant's results and not on the
        // account page a signed-out user gets.
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        // follow waits up to 30 s for the activity the launch ends on. The cast needs it to be a
        // FragmentActivity for App.fragment and the support fragments.
        a = (FragmentActivity) app.follow(30000);
        ViewGroup cards = a.findViewById(R.id.schoolResultsContainer);
        assertNotNull(cards);
        // Cards arrive after the page opens, so the wait ends at the first card or fails after 10
        // s.
        assertTrue(App.idle(() -> cards.getChildCount() > 0, 10000));
        return cards;
    }

    /**
     * Reads each card's title label. It throws if the card has no schoolTitle TextView.
     */
    static String title(View card) {
        return ((TextView) card.findViewById(R.id.schoolTitle)).getText().toString();
    }

    /** Results: the schools as cards, best chance first; unpaid, the rest stay blurred with the unlock button. */
    @Test
    public void resultsShowLockedCards() throws Exception {
        ViewGroup cards = results();
        assertEquals(7, cards.getChildCount());
        // Harbor State and Westbrook both at 97%: in the order the server gives them.
        assertEquals("Harbor State Business program", title(cards.getChildAt(0)));
        assertEquals("Westbrook Business program", title(cards.getChildAt(1)));
        assertEquals("Northfield Business program", title(cards.getChildAt(2)));
        // Unpaid, only the first three cards are open. For i = 0..2 the blur is gone and the text
        // shown; from i = 3 on (e.g. i = 4) the blur shows and the text is gone. The unlock button
        // shows on all seven.
        for (int i = 0; i < 7; i++) {
            View card = cards.getChildAt(i);
            assertEquals(View.VISIBLE, card.findViewById(R.id.btUnlockResults).getVisibility());
            assertEquals(i < 3 ? View.GONE : View.VISIBLE, card.findViewById(R.id.blurredImage).getVisibility());
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, card.findViewById(R.id.textResultsSection).getVisibility());
        }
        // A blurred card opens nothing.
        cards.getChildAt(4).performClick();
        // The condition never holds, so the click gets the full 500 ms in which a school page
        // would have had time to open.
        App.idle(() -> false, 500);
        assertEquals(null, App.fragment(a, SchoolPage.class));
    }

    /** Two shown schools in one group (Engineering, no target school): the higher chance first, Riverside 97% above Eastport 90%. */
    @Test
    public void shownSchoolsHigherChanceFirst() throws Exception {
        // A fresh address each run, so the registration below creates an account with only the
        // answers posted next.
        String email = "order" + System.nanoTime() + "@example.com";
        App.Peer peer = new App.Peer(email, "order123");
        peer.post("/Api/Account/RegisterPostPartial", "emailAddress=" + email + "&password=order123");
        // Posts field 2 with a GPA of 3.0 out of 4.0, URL-encoded as the form body needs.
        peer.post("/Api/Predictor/SaveWizardData", "fieldID=2&data=" + java.net.URLEncoder.encode("{\"GPA\":3.0,\"GPAMax\":4.0}", "UTF-8"));
        App.signIn(email, "order123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        a = (FragmentActivity) app.follow(30000);
        ViewGroup cards = a.findViewById(R.id.schoolResultsContainer);
        // Waits for exactly five cards, not just any card, so the order check below never reads a
        // half-filled list.
        assertTrue(App.idle(() -> cards.getChildCount() == 5, 10000));
        assertEquals("Riverside Engineering program", title(cards.getChildAt(0)));
        assertEquals("Eastport Engineering program", title(cards.getChildAt(1)));
    }

    /** The rate prompt: on the app's second run, the results shown twice bring AppRate's dialog. */
    @Test
    public void ratePromptOnSecondRun() throws Exception {
        // Makes this the app's second run, which the rate prompt needs.
        App.restart();
        results();
        // Waits 21 s past the first showing, more than the 20 s delay, and still there is no
        // prompt: one showing is not enough.
        App.idle(() -> false, 21000);
        assertNull(rateDialog());
        // Leaving for the news feed and coming back shows the results a second time.
        a.findViewById(R.id.btToolBarNewsfeed).performClick();
        App.idle(() -> false, 2000);
        a.findViewById(R.id.btToolBarMyRalriRo).performClick();
        // The prompt may come as late as 20 s after the second showing, hence the 30 s limit.
        assertTrue(App.idle(() -> rateDialog() != null, 30000));
    }

    /** The rate prompt on the second run comes 20 s after the results are shown: results left and shown again within them bring none sooner. */
    @Test
    public void ratePromptWaitsForResultsShownLast() throws Exception {
        App.restart();
        results();
        // Makes two round trips, each 2 s on the news feed and 2 s back on the results, so the
        // results are shown three times in all.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.btToolBarNewsfeed).performClick();
            App.idle(() -> false, 2000);
            a.findViewById(R.id.btToolBarMyRalriRo).performClick();
            // idleFor advances the main looper's clock by 2 s and runs whatever falls due.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        // 19 s after the results were last shown: no prompt from their earlier showings.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(17));
        // The first two showings lie at least 23 s back, so a prompt timed from either would be
        // past its 20 s by now.
        assertNull(rateDialog());
    }

    /**
     * Returns the view with the text "rate it" in the newest dialog while that dialog shows, else
     * null. Only the newest dialog is looked at, so an older one still open goes unseen.
     */
    static View rateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? App.withText(d.getWindow().getDecorView(), "rate it") : null;
    }

    /** School page: chance, category, improvement, apply now, interested, coaches and another school. */
    @Test
    public void schoolPage() throws Exception {
        ViewGroup cards = results();
        // Westbrook's card, the second at 97%.
        cards.getChildAt(1).performClick();
        assertTrue(App.idle(() -> App.fragment(a, SchoolPage.class) != null, 5000));
        View page = App.fragment(a, SchoolPage.class).getView();
        // The results section shows once the school's data has loaded, and the checks below need
        // it.
        assertTrue(App.idle(() -> page.findViewById(R.id.resultsSection).getVisibility() == View.VISIBLE, 10000));
        // The chance's ring, drawn frame by frame until it settles, ends at the chance's angle.
        View chart = page.findViewById(R.id.roundChart);
        // Holds the last two sweep angles drawn, newest first. The unequal starting values keep
        // the check below from passing before any arc is drawn.
        float[] sweep = {-1, -2};
        // A canvas that only records each arc's sweep instead of drawing it.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(android.graphics.RectF oval, float start, float sweepAngle, boolean useCenter, android.graphics.Paint paint) {
                // Shifts the previous newest sweep down before storing the new one.
                sweep[1] = sweep[0];
                sweep[0] = sweepAngle;
            }
        };
        // Each poll draws one frame. The wait ends when the last two arcs recorded have the same
        // sweep, e.g. 120 then 120 once the ring stops growing.
        assertTrue(App.idle(() -> { chart.draw(frame); return sweep[0] == sweep[1]; }, 10000));
        // getDeclaredField looks only at the chart's own class, so the private angle field must be
        // declared there for this read to work.
        java.lang.reflect.Field angle = chart.getClass().getDeclaredField("angle");
        angle.setAccessible(true);
        assertEquals(angle.getFloat(chart), sweep[0], 0.001f);
        assertEquals("Safety school", ((TextView) page.findViewById(R.id.lblCategory)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.resultsLabel)).getText().toString().contains("Westbrook"));
        assertNotNull(App.withText(page, "Tuition: $38,000"));
        assertTrue(App.idle(() -> App.withText(page.findViewById(R.id.coachBrowserContainer), "Dana") != null, 10000));

        page.findViewById(R.id.btApplyNow).performClick();
        Intent[] apply = {null};
        // The array lets the lambda keep the intent it takes. Each poll takes the next started
        // activity until there is one.
        assertTrue(App.idle(() -> (apply[0] = shadowOf(a).getNextStartedActivity()) != null, 5000));
        // The started activity's data is the apply link for school 4, with a campaign tag after
        // it.
        assertTrue(apply[0].getDataString().startsWith("https://example.com/apply?school=4&utm_campaign="));

        page.findViewById(R.id.btInterested).performClick();
        assertTrue(App.idle(() -> "Thank you! We will be in touch.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Once the interest is sent, the section is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.interestedSection).getVisibility());

        page.findViewById(R.id.btSpecificSchool).performClick();
        assertTrue(App.idle(() -> App.fragment(a, SpecificSchoolSelector.class) != null, 5000));
        SpecificSchoolSelector selector = App.fragment(a, SpecificSchoolSelector.class);
        AutoCompleteTextView school = selector.getView().findViewById(R.id.acSchool);
        // The school list must load before the field can suggest anything.
        assertTrue(App.idle(() -> school.getAdapter() != null && school.getAdapter().getCount() > 0, 5000));
        // A first pick, changed for another before the submit: the second is the one taken.
        school.requestFocus();
        school.setText("Harbor");
        assertTrue(App.idle(() -> school.getAdapter().getCount() == 1, 5000));
        // A ListView over the field's adapter is passed to the listener as the parent, so the
        // listener can read item 0 from the suggestions.
        android.widget.ListView first = new android.widget.ListView(a);
        first.setAdapter((android.widget.ListAdapter) school.getAdapter());
        school.getOnItemClickListener().onItemClick(first, null, 0, 0);
        // A second pick replaces the first, and the submit must take this one, Pinecrest.
        school.requestFocus();
        school.setText("Pine");
        assertTrue(App.idle(() -> school.getAdapter().getCount() == 1, 5000));
        // A tap on the one suggestion left.
        android.widget.ListView suggestions = new android.widget.ListView(a);
        suggestions.setAdapter((android.widget.ListAdapter) school.getAdapter());
        school.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        selector.getView().findViewById(R.id.btSubmit).performClick();
        // Waits for a school page whose view differs from the Westbrook page.
        assertTrue(App.idle(() -> App.fragment(a, SchoolPage.class) != null && App.fragment(a, SchoolPage.class).getView() != page, 5000));
        assertEquals("Pinecrest University", ((TextView) a.findViewById(R.id.pageTitle)).getText().toString());
        View other = App.fragment(a, SchoolPage.class).getView();
        // The new page's results load separately, so its label is waited for.
        assertTrue(App.idle(() -> ((TextView) other.findViewById(R.id.resultsLabel)).getText().toString().contains("Pinecrest"), 10000));
    }

    /** Plans: unlock opens the plans; a plan with the student discount goes to the card form; unpaid, the app shows the failure. */
    @Test
    public void plansPaymentFailsAndStaysLocked() throws Exception {
        ViewGroup cards = results();
        // Unlock on the first card, an open one, still leads to the plans.
        cards.getChildAt(0).findViewById(R.id.btUnlockResults).performClick();
        assertTrue(App.idle(() -> App.fragment(a, SubscriptionSelectionPage.class) != null, 5000));
        ViewGroup plans = a.findViewById(R.id.subscriptionsContainer);
        assertTrue(App.idle(() -> plans.getChildCount() == 2, 10000));
        // The plan's title in the headline style: 18sp.
        assertEquals(18 * a.getResources().getDisplayMetrics().scaledDensity, ((TextView) App.withText(plans, "Full results")).getTextSize(), 0.01f);
        // The plan with ID 5 comes chosen.
        assertEquals("All your school results with improvement tips", ((TextView) a.findViewById(R.id.lblSubscriptionDescription)).getText().toString());
        ((CheckBox) a.findViewById(R.id.chkStudent)).setChecked(true);
        // With the student box ticked, submit opens the card form for the plan chosen above.
        a.findViewById(R.id.btSubmit).performClick();
        assertTrue(App.idle(() -> App.fragment(a, StripeForm.class) != null, 5000));
        Dialog form = App.fragment(a, StripeForm.class).getDialog();
        // The pay button shows the discounted price.
        assertEquals("Order ($26.1)", ((Button) form.findViewById(R.id.btPay)).getText().toString());
        CardMultilineWidget card = form.findViewById(R.id.stripeCardWidget);
        // Card number, expiry, CVC and postal code, in the order of the widget's visible fields.
        String[] typed = {"4242424242424242", "12/30", "123", "12345"};
        java.util.List<View> fields = new java.util.ArrayList<>();
        // Collects visible fields only, in layout order, so hidden ones take no value.
        collectEditTexts(card, fields);
        // The loop is bounded by both lists, so if the widget shows fewer than four fields, the
        // last values are left untyped.
        for (int i = 0; i < fields.size() && i < typed.length; i++) ((android.widget.EditText) fields.get(i)).setText(typed[i]);
        form.findViewById(R.id.btPay).performClick();
        // For this unpaid account the payment fails, and the app shows its general failure
        // message.
        assertTrue(App.idle(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()), 30000));
        a.findViewById(R.id.btToolBarMyRalriRo).performClick();
        ViewGroup again = a.findViewById(R.id.schoolResultsContainer);
        // && binds tighter than ||. The wait ends when either the container found right after the
        // click or a fresh lookup has cards.
        assertTrue(App.idle(() -> again != null && again.getChildCount() > 0 || a.findViewById(R.id.schoolResultsContainer) != null
                && ((ViewGroup) a.findViewById(R.id.schoolResultsContainer)).getChildCount() > 0, 10000));
        ViewGroup now = a.findViewById(R.id.schoolResultsContainer);
        // Card 4, blurred before, stays blurred: the failed payment unlocked nothing.
        assertEquals(View.VISIBLE, now.getChildAt(4).findViewById(R.id.blurredImage).getVisibility());
    }

    /** The wait circles, shown and then taken off the screen, stop turning. */
    @Test
    public void waitCirclesStopOnceRemoved() throws Exception {
        // A plain activity gives the circles a window to be attached to and removed from.
        android.app.Activity screen = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        android.widget.FrameLayout root = new android.widget.FrameLayout(screen);
        screen.setContentView(root);
        com.ralriro.ralriro.GuiElements.CirclesWaitView circles = new com.ralriro.ralriro.GuiElements.CirclesWaitView(screen);
        root.addView(circles);
        // Drawn once, then given 200 ms on screen before removal.
        circles.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)));
        App.idle(() -> false, 200);
        root.removeView(circles);
        // startPosition, read by reflection, holds the turn. It must not change in the 500 ms
        // after removal, with no tolerance.
        java.lang.reflect.Field turn = circles.getClass().getDeclaredField("startPosition");
        turn.setAccessible(true);
        float at = turn.getFloat(circles);
        App.idle(() -> false, 500);
        assertEquals(at, turn.getFloat(circles), 0);
    }

    /** A bar chart's growth ends with each bar at its value. */
    @Test
    public void barChartGrowsToItsValues() {
        // A 200 px wide, 0 px high chart with one bar, Chance at 80.0, never added to a window.
        com.ralriro.ralriro.GuiElements.GTBarChart chart = new com.ralriro.ralriro.GuiElements.GTBarChart(org.robolectric.RuntimeEnvironment.getApplication());
        chart.setLayoutParams(new ViewGroup.LayoutParams(200, 0));
        chart.init(new java.util.ArrayList<>(java.util.Arrays.asList(new com.ralriro.ralriro.Models.KeyValue("Chance", 80.0))));
        App.idle(() -> false, 1000);
        // precentage, read directly, must have reached exactly 100 within the second.
        assertEquals(100, chart.precentage, 0);
    }

    /**
     * Walks the tree depth-first in child order, so fields come out in layout order. Only each
     * field's own visibility is checked, so a visible field inside a hidden group is still
     * collected.
     */
    static void collectEditTexts(View v, java.util.List<View> out) {
        if (v instanceof android.widget.EditText && v.getVisibility() == View.VISIBLE) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectEditTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
