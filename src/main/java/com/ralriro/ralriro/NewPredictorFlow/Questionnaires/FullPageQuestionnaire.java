/*
 * Base page for a step-by-step questionnaire that shows one GTFullScreenItem at a time, with up
 * and down buttons to move between items. Here setQuestions, getData and saveData do nothing;
 * subclasses fill the questions, load data and save. scrollToQuestion moves currentIndex over the
 * visible (non-hidden) questions only, animating the old item out before displayQuestion binds the
 * next one to predictorUserData and updates progress. Moving forward from the last visible
 * question, once it validates, calls done, which saves; dataSaved then loads predictor results
 * and, if any exist, opens ApplicantMainPage on a cleared back stack.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.GuiElements.GTImageButton;
import com.ralriro.ralriro.Interfaces.IBackButtonAction;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Listeners.gtOnFullScreenItemAction;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Managers.currentPredictorManager;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.Models.Predictor.PredictorFullResult;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.NewPredictorFlow.CircleWait;
import com.ralriro.ralriro.NewPredictorFlow.EmailForm;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class FullPageQuestionnaire extends GTPageFragment implements View.OnClickListener, IBackButtonAction, gtOnFullScreenItemAction {

    /**
     * Passed to every field-of-study log call and may stay null.
     */
    public Integer fieldOfStudyID = null;
    public Integer predictorFieldID = null;
    /**
     * Model shared by every question item; each displayed item is bound to it.
     */
    public PredictorDataModel predictorUserData;
    protected GTList<GTFullScreenItem> questions = new GTList<>();
    /**
     * Index into the visible questions only; -1 means none is shown yet, so scrollToQuestion has
     * nothing to animate out.
     */
    protected int currentIndex = -1;

    GTImageButton btUp;
    GTImageButton btDown;
    /**
     * Wait overlay shown by subclasses while saving; dataSaved hides it once results arrive.
     */
    protected CircleWait circleWait = new CircleWait();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fullScreen = false;
        setView(R.layout.full_page_questionnaire, inflater, true);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        btUp = (GTImageButton) findItemById(R.id.btUp);
        btDown = (GTImageButton) findItemById(R.id.btDown);

        btUp.setOnClickListener(this);
        btDown.setOnClickListener(this);

        setPageTitle("[WhatIsMyMatch]");
        // Logged with false when the page opens; dataSaved logs the same ids with true.
        Globals.logFieldOfStudySelection(fieldOfStudyID, predictorFieldID, false);

        return v;
    }

    /**
     * Empty here; subclasses add their items to questions.
     */
    public void setQuestions() {
    }

    public void getData() {
    }

    /**
     * Reached when the user moves forward from the last visible question and it validates.
     */
    public void done() {
        saveData();
    }

    public void saveData() {
        saveData(false);
    }

    /**
     * No-op here; incomplete marks a save-for-later rather than a finished questionnaire.
     */
    public void saveData(final boolean incomplete) {
    }

    public void dataSaved() {
        if (!CurrentUserManager.getInstance().hasUserId()) {
            Globals.LoadUserInfo();
        }
        Globals.logFieldOfStudySelection(fieldOfStudyID, predictorFieldID, true);
        Globals.forceReloadPredictorResults = true;
        // The saved answers replace the held model, so the questionnaire opened again shows them.
        currentPredictorManager.getInstance().updateModel(predictorUserData);

        final ApplicantMainPage applicantMainPage = new ApplicantMainPage();
        // A new ApplicantMainPage is used to load the results, and that same instance is shown
        // once they arrive.
        Task<PredictorFullResult> predictorFullResultTask = applicantMainPage.loadData();

        // No executor is passed here, unlike the save in GenericFieldQuestionnaire, which asks for
        // the UI thread.
        predictorFullResultTask.continueWith(new Continuation<PredictorFullResult, Void>() {

            @Override
            public Void then(Task<PredictorFullResult> task) throws Exception {
                circleWait.hide(false);

                boolean ok = true;

                // An error, or a result with zero results, counts as failure; the user stays on
                // the questionnaire and sees a message.
                if (task.getError() != null) {
                    ok = false;
                } else {
                    if (task.getResult().getTotalResultCount() == 0) {
                        ok = false;
                    }
                }

                if (!ok) {
                    GuiFunctions.ShowMessage("[Error]");
                    return null;
                }

                FullPageQuestionnaire.this.getBaseActivity().clearFragmentBackStack();
                FullPageQuestionnaire.this.switchToFragment(applicantMainPage);

                return null;
            }
        });
    }

    protected void scrollToQuestion(boolean forward) {
        // Example with 5 visible questions: at index 4 going forward, newIndex 5 is clamped back
        // to 4, equal to currentIndex, so the last item is validated and done is called instead of
        // moving.
        int newIndex = currentIndex + (forward ? 1 :  -1);

        // Clamped to 0..visible-1. With no visible questions the upper bound is -1, so newIndex
        // stays -1 and nothing is shown.
        newIndex = Math.min(questions.filter(question -> !question.isHiddenQuestion).size() - 1, Math.max(0, newIndex));

        // At either end: going back at index 0 just returns, and going forward at the last item
        // tries to finish.
        if (newIndex == currentIndex) {
            if (forward && currentIndex >= 0) {
                GTFullScreenItem currentItem = questions.filter(question -> !question.isHiddenQuestion).get(currentIndex);
                if (validate(currentItem.getView())) {
                    done();
                }
            }
            return;
        }

        final int finalNewIndex = newIndex;

        // Validate current question
        if (currentIndex > -1) {
            final GTFullScreenItem currentItem = questions.filter(question -> !question.isHiddenQuestion).get(currentIndex);

            // Only forward moves need a valid answer; going back never validates.
            if (forward && !validate(currentItem.getView())) {
                return;
            }

            // currentIndex changes only when the exit animation ends, so the old item stays
            // current until it is gone. The buttons are disabled in the meantime.
            currentItem.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setNavigationButtonState(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    currentItem.setAnimationListener(null);
                    removeFragment(currentItem);
                    currentIndex = finalNewIndex;
                    displayQuestion(forward);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            currentItem.scrollOut(forward);
        } else {
            currentIndex = finalNewIndex;
            displayQuestion(forward);
        }
    }

    private void displayQuestion(boolean forward) {
        // The hidden filter is applied again on each call, so indices always refer to the visible
        // list as it is at that moment.
        GTFullScreenItem newItem = questions.filter(question -> !question.isHiddenQuestion).get(currentIndex);
        String fullPageQuestionnaireClassName = getClassName();
        // A field-name segment is added only for a class name equal to
        // businessengineeringquestionnaire, ignoring case, with a non-empty FieldName; e.g.
        // FieldName X and item Question_GPA give <class>_X_GPA.
        String fieldName = (fullPageQuestionnaireClassName.equalsIgnoreCase("businessengineeringquestionnaire") && !GuiFunctions.IsNullOrEmptyString(predictorUserData.FieldName)) ? predictorUserData.FieldName + "_" : "";
        String locationName = fullPageQuestionnaireClassName + "_" + fieldName + newItem.getClassName().replace("Question_", "");
        Globals.logLocation(getBaseActivity(), locationName);
        newItem.setOnFullScreenItemAction(this);
        newItem.setParentFullPageQuestionnaire(this);

        newItem.scrollForward = forward;
        // Every item reads from and writes to the same predictorUserData, so answers carry across
        // moves.
        newItem.setModel(predictorUserData);
        newItem.setControlsByModel();
        newItem.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setNavigationButtonState(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setNavigationButtonState(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The buttons come back on only when this item's entry animation ends.
        replaceFragment(R.id.questionsContainer, newItem, null, false);

        // Progress runs from 0 to 1. The third of 5 visible questions (index 2) gives 2/4 = 0.5.
        // With a single visible question the divisor is kept at 1, so progress is 0.
        setProgress(((float) currentIndex) / Math.max(1f, (float) questions.filter(question -> !question.isHiddenQuestion).size() - 1f));
    }

    private void setNavigationButtonState(boolean enabled) {
        btUp.setEnabled(enabled);
        btDown.setEnabled(enabled);
    }

    @Override
    public void onAnswer(GTFullScreenItem item, Object answer) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btUp:
                scrollToQuestion(false);
                break;
            case R.id.btDown:
                scrollToQuestion(true);
                break;
            case R.id.btSaveForLater:
                btSaveAndContinueLaterClicked();
                break;
        }
    }

    private void btSaveAndContinueLaterClicked() {
        // Unregistered users are first asked for an email, and an empty answer saves nothing;
        // registered users save with an empty address.
        if (!CurrentUserManager.getInstance().getRegisteredUser()) {
            final EmailForm emailForm = new EmailForm();
            emailForm.setTitle("[SaveAndContinueLater]");
            emailForm.setOnDialogResultListener(r-> {
                String address = (String) r;
                if (!GuiFunctions.IsNullOrEmptyString(address)) {
                    saveAndContinueLater(address);
                }
            });
            emailForm.show(getFragmentManager(), "");
        } else {
            saveAndContinueLater("");
        }
    }

    public void saveAndContinueLater(String email) {
    }


    @Override
    public boolean backButtonAction() {
        // The dialog does not block: scrollToQuestion(false) runs at once, moving back a question
        // while the dialog is open, and confirming pops this page off the back stack.
        ask("[DoYouWantToChangeField]", new gtDialogAnswerListener() {
            @Override
            public void onPositiveAnswer() {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null)
                    fragmentManager.popBackStack();
            }

            @Override
            public void onNegativeAnswer() {

            }
        });
        scrollToQuestion(false);
        return true;
    }

    @Override
    public void onNextQuestion(GTFullScreenItem item) {
        // Items can advance the page themselves, through the same validation as the down button.
        scrollToQuestion(true);
    }

    /**
     * Stops a second save while one is in flight; subclasses set and clear it.
     */
    protected boolean isSaving;
}
