/*
 * Question item for the GRE score, shown only while the GMAT/GRE choice is GRE. It only inflates
 * question_gre.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.R;

public class Question_GRE extends GTFullScreenItem {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.question_gre, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
