/*
 * Runs the law predictor questionnaire. On creation it shows a promo overlay and fetches a copy of
 * the current predictor model in the background. When the model arrives, it binds the model,
 * rebuilds the fixed question list and scrolls to the saved question. Saving turns the law model
 * into a string and posts it through PredictorWrapper while a wait overlay is shown. The isSaving
 * flag blocks a second save until the server reply is handled. An incomplete save keeps the user
 * on the page with a message, while a complete save hands off to dataSaved.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.currentPredictorManager;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.FullPageQuestionnaire;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.PredictorWizardPromo;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_GPA;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_SchoolPreferences;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_TOEFL;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Question_Tuition;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.SubFieldQuestionFactory;
import com.ralriro.ralriro.Server.PredictorWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;

import org.json.JSONObject;

public class LawQuestionnaire extends FullPageQuestionnaire {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading starts here, so the questions are filled only after the model task finishes, not
        // during creation.
        getData();
    }

    @Override
    public void setQuestions() {
        // Clearing first lets setData call this again for a new model without duplicating the
        // list.
        questions.clear();
        // The order of additions is the order of the questions, and the saved CurrentQuestionIndex
        // points into this sequence.
        questions.add(SubFieldQuestionFactory.getSubfieldQuestion());
        questions.add(new Question_SchoolPreferences());
        questions.add(new Question_Law_School());
        questions.add(new Question_GPA());
        questions.add(new Question_BarMember());
        questions.add(new Question_ClassRank());
        questions.add(new Question_AcademicAchievements());
        questions.add(new Question_OtherActivities());
        questions.add(new Question_Internship_Work());
        questions.add(new Question_TOEFL());
        questions.add(new Question_Recommenders());
        questions.add(new Question_PersonalStatement());
        questions.add(new Question_Tuition());
        questions.add(new Question_WhyGreatCandidate());

        // The parent is called only after the list is complete, so it sees all fourteen questions.
        super.setQuestions();
    }

    @Override
    public void getData() {
        final PredictorWizardPromo predictorWizardPromo = new PredictorWizardPromo();
        // A positive currentIndex means a session with progress, so the resume text is shown
        // instead of the intro text.
        predictorWizardPromo.setText(currentIndex > 0 ? "ContinueWhereYouLeftOff" : "PredictorWizardPromoText");
        getBaseActivity().overlayFragment(predictorWizardPromo, getBaseActivity().mainFragmentLayout, true);

        currentPredictorManager.getInstance().getModelCopy().continueWith(new Continuation<PredictorDataModel, Void>() {
            public Void then(Task<PredictorDataModel> task) {
                // Display model data; a failed task gives no model, and the overlay is still hidden.
                if (task.getResult() != null)
                    setData(task.getResult());
                predictorWizardPromo.hide();
                return null;
            }
        });
    }

    public void setData(PredictorDataModel predictorUserData) {
        this.predictorUserData = predictorUserData;
        // The field id of this questionnaire replaces whatever FieldID the fetched model carried.
        this.predictorUserData.FieldID = predictorFieldID;

        // The model must be set before setQuestions, because the question views read their state
        // through getModel.
        setModel(this.predictorUserData);

        setQuestions();
        // The true argument is passed to the parent's scroll logic, which positions the view on
        // the current question after the rebuild.
        scrollToQuestion(true);
    }

    @Override
    public void saveData(final boolean incomplete){
        // Re-entrancy guard: a second tap while a request is in flight does nothing.
        if(isSaving){
            return;
        }

        isSaving = true;

        // An incomplete save shows the overlay without text, and a final save shows the wait
        // message.
        circleWait.setText(incomplete ? "" : "PredictorWaitMessage");
        getBaseActivity().overlayFragment(circleWait, getBaseActivity().mainFragmentLayout, true);

        PredictorLawModel predictorUserData = ((PredictorLawModel) this.predictorUserData);

        // A question index is stored only for save-and-continue-later; a final submission sends
        // null.
        predictorUserData.CurrentQuestionIndex = incomplete ? currentIndex : null;

        Bundle bundle = new Bundle();
        SafeBundlePutter.putString(bundle, "AB", SubFieldQuestionFactory.getChoice());
        // A null field list counts as zero selections rather than failing.
        SafeBundlePutter.putInt(bundle, "NumOfFieldSelected", this.predictorUserData.DesiredFieldsOfStudy != null ? this.predictorUserData.DesiredFieldsOfStudy.size() : 0);
        AnalyticsManager.getInstance().logEvent("AB_SUBFIELD_TEST", bundle);

        // Clean the user data object to a string
        String userDataString = predictorUserData.Stringify();
        // The callback is given Task.UI_THREAD_EXECUTOR because it hides overlays and shows
        // messages.
        PredictorWrapper.SaveWizardData(3, predictorFieldID, null, null, userDataString).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                // A thrown error and a missing reply are both treated as failure; a reply without
                // a true "val" is turned into an error below.
                boolean error = task.getError() != null || task.getResult() == null;
                if(!error && task.getResult().optBoolean("val")){
                    if(incomplete) {
                        circleWait.hide(true);

                        Globals.LoadUserInfo();
                        // Log field of study selections
                        Globals.logFieldOfStudySelection(fieldOfStudyID, predictorFieldID, true);

                        GuiFunctions.ShowMessage("[MessageAfterSaveAndContinueLater]");
                        isSaving = false;
                    }
                    else{
                        dataSaved();
                    }
                }
                else{
                    isSaving = false;
                    // Setting error here sends the false-"val" case into the same error handling
                    // as a failed request.
                    error = true;
                }

                if(error){
                    circleWait.hide(true);
                    GuiFunctions.ShowMessage("[Error]");
                    isSaving = false;
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void saveAndContinueLater(String email) {
        // The email is set before saveData so that it is part of the string built from the model.
        this.predictorUserData.EmailAddress = email;
        saveData(true);
    }
}
