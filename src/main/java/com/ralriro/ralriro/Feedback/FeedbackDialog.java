/*
 * Shows a list of feedback questions page by page inside a dialog, with one child fragment per
 * question, and dismisses itself once every page is saved. The caller passes the question list
 * through setModel and may set a page size, both before the view exists, because onViewCreated
 * draws the first page at once. Each Save press hands the shown questions to
 * FeedbackFunctions.saveAnswers, moves questionsIndex forward by one page and draws the next page.
 * The answers are written into these same model objects by the FeedbackItem children.
 */
package com.ralriro.ralriro.Feedback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Models.FeedbackItemModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.FeedbackFunctions;

import java.util.ArrayList;

public class FeedbackDialog extends GTDialogFragment {
    ArrayList<FeedbackItemModel> questions;

    ArrayList<FeedbackItemModel> currentDisplayedQuestions;
    /**
     * Page size; Integer.MAX_VALUE means all remaining questions appear on one page.
     */
    int numberOfQuestions = Integer.MAX_VALUE;
    int questionsIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(R.layout.feedback_popup,inflater);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayQuestions();

    }

    @Override
    public void setModel(Object model) {
        this.questions = (ArrayList<FeedbackItemModel>)model;
    }

    /**
     * Zero is turned into Integer.MAX_VALUE, so passing 0 turns paging off.
     */
    public void setNumberOfQuestionsAtOnce(int numberOfFeedbackQuestions) {
        if (numberOfFeedbackQuestions == 0)
            numberOfFeedbackQuestions = Integer.MAX_VALUE;
        this.numberOfQuestions = numberOfFeedbackQuestions;
    }

    private void displayQuestions() {
        // With 7 questions and a page size of 3, pages start at 0, 3 and 6; after the third save
        // the index is 9, which is not below 7, so the dialog closes. A null list closes it at
        // once.
        if (questions == null || questions.size() <= questionsIndex) {
            dismiss();
            return;
        }

        currentDisplayedQuestions = new ArrayList<>();

        LinearLayout container = findItemById(R.id.feedbackContainer);
        container.removeAllViewsInLayout();

        // Need to create a .beginTransaction(), then use that to add or replace fragments
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        int i;
        for (i = questionsIndex; i < questions.size() && i < questionsIndex + numberOfQuestions; i++) {

            FeedbackItemModel question = questions.get(i);
            currentDisplayedQuestions.add(question);
            // Now create our question, give it a model, and add it to our transition
            FeedbackItem fi = new FeedbackItem();

            fi.setModel(question);

            transaction.add(container.getId(), fi);
        }

        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSave) {

            // Save whatever answers are on the page.
            FeedbackFunctions.saveAnswers(currentDisplayedQuestions);

            // Update our index
            questionsIndex += numberOfQuestions;

            // And redraw
            displayQuestions();
        }
    }
}
