/*
 * Concrete questionnaire with five questions: school preferences, school, field of study, GPA and
 * tuition. onCreate loads a copy of the predictor model behind a promo overlay; setData then
 * clears its FieldID, builds the questions and shows the first. Saving stringifies the model and
 * sends it with SaveWizardData. On success, a save-for-later ends with a message, and a finished
 * questionnaire moves to ApplicantMeetCoach on a cleared back stack. isSaving blocks repeat saves
 * until a reply arrives.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.os.Bundle;
import android.support.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.FlowApplicant.ApplicantMeetCoach;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Managers.currentPredictorManager;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.Server.PredictorWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;

import org.json.JSONObject;

public class GenericFieldQuestionnaire extends FullPageQuestionnaire {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the view is created.
        getData();
    }

    @Override
    public void setQuestions() {
        questions.add(new Question_SchoolPreferences());
        questions.add(new Question_School());
        questions.add(new Question_FieldOfStudy());
        questions.add(new Question_GPA());
        questions.add(new Question_Tuition());
        super.setQuestions();
    }

    @Override
    public void getData() {

        final PredictorWizardPromo predictorWizardPromo = new PredictorWizardPromo();
        // currentIndex is still -1 here unless set earlier, so the first text is chosen only when
        // it was set above 0.
        predictorWizardPromo.setText((currentIndex > 0) ? "ContinueWhereYouLeftOff" :"PredictorWizardPromoText");

        getBaseActivity().overlayFragment(predictorWizardPromo, getBaseActivity().mainFragmentLayout, true);
        Task<PredictorDataModel> task = currentPredictorManager.getInstance().getModelCopy();
        task.continueWith(new Continuation<PredictorDataModel, Void>() {
            @Override
            public Void then(Task<PredictorDataModel> task) {
                // Runs with no executor given. A failed task gives a null result, which leaves the
                // page without questions; the promo is still hidden.
                if (task.getResult() != null)
                    setData(task.getResult());
                predictorWizardPromo.hide();
                return null;
            }
        });
    }

    private void setData(PredictorDataModel data) {
        predictorUserData = data;
        predictorUserData.FieldID = null;
        setModel(predictorUserData);

        // setQuestions appends to the list, so setData must run once per page; a second call would
        // add the five questions again.
        setQuestions();
        // With currentIndex at -1, this goes to index 0 without validation or an exit animation.
        scrollToQuestion(true);
    }


    @Override
    public void saveData(final boolean incomplete) {
        if (isSaving) {
            return;
        }

        isSaving = true;

        circleWait.setText("");
        getBaseActivity().overlayFragment(circleWait, getBaseActivity().mainFragmentLayout, true);
        // An incomplete save records the current index so the user can resume; a full save clears
        // it.
        predictorUserData.CurrentQuestionIndex = incomplete ? currentIndex : null;

        // Logs the A/B choice and the count of chosen fields only when the list exists.
        if (predictorUserData.DesiredFieldsOfStudy != null) {
            Bundle b = new Bundle();
            SafeBundlePutter.putString(b, "AB", SubFieldQuestionFactory.getChoice());
            SafeBundlePutter.putInt(b, "NumOfFieldSelected", predictorUserData.DesiredFieldsOfStudy != null ? predictorUserData.DesiredFieldsOfStudy.size() : 0);
            AnalyticsManager.getInstance().logEvent("AB_SUBFIELD_TEST", b);

        }

        String str = predictorUserData.Stringify();
        PredictorWrapper.SaveWizardData(3, null, fieldOfStudyID, null, str).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                // Success needs no error, a non-null reply and a true val; anything else falls
                // through to the error message and clears isSaving.
                boolean error = true;
                if (task.getError() == null && task.getResult() != null) {
                    if (task.getResult().optBoolean("val")) {
                        error = false;

                        // Save-for-later keeps the user on the page, and isSaving is cleared so
                        // the page can be saved again.
                        if (incomplete) {
                            circleWait.hide(true);
                            Globals.LoadUserInfo();
                            Globals.logFieldOfStudySelection(fieldOfStudyID, predictorFieldID, true);
                            GuiFunctions.ShowMessage("[MessageAfterSaveAndContinueLater]");
                            isSaving = false;
                        } else {
                            // isSaving stays true on this path because the page is replaced.
                            dataSaved();
                        }
                    } else {
                        isSaving = false;
                    }
                }

                if (error) {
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
        // Empty for registered users.
        predictorUserData.EmailAddress = email;
        saveData(true);
    }

    /**
     * Replaces the inherited flow: no predictor results are loaded, and the page goes straight to
     * ApplicantMeetCoach.
     */
    @Override
    public void dataSaved() {
        if (!CurrentUserManager.getInstance().hasUserId()) {
            Globals.LoadUserInfo();
        }

        Globals.logFieldOfStudySelection(fieldOfStudyID, predictorFieldID, true);
        Globals.forceReloadPredictorResults = true;

        circleWait.hide(false);
        getBaseActivity().clearFragmentBackStack();
        switchToFragment(new ApplicantMeetCoach());
    }
}
