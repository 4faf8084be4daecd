/*
 * Question item that inflates the question_number_of_honors layout and leaves all other behaviour
 * to GTFullScreenItem.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.R;

public class Question_NumberOfHonors extends GTFullScreenItem {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set before the base onCreateView, whose view is returned unchanged.
        setView(R.layout.question_number_of_honors, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
