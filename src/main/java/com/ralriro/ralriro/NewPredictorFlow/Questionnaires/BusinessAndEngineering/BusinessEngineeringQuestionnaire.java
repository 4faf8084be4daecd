/*
 * Runs the business-and-engineering predictor questionnaire. On creation it shows a promo overlay
 * and asynchronously fetches a copy of the current predictor model. When the copy arrives, it
 * stores the model, hands it to the question items and builds the question list. Question_GMAT_GRE
 * writes its choice into the shared model and reports it through onAnswer, which shows only one of
 * the two score questions. Saving serialises that model and posts it through PredictorWrapper, and
 * the isSaving flag keeps saves from overlapping. saveData and saveAndContinueLater dereference
 * predictorUserData, so they depend on the load having finished.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.currentPredictorManager;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.FullPageQuestionnaire;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.PredictorWizardPromo;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_FieldOfStudy;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_GPA;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_School;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_SchoolPreferences;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_TOEFL;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_Tuition;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.SubFieldQuestionFactory;
import com.ralriro.ralriro.Server.PredictorWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;

import org.json.JSONObject;

public class BusinessEngineeringQuestionnaire extends FullPageQuestionnaire {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question list is built only after the asynchronous model copy arrives, not during
        // creation.
        getData();
    }

    @Override
    public void setQuestions() {
        // Clearing first keeps a repeated call from appending a second copy of every question.
        questions.clear();
        questions.add(SubFieldQuestionFactory.getSubfieldQuestion());
        questions.add(new Question_SchoolPreferences());
        questions.add(new Question_School());
        questions.add(new Question_BE_Degree());
        questions.add(new Question_FieldOfStudy());
        questions.add(new Question_GPA());
        // Question_GMAT and Question_GRE are both listed after this choice. onAnswer hides
        // whichever one does not match the answer given here.
        questions.add(new Question_GMAT_GRE());
        questions.add(new Question_GMAT());
        questions.add(new Question_GRE());
        questions.add(new Question_TOEFL());
        questions.add(new Question_JobsSinceGraduation());
        questions.add(new Question_YearsOfProfessionalExperience());
        questions.add(new Question_NumberOfHonors());
        questions.add(new Question_Tuition());

        // This runs after the list is filled, so the base class sees the complete set.
        super.setQuestions();
    }

    @Override
    public void getData(){
        final PredictorWizardPromo predictorWizardPromo = new PredictorWizardPromo();
        // A positive currentIndex, for example 3, picks the resume text key; 0 picks the plain
        // promo text key.
        predictorWizardPromo.setText((currentIndex > 0) ? "ContinueWhereYouLeftOff" : "PredictorWizardPromoText");
        getBaseActivity().overlayFragment(predictorWizardPromo, getBaseActivity().mainFragmentLayout, true);
        currentPredictorManager.getInstance().getModelCopy().continueWith(new Continuation<PredictorDataModel, Void>() {
            @Override
            public Void then(Task<PredictorDataModel> task) throws Exception {
                // A failed task gives a null result here: the page is left without questions, and
                // the promo is still hidden.
                if (task.getResult() != null)
                    setData(task.getResult());
                // The promo is hidden whether or not a model arrived.
                predictorWizardPromo.hide();
                return null;
            }
        });
    }

    private void setData(PredictorDataModel predictorDataModel){
        this.predictorUserData = predictorDataModel;
        // The copied model is tagged with this page's predictorFieldID, overwriting whatever
        // FieldID it carried.
        this.predictorUserData.FieldID = predictorFieldID;
        // The model is set before the questions are built, because items such as Question_GMAT_GRE
        // read it through getModel() while creating their views.
        setModel(predictorUserData);
        setQuestions();
        scrollToQuestion(true);
    }

    @Override
    public void saveData(final boolean isSaveAndContinueLater) {
        // A second call while a save is in flight does nothing; the flag is cleared only inside
        // the completion callback.
        if (isSaving) return;
        isSaving = true;
        // Save-and-continue-later shows the spinner with empty text, and a final submit shows the
        // wait message key.
        circleWait.setText(isSaveAndContinueLater ? "" : "PredictorWaitMessage");
        getBaseActivity().overlayFragment(circleWait, getBaseActivity().mainFragmentLayout, true);
        // The model must be a PredictorBusinessAndEngineeringModel, or this cast throws.
        PredictorBusinessAndEngineeringModel data = (PredictorBusinessAndEngineeringModel) predictorUserData;
        // The resume position is stored only for save-and-continue-later; a final submit sends
        // null.
        data.CurrentQuestionIndex = isSaveAndContinueLater ? currentIndex : null;

        Bundle params = new Bundle();
        SafeBundlePutter.putString(params, "AB", SubFieldQuestionFactory.getChoice());
        // A null DesiredFieldsOfStudy is logged as 0 selected fields.
        SafeBundlePutter.putInt(params,"NumOfFieldSelected", (predictorUserData.DesiredFieldsOfStudy != null) ? predictorUserData.DesiredFieldsOfStudy.size() : 0);
        AnalyticsManager.getInstance().logEvent("AB_SUBFIELD_TEST", params);

        String json = data.Stringify();
        PredictorWrapper.SaveWizardData(3, predictorFieldID, null, null, json).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // A save counts as failed if the task errored, returned null, or returned JSON
                // whose "val" is not true. optBoolean gives false for a missing key, so {} and
                // {"val":false} both count as errors.
                boolean hasError = task.getError() != null ||
                        task.getResult() == null ||
                        !task.getResult().optBoolean("val");
                if (!hasError){
                    // Save-and-continue-later stays on the page: it hides the spinner, reloads
                    // user info, logs the field selection and shows a confirmation. A final submit
                    // goes to dataSaved instead.
                    if (isSaveAndContinueLater) {
                        circleWait.hide(true);
                        Globals.LoadUserInfo();
                        Globals.logFieldOfStudySelection(fieldOfStudyID, predictorFieldID, true);
                        GuiFunctions.ShowMessage("[MessageAfterSaveAndContinueLater]");
                    }
                    else dataSaved();
                }
                if (hasError) {
                    circleWait.hide(true);
                    GuiFunctions.ShowMessage("[Error]");
                }
                // The flag is reset on both success and failure. The UI thread executor lets the
                // spinner and messages be touched safely.
                isSaving = false;
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onAnswer(GTFullScreenItem object, Object value) {
        if (object instanceof Question_GMAT_GRE){
            // value is the boolean sent by Question_GMAT_GRE. For example, true (GRE) hides
            // Question_GMAT and shows Question_GRE.
            boolean gre = (boolean) value;
            questions.find(item -> item instanceof Question_GMAT).isHiddenQuestion = gre;
            questions.find(item -> item instanceof Question_GRE).isHiddenQuestion = !gre;
        }
    }

    @Override
    public void saveAndContinueLater(String email) {
        // The email is written into the model before saveData serialises it, so it is part of the
        // posted JSON.
        predictorUserData.EmailAddress = email;
        saveData(true);
    }


}
