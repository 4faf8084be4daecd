/*
 * Runs the predictor questionnaire as a sequence of fragment pages, chosen by the field ID of the
 * model passed in through the intent, and saves the answers at the end. onCreate parses the intent
 * JSON into a field-specific model, builds the page list with setWizardPages and shows page 0. The
 * Next button advances fragmentIndex, and once the index reaches the page count, showPage calls
 * SaveWizard instead of opening a page. Every page gets the same predictorUserData instance
 * through setModel, and WizardFieldAndSchool can replace that model and rebuild the list.
 * closeWizard broadcasts the model and a saved flag, then finishes the activity.
 */
package com.ralriro.ralriro.Predictor.Wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.GuiElements.ProgressIndicatorBar;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawRecommendersModel;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardAdditionalInfo;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardExams;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardPersonalInfo;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardStudy;
import com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering.WizardWorkAndHonors;
import com.ralriro.ralriro.Predictor.Wizard.Law.WizardLawPage1;
import com.ralriro.ralriro.Predictor.Wizard.Law.WizardLawPage2;
import com.ralriro.ralriro.Predictor.Wizard.Law.WizardLawPage3;
import com.ralriro.ralriro.Predictor.Wizard.Law.WizardLawPage4;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.PredictorWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;

import org.json.JSONObject;

public class WizardActivity extends FlowActivity {
    /**
     * Read from the intent extras and sent with the wizard data when it is saved.
     */
    public int productID;
    /**
     * The concrete class follows FieldID: a business and engineering model for 0 to 2, a law model
     * for 3, and the base model for any other value.
     */
    public PredictorDataModel predictorUserData;

    public ViewGroup mainLayout;

    //number of stages in wizard
    int numberOfStages = 0;

    //list of pages in the wizard
    ArrayList<Class> wizardPages = new ArrayList<>();

    /**
     * When false, WizardFieldAndSchool sits at index 0, and setWizardPages keeps it while it
     * rebuilds the pages after it.
     */
    boolean skipFieldAndSchoolPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // predictorUserData is still null at this point, since the extras are read further down.
        setView(R.layout.predictor_wizard_activity, false, predictorUserData, true);
        mainLayout = (ViewGroup) findItemById(R.id.mainLayout);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener runs on every layout pass. For example, with a 1920 px root and
                // mainLayout at 1100 px, the difference of 820 is more than 640, so the buttons
                // are hidden; a difference of 200 shows them again.
                int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
                if (heightDiff > mainLayout.getRootView().getHeight() / 3) {
                    // if more than 1/3 of the screen, its probably a keyboard...
                    findItemById(R.id.wizardNavButtons).setVisibility(View.GONE);
                } else {
                    findItemById(R.id.wizardNavButtons).setVisibility(View.VISIBLE);
                }
            }
        });

        // The extras carry the product ID, the model as JSON and an optional flag; when the flag
        // is absent, the default true skips the field page.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            productID = extras.getInt("productID");
            String strData = extras.getString("predictorUserData");
            if (extras.containsKey("skipFieldAndSchoolPage"))
                skipFieldAndSchoolPage = extras.getBoolean("skipFieldAndSchoolPage");

            // This first parse only reads FieldID, and a null FieldID is treated as 0.
            predictorUserData = new Gson().fromJson(strData, PredictorDataModel.class);
            predictorUserData.FieldID = predictorUserData.FieldID == null ? 0 : predictorUserData.FieldID;
            // The same JSON is parsed again into the subclass so that the field-specific
            // properties are kept; a FieldID of 4, for example, matches no case and keeps the base
            // model.
            switch (predictorUserData.FieldID) {
                case 0:
                case 1:
                case 2:
                    predictorUserData = new Gson().fromJson(strData, PredictorBusinessAndEngineeringModel.class);
                    break;
                case 3:
                    predictorUserData = new Gson().fromJson(strData, PredictorLawModel.class);
                    break;
            }
        }

        //add the field and school selection page unless it is skipped
        if (!skipFieldAndSchoolPage)
            wizardPages.add(WizardFieldAndSchool.class);

        setWizardPages();

        //show first page
        fragmentIndex = 0;
        // The argument is ignored by showPage, which always gives pages predictorUserData.
        showPage(null);
        Globals.logLocation(this, "/Predictor/PredictorWizard?pageIndex=" + Integer.toString(fragmentIndex)
                + "&pageName=" + wizardPages.get(fragmentIndex).getSimpleName()
                + "&fieldID=" + Integer.toString(predictorUserData.FieldID));

        initiated = true;
    }

    /**
     * WizardFieldAndSchool also calls this after it replaces predictorUserData, so the page list
     * can change while the wizard is open.
     */
    public void setWizardPages() {
        // A user without an ID who does have a stored email address gets it copied into the model.
        if (!CurrentUserManager.getInstance().hasUserId()) {
            if (!GuiFunctions.IsNullOrEmptyString(CurrentUserManager.getInstance().getEmailAddress()))
                predictorUserData.EmailAddress = CurrentUserManager.getInstance().getEmailAddress();
        }

        //initialize pages based on predictorUserData
        //clear out all pages except for the first one
        if (!skipFieldAndSchoolPage)
            for (int i = wizardPages.size() - 1; i > 0; i--) {
                wizardPages.remove(i);
            }

        //set wizard pages according to chosen field
        predictorUserData.FieldID = predictorUserData.FieldID == null ? 0 : predictorUserData.FieldID;
        switch (predictorUserData.FieldID) {
            case 0:
            case 1:
            case 2://business and engineering
                wizardPages.add(WizardStudy.class);
                wizardPages.add(WizardExams.class);
                wizardPages.add(WizardWorkAndHonors.class);
                wizardPages.add(WizardAdditionalInfo.class);
                //add personal info page for edu dynamics
                PredictorBusinessAndEngineeringModel predictorUserDataBEModel = (PredictorBusinessAndEngineeringModel) predictorUserData;
                // A null campaign flag counts as false; a true flag adds a fifth page, so there
                // are 5 stages instead of 4.
                if (predictorUserDataBEModel != null
                        && predictorUserDataBEModel.isFromEducationDynamicsCampaign != null
                        && predictorUserDataBEModel.isFromEducationDynamicsCampaign) {
                    wizardPages.add(WizardPersonalInfo.class);
                }


                break;
            case 3://law
                wizardPages.add(WizardLawPage1.class);
                wizardPages.add(WizardLawPage2.class);
                wizardPages.add(WizardLawPage3.class);
                wizardPages.add(WizardLawPage4.class);
                break;
        }

        // For example, the field page kept at index 0 plus the four law pages gives 5 stages.
        numberOfStages = wizardPages.size();
        //init the ProgressIndicatorBar with # of stages
        progressIndicatorBar = (ProgressIndicatorBar) findViewById(R.id.wizardStageBar);
        progressIndicatorBar.setNumberOfStages(numberOfStages, true);
        //set progress indicator
        setProgressBarIndicator(fragmentIndex);
    }

    @Override
    public void showPage(Object model) {
        //ensure that the fragmentIndex is between 0 and numberOfStages
        fragmentIndex = Math.min(numberOfStages, Math.max(0, fragmentIndex));

        // An index equal to the page count means the last page is already behind, so the data is
        // saved instead of showing a page.
        if (fragmentIndex == numberOfStages) {
            SaveWizard();
        } else {
            try {
                // A failure while scrolling to the top is ignored, so the page change still
                // happens.
                findViewById(R.id.wizardScroll).scrollTo(0, 0);//scroll to top
            } catch (Exception ex) {

            }

            //display next page in flow
            try {
                // Each visit creates a new fragment instance, so a page class needs a public
                // no-argument constructor; if creation fails, the stack trace is printed and the
                // current page stays.
                newPage = (GTFragment) wizardPages.get(fragmentIndex).newInstance();
                newPage.setModel(predictorUserData);
                setPage(newPage, currentPage);
                currentPage = newPage;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setProgressBarIndicator(fragmentIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNext:
                if (validate(null)) {

                    Next();
                    // The log is skipped when the index has reached numberOfStages, because
                    // wizardPages has no entry at that index.
                    if (fragmentIndex != numberOfStages) {

                        Globals.logLocation(this, "/Predictor/PredictorWizard?pageIndex=" + Integer.toString(fragmentIndex)
                                + "&pageName=" + wizardPages.get(fragmentIndex).getSimpleName()
                                + "&fieldID=" + Integer.toString(predictorUserData.FieldID));
                    }
                }
                break;
            case R.id.btPrevious:
                // The Previous button reuses the back-key logic, so both paths step back in the
                // same way.
                onBackPressed();
                setProgressBarIndicator(fragmentIndex);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the first page closes the wizard with dataSaved false instead of popping a page.
        if (fragmentIndex == 0) {
            closeWizard(false);
        } else {
            super.onBackPressed();
            // The index is decremented after super.onBackPressed so that it matches the page now
            // shown.
            fragmentIndex--;
            setProgressBarIndicator(fragmentIndex);
            findViewById(R.id.wizardScroll).scrollTo(0, 0);
        }
    }


    //HELPER FUNCTIONS
    private void SaveWizard() {
        //check if we have anything before going to the server
        boolean saveData = true;
        // Errors are joined with " and ". For example, a TOEFL score below the minimum plus too
        // few recommenders gives the TOEFL message, then " and ", then the recommenders message.
        String errors = "";
        // Only law models have these checks; for any other field, saveData stays true.
        if (predictorUserData.FieldID == 3) {//law
            PredictorLawModel lawModel = (PredictorLawModel) predictorUserData;
            if (lawModel.TOEFLScore < lawModel.minTOEFL)
                errors += GuiFunctions.GetLabel("PredictorMinTOEFLError").replace("[MinTOEFL]", Integer.toString(lawModel.minTOEFL));
            if (lawModel.PredictorLawRecommendersSelections.size() < lawModel.minRecommenders)
                errors += (GuiFunctions.IsNullOrEmptyString(errors) ? "" : " and ")
                        + GuiFunctions.GetLabel("PredictorMinRecommendersError").replace("[MinRecommenders]", Integer.toString(lawModel.minRecommenders));
            if (lawModel.PredictorLawRecommendersSelections.size() > lawModel.maxRecommenders)
                errors += (GuiFunctions.IsNullOrEmptyString(errors) ? "" : " and ")
                        + GuiFunctions.GetLabel("PredictorMaxRecommendersError").replace("[MaxRecommenders]", Integer.toString(lawModel.maxRecommenders));
            if (lawModel.isProfessorRequired) {
                boolean hasProffesor = false;
                for (PredictorLawRecommendersModel recommender : lawModel.PredictorLawRecommendersSelections) {
                    // The match ignores case but must be the whole name, so "Professor" matches
                    // and "Assistant Professor" does not.
                    if (recommender.Recommender.Name.toLowerCase().equals("professor")) {
                        hasProffesor = true;
                        break;
                    }
                }
                if (!hasProffesor)
                    errors += (GuiFunctions.IsNullOrEmptyString(errors) ? "" : " and ")
                            + GuiFunctions.GetLabel("NoProfessorInRecommendersError");
            }

            // Any error shows the school's requirements message followed by the errors, and
            // nothing is sent to the server.
            if (!GuiFunctions.IsNullOrEmptyString(errors)) {
                saveData = false;
                GuiFunctions.ShowMessageInPopup("RalriRo", GuiFunctions.GetLabel("PredictorLawSchoolRequirements")
                        .replace("[SchoolName]", lawModel.TargetSchoolName) + " " + errors, this);
            }
        }

        if (saveData) {
            String strData = predictorUserData.Stringify();
            Integer fieldID = predictorUserData.FieldID;
            // No product item ID is sent; only the product, field, school and serialized data go
            // to the server.
            Integer productItemID = null;
            Integer schoolID = predictorUserData.TargetSchoolID;
            // The continuation runs on the UI thread and only when the save succeeds; a failed
            // save leaves the wizard open.
            PredictorWrapper.SaveWizardData(productID, fieldID, productItemID, schoolID, strData).onSuccess(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) {
                    System.out.println(task.getResult());
                    //go back - add reference to wizard's data model in previous page
                    closeWizard(true);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

    }

    @Override
    protected void onDestroy() {
        mainLayout = null;
        super.onDestroy();
    }

    private void closeWizard(boolean dataSaved) {
        Intent intent = new Intent("wizardClosed");
        Bundle b = new Bundle();
        // The model goes into the broadcast as a Serializable, together with whether the server
        // save took place.
        b.putSerializable("predictorUserData", predictorUserData);
        b.putBoolean("dataSaved", dataSaved);
        intent.putExtras(b);

        // LocalBroadcastManager delivers the intent only to receivers registered in this app
        // process, and the activity finishes right after sending it.
        LocalBroadcastManager.getInstance(WizardActivity.this).sendBroadcast(intent);
        WizardActivity.this.finish();
    }
}
