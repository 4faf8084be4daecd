/*
 * Question item that only inflates the question_be_degree layout and leaves all other behaviour to
 * GTFullScreenItem.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.R;

public class Question_BE_Degree extends GTFullScreenItem {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set before the base onCreateView runs, and the base method's view is
        // returned unchanged.
        setView(R.layout.question_be_degree, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
