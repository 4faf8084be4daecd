/*
 * Runs the applicant's predictor questionnaires from the app's start to the saved answers. Each
 * test signs in, as the seeded applicant or a freshly registered one, launches the app into the
 * static activity a, and moves through the flow with small helpers. stepTo presses Next through
 * the questions and fills only those the app holds back, giving fixed answers chosen by field id.
 * The saved result is then read back from the server with savedData, keyed by field id. Views are
 * searched recursively for text, errors and buttons, so the tests do not depend on layout depth.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralriro.ralriro.FlowApplicant.ApplicantMeetCoach;
import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.NewPredictorFlow.FieldsSearchCollection;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFieldSelection;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.BusinessAndEngineering.Question_GMAT;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.BusinessAndEngineering.Question_GMAT_GRE;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.GenericFieldQuestionnaire;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law.Question_AcademicAchievements;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law.Question_OtherActivities;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law.Question_Recommenders;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_GPA;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_School;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Server.PredictorWrapper;
import com.ralriro.ralriro.Managers.currentPredictorManager;
import com.ralriro.ralriro.Utils.DataFunctions;
import com.ralriro.ralriro.Utils.Globals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The applicant's predictor questionnaires, from the app's start to the saved answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    /**
     * Shared by all the helpers; each test's call to start replaces it with that test's activity.
     */
    static FragmentActivity a;

    /**
     * Runs before each test, so every test sees the checkbox form and no leftover predictor data.
     */
    @Before
    public void checkboxForm() {
        // The sub-field question is drawn at random on a first run; the checkbox form is kept.
        DataFunctions.saveData("SUB_FIELD_TYPE", "CHECK");
        // As a new process: no other test's user's answers or results held.
        currentPredictorManager.getInstance().clear();
        // Clears the saved results as well as the in-memory manager, so a new user's start cannot
        // pick up results from an earlier test in this JVM.
        DataFunctions.saveData(Globals.resultsDataName, null);
    }

    /** Signs in a new registered applicant (no saved answers), then starts the app. */
    static void startAsNewUser() throws Exception {
        String email = "q" + System.nanoTime() + "@example.com";
        // The flag is set inside the callback and polled by App.idle; registration's outcome is
        // not checked here.
        boolean[] done = {false};
        AccountWrapper.registerPostPartial(email, "secret123", null).continueWith(t -> done[0] = true);
        App.idle(() -> done[0], 10000);
        App.signIn(email, "secret123");
        start();
    }

    static void start() throws Exception {
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        a = (FragmentActivity) app.follow(30000);
    }

    static <T> T find(Class<T> c) {
        return App.fragment(a, c);
    }

    static void await(Class<? extends Fragment> c) {
        // The failure message includes the page's text, to show which page was on screen instead.
        assertTrue(c.getSimpleName() + " not shown: " + App.text(a.findViewById(R.id.pagesContainer)), App.idle(() -> find(c) != null && find(c).isAdded(), 10000));
    }

    static void click(int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    static GTFullScreenItem question() {
        GTFullScreenItem q = find(GTFullScreenItem.class);
        // A question counts only when added and when the Next button is present, so a page between
        // questions returns null.
        return q != null && q.isAdded() && a.findViewById(R.id.btDown) != null ? q : null;
    }

    /** Presses Next; true when another question (or the questionnaire's end) replaced this one. */
    static boolean next() {
        GTFullScreenItem q = question();
        click(R.id.btDown);
        // Compared by identity: true once a different question, or none, is shown; false after 5
        // seconds means the same question was held, as validation does.
        return App.idle(() -> question() != q, 5000);
    }

    /** Answers what the question holds empty: a text for each empty field, the last choice of a group. */
    static void fill(View v) {
        // Hidden views are skipped along with their children, so questions that are not showing
        // stay unanswered.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText && ((EditText) v).getText().length() == 0) {
            // A view with no id gets the empty name and so the default "5".
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            // Focus moves to the field first, as it would before a user types.
            v.requestFocus();
            ((EditText) v).setText(id.equals("GPA") ? "3.5" : id.equals("GPAMax") ? "4" : id.contains("GMAT") ? "700"
                    : id.contains("GRE") ? "320" : id.contains("TOEFL") ? "105" : id.contains("School") ? "Harbor State"
                    : id.contains("Field") ? "Economics" : id.contains("Degree") || id.contains("Description") ? "BA" : "5");
        }
        // The last button is clicked only when nothing is checked, so choices the app or the test
        // already made are kept.
        if (v instanceof RadioGroup && ((RadioGroup) v).getCheckedRadioButtonId() == -1 && ((RadioGroup) v).getChildCount() > 0)
            ((RadioButton) ((RadioGroup) v).getChildAt(((RadioGroup) v).getChildCount() - 1)).performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fill(((ViewGroup) v).getChildAt(i));
    }

    /** Steps on, answering each question the app holds, until a question of class c shows (null: to the end). */
    static void stepTo(Class<?> c) {
        // Capped at 20 presses; the loop also ends when no question remains, which is the
        // questionnaire's end, or when the wanted class shows.
        for (int n = 0; n < 20 && question() != null && (c == null || !c.isInstance(question())); n++) {
            // Next is tried first without filling, so saved or test-made answers go through
            // unchanged; filling happens only when the question is held.
            if (!next()) {
                fill(question().getView());
                assertTrue("held at " + question().getClass().getSimpleName(), next());
            }
        }
        // Reaching the end without meeting class c fails here.
        if (c != null) assertTrue(c.getSimpleName() + " not reached", c.isInstance(question()));
    }

    static String error(View root) {
        // Depth-first: the first TextInputLayout error met is returned, or null if none is set.
        if (root instanceof TextInputLayout && ((TextInputLayout) root).getError() != null) return ((TextInputLayout) root).getError().toString();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String e = error(((ViewGroup) root).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    static boolean shows(View root, String text) {
        return App.withText(root, text) != null;
    }

    static JSONObject savedData(int fieldID) {
        JSONObject[] r = {null};
        // Null is returned if no reply arrives within 10 seconds.
        PredictorWrapper.GetUserData(fieldID, null).continueWith(t -> r[0] = t.getResult());
        App.idle(() -> r[0] != null, 10000);
        return r[0];
    }

    /** Choose a field: the applicant's saved Business answers are loaded into the Business questionnaire. */
    @Test
    public void chooseFieldLoadsSavedAnswers() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        start();
        await(ApplicantMainPage.class);
        // The stage bar's first dot draws its number inside the dot.
        View dot = ((ViewGroup) a.findViewById(R.id.stageBar)).getChildAt(0);
        float[] at = {-1, -1};
        // A canvas that records where drawText is called stands in for the screen, so the text's
        // position can be checked without reading pixels.
        dot.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                at[0] = x;
                at[1] = y;
            }
        });
        // The y coordinate may equal 60 because drawText is given a baseline, which can sit on the
        // bitmap's bottom edge.
        assertTrue(at[0] + "," + at[1], at[0] > 0 && at[0] < 60 && at[1] > 0 && at[1] <= 60);
        click(R.id.btGoToPredictorFields);
        await(PredictorFieldSelection.class);
        click(R.id.btBusiness);
        // The first question lists the Business sub-fields the server gives (its list comes once they load).
        assertTrue(App.idle(() -> question() != null && shows(question().getView(), "Finance"), 10000));
        // Computer Science is an Engineering sub-field, so its absence shows only Business's list
        // loaded.
        assertFalse(shows(question().getView(), "Computer Science"));
        stepTo(Question_GPA.class);
        // These values come from the seeded applicant's saved Business answers, not from fill.
        assertEquals("3.6", ((EditText) question().getView().findViewById(R.id.GPA)).getText().toString());
        assertEquals("4.0", ((EditText) question().getView().findViewById(R.id.GPAMax)).getText().toString());
    }

    /** Engineering questionnaire: an empty school is held with its message; GRE replaces GMAT; saved, then the results. */
    @Test
    public void engineeringQuestionnaireSavesAndShowsResults() throws Exception {
        startAsNewUser();
        await(PredictorFieldSelection.class);
        click(R.id.btEngineering);
        assertTrue(App.idle(() -> question() != null && shows(question().getView(), "Computer Science"), 10000));
        ((CheckBox) question().getView().findViewById(R.id.gs_checkbox_checkbox)).performClick();
        stepTo(Question_School.class);
        // The school is still empty here, since stepTo stops at a question without filling it;
        // Next is held and the error below appears.
        assertFalse(next());
        assertEquals("This field is required", error(question().getView()));
        // On the way, fill gives the school field "Harbor State", the value checked in the saved
        // data.
        stepTo(Question_GMAT_GRE.class);
        // GRE is chosen first, so fill later puts 320 in the GRE score rather than a GMAT score.
        click(R.id.rdoGRE);
        stepTo(null);
        await(ApplicantMainPage.class);
        assertTrue(App.idle(() -> shows(a.findViewById(R.id.schoolResultsContainer), "Eastport"), 10000));
        // Field id 2 is the one read after the Engineering questionnaire; the Law tests read 3.
        JSONObject saved = savedData(2);
        assertEquals("Harbor State", saved.optString("SchoolOfOriginName"));
        assertEquals(320, saved.optInt("GREScore"));
        assertTrue(saved.isNull("GMATScore") || saved.optInt("GMATScore") == 0);
    }

    /** Law questionnaire: three recommenders save as three, the answers come back when it opens again, and lowered to two save as two; each achievement and activity ticked saves its own answer and comes back ticked. */
    @Test
    public void lawQuestionnaireSavesAndReopens() throws Exception {
        startAsNewUser();
        await(PredictorFieldSelection.class);
        click(R.id.btLaw);
        assertTrue(App.idle(() -> question() != null, 10000));
        stepTo(Question_AcademicAchievements.class);
        // The achievement toggles load after the question shows, so the test waits for one before
        // clicking.
        assertTrue(App.idle(() -> toggle("Published article") != null, 5000));
        toggle("Published article").performClick();
        toggle("Think tank participation").performClick();
        stepTo(Question_OtherActivities.class);
        assertTrue(App.idle(() -> toggle("Volunteer work") != null, 5000));
        toggle("Volunteer work").performClick();
        stepTo(Question_Recommenders.class);
        click(R.id.rdoRecommender3);
        // Choosing three recommenders must build three strength rows.
        ViewGroup rows = question().getView().findViewById(R.id.recommendersStrengthContainer);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(i).requestFocus();
            ((EditText) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).setText(String.valueOf(7 + i));
        }
        stepTo(null);
        await(ApplicantMainPage.class);
        assertTrue(App.idle(() -> shows(a.findViewById(R.id.schoolResultsContainer), "Law program"), 10000));
        assertEquals(3, savedData(3).optJSONArray("PredictorLawRecommendersSelections").length());
        // Volunteering ticked alone: the club years stay unanswered.
        assertEquals(1, savedData(3).optJSONArray("PredictorLawVolunteerSelections").length());
        assertEquals(0, savedData(3).optInt("ClubHobbyActivityYears"));

        click(R.id.btGoToPredictorFields);
        await(PredictorFieldSelection.class);
        click(R.id.btLaw);
        assertTrue(App.idle(() -> question() != null, 10000));
        stepTo(Question_AcademicAchievements.class);
        assertTrue(App.idle(() -> toggle("Published article") != null, 5000));
        assertTrue(toggle("Published article").isChecked());
        assertTrue(toggle("Think tank participation").isChecked());
        assertFalse(toggle("Honors").isChecked());
        stepTo(Question_OtherActivities.class);
        // A plain half-second wait, since the condition is never true, to let the question settle
        // before the tick.
        App.idle(() -> false, 500);
        // Ticking the club makes its years field show, which fill then answers with the default 5.
        toggle("Club member or hobby").performClick();
        stepTo(Question_Recommenders.class);
        ViewGroup again = question().getView().findViewById(R.id.recommendersStrengthContainer);
        assertEquals(3, again.getChildCount());
        assertEquals("9", ((EditText) ((ViewGroup) again.getChildAt(2)).getChildAt(0)).getText().toString());
        // Lowered to two before finishing, so the second save has two recommender rows.
        click(R.id.rdoRecommender2);
        stepTo(null);
        await(ApplicantMainPage.class);
        assertEquals(2, savedData(3).optJSONArray("PredictorLawRecommendersSelections").length());
        assertEquals(5, savedData(3).optInt("ClubHobbyActivityYears"));
    }

    static CompoundButton toggle(String name) {
        // The cast assumes the view holding this text is the toggle itself.
        return (CompoundButton) App.withText(question().getView(), name);
    }

    /** Law questionnaire opened with answers saved before: the volunteering and club years saved come back unchanged. */
    @Test
    public void lawQuestionnaireKeepsSavedActivities() throws Exception {
        String email = "q" + System.nanoTime() + "@example.com";
        App.Peer peer = new App.Peer(email, "secret123");
        peer.post("/Api/Account/RegisterPostPartial", "emailAddress=" + email + "&password=secret123");
        // The answers are saved through the second client before the app starts, URL-encoded
        // because they travel in a form body: 3 club years and one volunteering entry.
        peer.post("/Api/Predictor/SaveWizardData", "fieldID=3&data=" + java.net.URLEncoder.encode(
                "{\"ClubHobbyActivityYears\":3,\"PredictorLawVolunteerSelections\":[{\"Description\":\"Food bank\"}]}", "UTF-8"));
        App.signIn(email, "secret123");
        start();
        // Home for this account may be field selection or the main page, so the test waits for
        // either and clicks through from the main page.
        assertTrue(App.idle(() -> find(PredictorFieldSelection.class) != null || a.findViewById(R.id.btGoToPredictorFields) != null, 10000));
        if (find(PredictorFieldSelection.class) == null) click(R.id.btGoToPredictorFields);
        await(PredictorFieldSelection.class);
        click(R.id.btLaw);
        assertTrue(App.idle(() -> question() != null, 10000));
        stepTo(Question_OtherActivities.class);
        // The saved club years must bring the club toggle back ticked, so fill has nothing to
        // change there.
        assertTrue(App.idle(() -> toggle("Club member or hobby").isChecked(), 5000));
        stepTo(null);
        await(ApplicantMainPage.class);
        JSONObject saved = savedData(3);
        assertEquals("Food bank", saved.optJSONArray("PredictorLawVolunteerSelections").optJSONObject(0).optString("Description"));
        assertEquals(3, saved.optInt("ClubHobbyActivityYears"));
    }

    /** Other fields: the list filters as the user types; the generic questionnaire saves and leads to the coaches. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void otherFieldGenericQuestionnaire() throws Exception {
        startAsNewUser();
        await(PredictorFieldSelection.class);
        click(R.id.btOther);
        await(FieldsSearchCollection.class);
        GridView grid = a.findViewById(R.id.fieldsGridView);
        assertTrue(App.idle(() -> grid.getAdapter().getCount() > 10, 10000));
        ((EditText) a.findViewById(R.id.txtSearch)).setText("psy");
        // The wait's result is ignored; the assertion after it reports the actual count if
        // filtering does not narrow the list to one.
        App.idle(() -> grid.getAdapter().getCount() == 1, 2000);
        assertEquals(1, grid.getAdapter().getCount());
        // The tile is built directly from the adapter rather than read from the grid's children.
        View item = grid.getAdapter().getView(0, null, grid);
        assertTrue(shows(item, "Psychology"));
        // Labels sized in pixels keep that size at any density (5dp on the tile, 16px on Next).
        assertEquals(com.ralriro.ralriro.Utils.GuiFunctions.getDP(5), ((android.widget.TextView) App.withText(item, "Psychology")).getTextSize(), 0.5f);
        clickFirstButton(item);
        await(GenericFieldQuestionnaire.class);
        assertTrue(App.idle(() -> question() != null, 10000));
        // Next's label stays at 16 pixels at this density.
        assertEquals(16f, ((android.widget.TextView) App.withText(a.findViewById(R.id.btDown), "Next")).getTextSize(), 0.5f);
        stepTo(null);
        await(ApplicantMeetCoach.class);
        // The coaches' search picture stops redrawing once the page has been left.
        View plan = a.findViewById(R.id.planImage);
        click(R.id.btToolBarMyRalriRo);
        assertTrue(App.idle(() -> !plan.isAttachedToWindow(), 10000));
        // Reads the picture's private animationCycle field through reflection; an unchanged value
        // after half a second shows it is no longer advancing.
        java.lang.reflect.Field cycle = plan.getClass().getDeclaredField("animationCycle");
        cycle.setAccessible(true);
        float at = cycle.getFloat(plan);
        App.idle(() -> false, 500);
        assertEquals(at, cycle.getFloat(plan), 0);
    }

    /** A radio group the layout declares required is invalid until one of its buttons is chosen. */
    @Test
    public void requiredRadioGroupNeedsAChoice() {
        com.ralriro.ralriro.GuiElements.GTRadioGroup group = new com.ralriro.ralriro.GuiElements.GTRadioGroup(org.robolectric.RuntimeEnvironment.getApplication(),
                org.robolectric.Robolectric.buildAttributeSet().addAttribute(R.attr.required, "true").build());
        RadioButton choice = new RadioButton(org.robolectric.RuntimeEnvironment.getApplication());
        group.addView(choice);
        // With no button checked the group does not validate.
        assertFalse(group.validate(false));
        group.check(choice.getId());
        assertTrue(group.validate(false));
    }

    static boolean clickFirstButton(View v) {
        // Depth-first: the first GTCategoryButton found is clicked and its performClick result
        // returned; false means none was found.
        if (v instanceof com.ralriro.ralriro.GuiElements.GTCategoryButton) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickFirstButton(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }
}
