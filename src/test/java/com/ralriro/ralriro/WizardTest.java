/*
 * Before each test, registers a fresh applicant on the server, signs in and launches the app. The
 * test then starts the wizard activity directly with extras for the product, the starting
 * predictor data and whether to skip the field-and-school page. Helpers pick a field and school,
 * type into the current page and press Next, each waiting for the page it expects. A local
 * broadcast receiver records the wizard's close in saved, and savedData reads back what the server
 * stored. Business and law runs end saved; school requirements can stop the save with a popup.
 */
package com.ralriro.ralriro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralriro.ralriro.GuiElements.GTAutoCompleteTextView;
import com.ralriro.ralriro.GuiElements.ProgressIndicatorBar;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardAdditionalInfo;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardExams;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardPersonalInfo;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardStudy;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardWorkAndHonors;
import com.ralriro.ralriro.Predictor.Wizard.Law.WizardLawPage1;
import com.ralriro.ralriro.Predictor.Wizard.Law.WizardLawPage2;
import com.ralriro.ralriro.Predictor.Wizard.Law.WizardLawPage3;
import com.ralriro.ralriro.Predictor.Wizard.Law.WizardLawPage4;
import com.ralriro.ralriro.Predictor.Wizard.WizardActivity;
import com.ralriro.ralriro.Predictor.Wizard.WizardFieldAndSchool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

/** The predictor wizard activity, started by its own intent, for a signed-in applicant. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Used by startApp for the launch and by wizard() to start the wizard in the same app.
     */
    App app = new App();
    /**
     * Holds the dataSaved extra of the last wizardClosed broadcast; null means no close was seen,
     * which the requirements test relies on.
     */
    Boolean[] saved = {null};
    /**
     * A new address per test instance, so registration always makes an applicant with no predictor
     * data yet.
     */
    String email = "wizard" + System.nanoTime() + "@example.com";

    /** A new applicant (no predictor yet) signs in and starts the app; the wizard's close is listened for. */
    @Before
    public void startApp() throws Exception {
        // Registers through the server's form endpoint before signing in, since the address is new
        // each time.
        new App.Peer(email, "wizard123").post("/Api/Account/RegisterPostPartial", "emailAddress=" + email + "&password=wizard123");
        App.signIn(email, "wizard123");
        app.launch(new Intent(Intent.ACTION_MAIN));
        app.follow(30000);
        // Registered after the launch on the application's local broadcast manager, where the
        // wizard announces its close.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as not saved.
                saved[0] = intent.getBooleanExtra("dataSaved", false);
            }
        }, new IntentFilter("wizardClosed"));
    }

    /**
     * Starts the wizard with product 9 and the JSON data; with skipFieldAndSchoolPage true it
     * opens on the first page of the field's questions.
     */
    WizardActivity wizard(String data, boolean skipFieldAndSchoolPage) throws Exception {
        return (WizardActivity) app.start(new Intent().setClassName("com.ralriro.ralriro", WizardActivity.class.getName())
                .putExtra("productID", 9).putExtra("predictorUserData", data).putExtra("skipFieldAndSchoolPage", skipFieldAndSchoolPage));
    }

    /** Picks the field in the spinner and the school from the list it brings; the pages follow the school's data. */
    static void fieldAndSchool(WizardActivity w, int field, String school, int pages) {
        // The wizard must still be on its first page, so this only works with
        // skipFieldAndSchoolPage false.
        assertTrue(w.currentPage instanceof WizardFieldAndSchool);
        Spinner fields = w.findViewById(R.id.cmbFieldOfStudy);
        // Waits for all three fields to load before selecting by index; the tests use 0 for
        // business and 2 for law.
        assertTrue("fields", App.idle(() -> fields.getAdapter() != null && fields.getAdapter().getCount() == 3, 10000));
        fields.setSelection(field);
        GTAutoCompleteTextView schools = w.findViewById(R.id.acSchool);
        int[] at = {-1};
        // Rescans the school list on every round until it loads; with duplicate names the last
        // match is kept.
        assertTrue("schools", App.idle(() -> {
            for (int i = 0; schools.getAdapter() != null && i < schools.getAdapter().getCount(); i++)
                if (school.equals(((ListItem) schools.getAdapter().getItem(i)).Name)) at[0] = i;
            return at[0] >= 0;
        }, 10000));
        // A new ListView over the field's adapter is passed as the parent, so the listener can
        // read the item at the picked position.
        ListView dropDown = new ListView(w);
        dropDown.setAdapter(schools.getAdapter());
        // The position and id passed are both the index found above.
        schools.getOnItemClickListener().onItemClick(dropDown, null, at[0], at[0]);
        // TargetSchoolName is set once the school's data arrives, and only then does the stage bar
        // show the page count: 6 for the business school, 5 for the law school.
        assertTrue("school's data", App.idle(() -> w.predictorUserData.TargetSchoolName != null, 10000));
        assertEquals(pages, ((ProgressIndicatorBar) w.findViewById(R.id.wizardStageBar)).getNumberOfStages());
    }

    /** Types into the page's field as a person would (the field focused), found by id or by tag. */
    static void type(WizardActivity w, Object idOrTag, String text) {
        // An Integer is looked up as a view id, anything else as a tag on the current page; a
        // missing field gives null and the next line throws.
        EditText field = idOrTag instanceof Integer ? w.currentPage.getView().findViewById((Integer) idOrTag) : w.currentPage.getView().findViewWithTag(idOrTag);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Presses Next and waits up to 5 s until the current page is the given class and has its view.
     */
    static void next(WizardActivity w, Class<?> page) {
        // If the current page is already that class, the wait holds at once.
        w.findViewById(R.id.btNext).performClick();
        assertTrue(page.getSimpleName(), App.idle(() -> page.isInstance(w.currentPage) && w.currentPage.getView() != null, 5000));
    }

    /** The applicant's saved data for the field, as the server gives it back. */
    String savedData(int field) throws Exception {
        // A second peer signs in as the same applicant; the body comes back as raw text, so the
        // tests match JSON fragments in it.
        return new App.Peer(email, "wizard123").post("/Api/Predictor/GetUserData", "fieldID=" + field);
    }

    @Test
    public void businessWizardChecksTheGpaAndSavesTheAnswers() throws Exception {
        // Only FieldID is given, so the field-and-school page comes first.
        WizardActivity w = wizard("{\"FieldID\":1}", false);
        // The school's data doesn't say the applicant isn't from the campaign: the personal info page comes too.
        fieldAndSchool(w, 0, "Lakeside Institute of Technology", 6);
        next(w, WizardStudy.class);
        // GPA is required: without it the wizard stays on the page.
        type(w, R.id.BachelorDegree_GPA, "");
        // The GPA was cleared, so the page must stay WizardStudy; the current page already being
        // WizardStudy also satisfies this wait.
        next(w, WizardStudy.class);
        type(w, R.id.BachelorDegree_GPA, "3.7");
        type(w, R.id.BachelorDegree_GpaMax, "4.0");
        next(w, WizardExams.class);
        type(w, R.id.GMATScore, "710");
        next(w, WizardWorkAndHonors.class);
        type(w, R.id.JobYearsOfExperiance, "5");
        next(w, WizardAdditionalInfo.class);
        // The additional-info page is left empty.
        next(w, WizardPersonalInfo.class);
        // The personal-info fields are found by tag, which is the model's dotted field name.
        type(w, "PredictorExtraDataEducationDynamicsModel.FirstName", "Robin");
        type(w, "PredictorExtraDataEducationDynamicsModel.LastName", "Hale");
        // The last page has no next page to wait for; this click saves and closes the wizard.
        w.findViewById(R.id.btNext).performClick();

        // Both are needed: finishing alone doesn't show whether the data was saved.
        assertTrue("closed", App.idle(() -> w.isFinishing() && saved[0] != null, 10000));
        assertTrue(saved[0]);
        String data = savedData(1);
        // Numbers appear unquoted in the JSON, so 3.7, 710 and 5 must come back as numbers;
        // TargetSchoolID 2 is the id the server gives the chosen school.
        assertTrue(data, data.contains("\"GPA\":3.7") && data.contains("\"GMATScore\":710") && data.contains("\"JobYearsOfExperiance\":5")
                && data.contains("\"TargetSchoolID\":2"));
    }

    @Test
    public void lawWizardStepsThroughTheLawPagesAndSaves() throws Exception {
        WizardActivity w = wizard("{\"FieldID\":3}", false);
        // Index 2 is the law field; this school's data gives five pages.
        fieldAndSchool(w, 2, "Granite Law Center", 5);
        next(w, WizardLawPage1.class);
        type(w, R.id.GPA, "3.5");
        type(w, R.id.GPAMax, "4.0");
        type(w, R.id.TOEFLScore, "108");
        next(w, WizardLawPage2.class);
        // Page 2 is left as is.
        next(w, WizardLawPage3.class);
        type(w, R.id.ClubHobbyActivityYears, "3");
        // An award whose text holds a '$' is listed as typed.
        android.view.View awards = w.currentPage.getView().findViewById(R.id.PredictorLawUnrelatedAwards);
        // The "+ " button in the awards list opens the editor fragment for a new entry.
        App.withText(awards, "+ ").performClick();
        assertTrue(App.idle(() -> App.fragment(w, com.ralriro.ralriro.GuiElements.GTDynamicUIEditor.class) != null
                && App.fragment(w, com.ralriro.ralriro.GuiElements.GTDynamicUIEditor.class).getView() != null, 5000));
        android.view.View editor = App.fragment(w, com.ralriro.ralriro.GuiElements.GTDynamicUIEditor.class).getView();
        editor.findViewWithTag("Description").requestFocus();
        ((EditText) editor.findViewWithTag("Description")).setText("Prize of $500");
        App.withText(editor, "Save").performClick();
        assertTrue(App.idle(() -> App.withText(awards, "Prize of $500") != null, 5000));
        next(w, WizardLawPage4.class);
        // The last law page saves on this click.
        w.findViewById(R.id.btNext).performClick();

        assertTrue("closed", App.idle(() -> w.isFinishing() && saved[0] != null, 10000));
        assertTrue(saved[0]);
        String data = savedData(3);
        // TargetSchoolID 10 is the id the server gives the chosen law school.
        assertTrue(data, data.contains("\"GPA\":3.5") && data.contains("\"TOEFLScore\":108") && data.contains("\"ClubHobbyActivityYears\":3")
                && data.contains("\"TargetSchoolID\":10"));
    }

    @Test
    public void lawSchoolRequirementsStopTheSave() throws Exception {
        // Straight to the law pages, for a school that asks for TOEFL 100, 2 recommenders and a professor.
        WizardActivity w = wizard("{\"FieldID\":3,\"TargetSchoolID\":5,\"TargetSchoolName\":\"Summit School of Law\",\"minRecommenders\":2,"
                + "\"maxRecommenders\":4,\"minTOEFL\":100,\"isProfessorRequired\":true}", true);
        // The school and its requirements come from the JSON, so the wizard opens on the first law
        // page.
        assertTrue(w.currentPage instanceof WizardLawPage1);
        type(w, R.id.GPA, "3");
        type(w, R.id.GPAMax, "4");
        // TOEFL 90 is below the 100 asked, and no recommenders are added on the later pages.
        type(w, R.id.TOEFLScore, "90");
        next(w, WizardLawPage2.class);
        next(w, WizardLawPage3.class);
        next(w, WizardLawPage4.class);
        w.findViewById(R.id.btNext).performClick();

        assertTrue("popup", App.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The message names the school and each unmet requirement in turn: TOEFL, the recommender
        // count and the professor.
        assertEquals("Summit School of Law requires a TOEFL score of at least 100 and at least 2 recommenders and one of your recommenders must be a professor",
                org.robolectric.Shadows.shadowOf(popup).getMessage().toString());
        // Gives any close that might follow the popup time to happen before checking that none
        // did.
        App.idle(() -> false, 1000);
        assertFalse(w.isFinishing());
        // saved still null means no wizardClosed broadcast, so nothing was reported saved.
        assertNull(saved[0]);
    }
}
