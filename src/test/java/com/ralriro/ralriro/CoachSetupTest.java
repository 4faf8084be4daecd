/*
 * Walks a newly registered coach through each profile set-up page of the coach flow:
 * questionnaire, education, services, availability and fit. Each test fills a page in, presses
 * Next or Save, then opens the page again from a fresh link to check what comes back from the
 * server. newCoach creates and signs in the account, open and page launch the flow and wait for a
 * page fragment, and the small view helpers type, click and read text. The availability test reads
 * the grid's drawn pixels, which is why NATIVE graphics mode is used, and cell and green depend on
 * W and H matching the bitmap the grid is drawn into. One test checks a required field's error on
 * its own, with no page.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralriro.ralriro.Availability.AvailabilityLayout;
import com.ralriro.ralriro.FlowCoach.AvailabilityEditor;
import com.ralriro.ralriro.FlowCoach.AvailabilityPage;
import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.FlowCoach.CoachQuestionnaire;
import com.ralriro.ralriro.FlowCoach.EducationInfo;
import com.ralriro.ralriro.FlowCoach.FitToApplicants;
import com.ralriro.ralriro.FlowCoach.ServiceItemEditor;
import com.ralriro.ralriro.FlowCoach.Services;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Server.CoachWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The coach's profile set-up pages, each saved and opened again, as a newly registered coach. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoachSetupTest {
    /**
     * Size of the bitmap the availability grid is drawn into; cell works out cell positions from
     * these same numbers.
     */
    static final int W = 700, H = 960;

    /** Registers a new user, makes it a coach through the app's own save call and signs it in. */
    static String newCoach(String name) {
        // nanoTime keeps the address unique, so registration never meets an account from an
        // earlier run.
        String email = "coach" + System.nanoTime() + "@example.com";
        // One-slot array because the lambda can't assign a captured local variable.
        boolean[] done = {false};
        // The coach save runs only after registration succeeds (onSuccessTask); continueWith sets
        // done on any outcome, so the wait below also ends on failure and the assertion checks
        // completion, not success.
        AccountWrapper.registerPostPartial(email, "pw1234", null)
                .onSuccessTask(t -> CoachWrapper.saveCoachUserData(name, "[]", "", "", null, null, null, false, null))
                .continueWith(t -> done[0] = true);
        assertTrue(App.idle(() -> done[0], 20000));
        App.signIn(email, "pw1234");
        return email;
    }

    /** Opens the app from a link to one of the coach's pages. */
    static CoachFlowActivity open(String page) throws Exception {
        App app = new App();
        // The last path segment chooses the page; these tests use questionnaire, educationinfo,
        // meascoach, availability and fit.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/coach/" + page)));
        // follow waits up to 30 s for the activity the link leads to; the cast assumes that
        // activity is the coach flow.
        return (CoachFlowActivity) app.follow(30000);
    }

    static <T extends Fragment> T page(CoachFlowActivity a, Class<T> c) {
        // Waits until the flow's current page is of the wanted class and has made its view, since
        // callers read views straight away.
        assertTrue("page " + c.getSimpleName(), App.idle(() -> c.isInstance(a.currentPage) && a.currentPage.getView() != null, 20000));
        return c.cast(a.currentPage);
    }

    /**
     * Unlike page, searches every fragment of the activity, because editors open beside the
     * current page; if several match, the last one with a view wins.
     */
    static <T extends Fragment> T dialog(CoachFlowActivity a, Class<T> c) {
        // Unchecked cast to get a one-slot holder that the lambda can fill.
        T[] found = (T[]) new Fragment[1];
        App.idle(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (c.isInstance(f) && f.getView() != null) found[0] = c.cast(f);
            return found[0] != null;
        }, 10000);
        // The idle result is ignored; this assertion carries the failure message.
        assertTrue("dialog " + c.getSimpleName(), found[0] != null);
        return found[0];
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void type(Fragment f, int id, String s) {
        ((TextView) f.getView().findViewById(id)).setText(s);
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        // The condition is never true, so this just waits 300 ms for the work the click started.
        App.idle(() -> false, 300);
    }

    /** The text of each row of a list the page builds (rows of text views), one string a row. */
    static String rows(Fragment f, int id) {
        ViewGroup list = f.getView().findViewById(id);
        StringBuilder s = new StringBuilder();
        // Every row ends in a newline, so an empty list gives the empty string.
        for (int i = 0; i < list.getChildCount(); i++) s.append(texts(list.getChildAt(i))).append("\n");
        return s.toString();
    }

    static String texts(View v) {
        // A TextView (buttons included, as Button extends TextView) gives its text plus a bar,
        // e.g. a row with a text and a delete button gives "MSc, Physics, Lakeside College,
        // 2015|X|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        // Groups add their children depth first, in child order; views that are neither give
        // nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void questionnaireIsSavedAndShownAgain() throws Exception {
        newCoach("Ann Lee");
        CoachFlowActivity coach = open("questionnaire");
        CoachQuestionnaire q = page(coach, CoachQuestionnaire.class);
        assertEquals("Ann Lee", text(q, R.id.Name));
        // The coach is already signed in, so the e-mail and password part of the form stays
        // hidden.
        assertEquals(View.GONE, q.getView().findViewById(R.id.emailAndPasswordContainer).getVisibility());
        type(q, R.id.Name, "Ann Marie Lee");
        // The countries suggested for a typed term come with the earliest matches first.
        android.widget.AutoCompleteTextView countries = q.getView().findViewById(R.id.HomeCountries);
        // Waits for the country list to load before typing, so the filter runs on a filled
        // adapter.
        App.idle(() -> countries.getAdapter().getCount() > 0, 5000);
        type(q, R.id.HomeCountries, "an");
        // For "an" the match starts at index 1 in Canada, 2 in France, 3 in Japan and Poland, 4 in
        // Germany and Ireland, 7 in Netherlands and 8 in New Zealand and Switzerland; equal
        // positions come in alphabetical order.
        assertTrue(App.idle(() -> countries.getAdapter().getCount() == 9, 10000));
        String suggested = "";
        for (int i = 0; i < 9; i++) suggested += countries.getAdapter().getItem(i) + "|";
        assertEquals("Canada|France|Japan|Poland|Germany|Ireland|Netherlands|New Zealand|Switzerland|", suggested);
        // Several countries are kept as one comma-separated text and must come back unchanged.
        type(q, R.id.HomeCountries, "France, Spain");
        type(q, R.id.CurrentPosition, "Admissions reader");
        type(q, R.id.BestTip, "Write early");
        // Reaching the education page is the sign that Next went through.
        click(q, R.id.btNext);
        page(coach, EducationInfo.class);

        // A fresh activity from a new link, so the values must come from what was saved, not from
        // the old fragment.
        q = page(open("questionnaire"), CoachQuestionnaire.class);
        assertEquals("Ann Marie Lee|France, Spain|Admissions reader|Write early|",
                text(q, R.id.Name) + "|" + text(q, R.id.HomeCountries) + "|" + text(q, R.id.CurrentPosition) + "|" + text(q, R.id.BestTip) + "|");
    }

    /** A required suggestions field of a category, left empty, says that it is required. */
    @Test
    public void requiredCategoryFieldLeftEmptySaysItIsRequired() {
        // TextInputLayout needs the app's theme, so the field is built in a themed context without
        // any activity.
        android.content.Context c = new android.view.ContextThemeWrapper(org.robolectric.RuntimeEnvironment.getApplication(), R.style.AppTheme);
        android.support.design.widget.TextInputLayout layout = new android.support.design.widget.TextInputLayout(c);
        com.ralriro.ralriro.GuiElements.GTMultiAutoCompleteTextView field = new com.ralriro.ralriro.GuiElements.GTMultiAutoCompleteTextView(c,
                org.robolectric.Robolectric.buildAttributeSet().addAttribute(R.attr.category, "country").addAttribute(R.attr.required, "true").build());
        // The field sits inside a TextInputLayout, which is where its error message shows.
        layout.addView(field);
        // Empty and required, so validation fails.
        assertTrue(!field.validate());
        assertEquals("This field is required", layout.getError().toString());
    }

    @Test
    public void educationItemsAreAddedSavedAndDeleted() throws Exception {
        newCoach("Ben Ross");
        CoachFlowActivity coach = open("educationinfo");
        EducationInfo e = page(coach, EducationInfo.class);
        type(e, R.id.txtSchool, "Lakeside College");
        type(e, R.id.txtDegree, "MSc");
        type(e, R.id.txtField, "Physics");
        type(e, R.id.txtYear, "2015");
        // Each Add button turns the typed fields into a row of its list.
        click(e, R.id.btAddEducation);
        type(e, R.id.txtTitle, "Tutor");
        type(e, R.id.txtInstitute, "Hill School");
        type(e, R.id.txtStartYear, "2015");
        type(e, R.id.txtEndYear, "2019");
        click(e, R.id.btAddJob);
        // A row is the item's parts joined by commas, followed by its X delete button.
        assertEquals("MSc, Physics, Lakeside College, 2015|X|\n", rows(e, R.id.educationList));
        // Next saves both lists and goes on to the services page.
        click(e, R.id.btNext);
        page(coach, Services.class);

        EducationInfo again = page(open("educationinfo"), EducationInfo.class);
        assertEquals("MSc, Physics, Lakeside College, 2015|X|\n", rows(again, R.id.educationList));
        assertEquals("Tutor, Hill School, 2015 - 2019|X|\n", rows(again, R.id.jobsList));
        ((ViewGroup) ((ViewGroup) again.getView().findViewById(R.id.educationList)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(App.idle(() -> rows(again, R.id.educationList).isEmpty(), 10000));

        // A third opening shows the delete was saved and the job item was left alone.
        EducationInfo third = page(open("educationinfo"), EducationInfo.class);
        assertEquals("", rows(third, R.id.educationList));
        assertEquals("Tutor, Hill School, 2015 - 2019|X|\n", rows(third, R.id.jobsList));
    }

    @Test
    public void servicesArePricedWithTheFeeAndSaved() throws Exception {
        newCoach("Cara Diaz");
        // The link segment meascoach leads to the Services page.
        CoachFlowActivity coach = open("meascoach");
        Services s = page(coach, Services.class);
        // Rows are compared only once the loading indicator has gone, so the services are loaded.
        assertTrue(App.idle(() -> s.getView().findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE, 10000));
        ((ViewGroup) s.getView().findViewById(R.id.fixedServices)).getChildAt(1).performClick();
        ServiceItemEditor ed = dialog(coach, ServiceItemEditor.class);
        ed.getView().findViewById(R.id.Price).requestFocus();
        type(ed, R.id.Price, "50");
        // The applicant price is the coach price plus the fee: 50 gives 60.0 here and 25 gives $30
        // below, both the price times 1.2.
        assertEquals("60.0", text(ed, R.id.ApplicantPrice));
        // Toggles this service from Inactive to Active.
        ed.getView().findViewById(R.id.IsActive).performClick();
        click(ed, R.id.btSave);
        // A custom service starts as a 15-minute active video session; only its name and price are
        // set.
        click(s, R.id.btAddCustomService);
        ServiceItemEditor custom = dialog(coach, ServiceItemEditor.class);
        type(custom, R.id.Name, "Essay review");
        custom.getView().findViewById(R.id.Price).requestFocus();
        type(custom, R.id.Price, "25");
        click(custom, R.id.btSave);
        // Each row reads name, duration and price, kind, then state; fixed services come first,
        // then custom ones.
        String shown = "Free intro call|15 minutes for free|A live video session|Inactive|\n"
                + "Admissions strategy session|1 hour for $60|A live video session|Active|\n"
                + "Mock interview|45 minutes for free|A live video session|Inactive|\n"
                + "Essay review|15 minutes for $30|A live video session|Active|\n";
        assertEquals(shown, rows(s, R.id.fixedServices) + rows(s, R.id.additionalServices));
        // Save moves the flow on to the availability page.
        click(s, R.id.btSave);
        page(coach, AvailabilityPage.class);
        // Back to the services page: its new view lists each service once.
        View before = s.getView();
        coach.onBackPressed();
        // Waits for a new view that is visible and loaded, so the comparison isn't made against
        // the old view.
        assertTrue(App.idle(() -> s.getView() != before && s.isVisible()
                && s.getView().findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE, 10000));
        assertEquals(shown, rows(s, R.id.fixedServices) + rows(s, R.id.additionalServices));

        // A new activity shows the services as the server keeps them.
        Services again = page(open("meascoach"), Services.class);
        assertTrue(App.idle(() -> again.getView().findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE, 10000));
        assertEquals(shown, rows(again, R.id.fixedServices) + rows(again, R.id.additionalServices));
    }

    static Bitmap draw(View grid) {
        // A fresh W×H bitmap on every call, so each pixel read sees the grid's latest state.
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(b));
        return b;
    }

    /** A point inside a cell of the grid, beside its centre (where an empty cell's X is). */
    static float[] cell(int day, int hour) {
        // Column width is W less 2 and less W/7, split in 7; row height is H less 2 and less H/32,
        // split in 24. With 700×960, hw ≈ 85.43 and hh ≈ 38.67, so cell(1, 9) is about (150.5,
        // 398.3).
        float hw = (W - 2 - W / 7f) / 7f, hh = (H - 2 - H / 32f) / 24f;
        return new float[]{1 + day * hw + hw * 0.75f, 1 + H / 32f + hour * hh + hh / 2};
    }

    /** Whether the grid shows the hour as available (a green item). */
    static boolean green(View grid, int day, int hour) {
        float[] c = cell(day, hour);
        int px = draw(grid).getPixel((int) c[0], (int) c[1]);
        // A pixel counts as green when it isn't transparent and has more green than red.
        return Color.alpha(px) > 0 && Color.green(px) > Color.red(px);
    }

    static void drag(View grid, int day1, int hour1, int day2, int hour2) {
        float[] a = cell(day1, hour1), b = cell(day2, hour2);
        // The grid is drawn before the first touch event and between the later ones.
        draw(grid);
        // Down on the first cell, a move to the second and up there, 10 ms apart.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        draw(grid);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        draw(grid);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    @Test
    public void availabilityHoursAndBookAheadAreSaved() throws Exception {
        newCoach("Dov Katz");
        CoachFlowActivity coach = open("availability");
        AvailabilityPage p = page(coach, AvailabilityPage.class);
        View preview = p.getView().findViewById(R.id.fakeAvailability);
        // Alpha reaching 1 is taken as the preview having loaded.
        assertTrue(App.idle(() -> preview.getAlpha() == 1f, 10000));
        // A tap on the preview opens the availability editor.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        AvailabilityEditor ed = dialog(coach, AvailabilityEditor.class);
        View grid = ed.getView().findViewById(R.id.availabilityLayout1);
        assertTrue(App.idle(() -> grid.getAlpha() == 1f, 10000));

        // A drag across empty cells makes the whole rectangle available, here days 1 to 2, hours 9
        // to 10.
        drag(grid, 1, 9, 2, 10);
        assertTrue("saved", App.idle(() -> green(grid, 1, 9) && green(grid, 2, 10), 10000));
        // A drag that starts on an available cell removes the cells it covers; day 2 keeps its
        // hours.
        drag(grid, 1, 9, 1, 10);
        assertTrue("removed", App.idle(() -> !green(grid, 1, 9) && !green(grid, 1, 10), 10000));
        assertTrue(green(grid, 2, 9) && green(grid, 2, 10));
        drag(grid, 5, 22, 7, 24);  // on past the last day and hour
        // An end past the grid still selects up to day 6, hour 23.
        assertTrue("edge", App.idle(() -> green(grid, 6, 23), 10000));
        click(ed, R.id.btSave);
        ((Spinner) p.getView().findViewById(R.id.BookAheadInDays)).setSelection(7);
        click(p, R.id.btNext);
        page(coach, FitToApplicants.class);

        AvailabilityPage again = page(open("availability"), AvailabilityPage.class);
        View preview2 = again.getView().findViewById(R.id.fakeAvailability);
        assertTrue(App.idle(() -> preview2.getAlpha() == 1f, 10000));
        // Of these four cells, the reopened preview must show only day 2 at hours 9 and 10.
        assertEquals("false true false true", green(preview2, 1, 9) + " " + green(preview2, 2, 9) + " " + green(preview2, 1, 10) + " " + green(preview2, 2, 10));
        assertEquals(7, ((Spinner) again.getView().findViewById(R.id.BookAheadInDays)).getSelectedItemPosition());
    }

    @Test
    public void fitIsSavedThenTheMeetingsListOpens() throws Exception {
        newCoach("Eli Noor");
        CoachFlowActivity coach = open("fit");
        FitToApplicants f = page(coach, FitToApplicants.class);
        type(f, R.id.Summary, "Ten years in admissions");
        type(f, R.id.MatchDescription, "Law applicants");
        type(f, R.id.txtLanguages, "English, French");
        // Next on the fit page ends set-up in the meetings list, which for a new coach shows its
        // empty message.
        click(f, R.id.btNext);
        assertTrue(texts(page(coach, MeetingsLists.class).getView()).contains("You have no meetings yet"));

        FitToApplicants again = page(open("fit"), FitToApplicants.class);
        assertEquals("Ten years in admissions|Law applicants|English, French",
                text(again, R.id.Summary) + "|" + text(again, R.id.MatchDescription) + "|" + text(again, R.id.txtLanguages));
    }
}
